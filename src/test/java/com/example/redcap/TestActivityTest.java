/*
 * Opens TestActivity with a push alert in its extras and checks that the prefixed notice is shown
 * at once. After about a second, it must open phone verification when no phone is stored, or the
 * order's details when one is. An alert without an order number starts nothing and keeps the
 * activity open. Before each test, setUp fetches the shared local server and sets Config.MCONTEXT
 * to the application.
 */
package com.example.redcap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.redcap.bean.RedcapOrder2;
import com.example.redcap.dingdan.ConfirmationActivity;
import com.example.redcap.mine.AllOrderActivity1Test;
import com.example.redcap.mine.OrderDetailActivity2b;
import com.example.redcap.utils.Config;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
	private LocalServer server;

	@Before
	public void setUp() {
		server = LocalServer.shared();
		Config.MCONTEXT = RuntimeEnvironment.getApplication();
	}

	/** 带着推送内容打开，先显示“系统提示 : …”，一秒内还不跳转；返回一秒后打开的页面 */
	private Intent showAlertThenNext(String alert) {
		Bundle extras = new Bundle();
		extras.putString(JPushInterface.EXTRA_ALERT, alert);
		// The start time is taken before setup, so the check below can tell whether the one-second
		// delay could already have passed.
		long start = System.currentTimeMillis();
		final TestActivity activity = Robolectric.buildActivity(TestActivity.class, new Intent().putExtras(extras))
				.setup().get();
		assertEquals("系统提示 : " + alert, ((TextView) activity.findViewById(R.id.tv_notitfication)).getText().toString());
		// 900 ms keeps a 100 ms margin below the one-second delay. Past that, the check against
		// early navigation is skipped rather than risk a false failure.
		if (System.currentTimeMillis() - start < 900) {// 机器忙时打开页面本身就可能超过一秒
			assertNull(shadowOf(activity).peekNextStartedActivity());
		}
		// The activity must both have started the next screen and be finishing; the intent is
		// consumed only after that.
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null && activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void withoutStoredPhoneTheAlertLeadsToLogin() {
		Intent next = showAlertThenNext("您的订单(10001)已有小红帽接单");
		assertEquals(ConfirmationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("mine", next.getStringExtra("form"));
	}

	@Test
	public void withStoredPhoneTheAlertOpensTheOrdersDetails() {
		String phone = "13911110012";
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("phoneNumber", phone).commit();
		// Placing the order and assigning it on the server gives the details request a taken order
		// to return.
		String id = AllOrderActivity1Test.placeOrder(server, phone, "K21");
		server.assignPorter(id, "周师傅", "13700000001");
		Intent next = showAlertThenNext("您的订单(" + id + ")已有小红帽接单");
		assertEquals(OrderDetailActivity2b.class.getName(), next.getComponent().getClassName());
		RedcapOrder2 order = (RedcapOrder2) next.getSerializableExtra("redcapOrder");
		assertEquals(id, order.getOrder_id());
		assertEquals("K21", order.getOrder_checi());
		// 0 is the status the server reports for the order after the assignment above.
		assertEquals("0", order.getOrder_status());
		assertEquals(phone, next.getStringExtra("phoneNumber"));
		// currentTime must be a full timestamp: four-digit year, then two digits for each of
		// month, day, hour, minute and second.
		assertTrue(next.getStringExtra("currentTime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		// 不带订单号的通知只显示出来
		TestActivity activity = Robolectric.buildActivity(TestActivity.class,
				new Intent().putExtra(JPushInterface.EXTRA_ALERT, "系统维护通知")).setup().get();
		// Waiting 1.5 s, half a second past the navigation delay, lets any delayed start run,
		// since waitFor idles the looper every round, before asserting nothing started.
		long shown = System.currentTimeMillis();
		TestSupport.waitFor(() -> System.currentTimeMillis() - shown > 1500);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}
}
