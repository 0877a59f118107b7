/*
 * Tests the 我的 login panel with MineFragment hosted in a bare FragmentActivity, talking to the
 * local server. show() must run first in each test, because it fills host and view, which type,
 * click and visibility read. prefs, set in setUp, is where login stores the phone number and
 * logout writes its placeholder back. The tests cover getting a code and logging in, logging out,
 * input checks that fail before any request, a server refusal and the SMS observer.
 */
package com.example.redcap.fragment;

import static com.example.redcap.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.example.redcap.MainActivity;
import com.example.redcap.R;
import com.example.redcap.dingdan.ConfirmationActivity;
import com.example.redcap.dingdan.ConfirmationActivityTest;
import com.example.redcap.mine.AgreementActivity;
import com.example.redcap.mine.AllOrderActivity2;
import com.example.redcap.utils.Config;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 我的：登录面板、退出登录（MainActivity 之外，放在一个普通的 FragmentActivity 里） */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
	private FragmentActivity host;
	private View view;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		LocalServer.shared();
		Config.MCONTEXT = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private MineFragment fragment;

	private void show() {
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		fragment = new MineFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Runs the add now rather than on a later loop, so getView() below already returns the
		// inflated layout.
		host.getSupportFragmentManager().executePendingTransactions();
		view = fragment.getView();
	}

	private void type(int id, String text) {
		((EditText) view.findViewById(id)).setText(text);
	}

	private void click(int id) {
		view.findViewById(id).performClick();
	}

	private int visibility(int id) {
		return view.findViewById(id).getVisibility();
	}

	/**
	 * Pulls out the first run of exactly four digits, the lookarounds rejecting part of a longer
	 * number: "验证码1234，" gives 1234, while a message holding only 12345 fails the assertion with
	 * the message as its text.
	 */
	static String codeIn(String message) {
		Matcher m = Pattern.compile("(?<!\\d)\\d{4}(?!\\d)").matcher(message);
		assertTrue(message, m.find());
		return m.group();
	}

	@Test
	public void logInOnThePanel() {
		show();
		click(R.id.tv_confirm_context_mine);
		assertEquals(AgreementActivity.class.getName(),
				shadowOf(host).getNextStartedActivity().getComponent().getClassName());

		type(R.id.ed_phone_number_mine, "13911090001");
		click(R.id.bt_confirm_get_mine);
		// Asking for a code swaps the button for the countdown text at once, before the server
		// answers.
		assertEquals(View.VISIBLE, visibility(R.id.tv_confirm_get2_mine));
		assertEquals(View.GONE, visibility(R.id.bt_confirm_get_mine));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The code reaches the test only through the toast, so it waits for one and types the
		// extracted digits back in.
		type(R.id.ed_confirmation_number_mine, codeIn(ShadowToast.getTextOfLatestToast()));
		click(R.id.bt_confirm_into_mine);
		waitFor(() -> visibility(R.id.ll_confirmation) == View.GONE);
		assertEquals("13911090001", prefs.getString("phoneNumber", null));
		assertEquals("13911090001", prefs.getString("phoneNumber2", null));

		click(R.id.tv_order_all);
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(AllOrderActivity2.class.getName(), next.getComponent().getClassName());
		assertEquals("13911090001", next.getStringExtra("phoneNumber"));
	}

	@Test
	public void logOut() {
		// Seeding phoneNumber makes the fragment open logged in, with the login panel already
		// hidden.
		prefs.edit().putString("phoneNumber", "13911090002").commit();
		show();
		assertEquals(View.GONE, visibility(R.id.ll_confirmation));
		click(R.id.bt_exit_login);
		assertEquals("退出登录成功！", ShadowToast.getTextOfLatestToast());
		// Logout writes the placeholder text back into phoneNumber instead of removing it; after
		// that the orders entry goes to ConfirmationActivity tagged form=mine.
		assertEquals("请输入手机号", prefs.getString("phoneNumber", null));
		assertEquals(View.VISIBLE, visibility(R.id.ll_confirmation));

		click(R.id.tv_order_all);
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(ConfirmationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("mine", next.getStringExtra("form"));
	}

	@Test
	public void refusesABadPhoneAndAnEmptyField() {
		show();
		// Each check here answers with a toast straight away, so nothing waits. A 7-digit number
		// is refused both when asking for a code and when logging in, and the countdown never
		// appears.
		type(R.id.ed_phone_number_mine, "1391109");
		click(R.id.bt_confirm_get_mine);
		assertEquals("手机号输入有误，请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, visibility(R.id.tv_confirm_get2_mine));
		type(R.id.ed_confirmation_number_mine, "1234");
		click(R.id.bt_confirm_into_mine);
		assertEquals("手机号输入有误，请重新输入", ShadowToast.getTextOfLatestToast());
		type(R.id.ed_phone_number_mine, "");
		click(R.id.bt_confirm_into_mine);
		assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
		type(R.id.ed_phone_number_mine, "13911090003");
		type(R.id.ed_confirmation_number_mine, "");
		click(R.id.bt_confirm_into_mine);
		assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aWrongCodeGetsTheServersMessage() {
		show();
		type(R.id.ed_phone_number_mine, "13911090004");
		// A five-digit code passes the local checks, so the refusal comes from the server in a 注意！
		// dialog and nothing is stored. The getString default lets the last assertion hold whether
		// phoneNumber is absent or holds the placeholder.
		type(R.id.ed_confirmation_number_mine, "12345");
		click(R.id.bt_confirm_into_mine);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("注意！", dialog.getTitle().toString());
		assertEquals("验证码错误或已失效，请重新获取", dialog.getMessage().toString());
		assertEquals(View.VISIBLE, visibility(R.id.ll_confirmation));
		assertEquals("请输入手机号", prefs.getString("phoneNumber", "请输入手机号"));
	}

	@Test
	public void anOtherSmsLeavesLoginUsableAndTheViewsEndStopsListening() {
		// Registers the Inbox provider from ConfirmationActivityTest under the sms authority, and
		// makes ActivityManager report MainActivity as the top activity before the fragment
		// starts.
		Robolectric.setupContentProvider(ConfirmationActivityTest.Inbox.class, "sms");
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(List.of(top));
		show();
		ConfirmationActivityTest.Inbox.body = "您好";
		// A change notice for a message holding no code must leave login clickable and the inbox
		// cursor closed; idling the main looper runs the observer's work.
		host.getContentResolver().notifyChange(Uri.parse("content://sms/"), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view.findViewById(R.id.bt_confirm_into_mine).isClickable());
		assertTrue(ConfirmationActivityTest.Inbox.last.isClosed());

		// Once the fragment is removed, a further notice must be handled without error, which is
		// all this part checks.
		host.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		host.getContentResolver().notifyChange(Uri.parse("content://sms/"), null);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
