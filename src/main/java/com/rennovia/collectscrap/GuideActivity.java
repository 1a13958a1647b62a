/*
 * First-run guide screen that pages through four inflated layouts in a ViewPager. onPageScrolled
 * keeps currentItem up to date while paging. onTouch compares the x positions of the finger-down
 * and finger-up events. A long enough leftward swipe on the last page opens LoginActivity, calls
 * ShareprefenceUtil.setIsFirst(this, true) and finishes this activity.
 */
package com.rennovia.collectscrap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.rennovia.collectscrap.adapter.ViewPagerAdapter;
import com.rennovia.collectscrap.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnTouchListener {

	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;

	private List<View> views;

	// 记录当前选中位置
	private int currentItem = 0;

	float startX;
	float endX;
	float startY;
	float endY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);

		// 初始化页面
		initViews();

	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();

		// 初始化引导图片列表
		views.add(inflater.inflate(R.layout.what_new_one, null));
		views.add(inflater.inflate(R.layout.what_new_two, null));
		views.add(inflater.inflate(R.layout.what_new_three, null));
		views.add(inflater.inflate(R.layout.what_new_four, null));
		// 初始化Adapter
		vpAdapter = new ViewPagerAdapter(views, this);

		vp = (ViewPager) findViewById(R.id.view_pager);
		vp.setAdapter(vpAdapter);
		// 绑定回调
		vp.addOnPageChangeListener(this);
		vp.setOnTouchListener(this);
	}

	/**
	 * 当滑动状态改变时调用
	 */
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * 当前页面被滑动时调用
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the first page currently displayed, so once the pager rests on the last page
		// currentItem equals views.size() - 1.
		currentItem = position;
	}

	/**
	 * 当新的页面被选中时调用
	 */
	@Override
	public void onPageSelected(int position) {
	}

	/** 设置监听事件，判断是否拉取到指定位置 **/
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 获取到坐标
			startX = event.getX();
			startY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			endX = event.getX();
			endY = event.getY();
			WindowManager wm = (WindowManager) getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			Point point = new Point();
			wm.getDefaultDisplay().getSize(point);

			// The threshold uses integer division. For example, on a 1080-pixel-wide screen it is
			// 270, so a drag from x 900 to x 600 (300 pixels left) on the last page leaves the
			// guide, while a 200-pixel drag does not.
			int width = point.x;
			// 在最后一页向左滑动超过屏幕宽度的1/4时，去到下个页面
			if (currentItem == views.size() - 1
					&& (startX - endX) > 0
					&& (startX - endX) >= width/4) {

				Intent intent = new Intent(GuideActivity.this,
						LoginActivity.class);
				startActivity(intent);
				ShareprefenceUtil.setIsFirst(this, true);
				finish();
			}

			break;
		}

		// Returning false leaves the event unconsumed, so the ViewPager still does its own paging
		// with the same touches.
		return false;
	}

}
