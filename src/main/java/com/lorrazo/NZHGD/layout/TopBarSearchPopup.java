/*
 * Shows a 45dp search bar in a popup window below a given view and raises the soft keyboard for
 * it. Submitting non-empty text from the keyboard opens SearchActivity with the text as "keyword",
 * clears the field and closes the popup; empty text shows a toast instead. The mic view opens
 * ZDActivity and the cancel view just closes the popup. Both close through dismiss, which also
 * closes any DataLoader task of the hot-search type. The context must be an Activity, because
 * submitting casts it to one.
 */
package com.lorrazo.NZHGD.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrazo.NZHGD.R;
import com.lorrazo.NZHGD.SearchActivity;
import com.lorrazo.NZHGD.ZDActivity;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskType;
import com.lorrazo.NZHGD.util.Utils;

public class TopBarSearchPopup {
	Context mContext;
	private TextView mCancleView;
	private EditText mEditText;
	private View mMicView;
	private PopupWindow mPopupWindow;
	private RelativeLayout mLayout;
	
	public TopBarSearchPopup(Context context){
		mContext=context;
	}
	
	public void showPopup(View view){
		// The views are inflated again on each call, so a second showPopup builds a fresh layout
		// and popup.
		initLayout();
		
		mPopupWindow=new PopupWindow(mLayout,ViewGroup.LayoutParams.MATCH_PARENT, Utils.dipToPixels(mContext, 45));
		// Focusable so the EditText can take keyboard input; with a background drawable set, a
		// touch outside closes the popup.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		
		mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_search_icon));
		
		mPopupWindow.showAsDropDown(view, 0, Utils.dipToPixels(mContext, 15f));
		mPopupWindow.update();
		
		// The keyboard request is delayed slightly, so the popup's window can attach and the field
		// can take focus before showSoftInput runs.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mEditText.getContext().getSystemService(
			            Context.INPUT_METHOD_SERVICE);
			    inputManager.showSoftInput(mEditText, 0);
			}
		}, 10);
	}
	
	private void initLayout(){
		mLayout=(RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.topbar_search_popup, null);
		mCancleView=(TextView) mLayout.findViewById(R.id.search_right_textview);
		mEditText=(EditText) mLayout.findViewById(R.id.searchnavbar_edittext_view);
		mMicView=mLayout.findViewById(R.id.search_micview);
		mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mMicView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent=new Intent(mContext,ZDActivity.class);
                mContext.startActivity(intent);
			}
		});
		mCancleView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		mEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts both the keyboard's search action and a raw Enter key event.
				if (actionId==EditorInfo.IME_ACTION_SEARCH
				        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){

			        String str=mEditText.getText().toString();
			        if(str!=null&&!str.equals("")){
			        	Intent intent=new Intent(mContext,SearchActivity.class);
			        	intent.putExtra("keyword", str);
			        	mContext.startActivity(intent);
			        	Utils.removeSoftKeyboard((Activity)mContext);
			        	mEditText.setText("");
			        	dismiss();
			        	// Returns false after a search but true in every other case, including
			        	// other actions and the empty-text toast, so those events are consumed.
			        	return false;
			        }else{
			        	Toast.makeText(mContext, mContext.getResources().getString(R.string.search_null), Toast.LENGTH_SHORT).show();
			        }

			    }
			    return true;
				
			}	
	        });
	}

	private void dismiss(){

		// Does nothing before showPopup has created the window.
		if(mPopupWindow!=null){
			mPopupWindow.dismiss();
			DataLoader.getInstance().closeTaskWithType(TaskType.TaskOrMethod_SearchHot);
		}
	}

	
}
