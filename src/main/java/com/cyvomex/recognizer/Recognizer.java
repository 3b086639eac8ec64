/*
 * Streams microphone audio to a network speech recognition engine. write() takes 320-sample frames
 * and encodes each one with AudioEncoder. Depending on a voice-activity check, the encoded bytes
 * either go straight into sendBuffer or are held until a run of silence is seen, and then the
 * newest frames are flushed. The engine made by NetEngineFactory reads sendBuffer, and its
 * callbacks come back through RecognizerEngineListener, which updates processing and may swap
 * recognizerEngine for a new engine. Host, port, session id, params and user info are pushed to
 * the current engine and also kept in fields, so a replacement engine gets the same settings.
 * open() must succeed before write() accepts audio.
 */
package com.cyvomex.recognizer;

import android.content.Context;

import com.cyvomex.engine.AudioEncoder;
import com.cyvomex.engine.Codecs2;
import com.cyvomex.log.Logger;
import com.cyvomex.recognizer.interf.RecognizerEngine;
import com.cyvomex.recognizer.interf.RecognizerInterface;
import com.cyvomex.recognizer.net.NetEngineFactory;
import com.cyvomex.recognizer.vad.VadDetector;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Recognizer implements RecognizerInterface {
	
	/**
	 * Sets the static Logger flag, which is shared by every Recognizer rather than held per
	 * instance.
	 */
	public static void setDebug(Boolean enabled) {
		Logger.enabled = enabled;
	}

	OnEngineListener engineListener = null;
	private Codecs codecs = null;
	private Codecs2 codecs2 = null;
	private AudioEncoder audioEncoder = null;
	/**
	 * Output area for one encoded frame: the encoder writes into it and the returned length says
	 * how many leading bytes are valid. It is overwritten on each frame, so frames kept in chunks
	 * are copied out first.
	 */
	private byte[] buffer = new byte[640];
	/**
	 * True from a successful open() or an engine start callback until the engine end callback;
	 * isProcessing() reports it.
	 */
	boolean processing = false;
	/**
	 * Gate for write() and setBufferingEnabled(). A successful open() or an engine restart sets
	 * it, and close() clears it.
	 */
	boolean active = false;
	/**
	 * Set when a session starts, so processAudio() drops the first encoded frame.
	 */
	boolean startPending = false;

	private PhoneInfo phoneInfo = PhoneInfo.getInstance();
	Context context = null;
	/**
	 * Shared with the engine, which reads it; every write to it here is synchronized on the stream
	 * itself.
	 */
	ByteArrayOutputStream sendBuffer = new ByteArrayOutputStream(1024 * 20);
	/**
	 * Raw little-endian PCM of every frame accepted since the last open(); getSpx() uses it.
	 */
	private ByteArrayOutputStream recordBuffer = new ByteArrayOutputStream(
			1024 * 64);
	private int recordedBytes = 0;

	String serviceType = "t=sr";
	String inputLang = "i=ch";
	String ioType = "io=chen";
	String continuousParam = "csr=0";
	private String host = "s2s11.simutalk.com";
	Integer port = EngineDefaults.DEFAULT_PORT;
	String servletPath = "/speechtrans/servlet?";

	String sessionId = "";
	String appKey = "";

	String scParam = "sc=opu";
	RecognizerEngine currentEngine = null;

	/**
	 * Index into HttpGetQtEv.hostList of the host tried for the current request. It is reset by
	 * open() and after any result other than -3.
	 */
	int retryIndex = 0;
	String userInfo = "";

	private VadDetector vad = new VadDetector();
	/**
	 * Encoded frames held back while collecting is true; each element is its own byte[] copy.
	 */
	private List chunks = new ArrayList();
	/**
	 * Count of consecutive frames the VAD judged not to be voice; any voice frame sets it back to
	 * 0.
	 */
	private int silenceFrames = 0;
	/**
	 * True until the first flush of chunks; after that, each frame goes straight to sendBuffer.
	 */
	private boolean collecting = true;
	/**
	 * When false, frames skip the chunk stage entirely. It can change only while no session is
	 * active.
	 */
	private boolean bufferingEnabled = true;

	RecognizerEngine recognizerEngine = null;
	RecognizerEngineListener internalListener = new RecognizerEngineListener(
			this);
	private String extraParam;
	private String appId;

	public Recognizer(Context context, OnEngineListener engineListener,
			String app) {
		this(context, engineListener, app, "");
	}

	public Recognizer(Context cntx, OnEngineListener listener, String app,
			String extraParam) {

		// Gives the new engine the listener, a default host and the initial params. Port and
		// servlet path reach the engine only through their setters or an engine rebuild in open().
		phoneInfo.initData(cntx);
		this.context = cntx;
		codecs = Codecs.getInstanse();
		codecs2 = Codecs2.getInstance();

		audioEncoder = new AudioEncoder();

		recognizerEngine = NetEngineFactory.create(cntx);
		
		recognizerEngine.setListener(this.internalListener);
		recognizerEngine.setHost("s2s11.simutalk.com");
		recognizerEngine.setParams(serviceType, inputLang, ioType,
				continuousParam, scParam);

		this.engineListener = listener;
		this.currentEngine = this.recognizerEngine;
		active = false;

		this.extraParam = extraParam;
		this.appId = app;
	}

	private boolean processAudio(short[] samples) {
		byte[] pcm = null;
		boolean bufferWritten = false;
		// Only frames of exactly 320 samples are handled, which is 640 bytes of 16-bit PCM. Any
		// other length is ignored and returns false.
		if (samples.length != 320) {
			return bufferWritten;
		}

		// The VAD runs on every accepted frame, including the dropped first one, so silenceFrames
		// counts from the start of the session.
		if (vad.isVoice(samples)) {
			silenceFrames = 0;
		} else {
			silenceFrames++;
		}

		// A zero encoded length means nothing is recorded or sent for this frame.
		int encodedLength = audioEncoder.encode(samples, buffer);
		if (encodedLength == 0) {
			return bufferWritten;
		}

		// The first frame after open() or an engine restart is encoded but neither recorded nor
		// sent, yet the method returns true.
		if (startPending) {
			startPending = false;
			bufferWritten = true;
			return bufferWritten;
		}

		int index;
		if (samples != null) {

			int shortCount = samples.length;
			if (shortCount != 0) {
				// Each sample becomes two bytes, low byte first: 0x1234 gives 0x34 then 0x12, and
				// -2 (0xFFFE) gives 0xFE then 0xFF.
				pcm = new byte[shortCount + shortCount];
				index = 0;
				for (int n = 0; n < shortCount; n++) {
					short sample = samples[n];
					pcm[index++] = (byte) (sample & 0xFF);
					pcm[index++] = (byte) (sample >> 8 & 0xFF);
				}
			}
		}

		// Every frame that gets here adds 640 bytes, whatever happens to its encoded form.
		this.recordBuffer.write(pcm, 0, pcm.length);
		this.recordedBytes += pcm.length;

		// With buffering off, or once the first flush has happened, the encoded frame is appended
		// to sendBuffer right away.
		if (!this.bufferingEnabled) {
			synchronized (this.sendBuffer) {
				this.sendBuffer.write(this.buffer, 0, encodedLength);
				bufferWritten = true;
			}
			return bufferWritten;
		}

		if (this.collecting == false) {
			synchronized (this.sendBuffer) {
				this.sendBuffer.write(this.buffer, 0, encodedLength);
				bufferWritten = true;
			}
			return bufferWritten;
		}

		// Copied because buffer is reused for the next frame.
		byte[] newBuffer = new byte[encodedLength];
		System.arraycopy(this.buffer, 0, newBuffer, 0, encodedLength);
		this.chunks.add(newBuffer);
		// While the silence run is at most MIN_SILENCE_FRAMES, the frame stays held and the method
		// returns false.
		if (this.silenceFrames <= VadDetector.MIN_SILENCE_FRAMES) {
			return bufferWritten;
		}

		// 如果有静音长度
		// 开始计算
		Logger.debug("size:", String.valueOf(this.chunks.size()));
		
		int start = 0;
		// Only the newest MIN_SILENCE_FRAMES + 40 chunks are sent. If that sum were 60 with 100
		// chunks held, start would be 40, so chunks 40 to 99 go out and 0 to 39 are never sent.
		if (this.chunks.size() > VadDetector.MIN_SILENCE_FRAMES + 40) {
			start = this.chunks.size() - VadDetector.MIN_SILENCE_FRAMES - 40;
		}
		
		for (int i = start; i < this.chunks.size(); i++) {
			Logger.debug("i", String.valueOf(i));
			synchronized (this.sendBuffer) {
				byte[] data = (byte[]) this.chunks.get(i);
				this.sendBuffer.write(data, 0, data.length);
			}
		}

		// collecting stays false until the next open(), so later frames stream directly.
		this.collecting = false;
		return true;
	}

	/**
	 * Sends the new triple to the engine with the current continuous and sc params, then stores it
	 * for engine rebuilds.
	 */
	private void updateParams(String serviceType, String inputLang,
			String ioType) {
		recognizerEngine.setParams(serviceType, inputLang, ioType,
				continuousParam, scParam);

		this.serviceType = serviceType;
		this.inputLang = inputLang;
		this.ioType = ioType;

		if (!serviceType.equals("")) {
			serviceType.equals("");
		}

	}

	/**
	 * Converts all PCM recorded since the last open() with Codecs.WaveToSpx and returns that
	 * result as is.
	 */
	public final Object getSpx() {
		byte[] audioBuffer = this.recordBuffer.toByteArray();
		return this.codecs.WaveToSpx(audioBuffer);
	}

	public final void setVadThreshold(int threshold) {
		this.vad.setThreshold(threshold);
	}

	public final void setPort(Integer port) {
		if (port != null) {
			this.port = port;
			recognizerEngine.setPort(this.port.intValue());
		}

	}
	
	/**
	 * h must be a byte array. Its bytes are decoded with the platform default charset, and the
	 * text is both stored and sent to the engine. A null h leaves the host unchanged.
	 */
	public final void setHost(Object h) {
		if (h != null) {
			this.host = new String((byte[])h);
			Logger.info("Recognizer", this.host);
			recognizerEngine.setHost(this.host);
		}
	}

	public final void setServletPath(String path) {
		if (path != null) {
			this.servletPath = path;
			recognizerEngine.setServletPath(this.servletPath);
		}
	}

	public final void setParams(String serviceType, String inputLang, String ioType) {
		recognizerEngine.setParams(serviceType, inputLang, ioType,
				continuousParam, scParam);
		this.serviceType = serviceType;
		this.inputLang = inputLang;
		this.ioType = ioType;

		if (!serviceType.equals("")) {
			serviceType.equals("");
		}
	}

	/**
	 * Ignored while a session is active, so the mode cannot change partway through the chunk
	 * logic.
	 */
	public final void setBufferingEnabled(boolean enabled) {
		if (!this.active) {
			this.bufferingEnabled = enabled;
		}
	}

	/**
	 * Calls cancel() on the engine, whereas cancel() below calls stop() on it and close() calls
	 * both end() and cancel().
	 */
	public final void stopRecognition() {
		recognizerEngine.cancel();
	}

	public final void setMinPostSize(Integer minPostSize) {
		recognizerEngine.setMinPostSize(minPostSize);
	}

	public final void setAppKey(String appKey) {
		this.appKey = appKey;
		recognizerEngine.setAppKey(appKey);
	}

	public final void setReadTimeout(Integer timeout) {
		recognizerEngine.setReadTimeout(timeout);
	}

	public final void setSessionId(String sessionId) {
		if (sessionId != null) {
			this.sessionId = sessionId;
			recognizerEngine.setSessionId(this.sessionId);
		}
	}

	public final void setUserParam(String userInfo) {
		this.userInfo = userInfo;
		recognizerEngine.setUserParam(this.userInfo);
	}

	@Override
	public void cancel() {
		this.recognizerEngine.stop();
		this.currentEngine = this.recognizerEngine;
	}

	@Override
	public void close() {
		// Runs once per successful open(). A second close(), or a close() after a failed open(),
		// does nothing.
		if (active) {
			active = false;
			this.recognizerEngine.end();
			this.recognizerEngine.cancel();
			this.audioEncoder.close();
		}
	}

	@Override
	public boolean isProcessing() {
		return this.processing;
	}

	/**
	 * Buffers and VAD state are reset before the engine starts, because the engine reads
	 * sendBuffer. A still-running engine is released and replaced with one that gets the same settings.
	 */
	@Override
	public boolean open() {
		boolean result = false;

		this.retryIndex = 0;
		sendBuffer.reset();
		this.recordBuffer.reset();

		this.vad.reset();
		this.collecting = true;
		this.silenceFrames = 0;
		this.chunks.clear();

		if (this.recognizerEngine.isRunning()) {
			recognizerEngine.stop();
			recognizerEngine.release();

			recognizerEngine = null;
			recognizerEngine = NetEngineFactory.create(this.context);
			recognizerEngine.setHost(host);
			recognizerEngine.setServletPath(servletPath);
			recognizerEngine.setPort(port.intValue());
			recognizerEngine.setSessionId(sessionId);
			recognizerEngine.setAppKey(appKey);
			recognizerEngine.setParams(serviceType, inputLang, ioType,
					continuousParam, scParam);
			recognizerEngine.setUserParam(userInfo);
		}

		recognizerEngine.setListener(this.internalListener);

		// If the engine fails to start, false is returned before processing, startPending or
		// active are set, so write() keeps refusing frames.
		if (!recognizerEngine.start(sendBuffer, false)) {
			return result;
		}

		// The encoder starts after the engine; if it fails, false is also returned without setting
		// active.
		if (!audioEncoder.start()) {
			return result;
		}

		this.processing = true;
		this.startPending = true;
		active = true;

		return true;
	}

	@Override
	public void setS2N() {
		updateParams("t=s2n", "i=en", "io=ench");
	}

	@Override
	public void setToCH2ENEngine() {
		updateParams("t=s2t", "i=ch", "io=chen");
	}

	// 使用中文识别引擎
	public void setToChineseEngine() {
		updateParams("t=sr", "i=ch", "io=chen");
	}

	@Override
	public void setToContinuous(int type) {
		// 1 and 2 map to csr=1 and csr=2; any other value, including 0 or a negative, gives csr=0.
		if (type == 1) {
			continuousParam = "csr=1";
		} else if (type == 2) {
			continuousParam = "csr=2";
		} else {
			continuousParam = "csr=0";
		}

		recognizerEngine.setParams(serviceType, inputLang, ioType,
				continuousParam, scParam);
	}

	@Override
	public void setToEN2CHEngine() {
		updateParams("t=s2t", "i=en", "io=ench");
	}

	// 使用英文识别引擎
	public void setToEnglishEngine() {
		updateParams("t=sr", "i=en", "io=ench");
	}

	@Override
	public void setUserInfo(String user) {
		// Goes to PhoneInfo. setUserParam(), by contrast, is passed to the engine and reused on
		// rebuilds.
		phoneInfo.setUserInfo(user);
	}

	@Override
	public boolean write(short[] data) {
		// Frames written before a successful open() or after close() are refused with false.
		if (!this.active)
			return false;
		return processAudio(data);
	}
}
