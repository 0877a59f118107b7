/*
 * Drives the 爱心通道 screen through Robolectric. Each test types a station into the autocomplete box,
 * taps query and, once the result panel shows, checks which of the hotline block and the
 * no-service note is visible. A station with a hotline also shows its number and text, and dials
 * that number on tap. A station without one, or one the server does not know, shows only the note.
 */
package com.example.redcap.dingdan;

import static com.example.redcap.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.example.redcap.R;
import com.example.redcap.utils.Config;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** 爱心通道：车站爱心通道的电话和说明 */
@RunWith(RobolectricTestRunner.class)
public class TrainLoveChannelTest {

	@Before
	public void setUp() {
		LocalServer.shared();
		Config.MCONTEXT = RuntimeEnvironment.getApplication();
	}

	private static int shown(TrainLoveChannel a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/**
	 * Waits on ll_aixin rather than on a result view, because it becomes visible for all three
	 * answers checked here (hotline, no hotline and unknown station), so assertions run only after
	 * the request has finished.
	 */
	private static void query(final TrainLoveChannel a, String station) {
		((AutoCompleteTextView) a.findViewById(R.id.train_channel_station)).setText(station);
		a.findViewById(R.id.train_channel_query).performClick();
		waitFor(() -> shown(a, R.id.ll_aixin) == View.VISIBLE);
	}

	@Test
	public void loveChannelOfAStation() {
		TrainLoveChannel a = Robolectric.setupActivity(TrainLoveChannel.class);
		query(a, "北京");
		assertEquals(View.VISIBLE, shown(a, R.id.ll_aixin2));
		assertEquals("010-51831818", ((TextView) a.findViewById(R.id.train_channel_number)).getText().toString());
		// 说明是 HTML，显示的是去掉标签后的文字
		assertEquals("东进站口右侧爱心通道，6:00-23:00开放，老弱病残孕旅客优先进站",
				((TextView) a.findViewById(R.id.train_channel_result)).getText().toString());
		assertEquals(View.GONE, shown(a, R.id.train_channel_result2));
		a.findViewById(R.id.bohao_custom_aixin).performClick();
		// Robolectric records the dial Intent instead of starting it, so the test reads back its
		// action and tel: URI.
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-51831818", call.getDataString());
	}

	@Test
	public void noServiceAndUnknownStation() {
		// 苏州站没有热线：只显示无服务的提示
		TrainLoveChannel a = Robolectric.setupActivity(TrainLoveChannel.class);
		query(a, "苏州");
		assertEquals(View.GONE, shown(a, R.id.ll_aixin2));
		assertEquals(View.VISIBLE, shown(a, R.id.train_channel_result2));

		// A fresh activity, so the unknown-station query starts from an empty screen rather than
		// from the 苏州 result.
		TrainLoveChannel b = Robolectric.setupActivity(TrainLoveChannel.class);
		query(b, "火星");
		assertEquals("火星站暂未开通小红帽服务",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.GONE, shown(b, R.id.ll_aixin2));
		assertEquals(View.VISIBLE, shown(b, R.id.train_channel_result2));
	}
}
