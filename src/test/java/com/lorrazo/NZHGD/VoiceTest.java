/*
 * Runs voice search end to end under Robolectric. speak installs a fake microphone that plays
 * synthetic 20 ms frames built by frame. The app's screens, the speech console and a bare
 * Recognizer then send that audio to a local speech service whose port is in the nzhgd.zd.port
 * property. Each test sets the utterance before the click or activity start that opens the
 * microphone, so the recorder reads it from its first frame. Results arrive asynchronously, so
 * checks poll with waitFor from AppTest. The host tests change nzhgd.zd.host through hosts, which
 * also empties the shared HttpGetQtEv host list, and restore the setting and the port in finally
 * blocks so later tests reach the live service.
 */
package com.lorrazo.NZHGD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvomex.log.RecordGuard;
import com.cyvomex.recognizer.OnEngineListener;
import com.cyvomex.recognizer.Recognizer;
import com.cyvomex.recognizer.net.HttpGetQtEv;
import com.cyvomex.recognizer.vad.VadDetector;
import com.lorrazo.NZHGD.model.Configs;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import test.testapi.ApiTestActivity;

/**
 * Voice search and the speech console against the speech service stand-in, fed by the
 * microphone shadow. The service answers by the voiced length and level (speechdata.json): short
 * and loud 医院, long and soft 公积金查询, in between 北京天气.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest extends AppTest {

	/** A 20 ms frame n of an utterance: silent frames, then voiced ones (a sine), then silence. */
	static short[] frame(int n, int silent, int voiced, int amplitude) {
		// 320 samples make 20 ms at 16 kHz; frames outside the voiced window stay all zero,
		// because the loop condition fails before the first sample.
		short[] f = new short[320];
		// The phase runs on from n * 320, so the sine is continuous across frames, and amplitude
		// is its peak: 8000 keeps samples within ±8000.
		for (int i = 0; n >= silent && n < silent + voiced && i < 320; i++)
			f[i] = (short) (amplitude * Math.sin((n * 320 + i) * 0.2));
		return f;
	}

	/** The microphone says such an utterance, as fast as it is read. */
	static void speak(int silent, int voiced, int amplitude) {
		speak(silent, voiced, amplitude, 0, 0);
	}

	/** The same, a frame each msPerFrame, over room noise whose mean absolute level is noise. */
	static void speak(final int silent, final int voiced, final int amplitude, final int msPerFrame, final int noise) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Counts reads, not samples: each read call advances one frame whatever size is asked,
			// and every speak installs a fresh source that starts at frame 0.
			int frames = 0;

			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				try {
					// With msPerFrame 0 a read returns at once; with 20 the audio plays in real
					// time, so 1000 voiced frames last about 20 s.
					Thread.sleep(msPerFrame);
				} catch (InterruptedException e) {
				}
				short[] f = frame(frames++, silent, voiced, amplitude);
				// Reads must ask for at most 320 samples, the length of f; the noise alternates
				// +noise and -noise, so its mean is zero and its mean absolute level is noise.
				for (int i = 0; i < size; i++)
					data[offset + i] = (short) (f[i] + (i % 2 == 0 ? noise : -noise));
				return size;
			}
		});
	}

	@Test
	public void voiceSearchFromMainBarAndSearchScreen() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main screen opens a dialog after setup, and its negative button answers it before
		// the mic bar is used.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		speak(0, 20, 8000);
		main.findViewById(R.id.channelnavbar_micview).performClick();
		// From the main bar the voice screen is started plainly and, once done, starts the search
		// screen with the keyword itself instead of returning a result.
		final Activity zd = Robolectric.buildActivity(ZDActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		waitFor(() -> zd.isFinishing());
		Intent found = shadowOf(zd).getNextStartedActivity();
		assertEquals("医院", found.getStringExtra("keyword"));

		Activity search = Robolectric.buildActivity(SearchActivity.class, found).setup().get();
		final ListView list = (ListView) search.findViewById(R.id.listview_my_enshrine);
		waitFor(() -> list.getAdapter().getCount() == 1);
		speak(15, 80, 1000);
		search.findViewById(R.id.search_micview).performClick();
		// From the search screen the voice screen is started for a result, which Robolectric does
		// not carry between separately built activities, so receiveResult hands it back.
		Intent voice = shadowOf(search).getNextStartedActivityForResult().intent;
		final Activity zd2 = Robolectric.buildActivity(ZDActivity.class, voice).setup().get();
		waitFor(() -> zd2.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(zd2).getResultCode());
		shadowOf(search).receiveResult(voice, Activity.RESULT_OK, shadowOf(zd2).getResultIntent());
		assertEquals("公积金查询", ((EditText) search.findViewById(R.id.searchnavbar_edittext_view)).getText().toString());
		// Waiting for the new keyword in the list keeps the list left from the first search from
		// passing the check.
		waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() > 0
				&& text(list).contains("公积金查询"));
	}

	@Test
	public void speechConsole() throws Exception {
		final ApiTestActivity console = Robolectric.buildActivity(ApiTestActivity.class).setup().get();
		final View stop = console.findViewById(R.id.return_scan_result);
		TextView result = (TextView) console.findViewById(R.id.quit);
		// A speed that is no number (a lone dot) leaves the speed as it was, on start and on play.
		((EditText) console.findViewById(R.id.decode_succeeded)).setText(".");
		// Stop drops a recording under way: no result.
		speak(0, 1000, 8000, 20, 0);
		// 1000 voiced frames at 20 ms a frame are still being recorded when stop is clicked after
		// the 500 ms sleep.
		console.findViewById(R.id.restart_preview).performClick();
		assertEquals(View.VISIBLE, stop.getVisibility());
		Thread.sleep(500);
		stop.performClick();
		settle();
		assertEquals(View.GONE, stop.getVisibility());
		assertEquals("", result.getText().toString());

		// Speech over room noise: the console's pause of 700 ms is no voice level.
		speak(15, 20, 8000, 0, 150);
		// The utterance is 15 silent frames, then 20 loud voiced ones, which is short and loud, so
		// the service answers 医院.
		console.findViewById(R.id.restart_preview).performClick();
		waitFor(() -> stop.getVisibility() == View.GONE);
		assertEquals("医院\nhospital", result.getText().toString());

		((EditText) console.findViewById(R.id.encode_failed)).setText("你好谢谢");
		console.findViewById(R.id.search_book_contents_succeeded).performClick();
		final EditText tts = (EditText) console.findViewById(R.id.webview);
		waitFor(() -> tts.getText().length() > 0);
		assertEquals("hello thank you", tts.getText().toString());

		console.findViewById(R.id.about_version_code).performClick();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Played"));
		// Clears the first play's toast so that it cannot meet the wait below.
		ShadowToast.reset();
		// The replay plays the last recording: 15 + 20 frames and the 35 silent ones that ended it.
		console.findViewById(R.id.viewfinder_view).performClick();
		// 70 frames × 640 bytes (320 16-bit samples) = 44800 bytes; the 35 trailing frames are the
		// 700 ms pause at 20 ms a frame.
		waitFor(() -> ("Played " + 70 * 640 + " bytes").equals(ShadowToast.getTextOfLatestToast()));

		console.findViewById(R.id.split).performClick();
		assertEquals("", tts.getText().toString());
		assertEquals("", ((EditText) console.findViewById(R.id.encode_failed)).getText().toString());
	}

	@Test
	public void vadThresholdAndSilentVoiceSearch() throws Exception {
		// The threshold is a pause in frames: quiet frames after voice count as voice that long.
		VadDetector vad = new VadDetector();
		short[] quiet = new short[320], loud = new short[320];
		Arrays.fill(quiet, (short) -300);
		Arrays.fill(loud, (short) 301);
		// With threshold 2, a quiet frame before any voice is not voice, and after the loud frame
		// two quiet frames still count while the third does not; the levels 300 and 301 put the
		// cut between them, even for a negative quiet frame.
		vad.setThreshold(2);
		assertFalse(vad.isVoice(quiet));
		assertTrue(vad.isVoice(loud));
		assertTrue(vad.isVoice(quiet));
		assertTrue(vad.isVoice(quiet));
		assertFalse(vad.isVoice(quiet));

		// A soft voice under the recorder's threshold is no speech: voice search asks again.
		speak(0, 100, 400);
		ZDActivity zd = Robolectric.buildActivity(ZDActivity.class, new Intent().putExtra("type", 1)).setup().get();
		final TextView state = (TextView) zd.findViewById(R.id.zd_searching_text);
		waitFor(() -> state.getText().toString().equals(zd.getString(R.string.zd_shibieing_retry)));
		assertFalse(zd.isFinishing());
		// The mic records again.
		speak(0, 20, 8000);
		// The tap starts a new recording, and the source just installed plays a short loud
		// utterance from frame 0.
		zd.findViewById(R.id.zd_finish_view).performClick();
		waitFor(() -> zd.isFinishing());
		assertEquals("医院", shadowOf(zd).getResultIntent().getStringExtra("keyword"));
	}

	/** Recognises the utterance through a Recognizer of its own on the given host. */
	static Object[] recognize(String host, int silent, int voiced, int amplitude) throws Exception {
		final Object[] result = new Object[3];
		Recognizer r = new Recognizer(Robolectric.buildActivity(Activity.class).get(), new OnEngineListener() {
			public void onEngineStart() {
			}

			public void onEngineEnd() {
			}

			public void onEngineResult(List list, int type, String text) {
				result[0] = type;
				result[1] = list;
			}
		}, "lw");
		r.setHost(host.getBytes());
		r.setToChineseEngine();
		assertTrue(r.open());
		// 12 silent frames are written after the voice: for 0 silent and 80 voiced that makes 92
		// frames.
		int frames = silent + voiced + 12;
		for (int n = 0; n < frames; n++)
			r.write(frame(n, silent, voiced, amplitude));
		r.close();
		// The answer comes through onEngineResult, so this polls until the type has been set.
		waitFor(() -> result[0] != null);
		// getSpx is read as 16-bit PCM (Codecs.WaveToSpx hands the bytes back unchanged), 640
		// bytes a frame, so this counts written frames missing from the recording: 92 written and
		// 91 kept give 1.
		result[2] = frames - ((byte[]) r.getSpx()).length / 640;
		return result;
	}

	@Test
	public void recognizerSendsOnlyTheNewestChunksOfSpeechWithoutLeadingSilence() throws Exception {
		String host = "127.0.0.1:" + System.getProperty("nzhgd.zd.port");
		// Held until the silence, then only the newest 50 frames are sent: 39 voiced frames.
		Object[] result = recognize(host, 0, 80, 1000);
		// Both runs use the same soft amplitude; only the number of voiced frames reaching the
		// service differs, 39 here (between short and long) and 80 below.
		assertEquals(Arrays.asList("北京天气", "北京"), result[1]);
		// The first frame after open() is dropped, also from the recording.
		assertEquals(1, result[2]);
		// After 11 silent frames it streams, so all 80 voiced frames arrive.
		assertEquals(Arrays.asList("公积金查询", "公积金"), recognize(host, 15, 80, 1000)[1]);
	}

	/** The speech host setting, read when the app starts (and fills its host list). */
	static void hosts(String setting) {
		System.setProperty("nzhgd.zd.host", setting);
		// hostList is static and outlives a test; emptying it makes the next app start fill it
		// from the new setting, not from the old order.
		HttpGetQtEv.hostList.clear();
	}

	@Test
	public void voiceSearchFailsOverThroughTheHostSettingAndRetriesAtOnce() throws Exception {
		String live = "127.0.0.1:" + System.getProperty("nzhgd.zd.port");
		try {
			// A dead host before the live one: the search fails over, and the live one leads next time.
			hosts("127.0.0.1:1," + live);
			speak(0, 20, 8000);
			ZDActivity zd = Robolectric.buildActivity(ZDActivity.class, new Intent().putExtra("type", 1)).setup().get();
			waitFor(() -> zd.isFinishing());
			assertEquals("医院", shadowOf(zd).getResultIntent().getStringExtra("keyword"));
			// After the failover the host that answered moves to the front and the dead one goes
			// behind it.
			assertEquals(Arrays.asList(live, "127.0.0.1:1"), HttpGetQtEv.hostList);

			// The next host is named without a port: the failover keeps the port the search set,
			// not the client's default (80).
			int port = Configs.mZDPort;
			hosts("127.0.0.1:1,127.0.0.1");
			System.clearProperty("nzhgd.zd.port");
			try {
				speak(0, 20, 8000);
				ZDActivity other = Robolectric.buildActivity(ZDActivity.class, new Intent().putExtra("type", 1)).setup().get();
				waitFor(() -> other.isFinishing());
				assertEquals("医院", shadowOf(other).getResultIntent().getStringExtra("keyword"));
			} finally {
				// Restores the port from Configs.mZDPort so that later tests find the live
				// service.
				System.setProperty("nzhgd.zd.port", "" + port);
			}

			// No host answers while the user still speaks: one tap on the mic records again.
			hosts("127.0.0.1:1,127.0.0.1:2");
			// At 20 ms a frame the mic keeps talking for about 20 s, so both dead hosts fail while
			// speech goes on.
			speak(0, 1000, 8000, 20, 0);
			ZDActivity again = Robolectric.buildActivity(ZDActivity.class, new Intent().putExtra("type", 1)).setup().get();
			TextView state = (TextView) again.findViewById(R.id.zd_searching_text);
			String failed = again.getString(R.string.zd_shibieing_net);
			waitFor(() -> state.getText().toString().equals(failed));
			// The failure frees the microphone (a person's tap comes later than that).
			waitFor(() -> !RecordGuard.isBlocked());
			again.findViewById(R.id.zd_finish_view).performClick();
			// The state changes right after the tap, before any wait, and then the dead hosts fail
			// the new recording again.
			assertEquals(again.getString(R.string.zd_luing), state.getText().toString());
			waitFor(() -> state.getText().toString().equals(failed));
		} finally {
			// Leaves a single local host without a port for the tests that follow.
			hosts("127.0.0.1");
		}
	}

	/**
	 * Joins the text of a view tree depth first, with a space after each child; a TextView (an
	 * EditText or Button too) gives its own text and is not entered, and any other view that is
	 * not a group gives "".
	 */
	private static String text(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		StringBuilder s = new StringBuilder();
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++)
			s.append(text(((android.view.ViewGroup) view).getChildAt(i))).append(' ');
		return s.toString();
	}
}
