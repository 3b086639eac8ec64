/*
 * translate wraps one blocking POST of the UTF-8 text with the query t=tt&io=..., parses the JSON
 * reply, and reports start, result and end to the listener. sync chooses whether this runs on the
 * caller's thread or on a new one.
 */
package com.cyvomex.translator;

import android.content.Context;

import com.cyvomex.recognizer.EngineDefaults;
import com.cyvomex.recognizer.OnEngineListener;
import com.cyvomex.recognizer.net.HttpGetQtEv;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Translates text through the service (t=tt, io=chen or ench). The listener gets start, the
 * result (the translation as list item and text; -3 when the service could not be reached) and
 * end, on the calling thread when sync, else on a thread of its own.
 */
public class Translator {
	private OnEngineListener listener;

	public Translator(Context context, OnEngineListener listener) {
		this.listener = listener;
	}

	public void transCH2EN(String text, boolean sync) {
		translate(text, "io=chen", sync);
	}

	public void transEN2CH(String text, boolean sync) {
		translate(text, "io=ench", sync);
	}

	private void translate(final String text, final String io, boolean sync) {
		Runnable work = new Runnable() {
			public void run() {
				listener.onEngineStart();
				List list = new ArrayList();
				int type;
				String result = null;
				try {
					JSONObject reply = new JSONObject(HttpGetQtEv.read(HttpGetQtEv.post(EngineDefaults.host(),
							EngineDefaults.port(), "t=tt&" + io, text.getBytes("UTF-8"))));
					type = reply.getInt("type");
					// A reply without text gives an empty list and null text, while the reply's
					// type is kept.
					result = reply.optString("text", null);
					if (result != null)
						list.add(result);
				} catch (IOException e) {
					type = -3;
				} catch (Exception e) {
					// JSON errors, such as a reply that has no type, become -1.
					type = -1;
				}
				listener.onEngineResult(list, type, result);
				listener.onEngineEnd();
			}
		};
		// With sync the caller waits for the whole network round trip.
		if (sync)
			work.run();
		else
			new Thread(work).start();
	}
}
