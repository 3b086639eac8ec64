/*
 * Full-screen popup search page shown over an Activity, which is required because the constructor
 * casts the Context. showPopup inflates the layout, shows it and asks DataLoader for hot-search
 * words with datatype "all", passing itself as TaskListener. taskStarted and taskFinished then
 * toggle the loading view, fill HotSearchLayout and bring up the keyboard. A typed query, a tapped
 * hot word or the mic button each start another activity and close the popup. Closing the popup
 * also stops the hot-search task.
 */
package com.lorrazo.NZHGD.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrazo.NZHGD.R;
import com.lorrazo.NZHGD.SearchActivity;
import com.lorrazo.NZHGD.ZDActivity;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskListener;
import com.lorrazo.NZHGD.model.TaskType;
import com.lorrazo.NZHGD.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class SearchBarPopupView implements TaskListener {
	Context mContext;
	private FrameLayout mLayout;
	private PopupWindow mPopupWindow;
	private TextView mCancleView;
	private EditText mEditText;
	private RelativeLayout mLoadingView;
	private HotSearchLayout mHotWordsLayout;
	private View mMicView;

	/**
	 * The same map is reused on every showPopup, and only the "datatype" key is ever put, so each
	 * call overwrites it.
	 */
	private HashMap<String, Object> params = new HashMap<String, Object>();
	/**
	 * Top of the window's visible frame, measured once in the constructor. It becomes the layout's
	 * top padding.
	 */
	int statusBarHeight;
	
	
	public SearchBarPopupView(Context context){
		super();
		mContext=context;
		Utils.showSoftKeyboard((Activity)mContext);
		
	 
		 Rect  frame = new Rect();  
		 ((Activity)mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
		 statusBarHeight = frame.top; 
	}

	
	public void showPopup(View v){
		initLayout();
		
		// MATCH_PARENT in both directions makes the popup cover the whole window. Focusable lets
		// the EditText take input. PopupWindow needs a background drawable on older Android
		// versions for outside touches to dismiss it.
		mPopupWindow=new PopupWindow(mLayout, android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(
				mContext.getResources().getDrawable(R.drawable.nulls));
		
		// v only supplies the window to attach to. The popup is centered with no offset.
		mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		mPopupWindow.update();
		
		//start Hot search data
		params.put("datatype", "all");
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_SearchHot, params, this);
	}
	
	
	
	 
	
	/**
	 * Builds new views on every showPopup, so views from an earlier call are no longer referenced.
	 */
	private void initLayout(){
		mLayout = (FrameLayout) LayoutInflater.from(mContext).inflate(
				R.layout.search_popup_layout, null);
		
		mHotWordsLayout=(HotSearchLayout)mLayout.findViewById(R.id.searchnavbar_word_layout);
		mLoadingView=(RelativeLayout)mLayout.findViewById(R.id.searchbae_loading);
		mCancleView=(TextView)mLayout.findViewById(R.id.searchnavbar_cancle_textview);
		mEditText=(EditText)mLayout.findViewById(R.id.searchnavbar_edittext_view);
		mMicView=mLayout.findViewById(R.id.searchnavbar_micview);
		
		mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mLayout.setPadding(0, statusBarHeight, 0, 0);
		//set click events
		mHotWordsLayout.setOnItemClicks(new OnItemClicks());
		
		mCancleView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		mMicView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent=new Intent(mContext, ZDActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		//search field
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// event is null for IME actions, so it is checked before its key code is read.
				// Returning true consumes the action: an empty field only shows a toast and the
				// field keeps focus.
				if (actionId == EditorInfo.IME_ACTION_SEARCH 
	                    || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {  
					
				String str=mEditText.getText().toString();
					if(str!=null&&!str.equals("")){
						Intent intent=new Intent(mContext, SearchActivity.class);
						intent.putExtra("keyword", str);
						mContext.startActivity(intent);
						Utils.removeSoftKeyboard((Activity)mContext);
						
						// The field is cleared and the keyboard hidden before the popup is
						// dismissed. This path returns false, so the action is not marked
						// consumed.
						mEditText.setText("");
						dismiss();
						return false;
					}else{
						Toast.makeText(mContext, mContext.getResources().getString(R.string.search_null), Toast.LENGTH_SHORT).show();
					}
	            } 
				return true;
			}
		});
		
	}
	
	
	class OnItemClicks  implements com.lorrazo.NZHGD.layout.HotSearchLayout.OnItemClicks{

		@Override
		public void onItemClick(String str) {
			Intent intent=new Intent(mContext, SearchActivity.class);
			intent.putExtra("keyword", str);
			mContext.startActivity(intent);
			
			dismiss();
			
		}
	}
	

	
	
	/**
	 * Does nothing before showPopup has created the window.
	 */
	private void dismiss(){
		if(mPopupWindow!=null){
			mPopupWindow.dismiss();
			
			DataLoader.getInstance().closeTaskWithType(TaskType.TaskOrMethod_SearchHot);
		}
	}
	
	@Override
	public void taskStarted(TaskType taskType) {
		mLoadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void taskFinished(TaskType taskType, Object returnObject) {
		// The loading view is hidden on every finish, including error results and other task
		// types.
		mLoadingView.setVisibility(View.GONE);

		if(taskType==TaskType.TaskOrMethod_SearchHot&&returnObject!=null){
			// DataLoader reports failure by returning an Error, whose message is shown as a toast.
			// Any other non-null result is cast to JSONObject and must be one.
			if(returnObject instanceof Error){
				Toast.makeText(mContext, ((Error)returnObject).getMessage(), Toast.LENGTH_SHORT).show();
			}else{
				mHotWordsLayout.setVisibility(View.VISIBLE);

		         JSONObject jsonObject = (JSONObject) returnObject;
		         
				mHotWordsLayout.setData(jsonObject);
				}
			}
		
		mEditText.setFocusable(true);
		mEditText.requestFocus();
		// new Handler() binds to the calling thread's Looper, so taskFinished has to run on a
		// thread that has one. The 10 ms post makes the keyboard request run after this callback
		// returns.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				InputMethodManager inputManager = 
		                (InputMethodManager)mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.showSoftInput(mEditText, 0); 
				
			}
		}, 10);
	}

	/**
	 * Cancellation leaves the loading view and the hot words as they are.
	 */
	@Override
	public void taskIsCanceled(TaskType taskType) {
		
	}

}
