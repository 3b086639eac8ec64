package com.lorrazo.NZHGD.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import io.github.jaredmdobson.concentus.OpusDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the speech service the voice search and the speech console use, at the servlet
 * path /speechtrans/servlet, chosen by the query's t:
 * <ul>
 * <li>t=sr (recognition), t=s2t or s2n (recognition and translation): the body is the client's
 * stream of Opus frames, each a two-byte big-endian length and the packet. They are decoded and
 * the voiced 20 ms frames (mean absolute sample above voiceLevel) measured; the entry of
 * speechdata.json's recognition list picked is the last whose minMs and minLevel the voiced time
 * and mean level reach, in language i (ch or en). With csr other than 0 pauses of pauseFrames
 * split the speech and each part is recognised. Reply {"type":0,"result":[best, ...],"text":
 * translation (io chen or ench)}, or type -1 with no result when no voice was heard.</li>
 * <li>t=tt: translates the UTF-8 body word by word, longest match first, through the dictionary
 * (io=chen Chinese to English, ench back). Reply {"type":0,"result":[translation],"text":...}.</li>
 * <li>t=tts: speaks the UTF-8 body as 16 kHz mono 16-bit little-endian PCM, a tone per character
 * whose pitch follows the character and the gender g, its length the language l and speed spd.</li>
 * </ul>
 */
public class SpeechService implements HttpHandler {
	private static final JSONObject DATA = load();

	public static void register(HttpServer server) {
		server.createContext("/speechtrans/servlet", new SpeechService());
	}

	private static JSONObject load() {
		try {
			return new JSONObject(new String(readAll(SpeechService.class.getResourceAsStream("/speechdata.json")), "UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException("speechdata.json", e);
		}
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
			byte[] body = readAll(exchange.getRequestBody());
			String t = q.containsKey("t") ? q.get("t") : "sr";
			byte[] reply;
			if (t.equals("tts")) {
				reply = speak(new String(body, "UTF-8"), q);
				exchange.getResponseHeaders().set("Content-Type", "audio/L16;rate=16000;channels=1");
			} else {
				JSONObject json = new JSONObject();
				if (t.equals("tt")) {
					String text = translate(new String(body, "UTF-8"), !"ench".equals(q.get("io")));
					json.put("type", text.length() > 0 ? 0 : -1).put("result", new JSONArray().put(text)).put("text", text);
				} else {
					recognize(body, q, !t.equals("sr"), json);
				}
				reply = json.toString().getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			}
			exchange.sendResponseHeaders(200, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		} catch (Exception e) {
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private static void recognize(byte[] body, Map<String, String> q, boolean translate, JSONObject json) throws Exception {
		int voiceLevel = DATA.getInt("voiceLevel");
		int pause = DATA.getInt("pauseFrames");
		boolean split = q.containsKey("csr") && !"0".equals(q.get("csr"));
		boolean ch = !"en".equals(q.get("i"));
		// Voiced frames and level sums of each part of the speech.
		List<long[]> parts = new ArrayList<long[]>();
		long[] part = null;
		int silence = 0;
		OpusDecoder decoder = new OpusDecoder(16000, 1);
		short[] pcm = new short[960];
		for (int p = 0; p + 2 <= body.length;) {
			int len = ((body[p] & 255) << 8) | (body[p + 1] & 255);
			p += 2;
			if (p + len > body.length)
				break;
			int n = decoder.decode(body, p, len, pcm, 0, pcm.length, false);
			p += len;
			long sum = 0;
			for (int k = 0; k < n; k++)
				sum += Math.abs(pcm[k]);
			long level = n > 0 ? sum / n : 0;
			if (level <= voiceLevel) {
				silence++;
				continue;
			}
			if (part == null || split && silence >= pause) {
				part = new long[2];
				parts.add(part);
			}
			silence = 0;
			part[0]++;
			part[1] += level;
		}
		JSONArray result = new JSONArray();
		if (parts.isEmpty()) {
			json.put("type", -1).put("result", result);
			return;
		}
		StringBuilder joined = new StringBuilder();
		JSONArray choices = null;
		for (long[] v : parts) {
			// Only the length and loudness of each part choose its text, so what was said never
			// changes the result, as it would in a real recognizer.
			choices = pick(v[0] * 20, v[1] / v[0]).getJSONArray(ch ? "ch" : "en");
			joined.append(joined.length() > 0 && !ch ? " " : "").append(choices.getString(0));
		}
		if (parts.size() > 1)
			result.put(joined.toString());
		else
			result = choices;
		json.put("type", 0).put("result", result);
		if (translate)
			json.put("text", translate(result.getString(0), !"ench".equals(q.get("io"))));
	}

	private static JSONObject pick(long ms, long level) throws Exception {
		JSONArray entries = DATA.getJSONArray("recognition");
		JSONObject hit = entries.getJSONObject(0);
		for (int i = 0; i < entries.length(); i++) {
			JSONObject e = entries.getJSONObject(i);
			if (ms >= e.getLong("minMs") && level >= e.getLong("minLevel"))
				hit = e;
		}
		return hit;
	}

	static String translate(String text, boolean ch2en) throws Exception {
		JSONObject dict = DATA.getJSONObject("dictionary");
		Map<String, String> map = new HashMap<String, String>();
		for (Iterator<String> it = dict.keys(); it.hasNext();) {
			String key = it.next();
			if (ch2en)
				map.put(key, dict.getString(key));
			else
				map.put(dict.getString(key).toLowerCase(), key);
		}
		String[] tokens = ch2en ? text.trim().split("") : text.trim().toLowerCase().split("[^a-z']+");
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < tokens.length;) {
			String hit = null;
			int j = tokens.length;
			for (; j > i && hit == null; j--) {
				StringBuilder phrase = new StringBuilder();
				for (int k = i; k < j; k++)
					phrase.append(k > i && !ch2en ? " " : "").append(tokens[k]);
				hit = map.get(phrase.toString());
			}
			if (hit == null) {
				hit = tokens[i];
				j = i;
			}
			out.append(out.length() > 0 && ch2en ? " " : "").append(hit);
			i = j + 1;
		}
		return out.toString();
	}

	private static byte[] speak(String text, Map<String, String> q) {
		float speed = q.containsKey("spd") ? Float.parseFloat(q.get("spd")) : 1f;
		int base = "2".equals(q.get("g")) ? 120 : 220;
		int unit = (int) (16000 * ("en".equals(q.get("l")) ? 0.08 : 0.2) / Math.max(speed, 0.1f));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			double f = base + (c % 12) * 20;
			for (int k = 0; k < unit + 320; k++) {
				int s = Character.isWhitespace(c) || k >= unit ? 0 : (int) (6000 * Math.sin(2 * Math.PI * f * k / 16000));
				out.write(s);
				out.write(s >> 8);
			}
		}
		return out.toByteArray();
	}

	private static Map<String, String> query(String raw) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0)
			out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}
}
