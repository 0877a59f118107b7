/*
 * Answers each HTTP request in one synchronized handle call, which gathers query and form fields
 * into a single map and picks a reply builder by path. Requests are therefore served one at a
 * time. Unlike networked services with live data, every answer comes only from the three resource
 * files loaded at start, today's date and earlier requests in the same JVM. Replies are
 * insertion-ordered fastjson objects written with null values kept, and a RuntimeException in any
 * builder comes back as status 500 carrying the exception text.
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * 本地服务器：代替应用所连的全部服务器（这里连不上它们）——应用自己的后台 /APP/*.php（含版本检查
 * userapp.php 和更新包下载 /APP/qsx.apk）、聚合数据的车次时刻表 apis.juhe.cn/train/s、12306 的余票查询
 * otn/lcxxcx/query、经停站 otn/czxx/queryByTrainNo、验证码图片 otn/passcodeNew/getPassCodeNew 和正晚点
 * dynamic.12306.cn/map_zwdcx/cx.jsp。系统属性 redcap.server 设为本服务器的地址时，应用的 Config 把这些地址
 * 都指到这里（路径和参数不变）。地址里的中文要百分号编码（JDK 的 HttpServer 对未编码的答 400）。
 * <p>
 * 数据（与本类同目录）：trains.txt 车次、经停站、席别余票和全程票价；stations.txt 车站所在城市和小红帽价格；
 * desks.txt 车站服务台（没有的车站 workhours.php 答 "400"）。全部车次每天开行，今天起 60 天内（今天到
 * 今天+59）可查余票，更早或更晚的日期没有车次（flag false）。车票查询按城市匹配（BJP 也查到北京南、北京西
 * 的车），票价按里程从全程票价折算到五角，学生票（0X00）硬座、硬卧、二等座半价。
 * 聚合数据知道全部车次；后台 traininfos.php 起初只有 trains.txt 里标 1 的车次，traininfo.php 上传的车次
 * 存下后也查得到（整个 JVM 里一直在）。
 * <p>
 * 状态只在内存：sms.php 给 11 位手机号发 4 位验证码（不发短信，验证码写在 message 里），checkcode.php
 * 认任一未用的验证码并用掉它；新订单状态 "2" 未接，小红帽由工作人员的另一个应用分派（这里用
 * {@link #assignPorter}，"2" 或 "0" 的订单改为 "0"），用户可取消（"2"/"0" -> "1"）、确认完成（"0" -> "3"）。
 * 验证码图片每次是新的 4 位数字，cx.jsp 只认最后一张的（{@link #captcha()} 给测试读出）。最新版本号默认 1
 * （等于清单的 versionCode，不弹更新框），{@link #setNewestVersion} 可改。测试改状态走 /local/* 这几个地址。
 * <p>
 * 测试里用 {@link #shared()}（每个 JVM 只启动一个，Robolectric 的各个沙箱共用）；单独运行：
 * {@code java -cp target/test-classes:fastjson-1.2.83.jar localserver.LocalServer 8080}。
 */
public class LocalServer implements HttpHandler {
	private static LocalServer shared;
	private final String base;

	private final Map<String, Train> trains = new LinkedHashMap<String, Train>();
	private final Map<String, String[]> stations = new HashMap<String, String[]>();//站名 -> 电报码 城市 三种价格
	private final Map<String, String> cities = new HashMap<String, String>();//电报码 -> 城市主站电报码
	private final Map<String, JSONObject> desks = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> stored = new HashMap<String, JSONObject>();//后台存的时刻表
	private final Map<String, String> smsCodes = new HashMap<String, String>();//验证码 -> 手机号
	private final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> porters = new HashMap<String, JSONObject>();
	private final Random random = new Random();
	private int nextOrderId = 10001;
	private int newestVersion = 1;
	private String captcha = null;

	static class Train {
		String code, no;
		String[][] seats;//代码 余票 全程票价
		List<Stop> stops = new ArrayList<Stop>();
	}

	static class Stop {
		String name, code, arr, dep;
		int km, arrAt = -1, depAt = -1;//从始发日零点起的分钟数，-1 为没有
	}

