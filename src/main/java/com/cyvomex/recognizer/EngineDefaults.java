/*
 * Both lookups read the system properties on every call, so a property set later affects later
 * callers. Integer.getInteger falls back to DEFAULT_PORT when the port property is missing or is
 * not a number.
 */
package com.cyvomex.recognizer;

/**
 * Defaults of the speech client. DEFAULT_PORT is the service port. The Translator and TTSPlayer find
 * the service at the system properties nzhgd.zd.host and nzhgd.zd.port, else 127.0.0.1:DEFAULT_PORT.
 */
public class EngineDefaults {
	public static final Integer DEFAULT_PORT = Integer.valueOf(80);
	public static final String SERVLET_PATH = "/speechtrans/servlet?";

	public static String host() {
		return System.getProperty("nzhgd.zd.host", "127.0.0.1");
	}

	public static int port() {
		return Integer.getInteger("nzhgd.zd.port", DEFAULT_PORT).intValue();
	}
}
