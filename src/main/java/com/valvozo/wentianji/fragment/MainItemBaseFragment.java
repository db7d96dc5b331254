package com.valvozo.wentianji.fragment;

/**
 * 主界面各 tab 页（MainFragment 中的页面）的基类。
 */
public class MainItemBaseFragment extends BaseFragment {
}
