/*
 * Each call returns a new HttpRecognizerEngine, so every caller owns its own engine.
 */
package com.cyvomex.recognizer.net;

import android.content.Context;

import com.cyvomex.recognizer.interf.RecognizerEngine;

public class NetEngineFactory {
	public static RecognizerEngine create(Context context) {
		return new HttpRecognizerEngine();
	}
}
