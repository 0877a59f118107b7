/*
 * Robolectric tests drive the phone-verification screen against the shared local server. Each test
 * opens ConfirmationActivity with an intent, types a phone number and asks for a code, then reads
 * the four-digit code from the toast the app shows and submits it. logIn checks the agreement
 * link, the two saved phone preferences and which screen comes next for each "form" extra. Other
 * tests cover refused input, a wrong code answered by the server's dialog, and a fake SMS inbox
 * that feeds messages to the activity. Every helper works on the activity field, so open must run
 * before type, click or requestCode.
 */
package com.example.redcap.dingdan;

import static com.example.redcap.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.redcap.R;
import com.example.redcap.mine.AgreementActivity;
import com.example.redcap.mine.AllOrderActivity2;
import com.example.redcap.utils.Config;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 手机验证：要登录时打开，登录后去订单列表（form = mine）或下单页 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmationActivityTest {
	/**
	 * Set by open and read by every other helper; each call to open replaces it.
	 */
	private ConfirmationActivity activity;

	/**
	 * Runs before each test so the shared local server exists and Config.MCONTEXT points at the
	 * test application before any activity is built.
	 */
	@Before
	public void setUp() {
		LocalServer.shared();
		Config.MCONTEXT = RuntimeEnvironment.getApplication();
	}

	private void open(Intent intent) {
		// setClass overrides any component, so callers can pass bare intents that carry only
		// extras.
		intent.setClass(RuntimeEnvironment.getApplication(), ConfirmationActivity.class);
		// setup() takes the activity through create, start and resume, so its views and click
		// listeners are ready when the helpers run.
		activity = Robolectric.buildActivity(ConfirmationActivity.class, intent).setup().get();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/** 获取验证码，填入服务器消息里的 4 位数 */
	private void requestCode(String phone) {
		type(R.id.ed_phone_number, phone);
		// Clearing toasts first means the wait below can only be satisfied by the toast from this
		// request, not by one left over from earlier.
		ShadowToast.reset();
		click(R.id.bt_confirm_get);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_confirm_get2).getVisibility());
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The lookarounds accept exactly four digits with no digit on either side. In a toast
		// ending in "5678" the match is 5678, but no four-digit run inside a number such as
		// 13911090011 can match.
		Matcher m = Pattern.compile("(?<!\\d)\\d{4}(?!\\d)").matcher(ShadowToast.getTextOfLatestToast());
		// The toast text is passed as the failure message, so a failed match shows what the server
		// actually said.
		assertTrue(ShadowToast.getTextOfLatestToast(), m.find());
		type(R.id.ed_confirmation_number, m.group());
	}

	/**
	 * Returns the intent the activity started when it finished, so each caller can check where a
	 * successful login leads.
	 */
	private Intent logIn(Intent intent, String phone) {
		open(intent);
		assertEquals("手机验证", ((TextView) activity.findViewById(R.id.page_title)).getText().toString());
		// Tapping the agreement text must open AgreementActivity before anything else happens.
		click(R.id.tv_confirm_context);
		assertEquals(AgreementActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// 短信库变化时读收件箱（这里没有短信）
		activity.getContentResolver().notifyChange(Uri.parse("content://sms/"), null);
		requestCode(phone);
		click(R.id.bt_confirm_into);
		// A successful login is detected by the activity finishing. Only after that are the saved
		// preferences and the next intent read.
		waitFor(() -> activity.isFinishing());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals(phone, prefs.getString("phoneNumber", null));
		assertEquals(phone, prefs.getString("phoneNumber2", null));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(phone, next.getStringExtra("phoneNumber"));
		return next;
	}

	@Test
	public void logInAndGoOn() {
		// With form "mine", a login continues to the order list.
		Intent toOrders = logIn(new Intent().putExtra("form", "mine"), "13911090011");
		assertEquals(AllOrderActivity2.class.getName(), toOrders.getComponent().getClassName());

		// With form "service", the login continues to the order form and must forward isJie and
		// isSong. The defaults passed below are the opposite of the values set here, so an extra
		// that was not forwarded fails the checks.
		Intent toForm = logIn(new Intent().putExtra("form", "service").putExtra("isJie", true)
				.putExtra("isSong", false), "13911090012");
		assertEquals(OrderWrite1Activity.class.getName(), toForm.getComponent().getClassName());
		assertTrue(toForm.getBooleanExtra("isJie", false));
		assertFalse(toForm.getBooleanExtra("isSong", true));
	}

	@Test
	public void refusesABadPhoneAndAnEmptyField() {
		open(new Intent().putExtra("form", "mine"));
		// "1391109" has seven digits, so it is refused as soon as a code is requested.
		type(R.id.ed_phone_number, "1391109");
		click(R.id.bt_confirm_get);
		assertEquals("手机号输入有误，请重新输入", ShadowToast.getTextOfLatestToast());
		type(R.id.ed_phone_number, "");
		click(R.id.bt_confirm_into);
		assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());

		// A real code is fetched first so that the empty-code message, not a phone error, is the
		// one reached.
		requestCode("13911090013");
		type(R.id.ed_confirmation_number, "");
		click(R.id.bt_confirm_into);
		assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
		// 获取验证码后改了手机号
		type(R.id.ed_phone_number, "13911090014");
		// A well-formed code paired with a number that differs from the one the code was requested
		// for still gets the phone error, and the screen stays open.
		type(R.id.ed_confirmation_number, "1234");
		click(R.id.bt_confirm_into);
		assertEquals("手机号输入有误，请重新输入", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aWrongCodeGetsTheServersMessage() {
		open(new Intent().putExtra("form", "mine"));
		requestCode("13911090015");
		// A five-digit code is sent on to the server, and the server's reply comes back as an
		// alert dialog with its title and message.
		type(R.id.ed_confirmation_number, "12345");
		click(R.id.bt_confirm_into);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("注意！", dialog.getTitle().toString());
		assertEquals("验证码错误或已失效，请重新获取", dialog.getMessage().toString());
		assertFalse(activity.isFinishing());
	}

	/** 收件箱：最新一条短信的正文是 body */
	public static class Inbox extends ContentProvider {
		/**
		 * The test sets body before each change notification. last keeps the most recent cursor
		 * that was handed out.
		 */
		public static String body;
		public static MatrixCursor last;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor's columns come from the caller's projection. Because MatrixCursor.addRow
			// throws when the value count differs from the column count, the activity's query must
			// ask for exactly six columns.
			last = new MatrixCursor(projection);
			// One row per query: id 1, a fixed sender, a null, the current time, 1, and the test's
			// body in the last column.
			last.addRow(new Object[] { 1, "10690", null, System.currentTimeMillis(), 1, body });
			return last;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded; the remaining operations are no-ops.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aCodeSmsIsSubmittedOnceAndOtherSmsLeaveConfirmUsable() throws Exception {
		Robolectric.setupContentProvider(Inbox.class, "sms");
		open(new Intent().putExtra("form", "mine"));
		requestCode("13911090016");
		Inbox.body = "您好";
		// A message with no code must leave the confirm button usable once the main looper has run
		// the posted work.
		activity.getContentResolver().notifyChange(Uri.parse("content://sms/"), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.findViewById(R.id.bt_confirm_into).isClickable());

		// 一条已失效的验证码短信，短信库为它报了三次变化
		Inbox.body = "轻松行验证码0000";
		// Resetting the dialog list means the count below only sees dialogs caused by the three
		// notifications.
		ShadowDialog.reset();
		for (int i = 0; i < 3; i++) {
			activity.getContentResolver().notifyChange(Uri.parse("content://sms/"), null);
		}
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// About a second of idling (50 rounds of 20 ms) gives any extra submissions from the
		// repeated notifications time to surface before the count is taken.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Matching the exact class counts only plain AlertDialogs, so subclasses such as progress
		// dialogs are not counted; exactly one must have been shown.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.getClass() == AlertDialog.class).count());
		// The code from the message is copied into the field, and the button is usable again after
		// the server refuses it.
		assertEquals("0000", ((EditText) activity.findViewById(R.id.ed_confirmation_number)).getText().toString());
		assertTrue(activity.findViewById(R.id.bt_confirm_into).isClickable());
	}
}
