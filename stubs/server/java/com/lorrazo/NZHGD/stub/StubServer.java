/*
 * A small working replacement of the app's server, for local runs and tests. On 127.0.0.1 only it
 * answers the paths of model/Task.getMethodUrl (/nzhgd2/mobile/<path>.do) and the three
 * weather paths of model/WeatherCN (/weather/data/...), computing every reply from stubdata.json and
 * the request, and keeps the changes (logins, favourites, joins, comments, ...) in memory. It also
 * serves what the replies point at: /img/<name> (plain PNGs made on the fly, or uploaded avatars),
 * /page/<name>.html and /media/demo.mp4.
 */
package com.lorrazo.NZHGD.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer implements HttpHandler {
	// datatype, its list in the data, its name field
	private static final String[][] KINDS = {{"service", "services", "servicename"}, {"app", "apps", "appname"},
			{"activity", "activitys", "title"}, {"content", "contents", "title"}, {"unit", "units", "unitname"}, {"groups", "groups", "groupsname"}};
	private static final String LOGIN = " client/dicts client/sharelog user/logout user/info user/save favorites/list favorites/add favorites/remove"
			+ " groups/add groups/remove groups/addfriendship groups/removefriendship groups/signup groups/comment groups/comments groups/mysignupactivity ";
	private static final String SV = "id servicename iconimg weburl";

	private final HttpServer server;
	private final JSONObject d;
	private final Map<String, JSONObject> tokens = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final String host;
	private int seq = 100;

	/** Starts on 127.0.0.1:port (0 = a free port) and points the app's settings nzhgd.server, nzhgd.weather and nzhgd.zd.* at it. */
	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer(port);
		System.setProperty("nzhgd.server", s.baseUrl());
		System.setProperty("nzhgd.weather", s.host + "/weather/");
		// The speech service stand-in shares the port.
		SpeechService.register(s.server);
		System.setProperty("nzhgd.zd.host", "127.0.0.1");
		System.setProperty("nzhgd.zd.port", String.valueOf(s.port()));
		return s;
	}

	private StubServer(int port) throws IOException {
		try {
			d = new JSONObject(new String(read(StubServer.class.getResourceAsStream("/stubdata.json")), "UTF-8"));
		} catch (Exception e) {
			throw new IOException(e);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}));
		server.start();
		host = "http://127.0.0.1:" + port();
	}

	public String baseUrl() {
		return host + "/nzhgd2/mobile/";
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public HttpServer httpServer() {
		return server;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
	}

	@Override
	public synchronized void handle(HttpExchange x) throws IOException {
		String p = x.getRequestURI().getPath(), type = "application/json; charset=utf-8";
		byte[] b;
		try {
			if (p.startsWith("/img/") || p.startsWith("/weather/img/")) {
				type = p.endsWith(".jpg") ? "image/jpeg" : "image/png";
				b = uploads.containsKey(p) ? uploads.get(p) : png(p);
			} else if (p.startsWith("/page/")) {
				type = "text/html; charset=utf-8";
				b = ("<html><body><h3>" + p.substring(6) + "</h3></body></html>").getBytes("UTF-8");
			} else if (p.startsWith("/media/")) {
				type = "video/mp4";
				b = read(StubServer.class.getResourceAsStream(p.substring(6)));
			} else {
				Map<String, String> q = params(x.getRequestURI().getRawQuery());
				if ("POST".equals(x.getRequestMethod()))
					q.putAll(params(new String(read(x.getRequestBody()), "UTF-8")));
				Object r;
				try {
					r = p.startsWith("/weather/") ? weather(p) : api(p.replaceFirst("^/nzhgd2/mobile/(.*)\\.do$", "$1"), q, x);
				} catch (Exception e) {
					r = new JSONObject().put("error", new JSONObject().put("message", e.getMessage() == null ? e.toString() : e.getMessage()));
				}
				b = abs(r).toString().getBytes("UTF-8");
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(200, b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	private Object api(String m, Map<String, String> q, HttpExchange x) throws Exception {
		String tok = x.getRequestHeaders().getFirst("XPS-Usertoken"), id = q.get("id");
		JSONObject u = tokens.get(tok), r = new JSONObject(), city = find("citys", "code", q.get("city"));
		if (city == null)
			city = list("citys").getJSONObject(0);
		String cc = city.getString("code");
		if (LOGIN.contains(" " + m + " ") && u == null)
			throw err("请先登录");
		switch (m) {
		case "client/config":
			return "POST".equals(x.getRequestMethod()) ? r : d.get("config");
		case "client/dicts":
			return r.put("dicts", d.get("dicts"));
		case "client/feedback":
			if (q.get("content") == null)
				throw err("请填写反馈内容");
			add("feedbacks", pick(new JSONObject(q), "title content").put("user", u == null ? "" : u.get("id")));
			return r;
		case "client/sharelog":
			need(kind(q.get("datatype"))[1], q.get("dataid"));
			add("sharelogs", pick(new JSONObject(q), "datatype dataid share").put("user", u.get("id")));
			return r;
		case "user/login":
			return login(q, x);
		case "user/logout":
			tokens.remove(tok);
			return r;
		case "user/info":
			return pick(u, "id nikename score logoimg telephone email qq sex birthday citycode edubg tariff flow");
		case "user/save":
			for (String k : "email qq sex birthday citycode edubg tariff flow".split(" "))
				if (q.get(k) != null && !(q.get(k).equals("0") && "edubg tariff flow".contains(k)))
					u.put(k, q.get(k));
			if (q.get("logoimg") != null) {
				String img = "/img/user" + u.get("id") + "_" + ++seq + ".jpg";
				uploads.put(img, Base64.getDecoder().decode(q.get("logoimg").replaceAll("\\s", "")));
				u.put("logoimg", img);
			}
			return r.put("logoimg", u.get("logoimg"));
		case "favorites/list": {
			JSONArray f = new JSONArray();
			if (q.get("datatype") != null)
				kind(q.get("datatype"));
			for (String[] k : Arrays.asList(KINDS).subList(0, 4))
				if (q.get("datatype") == null || k[0].equals(q.get("datatype"))) {
					JSONArray a = new JSONArray();
					for (JSONObject o : each(ids(favs(u, k[0]), k[1])))
						a.put(item(k, o));
					f.put(new JSONObject().put("datatype", k[0]).put("datas", a));
				}
			return r.put("favorites", f);
		}
		case "favorites/add":
		case "favorites/remove": {
			String[] k = kind(q.get("datatype"));
			need(k[1], q.get("dataid"));
			toggle(favs(u, k[0]), q.get("dataid"), m.endsWith("add"));
			return r;
		}
		case "search/hot": {
			JSONArray h = new JSONArray();
			for (int i = 0; i < list("hotwords").length(); i++)
				if (!"service".equals(q.get("datatype")) || hits(KINDS[0], list("hotwords").getString(i)).length() > 0)
					h.put(list("hotwords").getString(i));
			return r.put("hotwords", h);
		}
		case "search/search": {
			if (q.get("keyword") == null)
				throw err("请输入关键字");
			JSONArray s = new JSONArray();
			for (String[] k : KINDS) {
				JSONArray h = hits(k, q.get("keyword"));
				if (h.length() > 0 && (q.get("datatype") == null || "all".equals(q.get("datatype")) || k[0].equals(q.get("datatype"))))
					s.put(new JSONObject().put("datatype", k[0]).put("datas", h));
			}
			return r.put("searchs", s);
		}
		case "city/public":
			return r.put("focusimg", ids(city.getJSONArray("focusimg"), "contents")).put("shortcuts", ids(city.getJSONArray("shortcuts"), "contents"));
		case "city/reminds":
			return r.put("reminds", map(where("reminds", "city", cc), "id category iconimg contents"));
		case "city/list":
			return r.put("citys", map(list("citys"), "cityname code"));
		case "apps/services": {
			JSONArray s = new JSONArray();
			if ("0".equals(id))
				for (JSONObject o : each(list("services")))
					// A service of type "1" is an app of the same id.
					s.put(pick(o, "id type servicename iconimg isnew").put("appid", "1".equals(o.optString("type")) ? o.get("id") : ""));
			else {
				for (JSONObject a : each(ids(need("services", id).getJSONArray("apps"), "apps")))
					s.put(pick(a, "id iconimg").put("appid", a.get("id")).put("servicename", a.get("appname")).put("type", "1").put("isnew", "0"));
				r.put("myfav", fav(u, "service", id));
			}
			return r.put("services", s);
		}
		case "apps/class": {
			JSONArray f = new JSONArray(), c = new JSONArray();
			for (JSONObject a : each(ids(city.getJSONArray("appfocus"), "apps")))
				f.put(new JSONObject().put("photourl", "/img/banner" + a.get("id") + ".png").put("title", a.get("appname")).put("releid", a.get("id")));
			for (JSONObject k : each(list("appclasses")))
				c.put(pick(k, "id classname").put("hotapps", map(where("apps", "classid", k.getString("id")), "id appname iconimg")));
			return r.put("focusimg", f).put("appclasses", c);
		}
		case "apps/list":
			need("appclasses", id);
			return r.put("apps", map(where("apps", "classid", id), "id appname iconimg isandroid androiduuid androidurl"));
		case "apps/info": {
			JSONObject a = need("apps", id);
			return pick(a, "id appname iconimg androidversion androidsize description medias isandroid androiduuid androidurl")
					.put("suggestions", map(ids(a.getJSONArray("suggestions"), "apps"), "id appname iconimg"));
		}
		case "groups/list": {
			JSONArray c = new JSONArray();
			for (JSONObject k : each(list("groupclasses"))) {
				JSONArray g = new JSONArray();
				for (JSONObject o : each(where("groups", "city", cc)))
					if (o.get("classid").equals(k.get("id")))
						g.put(pick(o, "id groupsname groupslogo"));
				c.put(pick(k, "id classname").put("groups", g));
			}
			return r.put("groupclasses", c);
		}
		case "groups/info": {
			JSONObject g = need("groups", id);
			JSONArray e = ids(g.getJSONArray("units"), "units"), a = new JSONArray();
			for (JSONObject o : each(e))
				for (JSONObject v : each(where("activitys", "unit", o.getString("id"))))
					a.put(act(v, "id title photo").put("unitlogo", o.get("unitlogo")));
			return r.put("groupsname", g.get("groupsname")).put("myjoin", flag(u != null && has(u.getJSONArray("joins"), id)))
					.put("enterprises", map(e, "id unitname unitlogo introduction")).put("activitys", a);
		}
		case "groups/add":
		case "groups/remove":
			need("groups", id);
			toggle(u.getJSONArray("joins"), id, m.endsWith("add"));
			return r;
		case "groups/enterprise": {
			JSONObject e = need("units", id);
			return pick(e, "id unitname address telephone site introduction medias").put("myatt", flag(u != null && has(u.getJSONArray("follows"), id)))
					.put("activitys", map(where("activitys", "unit", id), "id title content status auditreward signupreward"));
		}
		case "groups/myactivitys": {
			JSONArray a = new JSONArray();
			for (JSONObject v : each(where("activitys", "city", cc)))
				a.put(act(v, "id title starttime photo"));
			return r.put("activitys", a);
		}
		case "groups/mygroups":
			return r.put("enterprises", map(u == null ? where("units", "city", cc) : ids(u.getJSONArray("follows"), "units"), "id unitname unitlogo"))
					.put("groups", map(u == null ? where("groups", "city", cc) : ids(u.getJSONArray("joins"), "groups"), "id groupsname groupslogo"));
		case "groups/addfriendship":
		case "groups/removefriendship":
			need("units", id);
			toggle(u.getJSONArray("follows"), id, m.startsWith("groups/add"));
			return r;
		case "groups/activity":
			return act(need("activitys", id), "id title photo content startsutime starttime endtime venue signupreward auditreward")
					.put("myfav", fav(u, "activity", id)).put("mysu", flag(u != null && has(u.getJSONArray("signups"), id)))
					.put("comments", slice(comments(id), 0, 3));
		case "groups/signup":
			need("activitys", id);
			if (has(u.getJSONArray("signups"), id))
				throw err("您已报名该活动");
			u.getJSONArray("signups").put(id);
			return r;
		case "groups/comment":
			need("activitys", id);
			if (q.get("comment") == null)
				throw err("评论内容不能为空");
			add("comments", new JSONObject().put("id", "" + ++seq).put("activity", id).put("user", u.get("id")).put("content", q.get("comment"))
					.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
			return r;
		case "groups/comments": {
			need("activitys", id);
			JSONArray c = comments(id);
			int n = Integer.parseInt(q.getOrDefault("pagesize", "20")), from = (Integer.parseInt(q.getOrDefault("pageno", "1")) - 1) * n;
			return from >= c.length() ? r : r.put("comments", slice(c, from, n));
		}
		case "city/content":
			return r.put("content", pick(need("contents", id), "id title content").put("myfav", fav(u, "content", id)));
		case "city/topics": {
			JSONArray t = where("topics", "city", cc), s = new JSONArray();
			int from = 0;
			if (q.get("previd") != null) {
				while (from < t.length() && !t.getJSONObject(from).get("id").equals(q.get("previd")))
					from++;
				if (from++ == t.length())
					throw err("未找到该专题");
				if (from == t.length())
					return r;
			}
			for (JSONObject o : each(slice(t, from, Integer.parseInt(q.getOrDefault("size", "3")))))
				s.put(pick(o, "id title stylecode").put("contents", ids(o.getJSONArray("contents"), "contents")));
			return r.put("topics", s);
		}
		case "services/index": {
			JSONArray f = new JSONArray();
			for (JSONObject o : each(ids(city.getJSONArray("svcfocus"), "services")))
				f.put(new JSONObject().put("photourl", "/img/banner" + o.get("id") + ".png").put("title", o.get("servicename")).put("sweburl", o.get("weburl")));
			// The recommended services lead the user's own; mylist leaves them out, so none shows twice.
			JSONArray my = new JSONArray();
			for (JSONObject o : each(u == null ? new JSONArray() : ids(favs(u, "service"), "services")))
				if (!"y".equals(o.optString("recom")))
					my.put(pick(o, SV));
			return r.put("services", new JSONObject().put("focusimg", f).put("recom", map(where("services", "recom", "y"), SV)).put("mylist", my));
		}
		case "services/class":
			return r.put("sclass", map(list("sclass"), "id classname iconimg"));
		case "services/list": {
			String c = q.get("classid");
			if (c != null)
				need("sclass", c);
			JSONArray s = new JSONArray();
			for (JSONObject o : each(list("services")))
				if ((c == null || c.equals(o.optString("classid"))) && (q.get("recom") == null || q.get("recom").equals(o.optString("recom"))))
					s.put(pick(o, SV).put("myfav", fav(u, "service", o.getString("id"))));
			return r.put("services", s);
		}
		case "services/ranking": {
			List<JSONObject> l = each(list("services"));
			Map<JSONObject, Integer> n = new HashMap<>();
			for (JSONObject o : l)
				for (JSONObject w : each(list("users")))
					n.merge(o, has(w.getJSONObject("favs").optJSONArray("service"), o.getString("id")) ? 1 : 0, Integer::sum);
			Collections.sort(l, (a, b) -> n.get(b) - n.get(a));
			JSONArray k = new JSONArray();
			for (JSONObject o : l)
				k.put(new JSONObject().put("service", pick(o, SV)).put("myfav", fav(u, "service", o.getString("id"))));
			return r.put("rankings", k);
		}
		case "groups/mysignupactivity":
			return r.put("activitys", map(ids(u.getJSONArray("signups"), "activitys"), "id title photo starttime"));
		case "user/wobi":
			return r.put("wobinavs", d.get("wobinavs"));
		case "user/aboutwobi":
			return r.put("html", d.get("aboutwobi"));
		case "client/orderservice":
			return d.get("orderservice");
		default:
			throw err("未知接口: " + m);
		}
	}

	private JSONObject login(Map<String, String> q, HttpExchange x) throws Exception {
		String t = q.getOrDefault("usertype", "2"), a = q.get("account");
		JSONObject u = null;
		for (JSONObject o : each(list("users")))
			if (o.getString("account").equals(a) && o.getString("usertype").equals(t))
				u = o;
		if (t.equals("4") || t.equals("5")) {
			if (a == null)
				throw err("登录失败");
			if (u == null)
				add("users", u = new JSONObject().put("id", "" + ++seq).put("usertype", t).put("account", a).put("password", "")
						.put("nikename", q.getOrDefault("username", a).replace("/", "")).put("score", "0").put("logoimg", "")
						.put("favs", new JSONObject()).put("joins", new JSONArray()).put("follows", new JSONArray()).put("signups", new JSONArray()));
		} else if (u == null || !u.getString("password").equals(q.get("password")))
			throw err("账号或密码错误");
		String tok = UUID.randomUUID().toString();
		tokens.put(tok, u);
		x.getResponseHeaders().set("XPS-Usertoken", tok);
		return pick(u, "id nikename score logoimg telephone email qq sex birthday citycode edubg tariff flow");
	}

	private JSONObject weather(String p) throws Exception {
		Matcher m = Pattern.compile("/weather/data/(sk/|cityinfo/|)(\\w+)\\.html").matcher(p);
		JSONObject w = m.matches() ? find("weather", "cityid", m.group(2)) : null;
		if (w == null)
			throw err("无此城市");
		JSONArray days = w.getJSONArray("days");
		JSONObject r = pick(w, "cityid city");
		if (m.group(1).equals("sk/"))
			r = pick(w, "cityid city temp WD WS SD time");
		else if (m.group(1).length() > 0)
			r = pick(days.getJSONObject(0), "weather temp1 temp2 img1 img2").put("cityid", w.get("cityid")).put("city", w.get("city")).put("ptime", w.get("time"));
		else
			for (int i = 0; i < days.length(); i++) {
				JSONObject y = days.getJSONObject(i);
				r.put("weather" + (i + 1), y.get("weather")).put("temp" + (i + 1), y.get("temp1") + "~" + y.get("temp2"))
						.put("img" + (2 * i + 1), y.get("img1")).put("img" + (2 * i + 2), y.get("img2"));
			}
		return new JSONObject().put("weatherinfo", r);
	}

	private static RuntimeException err(String message) {
		return new RuntimeException(message);
	}

	private JSONArray list(String name) throws Exception {
		if (!d.has(name))
			d.put(name, new JSONArray());
		return d.getJSONArray(name);
	}

	private void add(String name, JSONObject o) throws Exception {
		list(name).put(o);
	}

	private JSONObject find(String name, String key, String value) throws Exception {
		for (JSONObject o : each(list(name)))
			if (o.optString(key).equals(value))
				return o;
		return null;
	}

	private JSONObject need(String name, String id) throws Exception {
		JSONObject o = find(name, "id", id);
		if (o == null)
			throw err("未找到: " + id);
		return o;
	}

	private JSONArray where(String name, String key, String value) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject o : each(list(name)))
			if (o.optString(key).equals(value))
				a.put(o);
		return a;
	}

	private JSONArray ids(JSONArray ids, String name) throws Exception {
		JSONArray a = new JSONArray();
		for (int i = 0; i < ids.length(); i++)
			a.put(need(name, ids.getString(i)));
		return a;
	}

	private static List<JSONObject> each(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++)
			l.add(a.optJSONObject(i));
		return l;
	}

	private static JSONObject pick(JSONObject o, String keys) throws Exception {
		return new JSONObject(o, keys.split(" "));
	}

	private static JSONArray map(JSONArray a, String keys) throws Exception {
		JSONArray r = new JSONArray();
		for (JSONObject o : each(a))
			r.put(pick(o, keys));
		return r;
	}

	private static JSONArray slice(JSONArray a, int from, int n) throws Exception {
		JSONArray r = new JSONArray();
		for (int i = from; i < a.length() && i < from + n; i++)
			r.put(a.get(i));
		return r;
	}

	private static boolean has(JSONArray a, String v) {
		for (int i = 0; a != null && i < a.length(); i++)
			if (a.optString(i).equals(v))
				return true;
		return false;
	}

	private static void toggle(JSONArray a, String v, boolean on) {
		if (on && !has(a, v))
			a.put(v);
		for (int i = a.length() - 1; !on && i >= 0; i--)
			if (a.optString(i).equals(v))
				a.remove(i);
	}

	private static String flag(boolean b) {
		return b ? "1" : "0";
	}

	private static String[] kind(String datatype) {
		for (String[] k : KINDS)
			if (k[0].equals(datatype))
				return k;
		throw err("未知类型: " + datatype);
	}

	private static JSONArray favs(JSONObject u, String kind) throws Exception {
		JSONObject f = u.getJSONObject("favs");
		if (!f.has(kind))
			f.put(kind, new JSONArray());
		return f.getJSONArray(kind);
	}

	private static String fav(JSONObject u, String kind, String id) {
		return flag(u != null && has(u.optJSONObject("favs").optJSONArray(kind), id));
	}

	/**
	 * A list/search row of a kind: the fields the cells read, plus title; an activity's row names
	 * its unit, and an article without a summary gets its text without tags as one.
	 */
	private JSONObject item(String[] k, JSONObject o) throws Exception {
		JSONObject r = pick(o, "id type iconimg photo photourl unitlogo groupslogo content sources createtime description summary " + k[2]).put("title", o.get(k[2]));
		if (o.has("unit"))
			r.put("unitname", need("units", o.getString("unit")).get("unitname"));
		if (o.has("content") && !o.has("summary"))
			r.put("summary", o.getString("content").replaceAll("<[^>]*>", ""));
		return r;
	}

	private JSONArray hits(String[] k, String word) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject o : each(list(k[1])))
			if (o.getString(k[2]).toLowerCase().contains(word.toLowerCase()))
				a.put(item(k, o));
		return a;
	}

	/** An activity with its computed sign-up and comment counts. */
	private JSONObject act(JSONObject v, String keys) throws Exception {
		int n = 0;
		for (JSONObject w : each(list("users")))
			n += has(w.getJSONArray("signups"), v.getString("id")) ? 1 : 0;
		return pick(v, keys).put("actnum", "" + n).put("commentnum", "" + where("comments", "activity", v.getString("id")).length());
	}

	/** The comments of an activity, newest first, with their authors' names and avatars. */
	private JSONArray comments(String id) throws Exception {
		JSONArray c = where("comments", "activity", id), r = new JSONArray();
		for (int i = c.length() - 1; i >= 0; i--) {
			JSONObject o = c.getJSONObject(i), w = need("users", o.getString("user"));
			r.put(pick(o, "content createtime reply").put("nikename", w.get("nikename")).put("logoimg", w.get("logoimg")));
		}
		return r;
	}

	/** A copy of a reply with the server's own host put before the paths of the data. */
	private Object abs(Object v) throws Exception {
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v, r = new JSONObject();
			for (Iterator<String> i = o.keys(); i.hasNext();) {
				String k = i.next();
				r.put(k, abs(o.get(k)));
			}
			return r;
		}
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v, r = new JSONArray();
			for (int i = 0; i < a.length(); i++)
				r.put(abs(a.get(i)));
			return r;
		}
		return v instanceof String ? ((String) v).replaceAll("(^|=\")/(img|page|media)/", "$1" + host + "/$2/") : v;
	}

	private static Map<String, String> params(String s) throws IOException {
		Map<String, String> m = new HashMap<>();
		for (String kv : s == null ? new String[0] : s.split("&")) {
			int i = kv.indexOf('=');
			String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
			if (!v.isEmpty() && !v.equals("null"))
				m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), v);
		}
		return m;
	}

	private static byte[] png(String name) throws IOException {
		BufferedImage i = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int[] px = new int[48 * 48];
		// No stored picture is read: each image is one flat colour from the path's hash, so the
		// same path always gives the same colour.
		Arrays.fill(px, name.hashCode() & 0xffffff);
		i.setRGB(0, 0, 48, 48, px, 0, 48);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(i, "png", o);
		return o.toByteArray();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
			o.write(b, 0, n);
		in.close();
		return o.toByteArray();
	}
}
