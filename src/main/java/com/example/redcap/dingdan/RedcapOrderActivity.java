/*
 * Entry screen for new pickup or drop-off orders that routes each button press by login state and
 * by whether an order is cached in preferences. A phoneNumber preference still equal to its
 * placeholder default sends the user to ConfirmationActivity with the chosen direction flags.
 * Otherwise a "savedingdan" value other than the string "null" is parsed with org.json and
 * fastjson into RedcapOrder2 items, and the first is previewed in OrderWrite3bActivity, which
 * clears that value. With no cached order, OrderWrite1Activity opens for the chosen direction.
 */
package com.example.redcap.dingdan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.redcap.R;
import com.example.redcap.bean.RedcapOrder2;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红盖帽订单生成界面
 */
public class RedcapOrderActivity extends Activity implements View.OnClickListener{
	private Button bt_handle_jie, bt_handle_song;
	private TextView page_title;
	/**
	 * Filled from the cached JSON's "data" array on each press; only element 0 is passed on.
	 */
	private List<RedcapOrder2> savelist;//存储的数据
	private SharedPreferences mPerferences;
	private String tag = "-RedcapOrderActivity--";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_redcap_dingdan);
		page_title = (TextView) findViewById(R.id.page_title);
		page_title.setText("生成订单");

		page_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		bt_handle_jie = (Button) findViewById(R.id.bt_handle_jie);
		bt_handle_song = (Button) findViewById(R.id.bt_handle_song);

		initSetonclcik();
		// Listeners only read mPerferences when clicked, so setting it after initSetonclcik still
		// comes before any use.
		mPerferences = PreferenceManager.getDefaultSharedPreferences(this);

	}

	private void initSetonclcik() {
		bt_handle_jie.setOnClickListener(this);
		bt_handle_song.setOnClickListener(this);

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_handle_jie://接站
				//先判断是否登录
				String isLogin = mPerferences.getString("phoneNumber", "请输入手机号");
				// The placeholder default doubles as the logged-out marker: a missing key and a
				// stored placeholder both count as not logged in.
				if (isLogin.equals("请输入手机号")) {
					Intent intent_confirm = new Intent(this, ConfirmationActivity.class);
					// form names the calling screen, and isJie and isSong carry the chosen
					// direction through login.
					intent_confirm.putExtra("form", "service");
					intent_confirm.putExtra("isJie", true);
					intent_confirm.putExtra("isSong", false);
					startActivity(intent_confirm);
				} else {
					String savedingdan = mPerferences.getString("savedingdan", "null");
					System.out.println(tag + "取消的订单内容为---" + savedingdan);
					// The literal string "null", written by OrderWrite3bActivity when it clears
					// the cache, means no cached order.
					if (!savedingdan.equals("null")) {
						try {
							JSONObject jsonObject = new JSONObject(savedingdan);
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							savelist = JSON.parseArray(jsonArray.toString(), RedcapOrder2.class);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The cached order opens in the preview whichever button was pressed; its
						// own jie and song flags decide what is shown there.
						Intent intent_handle = new Intent(RedcapOrderActivity.this, OrderWrite3bActivity.class);
						Bundle bundle_order = new Bundle();
						bundle_order.putSerializable("save1", savelist.get(0));
						intent_handle.putExtra("save2", bundle_order);
						startActivity(intent_handle);
					} else {
						// 跳转界面接站界面
						Intent intent_handle = new Intent(RedcapOrderActivity.this, OrderWrite1Activity.class);
						intent_handle.putExtra("isJie", true);
						intent_handle.putExtra("isSong", false);
						startActivity(intent_handle);
					}
				}
				break;
			case R.id.bt_handle_song://送站
				//先判断是否登录
				String isLogin2 = mPerferences.getString("phoneNumber", "请输入手机号");
				// Same flow as the pickup branch, with isJie and isSong swapped.
				if (isLogin2.equals("请输入手机号")) {
					Intent intent_confirm = new Intent(this, ConfirmationActivity.class);
					intent_confirm.putExtra("form", "service");
					intent_confirm.putExtra("isJie", false);
					intent_confirm.putExtra("isSong", true);
					startActivity(intent_confirm);
				} else {
					String savedingdan = mPerferences.getString("savedingdan", "null");
					System.out.println(tag + "取消的订单内容为---" + savedingdan);

					if (!savedingdan.equals("null")) {
						try {
							JSONObject jsonObject = new JSONObject(savedingdan);
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							savelist = JSON.parseArray(jsonArray.toString(), RedcapOrder2.class);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						//跳转显示存储的数据
						Intent intent_handle = new Intent(RedcapOrderActivity.this, OrderWrite3bActivity.class);
						Bundle bundle_order = new Bundle();
						bundle_order.putSerializable("save1", savelist.get(0));
						intent_handle.putExtra("save2", bundle_order);
						startActivity(intent_handle);
					} else {
						// 跳转界面送站界面
						Intent intent_handle = new Intent(RedcapOrderActivity.this, OrderWrite1Activity.class);
						intent_handle.putExtra("isJie", false);
						intent_handle.putExtra("isSong", true);
						startActivity(intent_handle);
					}
				}
				break;
		}
	}
}
