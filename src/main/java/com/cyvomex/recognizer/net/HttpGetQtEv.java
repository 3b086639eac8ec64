/*
 * Builds service URLs, does one-shot POSTs for TTS and translation, and holds the shared failover
 * host list. HttpRecognizerEngine uses url but streams over its own connection.
 */
package com.cyvomex.recognizer.net;

import com.cyvomex.recognizer.EngineDefaults;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * HTTP to the speech service. hostList holds the hosts a recognition fails over to in order on a
 * connection failure; [0] is the one in use. A host may name its port ("127.0.0.1:8080").
 */
public class HttpGetQtEv {
	public static List hostList = new ArrayList();

	static String url(String host, int port, String pathAndQuery) {
		return "http://" + (host.indexOf(':') < 0 ? host + ":" + port : host) + pathAndQuery;
	}

	/**
	 * POSTs body to the servlet path with the query and returns the reply stream.
	 */
	public static InputStream post(String host, int port, String query, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url(host, port, EngineDefaults.SERVLET_PATH + query)).openConnection();
		conn.setDoOutput(true);
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		// HttpURLConnection throws IOException here for an error status, so callers see an error
		// reply as a failure.
		return conn.getInputStream();
	}

	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0)
			out.write(b, 0, n);
		in.close();
		// Decoding only after all bytes are in keeps a multibyte UTF-8 character that spans two
		// reads whole.
		return out.toString("UTF-8");
	}
}
