/*
 * Robolectric tests for the station service page TrainAdvisoryService, run against the local
 * server. The station field's suggestions must match, in order, the names SQLUtil returns from the
 * local station table. query types a station, clicks query and waits for ll_service to become
 * visible, so every later check sees the server's answer. Depending on the station, the page shows
 * a hotline with hours and a dial button that starts ACTION_CALL, or only a no-service hint.
 */
package com.example.redcap.dingdan;

import static com.example.redcap.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.example.redcap.R;
import com.example.redcap.bean.StationCode;
import com.example.redcap.sqldao.SQLUtil;
import com.example.redcap.utils.Config;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** 车站服务台：车站的服务热线和服务时间 */
@RunWith(RobolectricTestRunner.class)
public class TrainAdvisoryServiceTest {

	@Before
	public void setUp() {
		LocalServer.shared();
		Config.MCONTEXT = RuntimeEnvironment.getApplication();
	}

	private static int shown(TrainAdvisoryService a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/** 输入车站名，点查询，等服务器回答 */
	private static void query(final TrainAdvisoryService a, String station) {
		((AutoCompleteTextView) a.findViewById(R.id.train_advisory_station)).setText(station);
		a.findViewById(R.id.train_advisory_query).performClick();
		waitFor(() -> shown(a, R.id.ll_service) == View.VISIBLE);
	}

	@Test
	public void hotlineOfAStation() {
		final TrainAdvisoryService a = Robolectric.setupActivity(TrainAdvisoryService.class);
		// 输入框提示应用车站表（本机库，空时从 station.txt 填入）里的车站
		final AutoCompleteTextView station = a.findViewById(R.id.train_advisory_station);
		// The suggestion list fills in asynchronously, so the test waits until the adapter is
		// non-empty before comparing.
		waitFor(() -> station.getAdapter().getCount() > 0);
		List<String> names = new ArrayList<String>();
		// Names are collected in the order SQLUtil returns them; the adapter must hold the same
		// names in the same order.
		for (StationCode code : SQLUtil.SQLStationCode(null, null, null, null)) {
			names.add(code.getName());
		}
		List<Object> shown = new ArrayList<Object>();
		for (int i = 0; i < station.getAdapter().getCount(); i++) {
			shown.add(station.getAdapter().getItem(i));
		}
		assertEquals(names, shown);

		query(a, "北京西");
		// The hotline and service hours are shown, the dial button is visible and the no-service
		// hint stays hidden.
		assertEquals("010-51019999", a.<TextView>findViewById(R.id.train_advisory_number).getText().toString());
		assertEquals("6:00-23:00", a.<TextView>findViewById(R.id.train_advisory_result).getText().toString());
		assertEquals(View.VISIBLE, shown(a, R.id.bohao_custom_service));
		assertEquals(View.GONE, shown(a, R.id.train_advisory_result2));
		a.findViewById(R.id.bohao_custom_service).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		// Dialing uses ACTION_CALL with the hotline number after a "tel:" prefix.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-51019999", call.getDataString());

		// 杭州站没有通道服务台，热线照样能拨
		TrainAdvisoryService b = Robolectric.setupActivity(TrainAdvisoryService.class);
		query(b, "杭州");
		b.findViewById(R.id.bohao_custom_service).performClick();
		assertEquals("tel:0571-12306", shadowOf(b).getNextStartedActivity().getDataString());
	}

	@Test
	public void noServiceAndUnknownStation() {
		TrainAdvisoryService a = Robolectric.setupActivity(TrainAdvisoryService.class);
		// 苏州站没有服务台热线：只显示无服务的提示
		query(a, "苏州");
		assertEquals(View.GONE, shown(a, R.id.train_advisory_number));
		assertEquals(View.GONE, shown(a, R.id.bohao_custom_service));
		assertEquals(View.VISIBLE, shown(a, R.id.train_advisory_result2));

		// 服务器不认识的车站：显示服务器的话和无服务的提示
		TrainAdvisoryService b = Robolectric.setupActivity(TrainAdvisoryService.class);
		query(b, "火星");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// For an unknown station, the server's message is shown in an alert dialog, the number
		// stays hidden and the no-service hint is shown.
		assertEquals("火星站暂未开通小红帽服务", shadowOf(dialog).getMessage().toString());
		assertEquals(View.GONE, shown(b, R.id.train_advisory_number));
		assertEquals(View.VISIBLE, shown(b, R.id.train_advisory_result2));
	}
}
