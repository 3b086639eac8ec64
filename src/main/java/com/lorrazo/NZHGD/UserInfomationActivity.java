/*
 * Shows and edits the signed-in user's profile, covering text fields, choice fields and an avatar.
 * Each refresh starts the ClientDicts task. Its result fills the education, tariff and flow option
 * lists, while the field values come from the user info cached in DataLoader. Choice fields are
 * read-only EditTexts filled from a shared list popup or a date wheel dialog, and each pick stores
 * a numeric id that submit later sends. Submitting runs UserSave; on success UserInfo is fetched
 * and cached, and the page refreshes again, closing a loop of three task types through
 * taskFinished.
 */
package com.lorrazo.NZHGD;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrazo.NZHGD.handler.CacheHandler;
import com.lorrazo.NZHGD.layout.Config;
import com.lorrazo.NZHGD.layout.InfomationPopupWindow;
import com.lorrazo.NZHGD.layout.PullToRefreshView;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskListener;
import com.lorrazo.NZHGD.model.TaskType;
import com.lorrazo.NZHGD.timer.WheelTimerPicker;
import com.lorrazo.NZHGD.util.Utils;
import com.lorrazo.xpstat.XPStat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the TaskListener for every DataLoader task it starts, so all results come back to
 * taskFinished and are told apart only by TaskType.
 */
