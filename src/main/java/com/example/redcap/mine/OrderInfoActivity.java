/*
 * Shows a screen of past orders in a pull-to-refresh list, with a time-span spinner and a tappable
 * station label. onCreate calls init to find views and build the HTTP client, fills the spinner,
 * starts a first load, and then attaches the list adapter and listeners. The first load and every
 * pull-down reload both go through getOrderDate, whose failure and success callbacks end the
 * refresh animation. Tapping the station label opens StationActivity with request code 5.
 * onActivityResult takes the chosen station back only when it arrives with result code 3.
 */
package com.example.redcap.mine;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.library.ILoadingLayout;
import com.example.library.PullToRefreshBase;
import com.example.library.PullToRefreshListView;
import com.example.redcap.R;
import com.example.redcap.adapter.RefreshListAdapter;
import com.example.redcap.station.StationActivity;
import com.example.redcap.utils.NetWorkInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class OrderInfoActivity extends Activity {

	/**
	 * Spinner labels in display order; the position the spinner reports as selected indexes into
	 * this array, with 0 as the first entry.
	 */
	private static final String[] select_time = { "全部", "一天", "七天", "一个月",
			"三个月", "半年", "一年"};
	private Spinner time_space;
	private ArrayAdapter<String> sp_adapter;
	private PullToRefreshListView refreshListView;
	private ListView refreshlv;
	private RefreshListAdapter listAdapter;
	private TextView shuttle_station;
	private Button bt_order_select;
	private HttpUtils httpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		// The up arrow sends android.R.id.home, which onOptionsItemSelected handles by closing
		// this screen; the app icon is hidden.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle("过往订单");
		setContentView(R.layout.activity_order);

		// Must run first: time_space, refreshListView and httpUtils stay null until init assigns
		// them, and the lines below use all three.
		init();
		
		sp_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, select_time);
		sp_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		time_space.setAdapter(sp_adapter);
		time_space.setVisibility(View.VISIBLE);

		// Runs before the list adapter is attached because it needs only refreshListView and
		// httpUtils, both already set by init.
		getOrderDate();

		// Adapter and item clicks go on the inner ListView returned here, not on the
		// pull-to-refresh wrapper.
		refreshlv = refreshListView.getRefreshableView();
		listAdapter = new RefreshListAdapter(this);
		refreshlv.setAdapter(listAdapter);
		// Must follow the assignment of refreshlv, because the item-click listener is set on that
		// field.
		RefreshViewOnListenter();

		shuttle_station.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_station_start = new Intent(
						OrderInfoActivity.this, StationActivity.class);

				// Request code 5 is the value onActivityResult checks before reading the returned
				// station.
				startActivityForResult(intent_station_start, 5);

			}
		});
		bt_order_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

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

		// Returns whatever the base class returns, including for the home item after finish has
		// been called.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 上拉，下拉更新监听器
	 */
	private void RefreshViewOnListenter() {
		// Both callbacks update the last-updated label; pulling down, the only pull the mode allows,
		// also reloads the list.
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// FORMAT_ABBREV_ALL shortens month and weekday names, so the label is a compact
				// locale-formatted date plus time.
				String label = DateUtils.formatDateTime(OrderInfoActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// 更新上一次更新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getOrderDate();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(OrderInfoActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// 更新上一次更新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			}
		});
		/**
		 * 点击ListView单个条目事件
		 */
		refreshlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

	}


	private void init() {
		time_space = (Spinner) findViewById(R.id.time_space);
		shuttle_station = (TextView) findViewById(R.id.shuttle_station);
		bt_order_select = (Button) findViewById(R.id.bt_order_select);
		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_order);
		// The labels set through this proxy apply to the list's loading header and replace its
		// default texts.
		ILoadingLayout proxy = refreshListView.getLoadingLayoutProxy();

		proxy.setPullLabel("准备刷新");
		proxy.setReleaseLabel("松手后刷新");
		proxy.setRefreshingLabel("正在刷新");
		proxy.setLastUpdatedLabel("上次刷新时间");
		// PULL_FROM_START allows only a pull down from the top, so onPullDownToRefresh is the
		// callback that gets triggered.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		httpUtils = new HttpUtils();
		// With one worker thread, requests sent through this client run one at a time, in the
		// order they are queued.
		httpUtils.configRequestThreadPoolSize(1); // 设置线程池中线程的个数
	}

	/**
	 * 获取网络请求数据
	 */
	private void getOrderDate() {
		// Checks connectivity before any request; when offline, only the toast is shown and
		// nothing is sent.
		if (!NetWorkInfo.getInstance(OrderInfoActivity.this)
				.isNetWorkConnected()) {
			Toast.makeText(OrderInfoActivity.this, "当前网络不可用",
					Toast.LENGTH_SHORT).show();
		} else {
			String url = "url";
			httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(OrderInfoActivity.this, "数据请求失败，请您稍后重试！",
							Toast.LENGTH_SHORT).show();
					// Both outcomes call onRefreshComplete so the pull header collapses whether
					// the request fails or succeeds.
					refreshListView.onRefreshComplete();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					refreshListView.onRefreshComplete();
				}
			});
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both checks must match: request code 5 from the station click, and result code 3; any
		// other pair leaves the label unchanged.
		if (requestCode == 5 & resultCode == 3) {
			String station_start = data.getStringExtra("result");
			// The label shows the "result" extra, and the toast shows the "traincode" extra from
			// the same Intent.
			shuttle_station.setText(station_start);
			Toast.makeText(OrderInfoActivity.this,
			"代码为--"+data.getStringExtra("traincode"), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}


}
