/*
 * Shows a swipeable first-run guide of four image pages in a ViewPager. Each page reports back
 * through GuideFragmentCallback.goNext with its own index. The activity then moves to the next
 * page, or opens MainActivity and closes after the last one.
 */
package com.valvozo.wentianji;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.valvozo.wentianji.adapter.TJViewPageAdapter;
import com.valvozo.wentianji.callback.GuideFragmentCallback;
import com.valvozo.wentianji.fragment.GuideFragment1;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手指导界面
 */
public class GuideActivity extends BaseActivity implements GuideFragmentCallback{
	private ViewPager vpGuide;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		vpGuide = (ViewPager) findViewById(R.id.vp_guide);
		initFragments();
	}
	
	/**
	 * The indexes 0 to 3 given to the fragments must match their order in the list, because goNext
	 * uses the index to pick the next pager position.
	 */
	private void initFragments() {
		List<Fragment> fragments = new ArrayList<Fragment>();
        GuideFragment1 gf1 = new GuideFragment1(0, R.drawable.guide1);
        GuideFragment1 gf2 = new GuideFragment1(1, R.drawable.guide2);
        GuideFragment1 gf3 = new GuideFragment1(2, R.drawable.guide3);
        GuideFragment1 gf4 = new GuideFragment1(3, R.drawable.guide4);
        gf1.setGuideCallback(this);
        gf2.setGuideCallback(this);
        gf3.setGuideCallback(this);
        gf4.setGuideCallback(this);
        fragments.add(gf1);
        fragments.add(gf2);
        fragments.add(gf3);
        fragments.add(gf4);
        vpGuide.setAdapter(new TJViewPageAdapter(getSupportFragmentManager(), fragments));
        vpGuide.setCurrentItem(0);
	}

	@Override
	public void goNext(int index) {
		// Index 3 is the last of the four pages. For example, goNext(2) shows the page at position
		// 3, while goNext(3) starts MainActivity and finishes this screen.
		if(index < 3){
			vpGuide.setCurrentItem(index+1);
		}else{
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