public class UserInfomationActivity extends BaseActivity implements
		TaskListener {
	private TextView mUserName;
	private TextView mUserPhone;
	private EditText mEmailEdit, mQQEdit;
	private EditText mSexEdit, mBirthdayEdit, mCityEdit, mEducationEdit,
			mTariffEdit, mFlowEdit;
	/**
	 * One list popup serves the sex, city, education, tariff and flow rows; mListData and
	 * mCurrentViewId record which list is showing and which row opened it, so the item handler
	 * knows which field to fill.
	 */
	private InfomationPopupWindow mInfomationPopupWindow;
	private ArrayList<String> mListData;
	private ArrayList<String> mSexArray;
	/**
	 * Built once in onCreate from the keys of Config.cityCodeMap, in that map's key order; stays
	 * null if the map is null or empty.
	 */
	private ArrayList<String> mCityArray;
	/**
	 * Education, tariff and flow options are built from the dictionary response in taskFinished
	 * and stay null until the first successful load.
	 */
	private ArrayList<String> mEducationArray;
	private ArrayList<String> mTariffArray;
	private ArrayList<String> mFlowArray;

	private ScrollView mScrollViewPopup;
	private PopupWindow mPopupWindow;
	private TextView mCameraView;
	private TextView mPhonePicView;
	private TextView mCancelView;
	private TextView mCommitBtn;
	private Dialog mTimerPickerDialog;
	private View mTimePicker1;
	private WheelTimerPicker mWheelTimerPicker;
	private int mCurrentViewId = 0; // 获取当前view的ID
	/**
	 * Ids sent on submit. mSexID is the list position (0 or 1); the other three are position plus
	 * one, so picking the third education option gives mEducationID 3.
	 */
	private int mSexID = 0;
	private int mEducationID = 0;
	private int mTariffID = 0;
	private int mFlowID = 0;

	private ProgressDialog mProgressDialog;
	/**
	 * Set true when a save starts; the progress dialog's cancel handler reads it to choose which
	 * task to close.
	 */
	private boolean isCommit = false; // 判断是提交 还是加载dialog

	/** 用户头像 **/
	private ImageView mHeaderImageView;
	private static final String IMAGE_FILE_HEADER = "faceImage.jpg";
	/**
	 * Base64 of the cropped avatar JPEG, set by getImageToView and sent as logoimg on submit; each
	 * successful dictionary load sets it back to null.
	 */
	private String mBitMaptoBase64;

	private PullToRefreshView mPullToRefreshView;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Passed to DataLoader as the save request; keys are added only for non-empty fields, so a
	 * blank field is left out instead of sent empty.
	 */
	private HashMap<String, Object> mParams = new HashMap<String, Object>();

	/**
	 * initRefresh runs before startRefreshing, so the refresh listener is in place when the first
	 * load starts.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Config.cityCodeMap != null && Config.cityCodeMap.size() != 0) {
			mCityArray = new ArrayList<String>();
			for (String key : Config.cityCodeMap.keySet()) {
				mCityArray.add(key);
			}

		}

		setContentView(R.layout.user_information_layout);
		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.findViewById(R.id.baeselayout_back_iconview)
				.setBackgroundResource(R.drawable.btn_backh);
		mViewBottomLine.setVisibility(View.VISIBLE);
		mTextViewTitle.setText(getResources().getString(R.string.menu_1));
		mTextViewRight.setVisibility(View.GONE);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.user);
		// Only the first two gender strings are used: position 0 stands for sex 0 and position 1
		// for sex 1.
		String[] genderS = getResources().getStringArray(R.array.info_gender);
		mSexArray = new ArrayList<String>();
		mSexArray.add(genderS[0]);
		mSexArray.add(genderS[1]);
		mainLayout.findViewById(R.id.user_changepass_layout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(UserInfomationActivity.this,
								PassChangeActivity.class);
						startActivity(intent);
					}
				});

		initView(); // 初始化数据

		initPopupLayout(); // 初始化头像Popup lay

		initRefresh();
		mPullToRefreshView.startRefreshing();

	}

	/**
	 * Looks up every view inside the pull-to-refresh layout, then attaches row and avatar click
	 * handlers, touch blockers on the six choice fields, the popup item handler and the submit
	 * handler.
	 */
	private void initView() {
		mUserName = (TextView) mPullToRefreshView
				.findViewById(R.id.info_user_name);
		mUserPhone = (TextView) mPullToRefreshView.findViewById(R.id.info_phone);
		mEmailEdit = (EditText) mPullToRefreshView.findViewById(R.id.edit_email);
		mQQEdit = (EditText) mPullToRefreshView.findViewById(R.id.edit_qq);
		mHeaderImageView = (ImageView) mPullToRefreshView
				.findViewById(R.id.head_imageview_icon);
		mHeaderImageView.setOnClickListener(new OnPopupViewClickListener());
		mPullToRefreshView.findViewById(R.id.info_1).setOnClickListener(
				new OnPopupViewClickListener());
		mPullToRefreshView.findViewById(R.id.info_2).setOnClickListener(
				new OnPopupViewClickListener());
		mPullToRefreshView.findViewById(R.id.info_3).setOnClickListener(
				new OnPopupViewClickListener());
		mPullToRefreshView.findViewById(R.id.info_4).setOnClickListener(
				new OnPopupViewClickListener());
		mPullToRefreshView.findViewById(R.id.info_5).setOnClickListener(
				new OnPopupViewClickListener());
		mPullToRefreshView.findViewById(R.id.info_6).setOnClickListener(
				new OnPopupViewClickListener());

		mSexEdit = (EditText) mPullToRefreshView
				.findViewById(R.id.left_info_1);
		mBirthdayEdit = (EditText) mPullToRefreshView
				.findViewById(R.id.left_info_2);
		mCityEdit = (EditText) mPullToRefreshView
				.findViewById(R.id.left_info_3);
		mEducationEdit = (EditText) mPullToRefreshView
				.findViewById(R.id.left_info_4);
		mTariffEdit = (EditText) mPullToRefreshView
				.findViewById(R.id.left_info_5);
		mFlowEdit = (EditText) mPullToRefreshView
				.findViewById(R.id.left_info_6);

		// These fields change only through the row pickers, because each touch on them is
		// consumed.
		mSexEdit.setOnTouchListener(new OnEditTouch());
		mBirthdayEdit.setOnTouchListener(new OnEditTouch());
		mCityEdit.setOnTouchListener(new OnEditTouch());
		mEducationEdit.setOnTouchListener(new OnEditTouch());
		mTariffEdit.setOnTouchListener(new OnEditTouch());
		mFlowEdit.setOnTouchListener(new OnEditTouch());

		// 显示点击列表
		mInfomationPopupWindow = new InfomationPopupWindow(
				UserInfomationActivity.this);
		mInfomationPopupWindow
				.setOnItemClickListeners(new OnItemClickListener() {
					@Override
					public void onItemClick(
							AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes mListData, the list the last row click set. Example: on
						// the education row, tapping position 0 shows the first option and sets
						// mEducationID to 1.
						mInfomationPopupWindow.dismiss();
						if (mCurrentViewId == R.id.info_1) {
							mSexEdit.setText(mListData.get(position));
							mSexID = position;
						} else if (mCurrentViewId == R.id.info_3) {
							mCityEdit.setText(mListData.get(position));
						} else if (mCurrentViewId == R.id.info_4) {
							mEducationEdit.setText(mListData.get(position));
							mEducationID = position + 1;
						} else if (mCurrentViewId == R.id.info_5) {
							mTariffEdit.setText(mListData.get(position));
							mTariffID = position + 1;
						} else if (mCurrentViewId == R.id.info_6) {
							mFlowEdit.setText(mListData.get(position));
							mFlowID = position + 1;
						}
					}
				});

		mCommitBtn = (TextView) mPullToRefreshView
				.findViewById(R.id.commit_btn);
		mCommitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// All eight values are read before any check, so the request reflects what is on
				// screen at tap time.
				String emailStr = mEmailEdit.getText().toString();
				String qqStr = mQQEdit.getText().toString();
				String sexStr = mSexEdit.getText().toString();
				String birthdayStr = mBirthdayEdit.getText().toString();
				String cityStr = mCityEdit.getText().toString();
				String eduStr = mEducationEdit.getText().toString();
				String tarrifStr = mTariffEdit.getText().toString();
				String flowStr = mFlowEdit.getText().toString();

				// Email is checked only when non-empty. A mismatch shows a toast and returns
				// before any request is started. mParams is a field, emptied here so keys put by
				// an earlier submit are not sent again.
				mParams.clear();
				if (emailStr != null && !emailStr.equalsIgnoreCase("")) {
					// The pattern needs a letter or digit first, then letters or digits optionally
					// split by a single '-', '|' or '.', an '@', one or more dot-ended domain
					// labels that may hold one hyphenated part, and a final letters-only label of
					// at least two characters.
					if (!emailStr
							.matches("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")) {
						Toast.makeText(
								UserInfomationActivity.this,
								getResources().getString(
										R.string.user_info_commit_email_fail),
								Toast.LENGTH_SHORT).show();
						return;
					}
					mParams.put("email", emailStr);
				}
				if (qqStr != null && !qqStr.equalsIgnoreCase("")) {
					mParams.put("qq", mQQEdit.getText().toString());
				}

				if (sexStr != null && !sexStr.equalsIgnoreCase("")) {
					// Sex is sent as its id, not the shown text; mSexID holds the loaded value or
					// the last pick.
					mParams.put("sex", mSexID);
				}

				if (birthdayStr != null && !birthdayStr.equalsIgnoreCase("")) {
					mParams.put("birthday", birthdayStr);
				}

				if (cityStr != null && !cityStr.equalsIgnoreCase("")) {
					// The code sent is the map value stored under the shown city name.
					mParams.put("citycode",
							Config.cityCodeMap.get(mCityEdit.getText()
									.toString()));
				}

				if (eduStr != null && !eduStr.equalsIgnoreCase("")) {
					mParams.put("edubg", mEducationID);
				}

				if (tarrifStr != null && !tarrifStr.equalsIgnoreCase("")) {
					mParams.put("tariff", mTariffID);
				}

				if (flowStr != null && !flowStr.equalsIgnoreCase("")) {
					mParams.put("flow", mFlowID);
				}

				// The avatar is sent only when a crop has been made since the last dictionary
				// load.
				if (mBitMaptoBase64 != null
						&& !mBitMaptoBase64.equalsIgnoreCase("")) {
					mParams.put("logoimg", mBitMaptoBase64);
				}

				// The progress dialog opens before the task starts; the UserSave branch of
				// taskFinished closes it.
				showDioalog(0);
				isCommit = true;
				DataLoader.getInstance().startTaskForResult(
						TaskType.TaskOrMethod_UserSave, mParams,
						UserInfomationActivity.this);
			}
		});
	}

	/**
	 * Each refresh asks for the client dictionaries with no parameters; the user info itself is
	 * read from DataLoader's cache once that task finishes.
	 */
	private void initRefresh() {
		mPullToRefreshView
				.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

					@Override
					public void onRefresh(PullToRefreshView view) {
						DataLoader.getInstance().startTaskForResult(
								TaskType.TaskOrMethod_ClientDicts, null,
								UserInfomationActivity.this);
					}
				});

	}

	/**
	 * Creates a new PopupWindow around the same inflated mScrollViewPopup on each avatar tap and
	 * shows it full width, 170 dp tall, at the bottom of mainLayout. Focus, outside touch and a
	 * background let a tap outside or Back close it.
	 */
	private void initPopuWindows() {
		mPopupWindow = new PopupWindow(mScrollViewPopup, LayoutParams.MATCH_PARENT,
				Utils.dipToPixels(UserInfomationActivity.this, 170.0F));
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.umeng_socialize_nav_bar_bg_pad)); // 设置背景
		mPopupWindow.setFocusable(true); // 获取焦点
		mPopupWindow.setOutsideTouchable(true); // 设置可取消
		mPopupWindow.setAnimationStyle(R.style.AnimBottom); // 设置动画
		mPopupWindow.showAtLocation(mainLayout, Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0); // 显示动画
		mPopupWindow.update();
	}

	// 初始化头像点击后显示popuLayt
	private void initPopupLayout() {
		// Built once here, together with the birthday dialog below, so the row handlers can show
		// either at any time without inflating again.
		mScrollViewPopup = (ScrollView) LayoutInflater.from(this).inflate(
				R.layout.user_headerview_popup_layout, null);
		mCameraView = (TextView) mScrollViewPopup
				.findViewById(R.id.headview_btn_camera);
		mPhonePicView = (TextView) mScrollViewPopup
				.findViewById(R.id.headview_btn_pic);
		mCancelView = (TextView) mScrollViewPopup
				.findViewById(R.id.headview_btn_cancle);
		mCameraView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full-size photo to a fixed file, faceImage.jpg, in the
				// header picture directory. CAMERA_REQUEST_CODE reads back the same path.
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
						.fromFile(new File(CacheHandler
								.getImageHeaderPicDir(UserInfomationActivity.this),
								IMAGE_FILE_HEADER)));
				startActivityForResult(intentFromCapture, Config.CAMERA_REQUEST_CODE);
			}
		});
		mPhonePicView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				Intent intentFromGallery = new Intent();
				intentFromGallery.setType("image/*"); // 设置文件类型
				intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
				// IMAGE_REQUEST_CODE returns the picked image as a content Uri in data.getData().
				startActivityForResult(intentFromGallery, Config.IMAGE_REQUEST_CODE);
			}
		});

		mCancelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});

		// 初始化放时间控件dialog
		mTimerPickerDialog = new Dialog(this, R.style.MyDialog);
		// The wheel is set up once; confirm copies its current value into the birthday field, and
		// cancel leaves the field unchanged.
		mTimerPickerDialog.setContentView(R.layout.orders_selecttimedialog);
		mTimePicker1 = mTimerPickerDialog.findViewById(R.id.timePicker1);
		mWheelTimerPicker = new WheelTimerPicker(mTimePicker1);
		mWheelTimerPicker.initDateTimePicker();
		mTimerPickerDialog.findViewById(R.id.buttonsure).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						mTimerPickerDialog.dismiss();
						mBirthdayEdit.setText(mWheelTimerPicker.getTime()); // mBirthdayEdit添加时间
					}
				});
		mTimerPickerDialog.findViewById(R.id.buttoncancle).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						mTimerPickerDialog.dismiss();
					}
				});
	}

	/**
	 * Shared by the avatar and the six rows. Row 2 opens the date dialog and the avatar opens the
	 * photo popup; every other row points mListData at its list, opens the list popup anchored at
	 * the row and records the row id for the item handler.
	 */
	class OnPopupViewClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.head_imageview_icon) {
				initPopuWindows();
			} else if (v.getId() == R.id.info_1) {
				mListData = mSexArray;
			} else if (v.getId() == R.id.info_2) {
				mTimerPickerDialog.show();
			} else if (v.getId() == R.id.info_3) {
				mListData = mCityArray;
			} else if (v.getId() == R.id.info_4) {
				mListData = mEducationArray;
			} else if (v.getId() == R.id.info_5) {
				mListData = mTariffArray;
			} else if (v.getId() == R.id.info_6) {
				mListData = mFlowArray;
			}

			if (v.getId() != R.id.info_2 && v.getId() != R.id.head_imageview_icon) {
				mInfomationPopupWindow.setListDada(mListData);
				mInfomationPopupWindow.showPopup(v);
				mCurrentViewId = v.getId();
			}

		}
	}

	/**
	 * No action; the caller opens the progress dialog before a save starts.
	 */
	@Override
	public void taskStarted(TaskType type) {

	}

	@Override
	public void taskFinished(TaskType type, Object result) {
		if (type == TaskType.TaskOrMethod_ClientDicts) {
			// The refresh indicator stops for every outcome, including an error or a null result.
			mPullToRefreshView.onRefreshComplete();
			if (result != null) {
				if (result instanceof Error) {
					Toast.makeText(this, ((Error) result).getMessage(),
							Toast.LENGTH_SHORT).show();
				} else {
					// A fresh load drops any crop not yet saved, so the next submit sends no
					// logoimg unless a new crop is made.
					mBitMaptoBase64 = null;
					// 拿到userInfo，缓存数据显示页面
					JSONObject userInfoObject = DataLoader.getInstance()
							.getUserInfo();
					// Field values come from DataLoader's cached user info; the ClientDicts result
					// only supplies option lists.
					imageLoader.displayImage(userInfoObject.optString("logoimg"),
							mHeaderImageView, ImageLoaderConfigs.displayImageOptionsLoginViewBg);

					mUserName.setText(userInfoObject.optString("nikename"));
					mUserPhone.setText(userInfoObject.optString("telephone"));

					// check Dicts数据
					JSONObject object = (JSONObject) result;
					if (object != null) {
						JSONArray mJSONArray = object.optJSONArray("dicts");
						if (mJSONArray != null && mJSONArray.length() != 0) {
							// The three lists are rebuilt from scratch only when dicts is
							// non-empty; otherwise the lists from the last load stay in use.
							mEducationArray = new ArrayList<String>();
							mTariffArray = new ArrayList<String>();
							mFlowArray = new ArrayList<String>();
							for (int index = 0; index < mJSONArray.length(); index++) {
								JSONObject mJSONObject = mJSONArray
										.optJSONObject(index);
								JSONArray mOptionsArray = mJSONObject
										.optJSONArray("options");
								if (mOptionsArray != null
										&& mOptionsArray.length() != 0) {
									for (int i = 0; i < mOptionsArray.length(); i++) {
										JSONObject mOptionsJSONObject = mOptionsArray
												.optJSONObject(i);
										// The entry's dict name picks the target list; names other
										// than education, tariff and flow are skipped, and option
										// order fixes the positions the ids are based on.
										if (mJSONObject.optString("dict")
												.equalsIgnoreCase("education")) {
											mEducationArray
													.add(mOptionsJSONObject
															.optString("name"));
										} else if (mJSONObject
												.optString("dict")
												.equalsIgnoreCase("tariff")) {
											mTariffArray.add(mOptionsJSONObject
													.optString("name"));
										} else if (mJSONObject
												.optString("dict")
												.equalsIgnoreCase("flow")) {
											mFlowArray.add(mOptionsJSONObject
													.optString("name"));
										}
									}
								}
							}
						}
					}

					mEmailEdit.setText(userInfoObject.optString("email"));
					mQQEdit.setText(userInfoObject.optString("qq"));
					// A sex of "0" shows the first gender string; any other value, including a
					// missing one, shows the second.
					mSexEdit
							.setText(userInfoObject.optString("sex")
									.equalsIgnoreCase("0") ? mSexArray.get(0)
									: mSexArray.get(1));
					// The ids sent on submit start from the values shown, as a pick would set them.
					mSexID = userInfoObject.optString("sex").equalsIgnoreCase("0") ? 0 : 1;
					mBirthdayEdit.setText(userInfoObject.optString("birthday"));

					// The shown city is the map key whose code equals citycode, ignoring case; if
					// none matches, the field keeps its earlier text.
					if (userInfoObject.has("citycode")
							&& !userInfoObject.optString("citycode")
									.equalsIgnoreCase("")) {
						if (Config.cityCodeMap != null
								&& Config.cityCodeMap.size() != 0) {
							for (String key : Config.cityCodeMap.keySet()) {
								if (Config.cityCodeMap.get(key)
										.equalsIgnoreCase(
												userInfoObject
														.optString("citycode"))) {
									mCityEdit.setText(key);
								}
							}
						}
					} else {
						mCityEdit.setText("");
					}

					if (mEducationArray != null
							&& mEducationArray.size() != 0) {
						// Stored values start at 1: edubg "3" shows mEducationArray.get(2) and
						// keeps id 3. A value of "0" shows the first option with id 1, and an
						// empty value clears the field.
						String edubg = userInfoObject.optString("edubg");
						if (edubg != null && !edubg.equalsIgnoreCase("")
								&& !edubg.equalsIgnoreCase("0")) {

							mEducationEdit.setText(mEducationArray
									.get(Integer.parseInt(userInfoObject
											.optString("edubg")) - 1));
							mEducationID = Integer.parseInt(userInfoObject.optString("edubg"));
						} else if (edubg.equalsIgnoreCase("0")) {
							mEducationEdit.setText(mEducationArray
									.get(Integer.parseInt(userInfoObject
											.optString("edubg"))));
							mEducationID = 1;
						} else {
							mEducationEdit.setText("");
						}
					}

					// Same mapping as education: tariff "2" shows the second option with id 2, and
					// "0" shows the first with id 1.
					if (mTariffArray != null && mTariffArray.size() != 0) {
						String tari = userInfoObject.optString("tariff");
						if (tari != null && !tari.equalsIgnoreCase("")
								&& !tari.equalsIgnoreCase("0")) {
							mTariffEdit.setText(mTariffArray.get(Integer
									.parseInt(userInfoObject.optString("tariff")) - 1));
							mTariffID = Integer.parseInt(userInfoObject.optString("tariff"));
						} else if (tari.equalsIgnoreCase("0")) {
							mTariffEdit.setText(mTariffArray.get(Integer
									.parseInt(userInfoObject.optString("tariff"))));
							mTariffID = 1;
						} else {
							mTariffEdit.setText("");
						}
					}

					// Same mapping again, so the id matches the one a pick of the shown option
					// would set.
					if (mFlowArray != null && mFlowArray.size() != 0) {
						String flow = userInfoObject.optString("flow");
						if (flow != null && !flow.equalsIgnoreCase("")
								&& !flow.equalsIgnoreCase("0")) {
							mFlowEdit
									.setText(mFlowArray.get(Integer
											.parseInt(userInfoObject
													.optString("flow")) - 1));
							mFlowID = Integer.parseInt(userInfoObject.optString("flow"));
						} else if (flow.equalsIgnoreCase("0")) {
							mFlowEdit.setText(mFlowArray.get(Integer
									.parseInt(userInfoObject.optString("flow"))));
							mFlowID = 1;
						} else {
							mFlowEdit.setText("");
						}
					}
				}
			}
		} else if (type == TaskType.TaskOrMethod_UserSave) {
			// The dialog closes before the result is checked, so it also closes on an error or a
			// null result.
			showDioalog(1);
			if (result != null) {
				if (result instanceof Error) {
					Toast.makeText(this, ((Error) result).getMessage(),
							Toast.LENGTH_SHORT).show();
				} else {
					// Only logoimg is copied into the cached user info here; the other saved
					// values arrive with the UserInfo task started below.
					JSONObject object = (JSONObject) result;
					try {
						DataLoader.getInstance().getUserInfo()
								.put("logoimg", object.optString("logoimg"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Toast.makeText(
							this,
							getResources().getString(
									R.string.user_info_commit_success),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					// Sent after every successful save, whether or not a new avatar was part of
					// it.
					intent.setAction("BROADCAST_AVATAR_CHANGED");
					sendBroadcast(intent);
					DataLoader.getInstance().startTaskForResult(
							TaskType.TaskOrMethod_UserInfo, null,
							UserInfomationActivity.this);
				}
			}
		} else if (type == TaskType.TaskOrMethod_UserInfo) {
			if (result != null) {
				if (result instanceof Error) {
					Toast.makeText(this, ((Error) result).getMessage(),
							Toast.LENGTH_SHORT).show();
				} else {
					JSONObject object = (JSONObject) result;
					if (object != null) {
						// Replaces the cached user info, then restarts the refresh so the fields
						// are redrawn from it.
						DataLoader.getInstance().setUserInfo(object);
						mPullToRefreshView.startRefreshing();
					}
				}
			}
		}

	}

	/**
	 * No action; cancelling the progress dialog closes the task through DataLoader directly.
	 */
	@Override
	public void taskIsCanceled(TaskType type) {

	}

	// 点击EditText不会弹出input
	class OnEditTouch implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes each touch before the EditText's own handling, so a tap
			// never focuses it or starts editing.
			return true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera and gallery results both go on to cropping, and the crop result is shown and
		// encoded; a result other than RESULT_OK is ignored here but still passed to super.
		if (resultCode == RESULT_OK) {
			if (resultCode == RESULT_CANCELED) {
				return;
			}
			switch (requestCode) {
			case Config.CAMERA_REQUEST_CODE:
				// Reads the fixed path the camera intent was told to write to, because the photo
				// is saved to that file, not returned in data.
				File tempFile = new File(CacheHandler
						.getImageHeaderPicDir(UserInfomationActivity.this),
						IMAGE_FILE_HEADER);
				startPhotoZoom(Uri.fromFile(tempFile));
				break;
			case Config.IMAGE_REQUEST_CODE:
				startPhotoZoom(data.getData());
				break;
			case Config.RESULT_REQUEST_CODE:
				if (data != null) {
					getImageToView(data);// 获取裁剪图片后的返回值并显示
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Crops to a 1:1 square scaled to 180 x 180 pixels. return-data makes the cropper hand the
	 * bitmap back in the "data" extra, read under RESULT_REQUEST_CODE.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// uri is a file Uri after the camera or a content Uri after the gallery.
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // aspectX aspectY 是宽高的比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 180); // outputX outputY 是裁剪图片宽高
		intent.putExtra("outputY", 180);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, Config.RESULT_REQUEST_CODE);
	}

	/**
	 * Shows the cropped bitmap and keeps its JPEG bytes, at quality 100, as a Base64.DEFAULT
	 * string, which wraps lines; nothing is written to disk.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();

			photo.compress(CompressFormat.JPEG, 100, outStream);
			mHeaderImageView.setImageBitmap(photo);

			mBitMaptoBase64 = Base64.encodeToString(outStream.toByteArray(),
					Base64.DEFAULT);
		}
	}

	// 提交数据调用
	public void showDioalog(int type) {
		// Type 0 creates and shows a new progress dialog; type 1 dismisses the last one created;
		// any other type does nothing.
		switch (type) {
		case 0:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getResources().getString(
					R.string.user_info_commit_doing));
			mProgressDialog.setIndeterminate(false);
			// Back cancels the dialog but a tap outside does not; cancelling closes the task that
			// isCommit selects.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (isCommit) {
						DataLoader.getInstance().closeTaskWithType(
								TaskType.TaskOrMethod_UserSave);
					} else {
						DataLoader.getInstance().closeTaskWithType(
								TaskType.TaskOrMethod_UserInfo);
					}

				}
			});
			mProgressDialog.show();
			break;
		case 1:
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are reported to XPStat in step with the activity lifecycle.
		XPStat.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		XPStat.onResume(this);
	}

}
