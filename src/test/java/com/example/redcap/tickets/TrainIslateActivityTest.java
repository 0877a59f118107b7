/*
 * Tests the punctuality query screen against the shared local server and the local train tables.
 * start() builds and resumes the activity, stations() reads the stop spinner's adapter, and
 * captchaShown() tells a loaded captcha from a placeholder. Trains are seeded either locally
 * through SQLUtil or on the server through its train-info post. The tests cover a full query and a
 * wrong captcha, where the stops come from, dropping stops that arrive for a number no longer
 * typed, falling back to the device date, refusing empty fields, and restoring a saved train and
 * station.
 */
package com.example.redcap.tickets;

import static com.example.redcap.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.redcap.R;
import com.example.redcap.bean.StationInfo;
import com.example.redcap.bean.Train;
import com.example.redcap.sqldao.SQLUtil;
import com.example.redcap.utils.Config;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 正晚点查询：车次的站点、验证码、查询结果 */
@RunWith(RobolectricTestRunner.class)
public class TrainIslateActivityTest {
	private LocalServer server;

	@Before
	public void setUp() {
		// Kept in a field because the tests post to the server and read its current captcha.
		server = LocalServer.shared();
		Config.MCONTEXT = RuntimeEnvironment.getApplication();
	}

	private static TrainIslateActivity start() {
		return Robolectric.buildActivity(TrainIslateActivity.class).setup().get();
	}

