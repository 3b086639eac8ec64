/*
 * Shows a paged list of comments for the id taken from mIntent and lets the user post a new
 * comment, typed or filled in from a voice screen. Pull-to-refresh and load-more both send
 * TaskOrMethod_GroupsComments with the page size and mCurrentPage, and posting sends
 * TaskOrMethod_GroupsComment. taskFinished receives every result: it replaces the list on page 1,
 * appends on later pages, and after a successful post it clears the field and reloads from page 1.
 * mJSONArray is the state shared between taskFinished, which writes it, and the adapter, which
 * reads it.
 */
package com.lorrazo.NZHGD;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrazo.NZHGD.layout.ListView.XListView;
import com.lorrazo.NZHGD.layout.ListViewCell;
import com.lorrazo.NZHGD.model.Configs;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskType;
import com.lorrazo.NZHGD.util.Utils;
import com.lorrazo.xpstat.XPStat;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity {

	private XListView mXListView;
	private EditText mEditText;
	private View mMicView;

	/**
	 * One-based page number sent as "pageno". onRefresh and a successful post reset it to 1 and
	 * onLoadMore increments it, and taskFinished reads it to choose between replacing and
	 * appending.
	 */
	private int mCurrentPage = 1;
	private String mId;
	/**
	 * Comments currently shown. It stays null until a page with a "comments" key arrives, and
	 * getCount then reports zero rows.
	 */
	private JSONArray mJSONArray;
	private BaseAdapter mAdapter;
	private JSONObject mJSONObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_comment);

		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_backh);
		mViewBottomLine.setVisibility(View.VISIBLE);
		mTextViewTitle.setText(getResources().getString(R.string.comment_title));
		mTextViewRight.setVisibility(View.GONE);

		mXListView = (XListView) findViewById(R.id.xlistview);
		mEditText = (EditText) findViewById(R.id.edit_comment);
		mMicView = findViewById(R.id.voice_search_view);
		mXListView.setCacheColorHint(Color.TRANSPARENT);

		mId = mIntent.getStringExtra("id");

		mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts either the keyboard's Done action or an Enter key release. The listener
				// returns true for every event, including Enter key-down, so the editor's default
				// handling never runs.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)) {
					String str = mEditText.getText().toString();
					// toString never returns null, so only the length check matters: empty text
					// shows the toast, while text made only of spaces passes and is sent.
					if (str != null && str.length() > 0) {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("id", mId);
						params.put("comment", str);
						// The DIALOG_NORMAL dialog stays up until taskFinished removes it.
						showDialog(DIALOG_NORMAL);
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupsComment, params,
								CommentActivity.this);
					} else {
						Toast.makeText(getApplicationContext(), "不能为空", Toast.LENGTH_SHORT).show();
					}

				}
				return true;
			}
		});

		mMicView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommentActivity.this, ZDActivity.class);
				intent.putExtra("type", 2);
				// Request code 11000 is the one onActivityResult checks before copying the
				// "keyword" extra into the edit field.
				startActivityForResult(intent, 11000);
			}
		});

		// Load-more starts disabled and is enabled by taskFinished only once a list response
		// contains "comments".
		mXListView.setPullLoadEnable(false);

		mXListView.setAdapter(mAdapter = new BaseAdapter() {

			@Override
			public View getView(int pos, View convertView, ViewGroup parent) {
				// A new cell is built only when there is no view to recycle; the cast below relies
				// on the cell's view carrying its ListViewCell as its tag.
				if (convertView == null) {
					ListViewCell cell = new ListViewCell(CommentActivity.this, ListViewCell.PAGE_COMMENT);
					convertView = cell.getView();
					convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}

				// optJSONObject yields null for an entry that is not an object, so setData can
				// receive null.
				JSONObject jsObj = mJSONArray.optJSONObject(pos);
				((ListViewCell) convertView.getTag()).setData(jsObj);

				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return (mJSONArray == null) ? 0 : mJSONArray.length();
			}
		});

		mXListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				mCurrentPage = 1;

				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("id", mId);
				params.put("pagesize", Configs.commentPageCount);
				params.put("pageno", mCurrentPage);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupsComments, params, CommentActivity.this);
			}

			@Override
			public void onLoadMore() {
				// The page is advanced before the request is sent, so when the result arrives
				// taskFinished sees a page above 1 and appends instead of replacing.
				mCurrentPage++;

				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("id", mId);
				params.put("pagesize", Configs.commentPageCount);
				params.put("pageno", mCurrentPage);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupsComments, params, CommentActivity.this);
			}
		});

		mXListView.startRefresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 11000 && resultCode == RESULT_OK) {
			mEditText.setText(data.getStringExtra("keyword"));
		}
	}

	@Override
	public void taskFinished(TaskType type, Object result) {

		// Both list indicators and the dialog are cleared before the result is checked, so the
		// screen leaves its busy state even for a null result or an error.
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
		removeDialog(DIALOG_NORMAL);

		if (result == null)
			return;

		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_LONG).show();

			// After a failed list request load-more is turned off, so the footer cannot keep
			// asking for the next page.
			if (type == TaskType.TaskOrMethod_GroupsComments) {
				mXListView.setPullLoadEnable(false);
			}

		} else {
			mJSONObject = (JSONObject) result;
			if (type == TaskType.TaskOrMethod_GroupsComments) {

				// A list response without a "comments" key shows the empty-list toast, disables
				// load-more and leaves the shown list unchanged.
				if (!mJSONObject.has("comments")) {
					Toast.makeText(CommentActivity.this, getResources().getString(R.string.comment_null), Toast.LENGTH_LONG).show();
					mXListView.setPullLoadEnable(false);
				} else {
					mXListView.setPullLoadEnable(true);
					// For example, with 10 comments shown, page 2 returning 10 more leaves 20 in
					// mJSONArray, while a refresh showing page 1 replaces them with that page
					// alone.
					if (mCurrentPage == 1) {
						mJSONArray = mJSONObject.optJSONArray("comments");
					} else {
						mJSONArray = mergeJSONArray(mJSONArray, mJSONObject.optJSONArray("comments"));
					}
					mAdapter.notifyDataSetChanged();
				}

			} else {
				// Any non-error result of another task type is treated as a successful post.
				Toast.makeText(CommentActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
				mEditText.setText("");
				Utils.removeSoftKeyboard(CommentActivity.this);

				mCurrentPage = 1;
				mXListView.startRefresh();
			}
		}

	}

	/**
	 * Appends every entry of arr2 to arr1 in place and returns that same arr1 object. If either
	 * array is null, arr1 is returned unchanged, which is null when arr1 is null.
	 */
	public JSONArray mergeJSONArray(JSONArray arr1, JSONArray arr2) {
		JSONArray result = arr1;

		if (arr1 == null || arr2 == null) {
			return arr1;
		}

		// JSONArray 合并
		for (int i = 0; i < arr2.length(); i++) {
			// Entries that are not JSON objects are appended as null because optJSONObject is
			// used.
			result.put(arr2.optJSONObject(i));
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// XPStat.onPause and XPStat.onResume are called in pairs that mirror the activity's own
		// pause and resume.
		XPStat.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		XPStat.onResume(this);
	}

}
