/*
 * HttpRecognizerEngine and Translator report start, then one result, then end, all from the thread
 * doing the work. A stopped engine skips the result and the end.
 */
package com.cyvomex.recognizer;

import java.util.List;

/**
 * Engine callbacks. onEngineResult gets the result strings, best first, and the type: 0 or more
 * for a result, -1 nothing recognised, -2 cancelled, -3 the service could not be reached. text is
 * the translation when the engine translates, else null.
 */
public interface OnEngineListener {
	void onEngineStart();

	void onEngineEnd();

	void onEngineResult(List list, int type, String text);
}
