// Stands in for the speech client's second native codec library; the client only fetches its
// instance, so a plain object does.
package com.cyvomex.engine;

public class Codecs2 {
	private static final Codecs2 instance = new Codecs2();

	public static Codecs2 getInstance() {
		return instance;
	}
}
