/*
 * Runs an HTTP server on the JDK's HttpServer that answers /apprequest by its "_n" parameter from
 * a JSON data set read from stubs/data.json. It serves uploaded avatars under /avatar/ and other
 * paths as files under stubs/, and adds an image_size header to PNGs. A request counts only when
 * its appid matches and the MD5 of the query before "&chknum=", joined by "&" to the app key from
 * strings.xml, equals the chknum value. Login hands out random tokens that user calls must send
 * with their userid. Each start() reseeds the data and clears tokens, avatars, reports and paid
 * marks, but binds the listener only once. answer is synchronized, so requests change the data one
 * at a time.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's server, which cannot be had here: a small working replacement on the
 * JDK's HTTP server, seeded from stubs/data.json, answering /apprequest?_n=... for the library's
 * calls and the app's, and serving the files in stubs/ (images with an image_size header, the
 * game page). It checks chknum with the app's own appid and appkey (src/main/res/values/strings.xml)
 * and listens on the port of the app's server_host. Its billing (upgradevip) answers unpaid
 * unless a test's own call has marked the user paid.
 * Run it from the project root; the tests start it in-process.
 */
public class StubServer {
	/** The data, changed by the requests; reseeded by start(). */
	public static JSONObject data;
	/** Every report, push and sns call, with its parameters and its "_n". */
	public static final List<Map<String, String>> reports = new CopyOnWriteArrayList<Map<String, String>>();
	private static final Map<String, Integer> tokens = new HashMap<String, Integer>();
	private static final Map<Integer, byte[]> avatars = new HashMap<Integer, byte[]>();
	private static final Set<Integer> paid = new HashSet<Integer>();
	private static String appId;
	private static String appKey;
	private static HttpServer server;

	public static void main(String[] args) throws Exception {
		System.out.println("StubServer on " + start());
	}

