package com.example.redcap.dingdan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.redcap.R;
import com.example.redcap.TestSupport;
import com.example.redcap.bean.RedcapOrder;
import com.example.redcap.utils.Config;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
		return ((RedcapOrder) next.getBundleExtra("order2").getSerializable("order2")).getOrder_price();
	}

	@Test
	public void dropOffTotalsFollowTheStationsPricesAndTheCounters() {
		LocalServer.shared();
		Config.MCONTEXT = RuntimeEnvironment.getApplication();
		RedcapOrder order = new RedcapOrder();
		order.setOrder_jie(false);
		order.setOrder_song(true);
		order.setOrder_station_song("徐州东");
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", order);
		activity = Robolectric.buildActivity(OrderWrite2Activity.class, new Intent().putExtra("order", bundle)).setup().get();
		assertEquals(View.GONE, activity.findViewById(R.id.redcap_jiezhanprice_heji).getVisibility());
		TestSupport.waitFor(() -> ((TextView) activity.findViewById(R.id.tv_orderprice_song)).getText().toString()
				.equals("送站价格：每人10元，小包3元，大包6元。"));
		// 计数器没动过：确定时按一人算
		assertEquals("0-10", confirmedPrice());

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
		assertEquals("旅客人数不能为零！", ShadowToast.getTextOfLatestToast());
		assertEquals("25", total());
		assertEquals("0-25", confirmedPrice());
	}
}
