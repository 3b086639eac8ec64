/*
 * start launches one worker thread running run, and that thread owns the HTTP connection. The
 * caller's thread appends audio to the shared buffer and sets the volatile ended and stopped
 * flags; cancel wakes the worker through the buffer's monitor. Every listener callback comes on
 * the worker thread.
 */
package com.cyvomex.recognizer.net;

import com.cyvomex.recognizer.EngineDefaults;
import com.cyvomex.recognizer.OnEngineListener;
import com.cyvomex.recognizer.PhoneInfo;
import com.cyvomex.recognizer.interf.RecognizerEngine;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Streams the encoded audio as it grows in the buffer in one chunked POST to
 * http://host:port + servlet path + t i io csr sc, app key, sid (session id), u (user param) and
 * ui (PhoneInfo), then reads the reply {"type":n,"result":[best, ...],"text":translation}.
 * A connection failure is reported as type -3, an unreadable reply as -1.
 */
class HttpRecognizerEngine implements RecognizerEngine, Runnable {
	private OnEngineListener listener = null;
	private String host = EngineDefaults.host();
	private int port = EngineDefaults.port();
	private String path = EngineDefaults.SERVLET_PATH;
	/**
	 * Holds key=value pairs that are already joined; setParams expects each argument to be a whole
	 * pair such as t=sr.
	 */
	private String params = "t=sr&i=ch&io=chen&csr=0&sc=opu";
	private String appKey = "";
	private String sessionId = "";
	private String userParam = "";
	/**
	 * A value of 1 sends any new byte at once; larger values batch the chunked upload.
	 */
	private int minPostSize = 1;
	private int timeout = 10000;
	private ByteArrayOutputStream buffer = null;
	private boolean retry = false;
	/**
	 * Set in start before the thread exists, so a second start that comes before the worker
	 * finishes returns false.
	 */
	private volatile boolean running = false;
	private volatile boolean ended = false;
	private volatile boolean stopped = false;

	public void setListener(OnEngineListener listener) {
		this.listener = listener;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setServletPath(String path) {
		this.path = path;
	}

	public void setParams(String type, String lang, String io, String continuous, String codec) {
		params = type + "&" + lang + "&" + io + "&" + continuous + "&" + codec;
	}

	public void setAppKey(String key) {
		appKey = key;
	}

	public void setSessionId(String id) {
		sessionId = id;
	}

	public void setUserParam(String param) {
		userParam = param;
	}

	public void setMinPostSize(Integer minPostSize) {
		// A zero or negative value is clamped to 1; a null Integer throws NullPointerException on
		// unboxing.
		this.minPostSize = Math.max(1, minPostSize.intValue());
	}

	public void setReadTimeout(Integer timeout) {
		this.timeout = timeout.intValue();
	}

	public boolean start(ByteArrayOutputStream buffer, boolean retry) {
		if (running)
			return false;
		this.buffer = buffer;
		this.retry = retry;
		ended = false;
		stopped = false;
		running = true;
		new Thread(this).start();
		return true;
	}

	public boolean isRunning() {
		return running;
	}

	public void end() {
		ended = true;
		// The wake-up makes the worker see ended at once rather than after its 50 ms wait.
		cancel();
	}

	public void cancel() {
		if (buffer != null) {
			synchronized (buffer) {
				buffer.notifyAll();
			}
		}
	}

	public void stop() {
		stopped = true;
		end();
	}

	public void release() {
		// The worker keeps its own reference to the buffer, so a release during a session only
		// keeps later cancel calls from reaching the lock.
		buffer = null;
	}

	public void run() {
		OnEngineListener l = listener;
		ByteArrayOutputStream buf = buffer;
		l.onEngineStart();
		List list = new ArrayList();
		int type;
		String text = null;
		HttpURLConnection conn = null;
		try {
			if (!NetCheck.isConnected())
				throw new IOException("no network");
			// appKey is appended raw, so it must already be a key=value pair; the free-text parts
			// are URL-encoded.
			conn = (HttpURLConnection) new URL(HttpGetQtEv.url(host, port, path + params + "&" + appKey
					+ "&sid=" + URLEncoder.encode(sessionId, "UTF-8") + "&u=" + URLEncoder.encode(userParam, "UTF-8")
					+ "&ui=" + URLEncoder.encode(PhoneInfo.getInstance().toString(), "UTF-8"))).openConnection();
			conn.setDoOutput(true);
			conn.setChunkedStreamingMode(0);
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			OutputStream out = conn.getOutputStream();
			int sent = 0;
			long lastData = System.currentTimeMillis();
			// A failover engine may start after the recording ended: it ends once the buffer
			// stops growing.
			while (!stopped) {
				byte[] data = null;
				boolean last;
				synchronized (buf) {
					// With retry true and ended false, more than 1000 ms without new bytes makes
					// last true.
					last = ended || retry && System.currentTimeMillis() - lastData > 1000;
					// Example with minPostSize 640, sent 1280 and size 1600: the 320 new bytes
					// wait. Once last is true those 320 bytes go out, and the next pass finds
					// nothing and breaks.
					if (buf.size() - sent >= minPostSize || last && buf.size() > sent)
						data = buf.toByteArray();
					else if (!last)
						buf.wait(50);
				}
				if (data != null) {
					out.write(data, sent, data.length - sent);
					out.flush();
					sent = data.length;
					lastData = System.currentTimeMillis();
				} else if (last) {
					break;
				}
			}
			out.close();
			// Returning here still runs finally, which disconnects and clears running; no callback
			// follows.
			if (stopped)
				return;
			JSONObject reply = new JSONObject(HttpGetQtEv.read(conn.getInputStream()));
			type = reply.getInt("type");
			JSONArray result = reply.optJSONArray("result");
			for (int i = 0; result != null && i < result.length(); i++)
				list.add(result.getString(i));
			text = reply.optString("text", null);
		} catch (IOException e) {
			type = -3;
		} catch (Exception e) {
			type = -1;
		} finally {
			if (conn != null && stopped)
				conn.disconnect();
			running = false;
		}
		if (stopped)
			return;
		l.onEngineResult(list, type, text);
		// Checked again because stop may arrive while the result callback runs.
		if (!stopped)
			l.onEngineEnd();
	}
}
