/*
 * Shows a two-tab screen: tab 0 is a pull-to-refresh list filled from a TaskOrMethod_UserWobi
 * request, and tab 1 is a WebView showing HTML fetched by TaskOrMethod_UserAboutwobi. onCreate
 * builds the header, list and WebView through initListView and then starts the list refresh. The
 * header swaps between a logged-in panel showing nickname and score and a logged-out panel with
 * login and register buttons. mCurrentTab and isWebLoad are shared by the tab handlers,
 * taskFinished and the login-status broadcast. That broadcast resets the header, returns to tab 0
 * and reloads the list.
 */
package com.lorrazo.NZHGD;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrazo.NZHGD.layout.ColorProgressBar;
import com.lorrazo.NZHGD.layout.ContentAdapter;
import com.lorrazo.NZHGD.layout.ListView.XListView;
import com.lorrazo.NZHGD.layout.WoListCell;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskType;
import com.lorrazo.NZHGD.util.Utils;
import com.lorrazo.xpstat.XPStat;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyWoActivity extends BaseActivity
{
	/**
	 * A value of 0 shows the list and 1 shows the web page; initTab reads this to decide what is
	 * visible.
	 */
	private int mCurrentTab = 0;
	
	private XListView mXListView;
	
	/**
	 * Null until a UserWobi result arrives; WoAdapter draws one row per entry.
	 */
	private JSONArray mWobiNavs;
	
	private RelativeLayout mLayout1, mTab1, mTab2, mLayout2;
	
	private TextView mTextViewHead1, mTextViewHead2, mTextViewHead5;
	
	private WoAdapter mWoAdapter;
	
	private WebView mWebView;
	
	private LinearLayout mHeaderView, mWebLayout;
	
	private String mimeType = "text/html";
	
    private String encoding = "UTF-8";
    
    /**
     * Set once any UserAboutwobi result comes back, so initTab does not request the page again;
     * only the login-status broadcast clears it.
     */
    private boolean isWebLoad = false;
    
    private ColorProgressBar mColorProgressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wo_activity);
		
		// mainLayout, mViewBottomLine and mTextViewTitle are inherited from BaseActivity.
		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_backh);
		mViewBottomLine.setVisibility(View.VISIBLE);
		mTextViewTitle.setText(getResources().getString(R.string.wo_title));
		
		initListView();
		// The first list load begins as soon as the screen opens, handled by the onRefresh
		// listener set in initListView.
		mXListView.startRefresh();
	}
	
	private void initHeader()
	{
		mLayout1 = (RelativeLayout) findViewById(R.id.wo_top1);
		mLayout2 = (RelativeLayout) findViewById(R.id.wo_top2);
		
		mTab1 = (RelativeLayout) findViewById(R.id.wo_btn1_layout);
		mTab2 = (RelativeLayout) findViewById(R.id.wo_btn2_layout);
		mTextViewHead1 = (TextView) findViewById(R.id.wo_text1);
		mTextViewHead2 = (TextView) findViewById(R.id.wo_text2);
		mTextViewHead5 = (TextView) findViewById(R.id.wo_text5);
		mTab1.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Only a switch from the other tab re-runs initTab; tapping the current tab does
				// nothing.
				if(mCurrentTab == 1)
				{
					mCurrentTab = 0;
					initTab();
				}
			}
		});
		
		mTab2.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(mCurrentTab == 0)
				{
					mCurrentTab = 1;
					initTab();
				}
			}
		});
		mTextViewHead5.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Opens the login screen only when nobody is logged in; when a user is logged in,
				// the tap has no effect.
				if(!DataLoader.getInstance().isLogin())
				{
					startActivity(new Intent(MyWoActivity.this, LoginActivity.class));
					overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}
			}
		});
		
		findViewById(R.id.wo_top2_login).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
					startActivity(new Intent(MyWoActivity.this, LoginActivity.class));
					overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			}
		});
		
		findViewById(R.id.wo_top2_register).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
					Intent itent = new Intent(MyWoActivity.this, RegisterActivity.class);
					// "isMenu" is passed as true for RegisterActivity to read.
					itent.putExtra("isMenu", true);
					startActivity(itent);
					overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			}
		});
		
		
	}
	
	private void initListView()
	{
		// Header views are looked up first because setHeaderData and initTab, called at the end of
		// this method, use them.
		initHeader();
		
		mXListView = (XListView)findViewById(R.id.wo_xlistview);
		mXListView.setBackgroundColor(Color.TRANSPARENT);
	    mXListView.setVerticalScrollBarEnabled(false);
		mXListView.setCacheColorHint(Color.TRANSPARENT);
		mXListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh()
			{
				// No parameters are sent; the result comes back through taskFinished.
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserWobi, null, MyWoActivity.this);
			}
			
			@Override
			public void onLoadMore() {
				
			}
		});
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
			{
			}
		});
		// Paging is off, which is why onLoadMore is empty.
		mXListView.setPullLoadEnable(false);
		
		// The adapter is created and attached once; a repeat call only asks it to redraw.
		if(mWoAdapter == null)
		{
			mWoAdapter  = new WoAdapter();
			mXListView.setAdapter(mWoAdapter);
		}else
		{
			mWoAdapter.notifyDataSetChanged();
		}
		
		mWebLayout = (LinearLayout) findViewById(R.id.wo_weblayout);
		// progress bar
		mColorProgressBar = (ColorProgressBar) findViewById(R.id.wo_progress_bar);
		mWebView = (WebView) findViewById(R.id.wo_webview);
	    WebSettings webSettings = mWebView.getSettings();
	    webSettings.setUseWideViewPort(false);
	    webSettings.setJavaScriptEnabled(true);
	    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	    mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
            public void onProgressChanged(WebView view, int progress) 
			{
				// WebChromeClient reports progress from 0 to 100, and it is passed straight to the
				// bar.
				mColorProgressBar.setProgress(progress);
			}
		});
	    
	    mWebView.setWebViewClient(new WebViewClient()
		{

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Loading every clicked link in this same WebView and returning true keeps
				// navigation inside the screen instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		
		setHeaderData();
		mCurrentTab = 0;
		initTab();
	}
	
	private void setHeaderData()
	{
		// init header data
		if(DataLoader.getInstance().isLogin())
		{
			mLayout1.setVisibility(View.VISIBLE);
			mLayout2.setVisibility(View.GONE);
			
			// Both lines use the same wo_text format string, filled with the user's "nikename" and
			// "score" fields; optString gives an empty string if either is absent.
			mTextViewHead1.setText(String.format(getResources().getString(R.string.wo_text), DataLoader.getInstance().getUserInfo().optString("nikename")));
			mTextViewHead2.setText(String.format(getResources().getString(R.string.wo_text), DataLoader.getInstance().getUserInfo().optString("score")));
			
			Spannable word = new SpannableString(getResources().getString(R.string.wo_text5));		      
			// The span covers indices 4 and 5 of wo_text5, since the end index is exclusive, so
			// that string must be at least 6 characters long or setSpan throws. Those two
			// characters are drawn at the pixel size Utils.dipToPixels returns for 30.
			word.setSpan(new AbsoluteSizeSpan(Utils.dipToPixels(this, 30)), 4, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			mTextViewHead5.setText(word);
			
		}else
		{
			mLayout1.setVisibility(View.GONE);
			mLayout2.setVisibility(View.VISIBLE);
		}
	}
	
	private void initTab()
	{
		if(mCurrentTab == 0)
		{
			mTab1.setBackgroundResource(R.drawable.wo_tab_bg);
			mTab2.setBackgroundResource(R.drawable.wo_tab_unbg);
			mWebLayout.setVisibility(View.GONE);
			mXListView.setVisibility(View.VISIBLE);
		}else if(mCurrentTab == 1)
		{
			mTab2.setBackgroundResource(R.drawable.wo_tab_bg);
			mTab1.setBackgroundResource(R.drawable.wo_tab_unbg);
			mWebLayout.setVisibility(View.VISIBLE);
			mXListView.setVisibility(View.GONE);
			// The page is requested only while isWebLoad is false, so returning to tab 1 reuses
			// the content already in the WebView.
			if(!isWebLoad) DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserAboutwobi, null, MyWoActivity.this);
		}
	}
	
	@Override
	public void taskFinished(TaskType taskType, Object result)
	{
		super.taskFinished(taskType, result);
		// Stopped for both task types so the list's refresh indicator always ends.
		mXListView.stopRefresh();
		if(taskType == TaskType.TaskOrMethod_UserWobi)
		{
			if(result != null)
			{
				if((result)instanceof Error)
				{
					// The Error's message is shown and the list keeps its previous rows.
					Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
					return;
				}
				if((result)instanceof JSONObject)
				{
					JSONObject obj = (JSONObject)result;
					if(obj != null)
					{
						// A response without "wobinavs" leaves mWobiNavs null, so getCount returns 0
						// and the list empties.
						mWobiNavs = obj.optJSONArray("wobinavs");
						mWoAdapter.notifyDataSetChanged();
					}
				}
			}
		}else if(taskType == TaskType.TaskOrMethod_UserAboutwobi)
		{
			// Set before the result is checked, so an Error or null result also counts as loaded
			// and is not retried until the login broadcast clears the flag.
			isWebLoad = true;
			if(result != null)
			{
				if((result)instanceof Error)
				{
					Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
					return;
				}
				if((result)instanceof JSONObject)
				{
					JSONObject obj = (JSONObject)result;
					if(obj != null && obj.has("html"))
					{
						String txtHtml = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html charset=utf-8\" />"
								+ "<body></div><font color = #333333><p><span style=\"font-size:16px;\">%s</span></p><br><br></font></div></body></html>";
						// The server's "html" value replaces the single %s, placing it in a 16px
						// span inside the page body.
						String content = String.format(txtHtml, obj.optString("html"));
						// With a null base URL the page comes from the string alone, loaded as
						// text/html in UTF-8.
						mWebView.loadDataWithBaseURL(null, content, mimeType, encoding, null);
					}
				}
			}
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	
	@Override
	protected void onReceive(String brodecast)
	{
		super.onReceive(brodecast);
		// Only the login-status broadcast is handled here, compared ignoring case.
		if(brodecast.equalsIgnoreCase("BROADCAST_LOGIN_STATUS_CHANGED"))
		{
			setHeaderData();
			// Clearing the flag makes the next visit to tab 1 fetch the page for the new login
			// state.
			isWebLoad=false;
			mCurrentTab = 0;
			initTab();
			mXListView.startRefresh();
		}
	}
	
	class WoAdapter extends ContentAdapter
	{
		@Override
		public int getCount()
		{
			// Zero while no data exists, which keeps getView from touching the null array.
			return (mWobiNavs != null && mWobiNavs.length() != 0) ? mWobiNavs.length() : 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
		    // getCount is 0 while mWobiNavs is null, so this is only reached once data has loaded.
		    JSONObject jsonobj = mWobiNavs.optJSONObject(position);
		    WoListCell listcell;
			// Recycled rows are reused by casting, which relies on every row being a WoListCell.
			if(convertView == null)
			{
				listcell = new WoListCell(MyWoActivity.this);
			}else
			{
				listcell = (WoListCell) convertView;
			}
			listcell.setData(jsonobj);
			return listcell;
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Reports the pause to XPStat after the superclass has run.
		XPStat.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reports the resume to XPStat after the superclass has run.
		XPStat.onResume(this);
	}
	
}
