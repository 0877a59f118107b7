/*
 * Shows the stop schedule of one train for one date. onCreate reads the "title", "data" and
 * "trains" extras, builds the request URL by swapping sample parameter values in
 * Config.TRAIN_STATION_URL for this train's values, and calls getPassTrainStation. That method
 * sends one GET through a single-thread HttpUtils, parses the JSON reply into TrainSchedule rows
 * with fastjson and hands them to the list adapter. The loading panel shows progress and, after a
 * failure, acts as the retry button; the pull-to-refresh callbacks call the same method.
 */
package com.example.redcap.tickets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.library.ILoadingLayout;
import com.example.library.PullToRefreshBase;
import com.example.library.PullToRefreshListView;
import com.example.redcap.R;
import com.example.redcap.adapter.RefreshPassStationListAdapter;
import com.example.redcap.bean.TrainSchedule;
import com.example.redcap.bean.Trains;
import com.example.redcap.utils.Config;
import com.example.redcap.utils.NetWorkInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassStationActivity extends Activity {

	private TextView page_title,tv_load_trainschle;
	/**
	 * Departure date string from the "data" extra, written into depart_date of the URL.
	 */
	private String data;
	private Trains trains;
	private HttpUtils httpUtils;
	private String url,title,tag="-PassStationActivity--";
	private String[] start_ends;
	private LinearLayout ll_load_trainschle;
	private ListView refreshlv;
	private PullToRefreshListView refreshListView;
	private RefreshPassStationListAdapter listAdapter;
	private List<TrainSchedule> parseArray;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pass_station);
		getActionBar().hide();
		Intent intent=getIntent();
		 title=intent.getStringExtra("title");
		// The title is expected as "<start> 至 <end>"; without that separator the array holds the
		// whole title as its only element.
		start_ends=title.split(" 至 ");
		System.out.println(tag+"-start_ends-"+start_ends);
		data=intent.getStringExtra("data");
		trains=(Trains)intent.getSerializableExtra("trains");
		page_title=(TextView)findViewById(R.id.page_title);
		page_title.setText(trains.getStation_train_code()+"次列车时刻表");
		page_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		System.out.println(tag+"时刻表的日期---"+data);
		// Each replace only takes effect if the configured URL holds that exact sample text; with
		// from telecode "AAA", "from_station_telecode=BJP" becomes "from_station_telecode=AAA",
		// while a parameter written differently is left unchanged.
		url = Config.TRAIN_STATION_URL.replace("train_no=2400000K4319", "train_no="
    			+trains.getTrain_no()).replace("from_station_telecode=BJP", 
    				"from_station_telecode="+trains.getFrom_station_telecode()).replace(
    					"to_station_telecode=BXJ", "to_station_telecode="+trains.getTo_station_telecode())
    					.replace("depart_date=2015-01-21", "depart_date="+data);
		// initView has to come first: it creates refreshListView, the loading views and httpUtils,
		// which the next lines and getPassTrainStation use.
		initView();
	    refreshlv = refreshListView.getRefreshableView();
        listAdapter=new RefreshPassStationListAdapter(this);
	    refreshlv.setAdapter(listAdapter);
	    getPassTrainStation(url);
	    /*
	     * 设置刷新时候的操作
	     */
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(PassStationActivity.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				getPassTrainStation(url);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 设置最新更新
				String label = DateUtils.formatDateTime(PassStationActivity.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			
				getPassTrainStation(url);
				
			}
		});
		tv_load_trainschle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getPassTrainStation(url);
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		// The back key has already finished the activity; false leaves the event unconsumed.
		return false;
	}
	/*
	 * 得到经过车站车次
	 */
	private void getPassTrainStation(String url) {
		// Without a connection no request is sent, and onRefreshComplete still ends any pull in
		// progress.
		if (!NetWorkInfo.getInstance(this).isNetWorkConnected()) {
			Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
			refreshListView.onRefreshComplete();
		
		}else{
			httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
		        // 开始网络请求
		        @Override
		        public void onStart() {
		            super.onStart();
		        	System.out.println(tag+"网络获取数据开始-httpstatus---");
		            ll_load_trainschle.setVisibility(View.VISIBLE);
		        }
				@Override
				public void onFailure(HttpException error, String msg) {
		            // 网络请求错误
					Toast.makeText(PassStationActivity.this, "数据请求失败，请您稍后重试！", Toast.LENGTH_SHORT).show();
					refreshListView.onRefreshComplete();
					ll_load_trainschle.setVisibility(View.VISIBLE);
					tv_load_trainschle.setText("加载失败，请点击重试！");
				}
		
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Hidden before parsing; an unparsable response shows it again with the
					// retry text.
					ll_load_trainschle.setVisibility(View.GONE);
		            String result=responseInfo.result;
		            System.out.println(tag+"得到数据位result---"+result);
		             try {
						JSONObject jsonObject=new JSONObject(result);
						// A reply without "httpstatus" throws JSONException and leads to the retry
						// state; a status other than "200" leaves the list unchanged with the
						// panel hidden.
						String status=jsonObject.getString("httpstatus");
						System.out.println(tag+"得到数据位-httpstatus-------"+status);
						if (status.equals("200")) {
							    JSONObject jsonObject2=jsonObject.getJSONObject("data");
							    // Rows sit in the "data" array inside the top-level "data" object;
							    // a missing level throws JSONException and shows the retry text.
							    JSONArray jsonArray=jsonObject2.getJSONArray("data");
							    parseArray = JSON.parseArray(jsonArray.toString(), TrainSchedule.class);
								System.out.println(tag+"得到数据位---"+parseArray);
								listAdapter.setData(parseArray);
							}
					} catch (JSONException e) {
						e.printStackTrace();
						ll_load_trainschle.setVisibility(View.VISIBLE);
						tv_load_trainschle.setText("加载失败，请点击重试！");
					}
					// Runs after both a successful parse and a parse failure, so a pull in
					// progress always ends.
					refreshListView.onRefreshComplete();
				}
			});
		}
	
	}
	  private void initView() {
		
        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_detail_pass_station);
		
		// 设置刷新的时候显示的文本
		ILoadingLayout startLabels = refreshListView.getLoadingLayoutProxy();
		startLabels.setPullLabel("准备刷新");
		startLabels.setReleaseLabel("松手后刷新");
		startLabels.setRefreshingLabel("正在刷新");
		// 最后更新时间
		startLabels.setLastUpdatedLabel("上次刷新时间");
		// 关闭下拉和上拉刷新
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
	 	ll_load_trainschle = (LinearLayout) findViewById(R.id.ll_load_trainschle);
	   	tv_load_trainschle = (TextView)findViewById(R.id.tv_load_trainschle);
	    httpUtils = new HttpUtils();
	    // With one request thread, repeated retry taps run their requests one after another.
	    httpUtils.configRequestThreadPoolSize(1);	
		 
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
