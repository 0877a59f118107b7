/*
 * Drives the past-orders screen under Robolectric. It checks the action bar title and the time
 * filter, which has seven entries and defaults to 全部. It waits for the list request to fail with
 * its toast, then pulls the list down twice to confirm that each refresh fails and ends. Finally
 * it feeds a station-picker result back to the shuttle-station field.
 */
package com.example.redcap.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.redcap.R;
import com.example.redcap.TestSupport;
import com.example.redcap.station.StationActivity;
import com.example.redcap.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderInfoActivityTest {

	@Test
	public void opensFailsItsListRequestAndShowsThePickedStation() {
		// Set before setupActivity so that the activity's create and start steps already see the
		// test application.
		Config.MCONTEXT = RuntimeEnvironment.getApplication();
		OrderInfoActivity activity = Robolectric.setupActivity(OrderInfoActivity.class);
		assertEquals("过往订单", activity.getActionBar().getTitle());
		Spinner time = (Spinner) activity.findViewById(R.id.time_space);
		assertEquals(7, time.getCount());
		assertEquals("全部", time.getSelectedItem());
		// 列表请求的地址是字面的 "url"，请求失败，显示它自己的提示
		TestSupport.waitFor(() -> "数据请求失败，请您稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
		// 下拉重新请求，失败后刷新结束，可以再下拉
		int shown = ShadowToast.shownToastCount();
		// shown is read before the first pull, so each wait counts only new toasts. A second toast
		// can only appear if the first refresh ended, because another pull would not start
		// otherwise.
		AllOrderActivity1Test.pullDown(activity.findViewById(R.id.lv_order));
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == shown + 1);
		AllOrderActivity1Test.pullDown(activity.findViewById(R.id.lv_order));
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == shown + 2);

		activity.findViewById(R.id.shuttle_station).performClick();
		// getNextStartedActivityForResult returns the launched intent together with its request
		// code, so receiveResult can answer that exact request.
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(StationActivity.class.getName(), picker.intent.getComponent().getClassName());
		// Result code 3 and the result and traincode extras match what StationActivity sets when a
		// row is picked.
		shadowOf(activity).receiveResult(picker.intent, 3,
				new Intent().putExtra("result", "北京西").putExtra("traincode", "BXP"));
		assertEquals("北京西", ((TextView) activity.findViewById(R.id.shuttle_station)).getText().toString());
		// The station code reaches the user only as this toast, prefixed with 代码为--.
		assertEquals("代码为--BXP", ShadowToast.getTextOfLatestToast());
	}
}
