/*
 * Vertical search bar that does nothing until initView is given a host, which must be a support
 * Fragment or an Activity. It inflates a text field together with scan and voice buttons and a
 * search icon. Every button uses one listener class keyed by a request code. The scan and voice
 * buttons start activities for result through the host, so their results come back to the host. A
 * text search opens SearchResultActivity with the typed keyword and the data type set by
 * setDataType. Before initView, getText returns null and setText is ignored.
 */
package com.lorrazo.NZHGD.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.zxing.camera.MipcaActivityCapture;
import com.lorrazo.NZHGD.R;
import com.lorrazo.NZHGD.SearchResultActivity;
import com.lorrazo.NZHGD.util.Utils;

public class QRSearchLayout extends LinearLayout {

	private View mSearchView;
	private View mCodeView;
	private View mVoiceView;
	private EditText mEditText;
	private RelativeLayout mRelativeLayout;
	
	/**
	 * Host passed to initView. Every launch and dialog branches on whether it is a Fragment or an
	 * Activity.
	 */
	private Object mObject;
	/**
	 * Sent as the "datatype" extra with text searches. It is null until setDataType is called.
	 */
	private String mDataType;
	
	/**
	 * Both constructors only pass through. No child views exist until initView runs.
	 */
	public QRSearchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QRSearchLayout(Context context) {
		super(context);
	}

	
	/**
	 * object must be a Fragment or an Activity, because the view lookups after the branches depend
	 * on the layout inflated inside them.
	 */
	public void initView(Object object){
		mObject=object;
		setOrientation(LinearLayout.VERTICAL);

		if(object instanceof Fragment){
		mRelativeLayout = (RelativeLayout) LayoutInflater.from(
				((Fragment)object).getActivity()).inflate(R.layout.search_content_layout, null);
		// The layout is inflated with no parent, so its size comes from here: full width and a
		// fixed 40 dp converted to pixels.
		addView(mRelativeLayout, new LayoutParams(LayoutParams.MATCH_PARENT,
				Utils.dipToPixels(((Fragment)object).getActivity(), 40)));

		mSearchView = mRelativeLayout.findViewById(R.id.search_icon);	
		// Only a Fragment host gets a listener on the search icon here.
		mSearchView.setOnClickListener(new OnResultClickListener(Config.BTN_SEARCH_REQUESTCODE));
		}
		else if(object instanceof Activity){
			mRelativeLayout = (RelativeLayout) LayoutInflater.from(
					(Activity)object).inflate(R.layout.search_content_layout, null);
			addView(mRelativeLayout, new LayoutParams(LayoutParams.MATCH_PARENT,
					Utils.dipToPixels((Activity)object, 40)));

			// For an Activity host, the search icon is found but given no listener. getSearchView
			// exposes it.
			mSearchView = mRelativeLayout.findViewById(R.id.search_icon);	
		}
		
		mCodeView = mRelativeLayout.findViewById(R.id.db_code);
		mVoiceView = mRelativeLayout.findViewById(R.id.search_voice_view);
        mEditText = (EditText)mRelativeLayout.findViewById(R.id.search_edittext_view);

		// The two ids are also the request codes. The host's onActivityResult must check for
		// these values, and a Fragment host gets its own result callback.
		mCodeView.setOnClickListener(new OnResultClickListener(Config.DB_CODE_REQUESTCODE));
		mVoiceView.setOnClickListener(new OnResultClickListener(Config.VOICE_SEARCH_REQUESTCODE));
		
	}
	
	
	public View getSearchView(){
		return mSearchView;
	}
	public void setText(String mEditTextStr){
		if(mEditText!=null) mEditText.setText(mEditTextStr);
	}
	
	public String getText(){
		// Returns null before initView has run.
		return mEditText!=null?mEditText.getText().toString():null;
	}
	
	public void setDataType(String DataType){
		mDataType=DataType;
	}
	 
	 
	
    /**
     * clickId is fixed at construction and selects the action in onClick.
     */
    class OnResultClickListener implements OnClickListener{
    	int clickId;
    	
    	public OnResultClickListener(int id){
    		super();
    		clickId=id;
    	}
		@Override
		public void onClick(View v) {
			switch (clickId) {
			case Config.VOICE_SEARCH_REQUESTCODE://VoiceListening
				try {
					// Asks for free-form speech with a prompt taken from resources. The recognized
					// text comes back under VOICE_SEARCH_REQUESTCODE.
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.voice_start));

		            if(mObject instanceof Fragment){
		            ((Fragment)mObject).startActivityForResult(intent, Config.VOICE_SEARCH_REQUESTCODE);
		            }
		            else if(mObject instanceof Activity){
		            ((Activity)mObject).startActivityForResult(intent, Config.VOICE_SEARCH_REQUESTCODE);
		            }
		        } catch (ActivityNotFoundException a) {
		        	// Thrown when no app can handle speech recognition. A dialog built on the
		        	// host's activity then explains this, and its single button only closes it.
		        	AlertDialog.Builder builder = null;
		        	if(mObject instanceof Fragment){
		        		builder=new AlertDialog.Builder((((Fragment)mObject).getActivity()));
		            }
		            else if(mObject instanceof Activity){
		            	builder=new AlertDialog.Builder(((Activity)mObject));
		            }
		            builder.setTitle(getResources().getString(R.string.voice_title));
		            builder.setMessage(getResources().getString(R.string.voice_null));
		            builder.setPositiveButton(getResources().getString(R.string.voice_yes), null);
		            builder.show();
		        }
				break;
				
			case Config.DB_CODE_REQUESTCODE://Scan Qrcode
				Intent intent = new Intent();
				// With CLEAR_TOP, if the capture activity is already in the task, the activities
				// above it are finished and that capture activity is brought forward.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				if(mObject instanceof Fragment){
					intent.setClass(((Fragment)mObject).getActivity(), MipcaActivityCapture.class);
					((Fragment)mObject).startActivityForResult(intent, Config.DB_CODE_REQUESTCODE);
		            }
		            else if(mObject instanceof Activity){
		            	intent.setClass(((Activity)mObject), MipcaActivityCapture.class);
		            	((Activity)mObject).startActivityForResult(intent, Config.DB_CODE_REQUESTCODE);
		            }
				
				break;
			case Config.BTN_SEARCH_REQUESTCODE://on text search
				String key=mEditText.getText().toString();
				// toString never returns null, so only an exactly empty field is skipped. Text
				// made only of spaces still starts a search.
				if(key!=null&&!key.equalsIgnoreCase("")){
				Intent searchintent = new Intent();
				searchintent.putExtra("keyword", key);
				searchintent.putExtra("datatype", mDataType);
				

				if(mObject instanceof Fragment){
					searchintent.setClass(((Fragment)mObject).getActivity(), SearchResultActivity.class);
					((Fragment)mObject).startActivity(searchintent);
		            }
		            else if(mObject instanceof Activity){
		            	searchintent.setClass(((Activity)mObject), SearchResultActivity.class);
		            	((Activity)mObject).startActivity(searchintent);
		            }
				}
				break;

			default:
				break;
			}
		}
    }
}
