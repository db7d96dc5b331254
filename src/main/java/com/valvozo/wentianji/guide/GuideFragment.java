/*
 * Draws one guide page chosen by a number kept in the fragment arguments: 1, 2 and 3 pick images
 * guide1 to guide3. Page 3 also makes the enter button visible and gives it a click handler. The
 * handler checks for a URL manager and shows a toast when there is none, then always starts
 * MainActivity and finishes the host activity. ViewUtils.inject fills the @ViewInject fields after
 * inflation, so initialView must run after it.
 */
package com.valvozo.wentianji.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvozo.wentianji.MainActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.http.URLManager;
import com.valvozo.wentianji.util.log.Logger;
import com.valvozo.wentianji.utils.ToastUtils;

/** 引导页 */
public class GuideFragment extends Fragment {

	public static final String TAG = "GuideFragment";
	
	@ViewInject(R.id.iv_guide)
	private ImageView ivGuide;
	@ViewInject(R.id.iv_guide_getin)
	private ImageView ivGetIn;
	
	public static final int GUIDE_FIRST = 1;
	public static final int GUIDE_SECOND = 2;
	public static final int GUIDE_THIRD = 3;
	
	private Activity activity;
	private View view;
	private int guideMark; // 判断是哪一个fragment
	
	@SuppressLint("ValidFragment")
	public GuideFragment(int guideMark){
		super();
		// Kept in the arguments, which a fragment the system re-creates gets back.
		Bundle args = new Bundle();
		args.putInt("guideMark", guideMark);
		setArguments(args);
		Logger.d(TAG,"new");
	}

	/**
	 * This constructor sets no arguments, while onCreateView reads guideMark from getArguments(),
	 * so a page must be created through the int constructor.
	 */
	public GuideFragment(){
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		guideMark = getArguments().getInt("guideMark");
		Logger.d(TAG,"mark:"+guideMark);
		view = inflater.inflate(R.layout.fragment_guide, container, false);
		//注解的
		ViewUtils.inject(this,view);
		initialView();
		
		return view;
	}
	
	/**
	 * 根据guideMark设置引导图，最后一页显示进入按钮
	 */
	private void initialView() {
		// A mark outside 1 to 3 sets no image and leaves the button untouched.
		if(guideMark == GUIDE_FIRST){
			ivGuide.setImageResource(R.drawable.guide1);
		}else if(guideMark == GUIDE_SECOND){
			ivGuide.setImageResource(R.drawable.guide2);
		}else if(guideMark == GUIDE_THIRD){
			ivGuide.setImageResource(R.drawable.guide3);
			ivGetIn.setVisibility(View.VISIBLE);
			ivGetIn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					//验证网址
					if(URLManager.getInstance(activity) == null){
						// getInstance sends a blocking login request when no manager is held yet;
						// a null result only shows this toast, and goMain still runs.
						ToastUtils.show2User(activity, ToastUtils.NET_FALSE);
					}
					
					//进入主页
					goMain();
				}

			});
		}
		
	}
	
	protected void goMain() {
		Intent intent = new Intent();
		intent.setClass(activity, MainActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
	
}
