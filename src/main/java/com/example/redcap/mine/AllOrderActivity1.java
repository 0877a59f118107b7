/*
 * Shows orders in three swipeable pages, one AllOrderFragment per order status 0, 1 and 2, under
 * three tab labels and three indicator bars. The phone number from the launching intent is handed
 * to every fragment, so it must be read before initFragment runs. Tab taps move the pager, and the
 * page listener recolors the old and new tab, with prePosition as the only state it keeps between
 * changes.
 */
package com.example.redcap.mine;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.redcap.R;
import com.example.redcap.adapter.MyFragmentAdapter;

import java.util.ArrayList;

@SuppressLint("NewApi") public class AllOrderActivity1 extends FragmentActivity implements View.OnClickListener {
	private String phoneNumber;
	private ViewPager order_viewpager;
	/**
	 * 定义最近的界面位置
	 */
	protected int prePosition;
	private TextView tv_finish;
	private TextView tv_chexiao;
	private TextView tv_weijie;
	private ArrayList<Fragment> fragments;
	private MyFragmentAdapter vpAdapter;
	private ImageView iv_finish;
	private ImageView iv_chexiao;
	private ImageView iv_weijie;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle("订单查看");
		setContentView(R.layout.activiy_all_order);
		order_viewpager=(ViewPager) findViewById(R.id.order_viewpager);
		// With only three pages, a limit of 3 keeps every page attached while the user swipes
		// between them.
		order_viewpager.setOffscreenPageLimit(3);
		initView();
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		initFragment();
		vpAdapter=new MyFragmentAdapter(getSupportFragmentManager(), fragments);
		order_viewpager.setAdapter(vpAdapter);
		//设置viewpager的滑动监听，随着滑动页面图标改变
		order_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Views are found by adding the page index to the first tab's id, so the ids of
				// the three labels, and of the three bars, must follow each other in page order;
				// going from page 0 to 2 turns tv_finish+0 black and tv_finish+2 blue. prePosition
				// starts at 0, matching the first page.
				TextView tv_pre = (TextView)findViewById(R.id.tv_finish+prePosition);
				tv_pre.setTextColor(Color.BLACK);
				TextView tv_current = (TextView)findViewById(R.id.tv_finish+position);
				tv_current.setTextColor(Color.rgb(26, 15, 155));
				
				ImageView iv_pre = (ImageView)findViewById(R.id.iv_finish+prePosition);
				iv_pre.setBackgroundColor(Color.rgb(238, 238, 238));
				ImageView iv_current = (ImageView)findViewById(R.id.iv_finish+position);
				iv_current.setBackgroundColor(Color.rgb(26, 15, 155));
				
				// Remembered so the next page change can reset this tab to the unselected colors.
				prePosition=position;
				
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		
		
	}

	private void initFragment() {
		fragments = new ArrayList<Fragment>();
		// Status i equals the page index, so page 0 holds status 0 and so on, in the same order
		// the tabs use in onClick.
		for (int i = 0; i < 3; i++) {
			AllOrderFragment allOrderFragment = new AllOrderFragment();
			allOrderFragment.setOrderStatus(i, phoneNumber);
			fragments.add(allOrderFragment);
		}
	}

	private void initView() {
		tv_finish=(TextView) findViewById(R.id.tv_finish);
		tv_chexiao=(TextView) findViewById(R.id.tv_chexiao);
		tv_weijie=(TextView) findViewById(R.id.tv_weijie);
		tv_finish.setOnClickListener(this);
		tv_chexiao.setOnClickListener(this);
		tv_weijie.setOnClickListener(this);
		iv_finish=(ImageView) findViewById(R.id.iv_finish);
		iv_chexiao=(ImageView) findViewById(R.id.iv_chexiao);
		iv_weijie=(ImageView) findViewById(R.id.iv_weijie);
	}

	/**
	 * 图标点击跳转
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_finish:
			//已完成
			order_viewpager.setCurrentItem(0);
			break;
		case R.id.tv_chexiao:
			order_viewpager.setCurrentItem(1);
			break;
		case R.id.tv_weijie:
			//未完成
			order_viewpager.setCurrentItem(2);
			break;

		default:
			break;
		}
		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
}
