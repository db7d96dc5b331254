package com.valvozo.wentianji.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the main screen's tabs: one fragment a page, in list order. The pages stay alive while
 * off screen, since MainFragment refreshes every tab's page (refreshStrategy, font and night mode).
 */
public class TJMainViewPageAdapter extends TJViewPageAdapter {

	public TJMainViewPageAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
		super(fm, fragments);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
}
