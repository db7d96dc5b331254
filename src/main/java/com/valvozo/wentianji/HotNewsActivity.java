/*
 * Shows one hot-news channel from the serializable "theme" extra. The activity sets the theme
 * title, then puts a single fragment into R.id.root_view that is chosen by the channel code.
 * initView must run before initDta because initDta writes the title view.
 */
package com.valvozo.wentianji;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvozo.wentianji.bean.theme.TianJiThemeResult;
import com.valvozo.wentianji.fragment.FocusNewsFragment;
import com.valvozo.wentianji.fragment.NewsCircleItemFragment;
import com.valvozo.wentianji.fragment.VideoNewsFragment;

/**
 * 热点新闻
 */

public class HotNewsActivity extends BaseActivity implements View.OnClickListener{
    private TextView mTitle;
    private ImageView mBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_news);
        initView();
        initDta();
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.tv_title);
        mBack = (ImageView) findViewById(R.id.iv_top_bar_back );
        mBack.setOnClickListener(this);
    }

    private void initDta(){

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The "theme" extra and its hot channel must both be present, since both are dereferenced
        // without checks.
        TianJiThemeResult.ThemeResult.Theme theme = (TianJiThemeResult.ThemeResult.Theme) getIntent().getSerializableExtra("theme");
        TianJiThemeResult.ThemeResult.Theme.HotNewsChannel result = theme.getHotchannel();
        mTitle.setText(theme.getTitle());
        // The title is set before this check, so it is set on every creation. When the fragment
        // manager already has a fragment in root_view, as after the activity is recreated, no
        // second fragment is added.
        if (fm.findFragmentById(R.id.root_view) != null) return;
        // Codes "jjiao" and "city" open FocusNewsFragment with the whole channel, and "sping"
        // opens VideoNewsFragment. Any other code opens NewsCircleItemFragment. The last two get
        // only the code.
        if("jjiao".equals(result.getCode())||"city".equals(result.getCode())){
            FocusNewsFragment fragment = FocusNewsFragment.obtain(result);
            transaction.add(R.id.root_view,fragment);
        }else if("sping".equals(result.getCode())){
            VideoNewsFragment fragment = VideoNewsFragment.obtain(result.getCode());
            transaction.add(R.id.root_view,fragment);
        }else {
            NewsCircleItemFragment fragment = NewsCircleItemFragment.obtain(result.getCode());
            transaction.add(R.id.root_view,fragment);
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_top_bar_back:
                finish();
                break;
        }
    }
}
