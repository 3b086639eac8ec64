/*
 * Sends the text typed into edit_content as a TaskOrMethod_ClientFeedback request when the title
 * bar's right-hand button is tapped. The title sent with the feedback is the user's "nikename" or
 * a no-user string, followed by the menu_4 text. Progress dialog 0 is shown while the request runs
 * and is removed in taskFinished. Cancelling that dialog closes the request through DataLoader.
 */
package com.lorrazo.NZHGD;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskListener;
import com.lorrazo.NZHGD.model.TaskType;
import com.lorrazo.xpstat.XPStat;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements TaskListener {

	private EditText mEditContent;

	/**
	 * A single map is reused for every submission; each tap overwrites its "title" and "content"
	 * keys.
	 */
	private HashMap<String, Object> params = new HashMap<String, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_feedback_layout);

		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_backh);
		mViewBottomLine.setVisibility(View.VISIBLE);
		mTextViewTitle.setText(getResources().getString(R.string.menu_4));
		mTextViewRight.setVisibility(View.VISIBLE);
		mTextViewRight.setText(getResources().getString(R.string.feedback_commit));
		mTextViewRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String contents = mEditContent.getText().toString();
				// The text is never null, and equalsIgnoreCase("") acts as an emptiness test, so
				// text made only of spaces is still submitted.
				if (contents != null && !contents.equalsIgnoreCase("")) {
					showDialog(0);
					JSONObject obj = DataLoader.getInstance().getUserInfo();
					if (obj != null) {
						// For example, nikename "Ann" gives "Ann" followed by the menu_4 text. A
						// missing key makes optString return empty, which leaves only the menu_4
						// text.
						params.put("title", obj.optString("nikename") + getResources().getString(R.string.menu_4));
					} else {
						params.put("title",
								getResources().getString(R.string.feedback_nouser) + getResources().getString(R.string.menu_4));
					}

					params.put("content", contents);
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ClientFeedback, params, FeedBackActivity.this);

				} else {
					Toast.makeText(FeedBackActivity.this, getResources().getString(R.string.feedback_null), Toast.LENGTH_SHORT).show();
				}

			}
		});

		// Binds mEditContent after the click listener is set. This works because the listener
		// reads the field only when the button is tapped.
		initBtn();

	}

	private void initBtn() {
		mEditContent = (EditText) findViewById(R.id.edit_content);

	}

	@Override
	public void taskStarted(TaskType type) {

	}

	@Override
	public void taskFinished(TaskType type, Object result) {
		// The dialog is removed before the result is examined, so it goes away whatever the
		// outcome.
		removeDialog(0);

		if (result instanceof Error) {
			Toast.makeText(FeedBackActivity.this, getResources().getString(R.string.feedback_commit_fail), Toast.LENGTH_SHORT).show();
		} else {
			// A null result is not an Error, so for this task type it reaches this branch and is
			// reported as success.
			if (type == TaskType.TaskOrMethod_ClientFeedback) {
				mEditContent.setText("");
				Toast.makeText(FeedBackActivity.this, getResources().getString(R.string.feedback_commit_succes), Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void taskIsCanceled(TaskType type) {

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.feedback_commit_doing));
			progressDialog.setIndeterminate(false);
			// Back can cancel the dialog but a touch outside it cannot, and cancelling it closes
			// the pending feedback task.
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					DataLoader.getInstance().closeTaskWithType(TaskType.TaskOrMethod_ClientFeedback);
				}
			});
			dialog = progressDialog;
			break;
		default:
			// Any other id falls through to the base class's dialogs.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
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
