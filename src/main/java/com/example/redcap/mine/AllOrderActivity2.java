/*
 * Lists the user's orders ten per page from a POST to Config.TRAIN_SELECT_ORDER, in a
 * pull-to-refresh list. getListData reloads page 1 and replaces the shared parseArray, while
 * getMoreListData asks for page m+1 and appends to it; m records the last page merged in. Tapping
 * an order opens its detail page with the server's currentTime, and when that page returns result
 * 31 or 32 the first page is loaded again. The phone number comes from the intent, or from default
 * preferences when it is absent.
 */
package com.example.redcap.mine;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.library.ILoadingLayout;
import com.example.library.PullToRefreshBase;
import com.example.library.PullToRefreshListView;
import com.example.redcap.R;
import com.example.redcap.adapter.RefreshOrderListAdapter2;
import com.example.redcap.bean.RedcapOrder2;
import com.example.redcap.utils.Config;
import com.example.redcap.utils.NetWorkInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class AllOrderActivity2 extends FragmentActivity implements View.OnClickListener {
	private String phoneNumber;
	/**
	 * Server time from the latest successful response; passed to the adapter and to the detail
	 * page.
	 */
	private String currentTime;
	private HttpUtils httpUtils;
	private RefreshOrderListAdapter2 listAdapter;
	/**
	 * Page number for a full reload; never assigned after its declaration, so every full reload
	 * asks for page 1.
	 */
	private int n=1;
	private String sdate;
	private PullToRefreshListView lv_order_my;
	private ListView refreshlv;
	private String tag="--AllOrderActivity2--";
	/**
	 * Last page merged into the list; reset to 1 by a full reload and advanced by each successful
	 * load-more.
	 */
	private int m=1;
	/**
	 * Orders currently shown, shared by both loaders and the item click handler; null until a load
	 * succeeds.
	 */
	protected List<RedcapOrder2> parseArray;
	private TextView page_title;
	private SharedPreferences mPerferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activiy_all_order2);
		getActionBar().hide();
		page_title=(TextView)findViewById(R.id.page_title);
		page_title.setText("我的订单");
		page_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		mPerferences = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing number, or one equal to the input placeholder text, falls back to the stored
		// number, whose default is that same placeholder.
		if(phoneNumber==null||phoneNumber.equals("请输入手机号")){
			phoneNumber=mPerferences.getString("phoneNumber", "请输入手机号");
		}
		refreshlv = lv_order_my.getRefreshableView();
		listAdapter = new RefreshOrderListAdapter2(this);
		refreshlv.setAdapter(listAdapter);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Today's date is only logged here.
		sdate = format.format(new Date());
		System.out.println(tag+"当前时间为---"+sdate);
		// Loads the first page as soon as the list and its adapter exist.
		getListData(n);
		lv_order_my.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				String label = DateUtils.formatDateTime(AllOrderActivity2.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Refreshing from the top reloads page 1 and so replaces the whole list.
				getListData(n);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(AllOrderActivity2.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// m starts at 1, so the first pull-up asks for page 2; m moves on once that page has loaded.
				getMoreListData(m+1);
			}
		});
		refreshlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position is lowered by one before indexing parseArray, so row positions
				// are taken as counting one row ahead of the orders.
				RedcapOrder2 redcapOrder2 = parseArray.get(position-1);
				Intent intent = new Intent(AllOrderActivity2.this, OrderDetailActivity2b.class);
				intent.putExtra("redcapOrder", redcapOrder2);
				intent.putExtra("phoneNumber", phoneNumber);
				intent.putExtra("currentTime", currentTime);
				// Request code 35 is what onActivityResult checks to reload after the detail page
				// closes.
				startActivityForResult(intent, 35);
			}
		});
	}

	private void initView() {
		lv_order_my = (PullToRefreshListView)findViewById(R.id.lv_order_my);
		ILoadingLayout startLabels = lv_order_my
				.getLoadingLayoutProxy();
		startLabels.setPullLabel("准备刷新");
		startLabels.setReleaseLabel("松手后刷新");
		startLabels.setRefreshingLabel("正在刷新");
		startLabels.setLastUpdatedLabel("上次刷新时间");
		// Only the pull-from-end gesture is enabled, which drives onPullUpToRefresh and so the
		// paging.
		lv_order_my.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		httpUtils = new HttpUtils();
		httpUtils.configRequestThreadPoolSize(1);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either result code 31 or 32 from the detail page reloads page 1; any other result leaves
		// the list as it is.
		if(requestCode==35&resultCode==31){
			getListData(n);
			System.out.println(tag+"订单取消后返回刷新");
		}else if(requestCode==35&resultCode==32){
			getListData(n);
			System.out.println(tag+"订单完成后返回刷新");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Back finishes the activity, and the key is reported as not handled.
			finish();
		}
		return false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
	/**
	 * 获取列表数据
	 * 
	 */
	private void getListData(int n){
		// When offline only a toast is shown and no request is sent.
		if(!NetWorkInfo.getInstance(AllOrderActivity2.this).isNetWorkConnected()){
			Toast.makeText(AllOrderActivity2.this, "当前网络不可用", Toast.LENGTH_SHORT).show();;
		}else{
			HttpUtils httpUtils=new HttpUtils();
			RequestParams params=new RequestParams();
			List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("ordernumbers",phoneNumber));
			// Body fields are the phone number as ordernumbers, a fixed orderstatus of "*", the
			// page number n and a page size of 10.
			nameValuePairs.add(new BasicNameValuePair("orderstatus","*"));
			nameValuePairs.add(new BasicNameValuePair("page", ""+n));
			nameValuePairs.add(new BasicNameValuePair("pagesize","10"));
			params.addBodyParameter(nameValuePairs);
			System.out.println(tag+"--->"+nameValuePairs);
			httpUtils.send(HttpRequest.HttpMethod.POST, Config.TRAIN_SELECT_ORDER,params, new RequestCallBack<String>() {
				
				// One spinner per request, shown in onStart and not cancelable by the user, so it
				// is cancelled on both failure and success.
				ProgressDialog dialog=new ProgressDialog(AllOrderActivity2.this);
				
				@Override
				public void onStart() {
					super.onStart();
					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					dialog.setMessage("订单加载中...");
					dialog.setCancelable(false);
					dialog.show();
				}
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(AllOrderActivity2.this, "数据请求失败，请您稍后重试！", Toast.LENGTH_SHORT).show();
					lv_order_my.onRefreshComplete();
					dialog.cancel();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					System.out.println(tag+"---"+result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Only a code of "200" replaces the list; any other code leaves the shown
						// orders unchanged but still ends the refresh below.
						if (jsonObject.getString("code").equals("200")) {
							JSONArray array = jsonObject.getJSONArray("data");
							currentTime = jsonObject.getString("currentTime");
							// fastjson maps each element of data to RedcapOrder2, replacing the
							// previous list rather than merging into it.
							parseArray=JSON.parseArray(array.toString(),RedcapOrder2.class);
							m=1;//列表回到第一页，上拉再从第二页加载
							listAdapter.setData(parseArray,currentTime);
							System.out.println(tag+"得到数据为------"+parseArray);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Outside the try so the refresh spinner and dialog end even when the body is
					// not valid JSON.
					lv_order_my.onRefreshComplete();
					dialog.cancel();
				}
			});
		}
	}
	/**
	 * 获得更多列表数据
	 * 
	 */
	private void getMoreListData(int n){
		if(!NetWorkInfo.getInstance(AllOrderActivity2.this).isNetWorkConnected()){
			Toast.makeText(AllOrderActivity2.this, "当前网络不可用", Toast.LENGTH_SHORT).show();;
		}else{
			HttpUtils httpUtils=new HttpUtils();
			RequestParams params=new RequestParams();
			List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("ordernumbers",phoneNumber));
			nameValuePairs.add(new BasicNameValuePair("orderstatus","*"));
			nameValuePairs.add(new BasicNameValuePair("page", ""+n));
			nameValuePairs.add(new BasicNameValuePair("pagesize","10"));
			params.addBodyParameter(nameValuePairs);
			System.out.println(tag+"--->>"+nameValuePairs);
			httpUtils.send(HttpRequest.HttpMethod.POST, Config.TRAIN_SELECT_ORDER,params, new RequestCallBack<String>() {
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(AllOrderActivity2.this, "数据请求失败，请您稍后重试！", Toast.LENGTH_SHORT).show();
					lv_order_my.onRefreshComplete();
					// The failure dialog offers to leave the screen; confirming finishes the
					// activity, cancelling keeps it. m is untouched, so the next pull asks for the
					// same page again.
					AlertDialog.Builder alertdialog=new AlertDialog.Builder(AllOrderActivity2.this).setIcon(R.drawable.iconn2)
					.setTitle("数据加载失败").setMessage("是否返回上一页？")
					.setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setNegativeButton("取消", null);
					alertdialog.show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("code").equals("200")) {
							JSONArray array = jsonObject.getJSONArray("data");
							currentTime = jsonObject.getString("currentTime");
							List<RedcapOrder2> parseArray2=JSON.parseArray(array.toString(),RedcapOrder2.class);
							// Advancing m only here means a page that fails is retried; with m at
							// 1 this request was page 2 and m becomes 2, so the next pull asks for
							// page 3.
							m=n;
							// the first page may not have loaded yet
							if(parseArray==null){
								parseArray=new ArrayList<RedcapOrder2>();
							}
							// New orders are appended after the ones already shown, then the whole
							// list is handed to the adapter again.
							for(int i=0;i<parseArray2.size();i++){
								parseArray.add(parseArray2.get(i));
							}
							listAdapter.setData(parseArray,currentTime);
							System.out.println(tag+"得到数据为------"+parseArray);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Unlike getListData no progress dialog is used here, so only the list's
					// refresh state ends.
					lv_order_my.onRefreshComplete();
				}
			});
		}
	}
}