	private LocalServer(String base) {
		this.base = base;
	}

	/** 每个 JVM 只启动一次，在回环地址的空闲端口上，并把系统属性 redcap.server 设为它的地址 */
	public static synchronized LocalServer shared() {
		if (shared == null) {
			String base = System.getProperty("localserver.shared");//Robolectric 的每个沙箱各有一份本类，服务器只启动一个
			if (base == null) {
				final LocalServer[] started = new LocalServer[1];
				Thread t = new Thread(() -> started[0] = serve(0));//守护线程里启动，服务线程也是守护线程
				t.setDaemon(true);
				t.start();
				try {
					t.join();
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				Object first = System.getProperties().putIfAbsent("localserver.shared", started[0].base);
				base = first == null ? started[0].base : (String) first;
			}
			shared = new LocalServer(base);
		}
		System.setProperty("redcap.server", shared.base);
		return shared;
	}

	public String base() {
		return base;
	}

	/** 工作人员给订单分派小红帽（他们的应用不在这里），订单状态变为 "0" */
	public void assignPorter(String orderId, String name, String phone) {
		String result = post("/local/porter", "orderid", orderId, "name", name, "phone", phone);
		if (!JSON.parseObject(result).getString("code").equals("200")) {
			throw new IllegalStateException(result);
		}
	}

	/** 设置 userapp.php 报告的最新版本号 */
	public void setNewestVersion(int versionCode) {
		post("/local/version", "version_code", String.valueOf(versionCode));
	}

	/** 最后一张验证码图片上的 4 位数字（人看图读出的那个） */
	public String captcha() {
		return JSON.parseObject(post("/local/captcha")).getString("message");
	}

	/** 向本服务器 POST 表单，返回应答正文 */
	public String post(String path, String... nameValues) {
		try {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < nameValues.length; i += 2) {
				sb.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
						.append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			c.getOutputStream().write(sb.toString().getBytes(StandardCharsets.UTF_8));
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) {
		System.out.println("本地服务器：" + serve(Integer.parseInt(args[0])).base);
	}

	private static LocalServer serve(int port) {
		try {
			System.setProperty("java.awt.headless", "true");
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			LocalServer s = new LocalServer("http://127.0.0.1:" + http.getAddress().getPort());
			s.load();
			http.createContext("/", s);
			http.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "localserver");
				t.setDaemon(true);
				return t;
			}));
			http.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void load() throws IOException {
		Train train = null;
		for (String line : lines("trains.txt")) {
			String[] f = line.trim().split(" +");
			if (!line.startsWith("\t")) {
				train = new Train();
				train.code = f[0];
				train.no = f[1];
				train.seats = new String[f.length - 3][];
				for (int i = 3; i < f.length; i++) {
					train.seats[i - 3] = f[i].split(":");
				}
				trains.put(train.code, train);
				if (f[2].equals("1")) {
					stored.put(train.code, null);//经停站读完后再填
				}
				continue;
			}
			Stop s = new Stop();
			s.name = f[0];
			s.code = f[1];
			s.arr = f[2];
			s.dep = f[3];
			s.km = Integer.parseInt(f[5]);
			int day = Integer.parseInt(f[4]) * 1440;
			if (!s.arr.equals("----")) {
				s.arrAt = day + minutes(s.arr);
			}
			if (!s.dep.equals("----")) {
				s.depAt = day + minutes(s.dep) + (s.arrAt >= 0 && minutes(s.dep) < minutes(s.arr) ? 1440 : 0);
			}
			train.stops.add(s);
		}
		for (Train t : trains.values()) {
			if (stored.containsKey(t.code)) {
				stored.put(t.code, timetable(t));
			}
		}
		for (String line : lines("stations.txt")) {
			String[] f = line.split(" ");
			stations.put(f[0], f);
			cities.put(f[1], f[2]);
		}
		String[] keys = { "station", "chargesjie", "chargessong", "servicescope", "hotline", "hotlineservice",
				"aisle", "lovechannel", "earlystarttime", "earlyendtime", "nightstarttime", "nightendtime" };
		for (String line : lines("desks.txt")) {
			String[] f = line.split("\\|", -1);
			JSONObject desk = new JSONObject(true);
			for (int i = 0; i < keys.length; i++) {
				desk.put(keys[i], f[i]);
			}
			desks.put(f[0], desk);
		}
	}

