/*
 * Robolectric tests for the price page OrderWrite2Activity with a drop-off-only order at one
 * station, and for the preview page it opens. open builds a RedcapOrder whose start time lies a
 * given number of days from now and only creates the activity, so the server's price reply is
 * processed only when a wait runs. Totals are read from the drop-off total view. The confirmed
 * price is read from the "order2" bundle handed to the preview. The preview tests also switch the
 * network off and redirect the submit URL to check how failures are handled.
 */
package com.example.redcap.dingdan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.redcap.R;
import com.example.redcap.TestSupport;
import com.example.redcap.bean.RedcapOrder;
import com.example.redcap.utils.Config;
import com.example.redcap.utils.NetWorkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OrderWrite2ActivityTest {
	private OrderWrite2Activity activity;

	/** 点某个计数器的 －(0) 或 ＋(2) */
	private void click(int host, int button) {
		((ViewGroup) ((ViewGroup) activity.findViewById(host)).getChildAt(0)).getChildAt(button).performClick();
	}

	private String total() {
		return ((TextView) activity.findViewById(R.id.tv_orderprice_songprice)).getText().toString();
	}

	/** 确定后带到预览页的价格 */
	private String confirmedPrice() {
		activity.findViewById(R.id.bt_queding).performClick();
		Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The price string has the form pick-up-dropoff, e.g. "0-10" for a drop-off-only order.
		return ((RedcapOrder) next.getBundleExtra("order2").getSerializable("order2")).getOrder_price();
	}

	/** 徐州东的送站单，送站时刻离现在 days 天；只 create，价格的回复等 waitFor 时才处理 */
	private void open(int days) {
		LocalServer.shared();
		Config.MCONTEXT = RuntimeEnvironment.getApplication();
		RedcapOrder order = new RedcapOrder();
		order.setOrder_numbers("13700000091");
		order.setOrder_checi("K282");
		order.setOrder_jie(false);
		order.setOrder_song(true);
		order.setOrder_station_song("徐州东");
		// 86400000 ms is one day. The L suffix makes the product a long so it cannot overflow int,
		// and a negative days value gives a time in the past.
		order.setOrder_startTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + days * 86400000L)));
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", order);
		// Only create() runs, so the activity is not started or resumed here.
		activity = Robolectric.buildActivity(OrderWrite2Activity.class, new Intent().putExtra("order", bundle)).create().get();
	}

	private void waitForPrices() {
		TestSupport.waitFor(() -> ((TextView) activity.findViewById(R.id.tv_orderprice_song)).getText().toString()
				.equals("送站价格：每人10元，小包3元，大包6元。"));
	}

	/** 确定后打开订单预览 */
	private OrderWrite3Activity preview(int days) {
		open(days);
		activity.findViewById(R.id.bt_queding).performClick();
		return Robolectric.buildActivity(OrderWrite3Activity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
	}

	@Test
	public void dropOffTotalsFollowTheStationsPricesAndTheCounters() {
		open(1);
		assertEquals(View.GONE, activity.findViewById(R.id.redcap_jiezhanprice_heji).getVisibility());
		waitForPrices();
		// 计数器没动过：确定时按一人算
		assertEquals("0-10", confirmedPrice());

		// Each person costs 10, each small bag 3 and each large bag 6. Two people give 20; adding
		// a small bag gives 23; two large bags give 35; dropping to one person gives 10+3+12 = 25.
		click(R.id.ll_order1, 2);
		assertEquals("20", total());
		click(R.id.ll_order2, 0);//小包已是 0，不再减
		click(R.id.ll_order2, 2);
		assertEquals("23", total());
		click(R.id.ll_order3, 2);
		click(R.id.ll_order3, 2);
		assertEquals("35", total());
		click(R.id.ll_order1, 0);
		assertEquals("25", total());
		// 人数减到 0 时退回 1 并提示
		click(R.id.ll_order1, 0);
		// The refused decrement keeps one person, so the total stays 25 and the confirmed price is
		// "0-25".
		assertEquals("旅客人数不能为零！", ShadowToast.getTextOfLatestToast());
		assertEquals("25", total());
		assertEquals("0-25", confirmedPrice());
	}

	/** 价格回来前动过计数器：合计和确定的价格仍按站点的价格算 */
	@Test
	public void countersChangedBeforeThePricesArriveUseTheStationsPrices() {
		open(1);
		// A small bag added before the prices arrive is still priced once they do: 10 for one
		// person plus 3 gives 13.
		click(R.id.ll_order2, 2);
		waitForPrices();
		assertEquals("13", total());
		assertEquals("0-13", confirmedPrice());
	}

	@Test
	public void pastOrderIsRefusedInThePreview() {
		final OrderWrite3Activity preview = preview(-1);
		// Reads the preview's private isSave field by reflection and waits until it becomes true
		// before submitting.
		TestSupport.waitFor(() -> ReflectionHelpers.<Boolean>getField(preview, "isSave"));
		preview.findViewById(R.id.bt_submit).performClick();
		// An order whose time is a day in the past is refused with a toast when submitted.
		assertEquals("此单接送日期不合适，请重新添加新单", ShadowToast.getTextOfLatestToast());
	}

	/** 断网或提交失败后不留下转圈框，恢复后照常提交 */
	@Test
	public void failedSubmitLeavesNoProgressDialog() {
		final OrderWrite3Activity preview = preview(1);
		// The private manager field of the NetWorkInfo singleton is taken so its shadow can report
		// no active network. The previous network info is restored right after the click.
		ConnectivityManager manager = ReflectionHelpers.getField(NetWorkInfo.getInstance(preview), "manager");
		NetworkInfo online = manager.getActiveNetworkInfo();
		ShadowConnectivityManager network = shadowOf(manager);
		network.setActiveNetworkInfo(null);
		preview.findViewById(R.id.bt_submit).performClick();
		network.setActiveNetworkInfo(online);
		assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
		// No dialog at all was created, so no progress dialog is left behind while offline.
		assertEquals(null, ShadowDialog.getLatestDialog());

		String submit = Config.TRAIN_ORDER_SUBMIT;
		// The submit URL points to a missing path on the local server. The failure expected below
		// requires the click to have used this URL before the finally block restores it.
		Config.TRAIN_ORDER_SUBMIT = LocalServer.shared().base() + "/nowhere";
		try {
			preview.findViewById(R.id.bt_submit).performClick();
		} finally {
			Config.TRAIN_ORDER_SUBMIT = submit;
		}
		TestSupport.waitFor(() -> "数据请求失败，请您稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure toast, the progress dialog must have been closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// With the URL restored, the same preview submits successfully.
		preview.findViewById(R.id.bt_submit).performClick();
		TestSupport.waitFor(() -> preview.findViewById(R.id.ll_orderjiesong3).getVisibility() == View.VISIBLE);
	}
}
