/*
 * Shows the full-screen guide: a ViewPager pages through three GuideFragment pages, numbered 1 to
 * 3, through GuideFragmentPagerAdapter. requestWindowFeature is called before setContentView,
 * because Android requires window features to be requested before content is set.
 */
package com.valvozo.wentianji.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import com.valvozo.wentianji.R;

import java.util.LinkedList;
import java.util.List;

/** 引导页 */
public class GuideActivity extends FragmentActivity{

	public static final String TAG = "GuideActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏信号栏和标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_guide);
		//填充数据
		initialFragment();
	}

	/**
	 * 创建3个Fragment，并装入集合，方便适配器填充
	 */
	private void initialFragment() {
		
		ViewPager vpGuide = (ViewPager) findViewById(R.id.vp_guide);
		
		List<Fragment> fragmentList = new LinkedList<Fragment>();
		//获取3张引导页的图片
		for(int i = 1;i <= 3;i++){
			// The number i picks the page image in GuideFragment, and page 3 also sets up the
			// enter button, so this loop's bound must match the constants there.
			Fragment fragment = new GuideFragment(i);
			fragmentList.add(fragment);
		}
		
		GuideFragmentPagerAdapter adapter = 
				new GuideFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
		
		vpGuide.setAdapter(adapter);
		// 设置当前显示第一张引导页
		vpGuide.setCurrentItem(0);
	}

}
