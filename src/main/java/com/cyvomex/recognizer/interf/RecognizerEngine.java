/*
 * Callers set the host, port, path and query parts first, then call start with the buffer that the
 * encoded audio is appended to. They finish with end to get a result, or with stop to drop the
 * session. The engine reads the buffer under its lock while the writer keeps appending.
 */
package com.cyvomex.recognizer.interf;

import com.cyvomex.recognizer.OnEngineListener;

import java.io.ByteArrayOutputStream;

/**
 * Sends the encoded audio that grows in a buffer to the service and reports start, result and end.
 */
public interface RecognizerEngine {
	/**
	 * In HttpRecognizerEngine the listener callbacks come from the engine's own worker thread, not
	 * from the caller's thread.
	 */
	void setListener(OnEngineListener listener);

	void setHost(String host);

	/** The service port. */
	void setPort(int port);

	void setServletPath(String path);

	/** t= i= io= csr= sc= */
	void setParams(String type, String lang, String io, String continuous, String codec);

	void setAppKey(String key);

	void setSessionId(String id);

	void setUserParam(String param);

	/** Least number of new bytes sent at a time. */
	void setMinPostSize(Integer minPostSize);

	/** Read timeout in milliseconds. */
	void setReadTimeout(Integer timeout);

	/** Starts reading buffer (locked on itself) from its beginning; retry marks a failover. */
	boolean start(ByteArrayOutputStream buffer, boolean retry);

	boolean isRunning();

	/** No more audio will come: the rest is sent and the result awaited. */
	void end();

	/** Wakes the engine to send what it holds now. */
	void cancel();

	/** Aborts the session; nothing more is reported. */
	void stop();

	void release();
}
