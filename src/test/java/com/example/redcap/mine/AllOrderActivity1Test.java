/*
 * Checks the three-tab order list of AllOrderActivity1 against the local server. The public
 * placeOrder posts orders straight to the server's form endpoint, and the test then moves them
 * into the accepted, cancelled or waiting state. Each tab's PullToRefreshListView is read through
 * its adapter, whose first item is the pull header. A forced failed pull-down followed by a
 * successful one covers the refresh path.
 */
package com.example.redcap.mine;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.library.PullToRefreshListView;
import com.example.redcap.R;
import com.example.redcap.TestSupport;
import com.example.redcap.adapter.MyFragmentAdapter;
import com.example.redcap.utils.Config;

import java.time.LocalDate;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AllOrderActivity1Test {
	private static final String PHONE = "13911110011";
	private LocalServer server;

	@Before
	public void setUp() {
		server = LocalServer.shared();
		Config.MCONTEXT = RuntimeEnvironment.getApplication();
	}

	/** 在服务器上下一张接站单，返回订单号 */
	public static String placeOrder(LocalServer server, String phone, String checi) {
		// The end time is tomorrow at 10:20 and the start time is the zero date, as for a 接站
		// order; the rows below expect that 10:20到.
		String reply = server.post("/APP/orderforms.php?action=add", "order_name", "王五", "order_numbers", phone,
				"order_checi", checi, "order_chexiang", "3", "order_jie", "true", "order_song", "false",
				"order_station_jie", "北京西", "order_station_song", "", "order_startTime", "0000-00-00 00:00:00",
				"order_endTime", LocalDate.now().plusDays(1) + " 10:20", "order_persons", "1",
				"order_smallBagnum", "0", "order_bigBagnum", "0", "order_price", "20-0", "order_linknumber", phone);
		// Takes the text after 订单号： (four characters) up to the last double quote, so a reply
		// ending 订单号：123"} gives 123.
		return reply.substring(reply.indexOf("订单号：") + 4, reply.lastIndexOf('"'));
	}

	private static ListView list(Fragment f) {
		return ((PullToRefreshListView) f.getView().findViewById(R.id.lv_train_allorder)).getRefreshableView();
	}

	private static int rows(Fragment f) {
		// Returns -1 until the fragment has a view and its list has an adapter, so waitFor can
		// poll before the first load. Otherwise it returns the count less the header: 2 items mean
		// 1 order.
		return f.getView() == null || list(f).getAdapter() == null ? -1 : list(f).getAdapter().getCount() - 1;
	}

	/** 第 i 行（跳过下拉头）的车次、时间和状态 */
	private static String row(Fragment f, int i) {
		// getView(i + 1) skips the header row, so i = 0 is the first order.
		View row = list(f).getAdapter().getView(i + 1, null, list(f));
		return ((TextView) row.findViewById(R.id.type_train_checi3)).getText() + " "
				+ ((TextView) row.findViewById(R.id.type_train_time3)).getText() + " "
				+ ((TextView) row.findViewById(R.id.type_order_status3)).getText();
	}

	@Test
	public void threeTabsListTheOrdersOfEachStatusAndPullReloads() {
		String accepted = placeOrder(server, PHONE, "G11");
		server.assignPorter(accepted, "李师傅", "13700000000");
		String cancelled = placeOrder(server, PHONE, "G12");
		server.post("/APP/orderforms.php", "action", "usercancel", "orderid", cancelled, "phone", PHONE,
				"order_userCancelReason", "7");
		placeOrder(server, PHONE, "G13");
		AllOrderActivity1 activity = Robolectric.buildActivity(AllOrderActivity1.class,
				new Intent().putExtra("phoneNumber", PHONE)).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.order_viewpager);
		final MyFragmentAdapter adapter = (MyFragmentAdapter) pager.getAdapter();
		TestSupport.waitFor(() -> rows(adapter.getItem(0)) == 1 && rows(adapter.getItem(1)) == 1
				&& rows(adapter.getItem(2)) == 1);
		// substring(5) drops the year and dash from yyyy-MM-dd, leaving the MM-dd that the rows
		// show.
		String day = LocalDate.now().plusDays(1).toString().substring(5);
		assertEquals("G11 " + day + " 10:20到 已接", row(adapter.getItem(0), 0));
		assertEquals("G12 " + day + " 10:20到 已取消", row(adapter.getItem(1), 0));
		assertEquals("G13 " + day + " 10:20到 未接", row(adapter.getItem(2), 0));

		// 点“未完成”切到第三页，标签变色
		activity.findViewById(R.id.tv_weijie).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(Color.rgb(26, 15, 155), ((TextView) activity.findViewById(R.id.tv_weijie)).getCurrentTextColor());

		// 下拉刷新失败后，再下拉仍取回新下的单
		View ptr = adapter.getItem(2).getView().findViewById(R.id.lv_train_allorder);
		// Pointing TRAIN_SELECT_ORDER at a path the server lacks makes the pull fail. finally puts
		// the URL back even if the wait throws, so the next pull and later tests use the real one.
		String url = Config.TRAIN_SELECT_ORDER;
		Config.TRAIN_SELECT_ORDER = server.base() + "/none";
		try {
			pullDown(ptr);
			TestSupport.waitFor(() -> "数据请求失败，请您稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Config.TRAIN_SELECT_ORDER = url;
		}
		placeOrder(server, PHONE, "G14");
		pullDown(ptr);
		// The second pull reloads the waiting tab, giving two orders with G14 first.
		TestSupport.waitFor(() -> rows(adapter.getItem(2)) == 2);
		assertEquals("G14 " + day + " 10:20到 未接", row(adapter.getItem(2), 0));
	}

	static void pullDown(View ptr) {
		// A 300-pixel drag down from y=100 to y=400, sent as down, move and up with rising event
		// times; the waits in the test rely on it starting a refresh.
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
	}
}
