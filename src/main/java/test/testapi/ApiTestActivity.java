/*
 * Runs a test screen for the speech dialog, translator and TTS player. onCreate builds the
 * UnisayRecognizerDialog with this activity's engine and view listeners, configures its server
 * path, timeouts and VAD values, and routes every button to onClick, which dispatches on view id.
 * The translate box and the language button keep translateChecked and translateCh2En in step with
 * the engine preset through updateEngine. Package-private fields such as dialog, resultView,
 * audioBuffer, handler and resultReturned are shared with the listener and handler classes created
 * in field initializers.
 */
package test.testapi;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrazo.NZHGD.GD.R;
import com.cyvomex.recognizer.EngineDefaults;
import com.cyvomex.recognizer.OnEngineListener;
import com.cyvomex.recognizer.OnEngineListenerPlus;
import com.cyvomex.recognizer.interf.NewRecognizerViewListenerInterface;
import com.cyvomex.recognizer.speak.OnTTSPlayerListener;
import com.cyvomex.recognizer.speak.TTSPlayer;
import com.cyvomex.recognizerDialog.UnisayRecognizerDialog;
import com.cyvomex.translator.Translator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ApiTestActivity extends Activity implements View.OnClickListener {
	private Toast toast;

	private CheckBox continuousCheck;

	private CheckBox translateCheck;

	private EditText serverEdit;

	TextView resultView;
	Button restartButton = null;
	private Button returnButton = null;

	private Button speakButton = null;
	private Button progressButton = null;

	private Button languageButton = null;

	EditText inputEdit = null;

	private Button translateButton = null;

	private Button clearButton = null;

	EditText ttsEdit = null;

	private EditText speedEdit = null;

	private Button playButton = null;

	UnisayRecognizerDialog dialog = null;
	private Translator translator = null;
	private TTSPlayer ttsPlayer = null;

	boolean translateChecked = true;

	private boolean translateCh2En = true;

	boolean resultReturned = false;

	/**
	 * Packs each short little-endian, low byte first: 0x1234 becomes 0x34, 0x12, and -1 becomes
	 * 0xFF, 0xFF. A null or empty input returns null, not an empty array.
	 */
	public static final byte[] shortsToBytes(short[] data) {
		byte[] buffer = null;
		int count;

		if ((data != null) && ((count = data.length) != 0)) {
			buffer = new byte[count * 2];

			int j;
			for (j = 0; j < count; j++) {
				buffer[(j * 2)] = (byte) (0xFF & data[j]);
				buffer[(j * 2 + 1)] = (byte) (0xFF & data[j] >> 8);
			}
		}
		return buffer;
	}

	/**
	 * Picks one of four presets from two flags. For example, translate=true with
	 * translateCh2En=false selects EN2CH, and translate=false with translateCh2En=true selects
	 * Chinese recognition.
	 */
	final void updateEngine(boolean translate) {
		if (translate) {
			if (this.translateCh2En)
				this.dialog.setToCH2ENEngine();
			else
				this.dialog.setToEN2CHEngine();
		} else if (this.translateCh2En)
			this.dialog.setToChineseEngine();
		else
			this.dialog.setToEnglishEngine();
	}

	public final void showToast(String text) {
		// One Toast is reused, so rapid calls replace the text instead of queueing.
		if (this.toast == null) {
			this.toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		}
		this.toast.setText(text);
		this.toast.setGravity(Gravity.CENTER, 0, 0);
		this.toast.show();
	}

	public final void toggleButtons(boolean visible) {
		// While a session runs, only the return button shows.
		if (visible) {
			this.restartButton.setVisibility(View.GONE);
			this.returnButton.setVisibility(View.VISIBLE);
		} else {
			this.restartButton.setVisibility(View.VISIBLE);
			this.returnButton.setVisibility(View.GONE);
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.restart_preview) {
			String host = this.serverEdit.getText().toString();
			// A byte[] argument resolves to the setServer(Object) overload, which forwards the
			// value to recognizer.setHost. The same host text also goes to the TTS player.
			this.dialog.setServer(host.getBytes());
			ttsPlayer.setTTSHost(host);

			String speed = this.speedEdit.getText().toString();
			// A non-numeric speed leaves the speed as it was.
			if ((speed != null) && (speed.length() > 0)) {
				try {
					this.ttsPlayer.setTTSVoiceSpeedLevel(Float
							.parseFloat(speed));
				} catch (NumberFormatException e) {
				}
			}

			this.resultReturned = false;
			// The replay holds only the speech recorded from this start on.
			this.audioBuffer.reset();
			toggleButtons(true);
	
			// The session has now been prepared: the buffer is reset, the buttons are swapped and
			// resultReturned is cleared. Recording itself still depends on RecordGuard inside
			// show().
			dialog.show();
		} else if (id == R.id.return_scan_result) {
			// The dialog is created in onCreate, and this null check only guards clicks that
			// arrive before that.
			if (this.dialog != null) {
				this.resultReturned = true;
				toggleButtons(false);
				this.dialog.close();
				this.resultView.setText("");
			}
		} else if (id == com.lorrazo.NZHGD.R.id.search_book_contents_failed) {
			// Flips the direction and then reapplies the engine preset with the current translate
			// setting, so the recognizer always follows the button label.
			this.translateCh2En = !this.translateCh2En;

			if (this.translateCh2En)
				this.languageButton
						.setText(io.vov.vitamio.R.string.permission_write_providers_description);
			else {
				this.languageButton
						.setText(io.vov.vitamio.R.string.VideoView_error_title);
			}

			updateEngine(this.translateChecked);
		} else if (id == com.lorrazo.NZHGD.R.id.search_book_contents_succeeded) {
			if (this.translateCh2En) {
				String input = this.inputEdit.getText().toString();
				this.translator.transCH2EN(input, false);

			} else {
				String input = this.inputEdit.getText().toString();
				this.translator.transEN2CH(input, false);
			}

		} else if (id == com.lorrazo.NZHGD.R.id.about_version_code) {
			// Reads the editable text first and falls back to getText() when that is empty.
			// Playback only happens when some text exists.
			Editable editable = this.ttsEdit.getEditableText();

			String text = editable.toString();

			if (text.length() == 0) {
				text = this.ttsEdit.getText().toString();
			}
			if (text.length() > 0) {
				String speed = this.speedEdit.getText().toString();
				if ((speed != null) && (speed.length() > 0)) {
					try {
						this.ttsPlayer.setTTSVoiceSpeedLevel(Float
								.parseFloat(speed));
					} catch (NumberFormatException e) {
					}
				}

				// The spoken language follows the translation target: in CH→EN mode the text is
				// read in English with gender 2, and otherwise in Chinese with gender 1.
				if (!this.translateCh2En) {
					this.ttsPlayer.setLanguageToChinese();
					this.ttsPlayer.setGender(1);
					this.ttsPlayer.play(text);

				} else {
					this.ttsPlayer.setLanguageToEnglish();
					this.ttsPlayer.setGender(2);
					this.ttsPlayer.play(text);
				}
			}
		} else if (id == com.lorrazo.NZHGD.R.id.split) {
			this.ttsEdit.setText("");
			this.inputEdit.setText("");
		} else if (id == R.id.viewfinder_view) {
			// audioStream starts null, so replay does nothing until another class assigns it.
			if (this.audioStream != null) {
				this.ttsPlayer.play(this.audioStream);
			}

		}
	}
		InputStream audioStream = null;

	/**
	 * A single listener serves both checkboxes and tells them apart by view id.
	 */
	private CompoundButton.OnCheckedChangeListener checkListener = new CheckChangeListener(
			this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hardware volume keys adjust the music stream, which is the stream TTS playback is heard
		// on.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(com.lorrazo.NZHGD.R.layout.activity_navigation_top_bar);
		// The listener fields declared below were set during construction, before onCreate runs,
		// so they are not null here.
		dialog = new UnisayRecognizerDialog(this, "", this.engineListenerPlus,  this.viewListener);
		dialog.setUserInfo("demo", 0, 0);
		this.translator = new Translator(this, this.translatorListener);
		this.ttsPlayer = new TTSPlayer(this, this.ttsListener);
		this.speakButton = ((Button) findViewById(com.lorrazo.NZHGD.R.id.about_version_code));
		this.resultView = ((TextView) findViewById(R.id.quit));
		this.inputEdit = ((EditText) findViewById(com.lorrazo.NZHGD.R.id.encode_failed));
		this.translateButton = ((Button) findViewById(com.lorrazo.NZHGD.R.id.search_book_contents_succeeded));
		this.progressButton = ((Button) findViewById(R.id.about_progress_bar));
		this.languageButton = ((Button) findViewById(com.lorrazo.NZHGD.R.id.search_book_contents_failed));
		this.clearButton = ((Button) findViewById(com.lorrazo.NZHGD.R.id.split));
		this.continuousCheck = ((CheckBox) findViewById(R.id.launch_product_query));
		this.translateCheck = ((CheckBox) findViewById(com.lorrazo.NZHGD.R.id.gridview));
		this.serverEdit = ((EditText) findViewById(R.id.decode_failed));
		// The service address comes from the system properties nzhgd.zd.host and nzhgd.zd.port.
		this.serverEdit.setText(System.getProperty("nzhgd.zd.host", "speech-server.example"));
		this.speedEdit = ((EditText) findViewById(R.id.decode_succeeded));
		this.ttsEdit = ((EditText) findViewById(com.lorrazo.NZHGD.R.id.webview));
		this.playButton = ((Button) findViewById(R.id.viewfinder_view));
		this.continuousCheck.setOnCheckedChangeListener(this.checkListener);
		// Checkbox listeners fire only on later changes, so the starting state is applied by hand
		// here. This startup path uses mode 2, while later toggles in CheckChangeListener use 1 or
		// 0.
		if (this.continuousCheck.isChecked()) {
			this.dialog.setToContinuous(2);
		}
		this.translateCheck.setOnCheckedChangeListener(this.checkListener);
		// If the box starts unchecked, no preset is applied here, and updateEngine waits until a
		// toggle or the language button.
		if (this.translateCheck.isChecked()) {
			this.translateChecked = true;
			updateEngine(translateChecked);
		}
		this.restartButton = ((Button) findViewById(R.id.restart_preview));
		this.returnButton = ((Button) findViewById(R.id.return_scan_result));
		this.speakButton.setOnClickListener(this);
		this.restartButton.setOnClickListener(this);
		this.returnButton.setOnClickListener(this);
		this.translateButton.setOnClickListener(this);
		this.languageButton.setOnClickListener(this);
		this.progressButton.setOnClickListener(this);
		this.clearButton.setOnClickListener(this);
		this.playButton.setOnClickListener(this);
		this.dialog.setHttpPort(EngineDefaults.port());
		dialog.setDebug(false);
		this.dialog.setPath("/speechtrans/servlet?");
		this.dialog.setAppID("YOUR_APP_ID");
		this.dialog.setCustomParam("csi=333");
		this.dialog.setCheckHeadSwitch(true);
		// setMaxStallTime turns 700 ms into 700 / 20 = 35 steps for the recognizer's VAD
		// threshold.
		this.dialog.setMaxStallTime(700);
		this.dialog.setVADParam(5, 10);
		this.dialog.setVADParam(2, 400);
		this.dialog.setVADParam(1, 6000);
		this.dialog.setVADParam(4, 1500);
		this.dialog.setVADParam(3, 35);
		this.dialog.setReadTimeout(30000);
		this.dialog.setMinPostSize(1700);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	private OnEngineListener translatorListener = new TranslatorListener(this);
	private OnTTSPlayerListener ttsListener = new TtsListener(this);

	/**
	 * The initial capacity is 64 KiB and the buffer grows as needed. It is reset each time a
	 * session is started from the restart button.
	 */
	ByteArrayOutputStream audioBuffer = new ByteArrayOutputStream(65536);
	
	Handler handler = new UiHandler(this);
	private NewRecognizerViewListenerInterface viewListener = new RecognizerViewListener(this);
	
	/**
	 * The listener objects receive this activity and act on it through its package-private fields.
	 */
	private OnEngineListenerPlus engineListenerPlus = new RecognizerEngineListener(this);
}