	private static List<String> lines(String file) throws IOException {
		List<String> list = new ArrayList<String>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				LocalServer.class.getResourceAsStream(file), StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null;) {
				if (!line.trim().isEmpty() && !line.startsWith("#")) {
					list.add(line);
				}
			}
		}
		return list;
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = new HashMap<String, String>();
			params(ex.getRequestURI().getRawQuery(), p);
			params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			String path = ex.getRequestURI().getPath();
			switch (path) {
			case "/otn/lcxxcx/query":
				reply(ex, kyfw(tickets(p)));
				break;
			case "/otn/czxx/queryByTrainNo":
				reply(ex, kyfw(obj("data", stops(p))));
				break;
			case "/otn/passcodeNew/getPassCodeNew":
				send(ex, "image/png", captchaImage());
				break;
			case "/map_zwdcx/cx.jsp":
				send(ex, "text/plain;charset=UTF-8", punctuality(p).getBytes(StandardCharsets.UTF_8));
				break;
			case "/train/s": {
				Train t = trains.get(p.getOrDefault("name", "").toUpperCase());
				reply(ex, t == null ? obj("resultcode", "202", "reason", "查询不到车次的相关信息", "result", null, "error_code", 202203)
						: obj("resultcode", "200", "reason", "Successed!", "result", timetable(t), "error_code", 0));
				break;
			}
			case "/APP/qsx.apk":
				send(ex, "application/vnd.android.package-archive", updatePackage());
				break;
			default:
				if (path.startsWith("/APP/") || path.startsWith("/local/")) {
					reply(ex, backend(path.substring(path.lastIndexOf('/') + 1), p, ex.getRequestHeaders().getFirst("Host")));
				} else {
					send(ex, 404, "text/plain;charset=UTF-8", ("没有这个地址：" + path).getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** 解析查询串或表单（UTF-8 百分号编码；JDK 的 HttpServer 对地址里未编码的中文直接答 400） */
	private static void params(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String name = i < 0 ? pair : pair.substring(0, i);
			p.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
					i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	// ---------------- 12306 ----------------

	private JSONObject tickets(Map<String, String> p) {
		String date = p.getOrDefault("queryDate", "");
		boolean student = "0X00".equals(p.get("purpose_codes"));
		JSONArray datas = new JSONArray();
		LocalDate day = null;
		try {
			day = LocalDate.parse(date);
		} catch (RuntimeException e) {
		}
		if (day != null && !day.isBefore(LocalDate.now()) && day.isBefore(LocalDate.now().plusDays(60))) {
			for (Train t : trains.values()) {
				int i = indexOf(t, p.get("from_station"), 0);
				int j = i < 0 ? -1 : indexOf(t, p.get("to_station"), i + 1);
				if (j > 0 && t.stops.get(i).depAt >= 0) {
					datas.add(ticket(t, t.stops.get(i), t.stops.get(j), student));
				}
			}
			datas.sort(Comparator.comparing(o -> ((JSONObject) o).getString("start_time")));
		}
		String searchDate = day == null ? date
				: day.format(DateTimeFormatter.ofPattern("yyyy年MM月dd号")) + "&nbsp;&nbsp;周"
						+ "一二三四五六日".charAt(day.getDayOfWeek().getValue() - 1);
		return obj("flag", !datas.isEmpty(), "searchDate", searchDate, "datas", datas);
	}

	/** 车次从 from 起第一个与 code 同城的站 */
	private int indexOf(Train t, String code, int from) {
		String city = cities.getOrDefault(code, code);
		for (int i = from; i < t.stops.size(); i++) {
			if (cities.getOrDefault(t.stops.get(i).code, t.stops.get(i).code).equals(city)) {
				return i;
			}
		}
		return -1;
	}

	private JSONObject ticket(Train t, Stop a, Stop b, boolean student) {
		Stop first = t.stops.get(0), last = t.stops.get(t.stops.size() - 1);
		int m = b.arrAt - a.depAt;
		JSONObject o = obj("train_no", t.no, "station_train_code", t.code,
				"start_station_telecode", first.code, "start_station_name", first.name,
				"end_station_telecode", last.code, "end_station_name", last.name,
				"from_station_telecode", a.code, "from_station_name", a.name,
				"to_station_telecode", b.code, "to_station_name", b.name,
				"start_time", a.dep, "arrive_time", b.arr, "day_difference", String.valueOf(b.arrAt / 1440 - a.depAt / 1440),
				"lishi", String.format("%02d:%02d", m / 60, m % 60), "lishiValue", String.valueOf(m), "canWebBuy", "Y");
		String[] codes = { "9", "P", "M", "O", "6", "4", "3", "2", "1", "W" };
		String[] fields = { "swz_num", "tz_num", "zy_num", "ze_num", "gr_num", "rw_num", "yw_num", "rz_num", "yz_num", "wz_num" };
		for (String f : fields) {
			o.put(f, "--");
		}
		StringBuilder types = new StringBuilder(), feature = new StringBuilder(), yp = new StringBuilder();
		for (String[] seat : t.seats) {
			long jiao = Math.round(Integer.parseInt(seat[2]) * 2.0 * (b.km - a.km) / last.km) * 5;//按里程折算，取到五角
			if (student && "13O".contains(seat[0])) {
				jiao /= 2;
			}
			int count = seat[1].equals("有") ? 999 : seat[1].equals("无") ? 0 : Integer.parseInt(seat[1]);
			types.append(seat[0]);
			feature.append(seat[0]).append('3');
			yp.append(seat[0]).append(String.format("%05d%04d", jiao, count));
			o.put(fields[List.of(codes).indexOf(seat[0])], seat[1]);
		}
		o.put("seat_types", types.toString());
		o.put("seat_feature", feature.toString());
		o.put("yp_info", yp.toString());
		return o;
	}

	private JSONArray stops(Map<String, String> p) {
		JSONArray rows = new JSONArray();
		for (Train t : trains.values()) {
			if (t.no.equals(p.get("train_no"))) {
				int i = indexOf(t, p.get("from_station_telecode"), 0);
				int j = i < 0 ? -1 : indexOf(t, p.get("to_station_telecode"), i + 1);
				for (int k = 0; k < t.stops.size(); k++) {
					Stop s = t.stops.get(k);
					rows.add(obj("station_no", String.format("%02d", k + 1), "station_name", s.name,
							"arrive_time", s.arr, "start_time", s.dep,
							"stopover_time", s.arrAt < 0 || s.depAt < 0 ? "----" : (s.depAt - s.arrAt) + "分钟",
							"isEnabled", j > 0 && k >= i && k <= j));
				}
			}
		}
		return rows;
	}

	private static JSONObject kyfw(Object data) {
		return obj("validateMessagesShowId", "_validatorMessage", "status", true, "httpstatus", 200,
				"data", data, "messages", new JSONArray(), "validateMessages", new JSONObject());
	}

	private static final String[] DIGITS = { "111101101101111", "010110010010111", "111001111100111",
			"111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
			"111101111101111", "111101111001111" };

	/** 新的 4 位数字验证码图片（自绘点阵，不用字体） */
	private byte[] captchaImage() {
		captcha = String.format("%04d", random.nextInt(10000));
		BufferedImage img = new BufferedImage(78, 26, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(235, 240, 250));
		g.fillRect(0, 0, 78, 26);
		for (int i = 0; i < 6; i++) {
			g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
			g.drawLine(random.nextInt(78), random.nextInt(26), random.nextInt(78), random.nextInt(26));
		}
		for (int n = 0; n < 4; n++) {
			String glyph = DIGITS[captcha.charAt(n) - '0'];
			int x = 6 + n * 18, y = 3 + random.nextInt(4);
			g.setColor(new Color(random.nextInt(120), random.nextInt(120), 60 + random.nextInt(120)));
			for (int k = 0; k < 15; k++) {
				if (glyph.charAt(k) == '1') {
					g.fillRect(x + k % 3 * 4, y + k / 3 * 4, 4, 4);
				}
			}
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** 正晚点：按时刻表回答到站或出发时间 */
	private String punctuality(Map<String, String> p) {
		if (captcha == null || !captcha.equals(p.getOrDefault("randCode", "").trim())) {
			return "验证码错误，请重新输入！";
		}
		String checi = p.getOrDefault("cc", "").trim().toUpperCase();
		String name = p.getOrDefault("cz", "");
		String czEn = p.getOrDefault("czEn", "").replace("-", "");
		if (!czEn.isEmpty()) {
			byte[] bytes = new byte[czEn.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) Integer.parseInt(czEn.substring(i * 2, i * 2 + 2), 16);
			}
			name = new String(bytes, StandardCharsets.UTF_8);
		}
		Train t = trains.get(checi);
		if (t == null) {
			return "没有查询到" + checi + "次列车的信息。";
		}
		String rq = p.getOrDefault("rq", "");
		if (!rq.matches("\\d{4}-\\d{2}-\\d{2}")) {
			return "查询日期有误！";
		}
		for (Stop s : t.stops) {
			if (s.name.equals(name)) {
				boolean arrive = !"1".equals(p.get("cxlx"));
				String time = arrive ? s.arr : s.dep;
				if (time.equals("----")) {
					return name + "站是" + checi + "次列车的" + (arrive ? "始发站，没有到达时间。" : "终到站，没有出发时间。");
				}
				return checi + "次列车 " + rq + " " + (arrive ? "到达" : "从") + name + "站" + (arrive ? "" : "出发")
						+ "的时间为 " + time + "（按图定时刻，暂无晚点信息）。";
			}
		}
		return checi + "次列车不经过" + name + "站。";
	}

	// ---------------- 聚合数据和后台的时刻表 ----------------

	private JSONObject timetable(Train t) {
		Stop first = t.stops.get(0), last = t.stops.get(t.stops.size() - 1);
		JSONArray list = new JSONArray();
		String[] codes = { "M", "O", "1", "2", "3", "4", "W", "9", "P", "6" };
		String[] keys = { "fsoftSeat", "ssoftSeat", "hardSead", "softSeat", "hardSleep", "softSleep", "wuzuo", "swz", "tdz", "gjrw" };
		for (int k = 0; k < t.stops.size(); k++) {
			Stop s = t.stops.get(k);
			JSONObject o = obj("train_id", String.valueOf(k + 1), "station_name", s.name,
					"arrived_time", s.arrAt < 0 ? "-" : s.arr, "leave_time", s.depAt < 0 ? s.arr : s.dep,
					"mileage", String.valueOf(s.km));
			for (int i = 0; i < codes.length; i++) {
				o.put(keys[i], "-");
				for (String[] seat : t.seats) {
					if (k > 0 && seat[0].equals(codes[i])) {
						o.put(keys[i], String.valueOf(Math.round(Integer.parseInt(seat[2]) * 2.0 * s.km / last.km) / 2.0));
					}
				}
			}
			o.put("stay", s.arrAt < 0 || s.depAt < 0 ? "0" : String.valueOf(s.depAt - s.arrAt));
			list.add(o);
		}
		return obj("train_info", obj("name", t.code, "start", first.name, "end", last.name,
				"starttime", first.dep, "endtime", last.arr, "mileage", String.valueOf(last.km)), "station_list", list);
	}

	// ---------------- 应用后台 ----------------

	private JSONObject backend(String call, Map<String, String> p, String host) {
		String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		switch (call) {
		case "sms.php": {
			String phone = p.getOrDefault("phone", "");
			if (!phone.matches("1\\d{10}")) {
				return msg("1", "请输入正确的手机号码");
			}
			smsCodes.values().remove(phone);
			String code;
			do {
				code = String.format("%04d", random.nextInt(10000));
			} while (smsCodes.containsKey(code));
			smsCodes.put(code, phone);
			return msg("0", "验证码已发送（本地服务器不发短信）：轻松行验证码" + code);
		}
		case "checkcode.php": {
			String phone = smsCodes.remove(p.getOrDefault("code", "").trim());
			return phone == null ? msg("400", "验证码错误或已失效，请重新获取") : msg("200", "登录成功：" + phone);
		}
		case "orderforms.php":
			return order(p, now);
		case "userorderlist.php": {
			List<JSONObject> mine = new ArrayList<JSONObject>();
			String status = p.getOrDefault("orderstatus", "*");
			for (JSONObject o : orders.values()) {
				if (o.getString("order_numbers").equals(p.get("ordernumbers"))
						&& (status.equals("*") || status.equals(o.getString("order_status")))) {
					mine.add(0, o);//新单在前
				}
			}
			int page = number(p.get("page"), 1), size = number(p.get("pagesize"), 10);
			int from = Math.min(mine.size(), Math.max(0, (page - 1) * size));
			return obj("code", "200", "message", "查询成功", "data",
					new JSONArray(new ArrayList<Object>(mine.subList(from, Math.min(mine.size(), from + size)))), "currentTime", now);
		}
		case "orderinfo.php": {
			JSONObject o = orders.get(p.get("orderid"));
			return o == null ? msg("400", "订单不存在") : obj("code", "200", "message", "查询成功", "data", o, "currentTime", now);
		}
		case "userphone.php": {
			JSONObject porter = porters.get(p.get("orderid"));
			return porter == null ? msg("400", "该订单还没有安排小红帽")
					: obj("code", "200", "message", "查询成功", "data", new JSONArray(new ArrayList<Object>(List.of(porter))));
		}
		case "date.php":
			return obj("code", "200", "currentTime", now);
		case "workhours.php": {
			JSONObject desk = desks.get(p.get("station"));
			return desk == null ? msg("400", p.get("station") + "暂未开通小红帽服务") : obj("code", "200", "message", "查询成功", "data", desk);
		}
		case "stations.php": {
			String[] s = stations.get(p.get("name"));
			return s == null ? msg("400", p.get("name") + "站暂未开通小红帽服务")
					: obj("code", "200", "message", "查询成功", "data", obj("name", s[0], "code", s[1],
							"personsPrice", Integer.parseInt(s[3]), "smallBagPrice", Integer.parseInt(s[4]), "bigBagPrice", Integer.parseInt(s[5])));
		}
		case "traininfos.php": {
			String code = p.getOrDefault("train_number", "").toUpperCase();
			JSONObject t = stored.get(code);
			return t == null ? msg("400", "暂无" + code + "次列车的信息") : obj("code", "200", "message", "查询成功", "data", t);
		}
		case "traininfo.php": {
			try {
				JSONObject info = JSON.parseObject(p.get("train_info"));
				JSONArray list = JSON.parseArray(p.get("station_list"));
				String name = info.getString("name");
				if (name == null || name.isEmpty() || list.isEmpty()) {
					return msg("400", "车次信息不完整");
				}
				if (stored.containsKey(name.toUpperCase())) {
					return msg("400", name + "次列车的信息已存在");
				}
				stored.put(name.toUpperCase(), obj("train_info", info, "station_list", list));
				return msg("200", name + "次列车的信息已保存");
			} catch (RuntimeException e) {
				return msg("400", "车次信息不完整");
			}
		}
		case "userapp.php":
			return obj("code", "200", "message", "查询成功", "data", obj("version_code", String.valueOf(newestVersion),
					"app_url", "http://" + (host == null ? base.substring(7) : host) + "/APP/qsx.apk",
					"version_remark", "轻松行 " + newestVersion + " 版：\n1.车票查询更快\n2.修复已知问题"));
		case "porter": {//工作人员分派小红帽
			JSONObject o = orders.get(p.get("orderid"));
			if (o == null || !o.getString("order_status").matches("[20]")) {
				return msg("400", "订单不存在或不能分派");
			}
			o.put("order_status", "0");
			porters.put(o.getString("order_id"), obj("name", p.get("name"), "phone", p.get("phone")));
			return msg("200", "已分派");
		}
		case "captcha":
			return msg("200", captcha == null ? "" : captcha);
		case "version":
			newestVersion = Integer.parseInt(p.get("version_code"));
			return msg("200", "最新版本 " + newestVersion);
		default:
			return msg("404", "没有这个接口：" + call);
		}
	}

	private static final String[] ORDER_KEYS = { "order_name", "order_numbers", "order_linknumber", "order_checi",
			"order_chexiang", "order_jie", "order_song", "order_station_jie", "order_station_song", "order_startTime",
			"order_endTime", "order_price", "order_persons", "order_smallBagnum", "order_bigBagnum" };
	private static final String ZERO_TIME = "0000-00-00 00:00:00";

	private JSONObject order(Map<String, String> p, String now) {
		String action = p.getOrDefault("action", "");
		JSONObject o = orders.get(p.get("orderid"));
		if (action.equals("add")) {
			o = obj("order_id", String.valueOf(nextOrderId));
			for (String key : ORDER_KEYS) {
				String v = p.getOrDefault(key, "");
				o.put(key, v.equals("true") ? "1" : v.equals("false") ? "0" : v.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d") ? v + ":00" : v);
			}
			boolean jie = o.getString("order_jie").equals("1"), song = o.getString("order_song").equals("1");
			String time = jie ? o.getString("order_endTime") : o.getString("order_startTime");
			if (o.getString("order_checi").isEmpty() || !(jie || song)
					|| (jie ? o.getString("order_station_jie") : o.getString("order_station_song")).isEmpty()) {
				return msg("401", "订单信息不完整，请重新填写");
			}
			if (!time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d") || time.equals(ZERO_TIME)) {
				return msg("401", "接送时间有误，请重新填写");
			}
			if (time.compareTo(now) <= 0) {
				return msg("401", "接送时间已过，请重新预约");
			}
			o.put("order_currtDate", now);
			o.put("order_remark", "");
			o.put("order_status", "2");
			orders.put(String.valueOf(nextOrderId++), o);
			return msg("200", "预约成功，订单号：" + o.getString("order_id"));
		} else if (action.equals("usercancel")) {
			if (o == null || !o.getString("order_numbers").equals(p.get("phone"))) {
				return msg("400", "没有找到您的这个订单");
			}
			if (!o.getString("order_status").matches("[20]")) {
				return msg("400", "订单已" + (o.getString("order_status").equals("1") ? "取消" : "完成") + "，不能取消");
			}
			String reason = p.getOrDefault("order_userCancelReason", "");
			String[] reasons = { "小红帽未到岗", "小红帽联系不上", "与小红帽达成一致", "用户取消" };
			o.put("order_status", "1");
			o.put("order_userCancelReason", reason);
			o.put("order_remark", reason.matches("[4-7]") ? reasons[reason.charAt(0) - '4'] : reason);
			return msg("200", "订单已取消");
		} else if (action.equals("completed")) {
			if (o == null || !o.getString("order_status").equals("0")) {
				return msg("400", o == null ? "订单不存在" : "订单当前状态不能完成");
			}
			o.put("order_status", "3");
			return msg("200", "订单已完成，感谢您使用小红帽服务");
		}
		return msg("400", "未知操作");
	}

	/**
	 * The body is at least 16,000 characters of repeated UTF-8 text naming newestVersion, not an
	 * APK archive, so it cannot parse or verify as an installable package. Its byte length changes
	 * with the number of digits in newestVersion.
	 */
	private byte[] updatePackage() {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < 16000) {
			sb.append("轻松行 ").append(newestVersion).append(" 版更新包（本地服务器生成，没有签名）\n");
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	// ---------------- 小工具 ----------------

	private static int minutes(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
	}

	private static int number(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private static JSONObject msg(String code, String message) {
		return obj("code", code, "message", message);
	}

	private static void reply(HttpExchange ex, JSONObject o) throws IOException {
		send(ex, "application/json;charset=UTF-8",
				JSON.toJSONString(o, com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		send(ex, 200, type, body);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
