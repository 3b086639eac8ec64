/*
 * Runs a keyword search and shows the results in a pull-to-refresh list. The keyword and datatype
 * arrive as intent extras; every search goes through the refresh listener, which puts them into
 * the shared params map and starts the SearchSearch task. taskFinished stores the "searchs" array,
 * builds a new delete/add listener and refreshes the adapter, whose item views each read the whole
 * array. A new keyword comes from the editor's search action or from the "keyword" returned by the
 * activity opened with the mic view. Removing an item starts FavoritesRemove with the same params
 * map, and when it finishes the search runs again.
 */
package com.lorrazo.NZHGD;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrazo.NZHGD.layout.Config;
import com.lorrazo.NZHGD.layout.DeletedOrAddListener;
import com.lorrazo.NZHGD.layout.MyEnshrineListItemFragment;
import com.lorrazo.NZHGD.layout.PullToRefreshView;
import com.lorrazo.NZHGD.model.Configs;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskListener;
import com.lorrazo.NZHGD.model.TaskType;
import com.lorrazo.xpstat.XPStat;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends Activity implements TaskListener{
	
	private EditText mEditView;
	private String mKeyWord;
	private ListView listView;
	private PullToRefreshView mPullToRefreshView;
	private ListViewAdapter listViewAdapter;
	private JSONArray favoritesJSONArray;
	private RelativeLayout loadingView;

	/**
	 * Shared by the search and remove tasks; onRefresh rewrites keyword and datatype before every
	 * search because deleteListener overwrites datatype.
	 */
	private HashMap<String, Object> params = new HashMap<String, Object>();

	DeletedOrAddListener deletedOrAddListener;//删除或添加 点击回调
	
	/**
	 * Passed to every item view; nothing here assigns it, so it stays false.
	 */
	private boolean isDone = false;// 判断是 收藏还是推荐
	
	/**
	 * Set while a removal runs so taskFinished knows to hide loadingView.
	 */
	private boolean isRemove = false;
	
	private String mDatatype;
	private TextView mCancleView;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serach_activity);
		mEditView = (EditText)findViewById(R.id.searchnavbar_edittext_view);
		mCancleView = (TextView)findViewById(R.id.search_right_textview);
		mCancleView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mKeyWord = getIntent().getStringExtra("keyword");
		mDatatype = getIntent().getStringExtra("datatype");
		mEditView.setText(mKeyWord);
		// Moves the cursor to the end of the prefilled keyword.
		Editable etext = mEditView.getText();
        if (etext instanceof Spannable) {
                Spannable spantext = (Spannable) etext;
                Selection.setSelection(spantext,etext.length());
        }
        
        
		mPullToRefreshView = (PullToRefreshView)findViewById(R.id.pulllistview_my_enshrine);
		listView = (ListView)findViewById(R.id.listview_my_enshrine);
		loadingView = (RelativeLayout)findViewById(R.id.start_up_loading);
		initListView();//初始化列表
		initRefresh();//初始化下拉刷新
		
		// Depends on initRefresh having set the listener, since the refresh callback is what
		// starts the search.
		mPullToRefreshView.startRefreshing();//开始获取数据
		
		mEditView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				// event is null for IME actions, hence the null check before reading its key code.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event!=null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					String edStr = mEditView.getText().toString();
					// An empty keyword shows a toast and starts no search.
					if(edStr != null && !edStr.equals("")){
						mKeyWord = edStr;
						mPullToRefreshView.startRefreshing();
						// Returns false once a search has started, so the editor still applies its
						// default action handling.
						return false;
					}else {
						Toast.makeText(SearchActivity.this, getResources().getString(R.string.search_null), Toast.LENGTH_SHORT).show();
					}
				}
				return true;
			}
		});
		
		findViewById(R.id.search_micview).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchActivity.this, ZDActivity.class);
				intent.putExtra("type", 1);
				// Configs.requestCode_search is matched in onActivityResult, which takes the
				// "keyword" extra it returns.
				startActivityForResult(intent, Configs.requestCode_search);
			}
		});
	}

	/**
	 * The first call creates and attaches the adapter; later calls only tell it the data changed.
	 */
	private void initListView() {
		if (listViewAdapter == null) {
			listViewAdapter = new ListViewAdapter();
			listView.setAdapter(listViewAdapter);
		} else {
			listViewAdapter.notifyDataSetChanged();
		}
	}

	class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null or empty array gives zero rows.
			if(favoritesJSONArray != null && favoritesJSONArray.length() != 0){
				return favoritesJSONArray.length();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Rows are reused; each one gets the current listener and data again, since both
			// change after every load.
			if (view == null) {
				view = new MyEnshrineListItemFragment(SearchActivity.this);
			}
			
			((MyEnshrineListItemFragment)view).setDeleteOrAddListener(deletedOrAddListener);
		
			((MyEnshrineListItemFragment)view).setData(isDone, position, favoritesJSONArray);
			return view;
		}
	}
	
	
	public void goback(View v){
		finish();
	}
	
	
	/**
	 * 点击删除或添加成功的回调
	 */
	public void setDeleteOrAddListener(){
		// Rebuilt after each list load; the item views set up afterwards get the new instance.
		deletedOrAddListener = new DeletedOrAddListener() {
			@Override
			public void addListener(String serviceStatus,final int id) {
				// Case-insensitive: "service" opens ServicesAddActivity, "app" does nothing, and
				// any other value is ignored.
				if(serviceStatus.equalsIgnoreCase("service")){
					startActivity(new Intent(SearchActivity.this,ServicesAddActivity.class));
				}else if(serviceStatus.equalsIgnoreCase("app")){
				}
				
			}
			
			@Override
			public void deleteListener(String serviceStatus, String id) {
				// Set before the task starts so the completion path hides the loading view.
				isRemove = true;
				loadingView.setVisibility(View.VISIBLE);
				params.put("datatype", serviceStatus);
				params.put("dataid", id);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesRemove, params, SearchActivity.this);
			}
		};
	}

	private void initRefresh(){
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshView view) {
				// Uses the keyword as it is now, whether it came from the extras, the editor or
				// the returned result.
				params.put("keyword", mKeyWord);
				params.put("datatype", mDatatype);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SearchSearch, params, SearchActivity.this);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for the search request code changes the keyword and runs the
		// search again.
		if(requestCode == Configs.requestCode_search && resultCode== Activity.RESULT_OK){
			mKeyWord = data.getStringExtra("keyword");
			mEditView.setText(mKeyWord);
			Editable etext = mEditView.getText();
	        if (etext instanceof Spannable) {
                Spannable spantext = (Spannable) etext;
                Selection.setSelection(spantext,etext.length());
	        }
			mPullToRefreshView.startRefreshing();
		}

	}
	
	@Override
	public void taskStarted(TaskType type) {
		
	}

	@Override
	public void taskFinished(TaskType type, Object result) {
		// Called for every task type, so the refresh indicator stops even after a removal or a
		// failed request.
		mPullToRefreshView.onRefreshComplete();
		
		if(isRemove){
			isRemove = false;
			loadingView.setVisibility(View.GONE);
		}
		
		// On a null or Error result the old list and listener stay as they were.
		if(result == null || result instanceof Error){
			return;
		}
		
		if(type == TaskType.TaskOrMethod_SearchSearch){//搜索结果
			JSONObject obj = (JSONObject)result;
			// optJSONArray gives null when the key is missing, which getCount treats as an empty
			// list.
			favoritesJSONArray = obj.optJSONArray("searchs");
			
			
			if(favoritesJSONArray == null || favoritesJSONArray.length() == 0){
				Toast.makeText(this, getResources().getString(R.string.search_not_data),Toast.LENGTH_SHORT).show();
			}
			setDeleteOrAddListener();
			initListView();
			
		}
		else if(type == TaskType.TaskOrMethod_FavoritesList){//我的收藏
			JSONObject obj = (JSONObject)result;
			// Same handling as the search branch, but reads the "favorites" array.
			favoritesJSONArray = obj.optJSONArray("favorites");
			setDeleteOrAddListener();
			initListView();
			
		}
		else if(type == TaskType.TaskOrMethod_FavoritesRemove){//移除收藏夹

			// After a remove, the same search runs again, so the list keeps showing search results.
			Config.isFavoriteUpdate = true;
			// Starting a refresh reruns onRefresh with the current keyword, so the list keeps
			// showing search results.
			mPullToRefreshView.startRefreshing();
		}
	}

	@Override
	public void taskIsCanceled(TaskType type) {
	}
	@Override
	protected void onPause() {
		super.onPause();
		XPStat.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		XPStat.onResume(this);
	}
	

}