	private static List<String> stations(TrainIslateActivity a) {
		Spinner spinner = a.findViewById(R.id.islate_xuan_station);
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			list.add((String) spinner.getAdapter().getItem(i));
		}
		return list;
	}

	/** 显示的是服务器的验证码图片（78×26），不是加载失败的占位图 */
	private static boolean captchaShown(ImageView v) {
		// The instanceof check comes first, so the cast can never fail on a placeholder of another
		// drawable type.
		return v.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 78;
	}

	/** 只在服务器后台存有的车次（经 traininfo.php 存入；聚合数据没有它） */
	private void storeOnServer(String checi, String... names) {
		StringBuilder list = new StringBuilder("[");
		// A comma goes before every entry but the first: the builder holds only [ until an entry
		// is appended, so length > 1 tells the two cases apart.
		for (String name : names) {
			list.append(list.length() > 1 ? "," : "").append("{\"station_name\":\"").append(name)
					.append("\",\"arrived_time\":\"08:00\",\"leave_time\":\"08:02\"}");
		}
		// For example, storeOnServer("K9602", "丙", "丁") posts train_info {"name":"K9602"} and a
		// station_list with two entries, each arriving at 08:00 and leaving at 08:02.
		server.post("/APP/traininfo.php", "train_info", "{\"name\":\"" + checi + "\"}", "station_list", list + "]");
	}

	/** 只在本机库里的车次 */
	private static void storeLocally(String checi, String... names) {
		Train train = new Train();
		train.setName(checi);
		List<StationInfo> stops = new ArrayList<StationInfo>();
		for (String name : names) {
			StationInfo stop = new StationInfo();
			stop.setName(checi);
			stop.setStation_name(name);
			stops.add(stop);
		}
		// Only station names are set on the stops, since these tests read nothing else.
		SQLUtil.CollectionAddData(train, stops);
	}

	@Test
	public void punctualityOfAStop() {
		final TrainIslateActivity a = start();
		EditText checi = a.findViewById(R.id.islate_query_checi);
		checi.setText("z35");
		// The upper-casing lives in the field's transformation method, so the check goes through
		// that method rather than getText.
		assertEquals("Z35", checi.getTransformationMethod().getTransformation(checi.getText(), checi).toString());
		final ImageView codemap = a.findViewById(R.id.islate_query_codemap);
		// The captcha image and Z35's six stops load separately after the number is typed, so the
		// wait covers both.
		waitFor(() -> captchaShown(codemap) && stations(a).size() == 6);
		assertEquals(Arrays.asList("北京西", "石家庄", "郑州", "武昌", "长沙", "广州"), stations(a));
		// 点图片换一张验证码，服务器只认最后一张
		final Drawable first = codemap.getDrawable();
		codemap.performClick();
		// Waiting for a different drawable object confirms a new image arrived, so
		// server.captcha() below reads the code for the latest one.
		waitFor(() -> captchaShown(codemap) && codemap.getDrawable() != first);

		((Spinner) a.findViewById(R.id.islate_xuan_station)).setSelection(1);
		((RadioButton) a.findViewById(R.id.islate_query_type_start)).setChecked(true);
		((EditText) a.findViewById(R.id.islate_query_code)).setText(server.captcha());
		// Selection 1 is 石家庄, and the start radio button asks for the departure time, which gives
		// 22:14 in the result.
		a.findViewById(R.id.islate_query_submit).performClick();
		final TextView result = a.findViewById(R.id.islate_query_result);
		waitFor(() -> result.getVisibility() == View.VISIBLE);
		assertEquals("Z35次列车 " + LocalDate.now() + " 从石家庄站出发的时间为 22:14（按图定时刻，暂无晚点信息）。",
				result.getText().toString());

		// 验证码不对：显示服务器的回答
		((EditText) a.findViewById(R.id.islate_query_code)).setText("x");
		// The result view is already visible, so the wait is on its text instead of its
		// visibility.
		a.findViewById(R.id.islate_query_submit).performClick();
		waitFor(() -> result.getText().toString().equals("验证码错误，请重新输入！"));
	}

	@Test
	public void stopsFromLocalTablesServerOrJuhe() {
		storeLocally("K9601", "甲", "乙");
		storeOnServer("K9602", "丙", "丁");
		final TrainIslateActivity a = start();
		EditText checi = a.findViewById(R.id.islate_query_checi);
		// 本机库里有：立刻列出
		checi.setText("K9601");
		// No wait is needed here: a local hit fills the spinner within setText.
		assertEquals(Arrays.asList("甲", "乙"), stations(a));
		// 服务器有：列出并存入本机库
		checi.setText("K9602");
		waitFor(() -> stations(a).equals(Arrays.asList("丙", "丁")));
		// The stops fetched from the server are now in the local tables too.
		assertTrue(SQLUtil.isSQLTrain("K9602"));
		// 只有聚合数据有：列出，存入本机库，并上传，之后服务器也知道这个车次
		checi.setText("D321");
		// The toast is awaited because only this path ends by uploading the train, and the upload
		// must finish before the server is queried below.
		waitFor(() -> ShadowToast.showedToast("D321次列车的信息已保存"));
		assertEquals(Arrays.asList("北京", "济南", "南京", "苏州", "上海"), stations(a));
		assertTrue(SQLUtil.isSQLTrain("D321"));
		// traininfos.php answers code 200 for D321 because the upload above has reached the
		// server.
		assertEquals("200", JSON.parseObject(server.post("/APP/traininfos.php", "train_number", "D321")).getString("code"));
		// 哪里都没有
		checi.setText("X9609");
		waitFor(() -> ShadowToast.showedToast("您输入的车次有误，请重新输入"));
		// When no source knows the number, the spinner holds a single 无数据 entry rather than being
		// empty.
		assertEquals(Arrays.asList("无数据"), stations(a));
	}

	@Test
	public void lateStopsOfAnEarlierNumberAreNotShown() {
		storeLocally("K9601", "甲", "乙");
		storeOnServer("K9604", "庚", "辛");
		final TrainIslateActivity a = start();
		EditText checi = a.findViewById(R.id.islate_query_checi);
		// K9604 starts a server fetch, and K9601 is typed at once. The later number must win, so
		// the K9604 stops that arrive afterwards are stored but not shown.
		checi.setText("K9604");
		checi.setText("K9601");
		// Waiting until K9604 is in the local table ensures its late response has been handled
		// before the spinner is checked.
		waitFor(() -> SQLUtil.isSQLTrain("K9604"));
		assertEquals(Arrays.asList("甲", "乙"), stations(a));
	}

	/** 取不到服务器时间：按本机日期查询 */
	@Test
	public void serverTimeFailingQueriesTheDeviceDate() {
		String dateUrl = Config.CURRENT_DATE;
		// CURRENT_DATE points at a missing path only while the activity starts, then is restored
		// so that later code uses the real address.
		Config.CURRENT_DATE = server.base() + "/none";
		final TrainIslateActivity a = start();
		Config.CURRENT_DATE = dateUrl;
		((EditText) a.findViewById(R.id.islate_query_checi)).setText("Z35");
		final ImageView codemap = a.findViewById(R.id.islate_query_codemap);
		waitFor(() -> captchaShown(codemap) && stations(a).size() == 6 && ShadowToast.showedToast("最新时间获取失败！"));
		((Spinner) a.findViewById(R.id.islate_xuan_station)).setSelection(1);
		((EditText) a.findViewById(R.id.islate_query_code)).setText(server.captcha());
		a.findViewById(R.id.islate_query_submit).performClick();
		final TextView result = a.findViewById(R.id.islate_query_result);
		waitFor(() -> result.getVisibility() == View.VISIBLE);
		// Today's device date must appear between spaces, in the same place the date sits in the
		// normal result sentence.
		assertTrue(result.getText().toString(), result.getText().toString().contains(" " + LocalDate.now() + " "));
	}

	@Test
	public void emptyFieldsAreRefused() {
		storeLocally("K9601", "甲", "乙");
		TrainIslateActivity a = start();
		// Opening the screen prompts for a train number with a toast.
		assertTrue(ShadowToast.showedToast("请您填写车次！"));
		a.findViewById(R.id.islate_query_submit).performClick();
		assertEquals("车次不能为空！！！", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.islate_query_checi)).setText("K9601");
		a.findViewById(R.id.islate_query_submit).performClick();
		// With a train number filled in, the captcha is checked next. The result stays hidden
		// after both refusals.
		assertEquals("验证码不能为空！！！", ShadowToast.getTextOfLatestToast());
		assertFalse(a.findViewById(R.id.islate_query_result).getVisibility() == View.VISIBLE);
	}

	@Test
	public void savedTrainAndStation() {
		storeLocally("K9601", "甲", "乙");
		// The islate preference holds JSON with the train number and station; commit writes it
		// synchronously, before the activity reads it on start.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("islate", "{\"islate_checi\":\"K9601\",\"islate_station\":\"乙\"}").commit();
		TrainIslateActivity a = start();
		// K9601 is already in the local tables, so the saved station 乙 is selected at once.
		assertEquals("乙", ((Spinner) a.findViewById(R.id.islate_xuan_station)).getSelectedItem());

		// 车次还不在本机库：界面照常打开，站点随后从服务器来，不恢复所选车站
		storeOnServer("K9603", "戊", "己");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("islate", "{\"islate_checi\":\"K9603\",\"islate_station\":\"己\"}").commit();
		// K9603 exists only on the server, so the stops arrive later; the selection then rests on
		// the first stop 戊 and not on the saved 己.
		final TrainIslateActivity b = start();
		assertEquals("K9603", ((EditText) b.findViewById(R.id.islate_query_checi)).getText().toString());
		waitFor(() -> stations(b).equals(Arrays.asList("戊", "己")));
		assertEquals("戊", ((Spinner) b.findViewById(R.id.islate_xuan_station)).getSelectedItem());
	}
}