	/** Seeds the data anew and listens, once, on the port of server_host; returns that host. */
	public static synchronized String start() throws Exception {
		String strings = read("src/main/res/values/strings.xml");
		appId = setting(strings, "app_id");
		appKey = setting(strings, "app_key");
		data = new JSONObject(read("stubs/data.json"));
		reports.clear();
		tokens.clear();
		avatars.clear();
		paid.clear();
		String host = setting(strings, "server_host");
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(Integer.parseInt(host.substring(host.indexOf(':') + 1))), 0);
			server.createContext("/", StubServer::handle);
			server.start();
		}
		return host;
	}

	/** The billing's "paid" for this user: only a test calls it. */
	public static void markPaid(int userId) {
		paid.add(userId);
	}

	private static String read(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	private static String setting(String strings, String name) {
		String start = "<string name=\"" + name + "\">";
		int i = strings.indexOf(start) + start.length();
		return strings.substring(i, strings.indexOf('<', i));
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		try {
			if (path.equals("/apprequest")) {
				body = answer(exchange).toString().getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			} else if (path.startsWith("/avatar/")) {
				body = avatars.get(Integer.parseInt(path.replaceAll("\\D", "")));
				body = body != null ? body : Files.readAllBytes(Paths.get("stubs/images/avatar.png"));
			} else {
				body = Files.readAllBytes(Paths.get("stubs", path.replace("..", "")));
			}
		} catch (Exception e) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		// A PNG's IHDR holds its width and height.
		if (body.length > 24 && body[1] == 'P' && body[2] == 'N' && body[3] == 'G') {
			ByteBuffer header = ByteBuffer.wrap(body, 16, 8);
			exchange.getResponseHeaders().set("image_size", header.getInt() + "," + header.getInt());
		}
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static Map<String, String> parse(String query, Map<String, String> params) {
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				params.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static JSONObject error(int code, String message) throws JSONException {
		return new JSONObject().put("ErrCode", code).put("ErrMsg", message);
	}

	private static synchronized JSONObject answer(HttpExchange exchange) throws Exception {
		String query = exchange.getRequestURI().getRawQuery();
		int signed = query.lastIndexOf("&chknum=");
		Map<String, String> p = parse(query, new HashMap<String, String>());
		if (signed < 0 || !appId.equals(p.get("appid"))
				|| !md5(query.substring(0, signed) + "&" + appKey).equals(query.substring(signed + 8))) {
			return error(-1, "校验失败");
		}
		parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		String n = p.get("_n");
		JSONObject ok = new JSONObject().put("ErrCode", 0);
		JSONObject clients = data.getJSONObject("Clients");
		switch (n) {
		case "registerclient": {
			JSONObject client = clients.optJSONObject(p.get("devid"));
			if (client == null) {
				client = new JSONObject().put("ClientId", clients.length() + 1);
				clients.put(p.get("devid"), client);
			}
			client.put("AppV", Integer.parseInt(p.get("appv")));
			return ok.put("ClientId", client.getInt("ClientId")).put("Config", data.get("Config"));
		}
		case "checkversion": {
			JSONObject version = data.getJSONObject("Version");
			JSONObject client = clients.optJSONObject(p.get("devid"));
			if (client == null || version.getInt("Code") <= client.getInt("AppV")) {
				return error(1, "已是最新版本");
			}
			return ok.put("Version", version.get("Version")).put("Description", version.get("Description"))
					.put("ReleaseUrl", version.get("ReleaseUrl"));
		}
		case "reporterror":
		case "reportinfo":
		case "savepushdata":
		case "updatenotification":
		case "snsregister":
		case "snsshared":
			reports.add(p);
			return ok;
		case "getemotions": {
			JSONArray cates = new JSONArray();
			for (JSONObject cate : list("Cates")) {
				cates.put(new JSONObject(cate.toString()).put("Emotions", packs(cate.getInt("CateId"))));
			}
			JSONArray featured = new JSONArray();
			for (JSONObject pack : list("Packs")) {
				if (pack.optInt("Featured") == 1) {
					featured.put(pack);
				}
			}
			return ok.put("Banners", data.get("Banners")).put("Emotions", featured).put("Cates", cates);
		}
		case "getemotionlist":
			return ok.put("Emotions", packs(Integer.parseInt(p.get("cateid"))));
		case "getcontent": {
			int kind = Arrays.asList("emotion", "", "handdrawn", "customization").indexOf(p.get("kind"));
			for (JSONObject item : list(kind == 0 ? "Packs" : "Contents")) {
				if (String.valueOf(item.getInt("Id")).equals(p.get("id")) && (kind == 0 || item.getInt("Kind") == kind)) {
					return ok.put("Content", item);
				}
			}
			return error(1, "内容不存在");
		}
		case "login":
			for (JSONObject user : list("Users")) {
				if (user.getString("UserName").equals(p.get("username")) && user.getString("Password").equals(p.get("password"))) {
					String token = UUID.randomUUID().toString();
					tokens.put(token, user.getInt("Id"));
					return ok.put("UserId", user.getInt("Id")).put("Token", token).put("Nickname", user.getString("Nickname"));
				}
			}
			return error(1, "用户名或密码错误");
		default:
			return userAnswer(n, p, ok);
		}
	}

	/** The requests of a logged-in user, who sends the token that login handed out. */
	private static JSONObject userAnswer(String n, Map<String, String> p, JSONObject ok) throws Exception {
		Integer userId = tokens.get(p.get("token"));
		if (userId == null || !String.valueOf(userId).equals(p.get("userid"))) {
			return error(2, "请先登录。");
		}
		JSONObject user = null;
		for (JSONObject u : list("Users")) {
			user = u.getInt("Id") == userId ? u : user;
		}
		String today = LocalDate.now().toString();
		switch (n) {
		case "getuserinfo":
			return ok.put("Money", user.getInt("Money")).put("IsVip", user.getInt("IsVip"))
					.put("VipEndTime", user.getString("VipEndTime")).put("SignIn", today.equals(user.optString("SignDate")) ? 2 : 1);
		case "signin":
			if (user.getInt("IsVip") != 1) {
				return error(3, "升级VIP会员才能领金币。");
			}
			if (today.equals(user.optString("SignDate"))) {
				return error(4, "今天已领金币，明天再来吧。");
			}
			user.put("SignDate", today).put("Money", user.getInt("Money") + 1);
			return ok.put("Money", user.getInt("Money"));
		case "upgradevip":
			if (!paid.contains(userId)) {
				return error(5, "未支付，开通失败。");
			}
			user.put("IsVip", 1).put("VipEndTime", LocalDate.now().plusYears(1).toString());
			return ok;
		case "uploadavatar":
			avatars.put(userId, Base64.getDecoder().decode(p.get("avatar")));
			return ok;
		case "getmycontents": {
			JSONArray contents = new JSONArray();
			for (JSONObject item : list("Contents")) {
				if (item.getInt("UserId") == userId && String.valueOf(item.getInt("Kind")).equals(p.get("kind"))) {
					contents.put(item);
				}
			}
			return ok.put("Contents", contents);
		}
		case "deletecontents": {
			// All of the ids must be this user's items of that kind, or none is deleted.
			List<String> ids = Arrays.asList(p.get("ids").split(","));
			JSONArray contents = data.getJSONArray("Contents");
			JSONArray kept = new JSONArray();
			for (JSONObject item : list("Contents")) {
				if (!(ids.contains(String.valueOf(item.getInt("Id"))) && item.getInt("UserId") == userId
						&& String.valueOf(item.getInt("Kind")).equals(p.get("kind")))) {
					kept.put(item);
				}
			}
			if (contents.length() - kept.length() != ids.size()) {
				return error(6, "记录不存在或已删除。");
			}
			data.put("Contents", kept);
			return ok;
		}
		case "getmessages": {
			JSONArray messages = new JSONArray();
			for (JSONObject message : list("Messages")) {
				if (message.getInt("UserId") == userId) {
					messages.put(message);
				}
			}
			return ok.put("Messages", messages);
		}
		default:
			return error(9, "未知请求");
		}
	}

	private static List<JSONObject> list(String name) throws JSONException {
		JSONArray array = data.getJSONArray(name);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	private static JSONArray packs(int cateId) throws JSONException {
		JSONArray packs = new JSONArray();
		for (JSONObject pack : list("Packs")) {
			if (pack.getInt("CateId") == cateId) {
				packs.put(pack);
			}
		}
		return packs;
	}
}
