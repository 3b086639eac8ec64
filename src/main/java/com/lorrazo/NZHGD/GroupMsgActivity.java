/*
 * Shows one group activity, picked by the intent's "id" extra, as a header of details and action
 * buttons above a list of its comments. Each pull-to-refresh sends a TaskOrMethod_GroupsActivity
 * request to DataLoader, and taskFinished then fills the header, the title bar and the comment
 * array the adapter reads. The comment, share, favourite and sign-up buttons need a login; when
 * the user is logged out they open LoginActivity and set flags that onReceive reads when the login
 * status changes. Sharing builds per-platform content from the loaded activity object, and a
 * listener logs each successful share back to the server.
 */
package com.lorrazo.NZHGD;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.lorrazo.NZHGD.layout.ContentAdapter;
import com.lorrazo.NZHGD.layout.ListView.XListView;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskType;
import com.lorrazo.xpstat.XPStat;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupMsgActivity extends BaseActivity{
	
	/**
	 * Shared loader, used for both the header photo and each comment's avatar.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Pull-to-refresh list; its rows are mHeaderView followed by one row per entry in mJSONArray.
	 */
	private XListView mXListView;
	private View mHeaderView;
	private ListAdapter mListAdapter;
	/**
	 * The "comments" array from the last activity load; while it is null the adapter reports zero
	 * rows.
	 */
	private JSONArray mJSONArray;
	/**
	 * The last loaded activity object; null until the first load succeeds, and while it is null
	 * the share button does nothing and a favourite falls back to the intent id.
	 */
	private JSONObject mJSONObject;
	private TextView mFavView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_group_msg);
		mainLayout.setBackgroundColor(Color.argb(0xff, 0xee, 0xee, 0xee));
		mainLayout.findViewById(R.id.baeselayout_navbar).setBackgroundColor(Color.WHITE);
		mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_backh);
		mViewBottomLine.setVisibility(View.VISIBLE);
		mTextViewRight.setVisibility(View.GONE);
		mXListView = (XListView) findViewById(R.id.xlistview);
		mXListView.setVerticalScrollBarEnabled(false);
		mXListView.setCacheColorHint(Color.TRANSPARENT);
		mXListView.setBackgroundColor(Color.argb(0xff, 0xee, 0xee, 0xee));
		// Inflated with no parent, so AbsListView layout params are set by hand before it is added
		// as a list header.
		mHeaderView = ViewGroup.inflate(this, R.layout.headview_group_msg, null);
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        // Stays hidden until taskFinished receives the activity data.
        mHeaderView.setVisibility(View.GONE);
        mXListView.addHeaderView(mHeaderView);
        // The field starts null on a fresh instance, so this creates the adapter and attaches it.
        if (mListAdapter == null) {
			mListAdapter = new ListAdapter();
			mXListView.setAdapter(mListAdapter);
		}else {
			mListAdapter.notifyDataSetChanged();
		}
        mXListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				HashMap<String, Object> p = new HashMap<String, Object>();
				p.put("id", mIntent.getStringExtra("id"));
				DataLoader.getInstance().startTaskForResult(
						TaskType.TaskOrMethod_GroupsActivity, p, GroupMsgActivity.this);
			}

			@Override
			public void onLoadMore() {
			}

		});
        setOnClick();
        mXListView.setPullLoadEnable(false);
        // Runs onRefresh, which starts the first load of the page.
        mXListView.startRefresh();
	}

	/**
	 * Wires the four header buttons, so it must run after mHeaderView has been inflated.
	 */
	private void setOnClick(){
		mHeaderView.findViewById(R.id.textview_comment).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before the login check so that, if login is needed, onReceive opens the
				// comment page once login succeeds, and no sign-up asked before is sent.
				isComment = true;
				isSign = false;
				if (DataLoader.getInstance().isLogin()) {
					Intent intent = new Intent(GroupMsgActivity.this, CommentActivity.class);
					intent.putExtra("id", mIntent.getStringExtra("id"));
					startActivity(intent);
				}else{
					startActivity(new Intent(GroupMsgActivity.this, LoginActivity.class));
					overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}
			}
		});
		
		mHeaderView.findViewById(R.id.textview_share).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When logged in, sharing only starts once the activity data has loaded, because
				// initShare reads mJSONObject.
				if (DataLoader.getInstance().isLogin()) {
					if (mJSONObject != null) {
						isComment = false;
						initShare();
					}
				}else {
					// onReceive sees this flag after the login and reloads the page.
					isShare = true;
					isSign = false;
					Intent intent = new Intent(GroupMsgActivity.this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}
			}

		});
		mHeaderView.findViewById(R.id.textview_fav).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (DataLoader.getInstance().isLogin()) {
					// The dialog shown here is removed in taskFinished, whatever the result.
					showDialog(DIALOG_NORMAL);
					HashMap<String, Object> p = new HashMap<String, Object>();
					p.put("datatype", "activity");
					// The id from the loaded data is preferred, and the intent id is used before
					// any load has finished.
					p.put("dataid", mJSONObject != null ? mJSONObject.optString("id") : mIntent.getStringExtra("id"));
					DataLoader.getInstance().startTaskForResult(
							TaskType.TaskOrMethod_FavoritesAdd, p, GroupMsgActivity.this);
				}else {
					// The favourite is not resumed after this login, and no sign-up asked before is sent.
					isSign = false;
					Intent intent = new Intent(GroupMsgActivity.this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}
			}
		});
		mHeaderView.findViewById(R.id.textview_apply).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set so that a login started from here makes onReceive send the signup request.
				isComment = false;
				isSign = true;
				if (DataLoader.getInstance().isLogin()) {
					HashMap<String, Object> p = new HashMap<String, Object>();
					p.put("id", mIntent.getStringExtra("id"));
					showDialog(DIALOG_NORMAL);
					DataLoader.getInstance().startTaskForResult(
							TaskType.TaskOrMethod_GroupsSignup, p, GroupMsgActivity.this);
				}else {
					startActivity(new Intent(GroupMsgActivity.this, LoginActivity.class));
					overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}
			}
		});
	}
	/**
	 * Flags recording which action was waiting on a login; they are set by the button handlers and
	 * read in onReceive.
	 */
	private boolean isComment = false;
	private boolean isShare = false;
	private boolean isSign = false;
	@Override
	protected void onReceive(String brodecast) {
		super.onReceive(brodecast);
		// isShare takes priority over isComment, then isSign; a login asked for anything else
		// only logs in.
		if(brodecast.equalsIgnoreCase("BROADCAST_LOGIN_STATUS_CHANGED")){
			if (DataLoader.getInstance().isLogin()) {
				if (isShare) {
					isShare = false;
					mXListView.startRefresh();
				}
				else if (isComment) {
					Intent intent = new Intent(GroupMsgActivity.this, CommentActivity.class);
					intent.putExtra("id", mIntent.getStringExtra("id"));
					startActivity(intent);
				}else if (isSign) {
					isSign = false;
					HashMap<String, Object> p = new HashMap<String, Object>();
					p.put("id", mIntent.getStringExtra("id"));
					showDialog(DIALOG_NORMAL);
					DataLoader.getInstance().startTaskForResult(
							TaskType.TaskOrMethod_GroupsSignup, p, GroupMsgActivity.this);
				}
			}else {
				isShare = false;
			}
		}
	}	
	@Override
	public void taskFinished(TaskType type, Object result) {
		// The dialog and the refresh spinner are cleared for every task type, including failed and
		// null results.
		removeDialog(DIALOG_NORMAL);
		mXListView.stopRefresh();
		if (result == null) {
			return;
		}
		// A task failure arrives as an Error object, and its message is shown as a toast.
		if (result instanceof Error) {
			Toast.makeText(this, ((Error)result).getMessage(),
					Toast.LENGTH_LONG).show();
		}else {
			if (type == TaskType.TaskOrMethod_GroupsActivity) {
				mHeaderView.setVisibility(View.VISIBLE);
				// Kept for the share and favourite buttons and for later refreshes.
				mJSONObject = (JSONObject) result;
				((TextView)mHeaderView.findViewById(R.id.textview_name)).setText(mJSONObject.optString("title"));
				((TextView)mHeaderView.findViewById(R.id.textview_msg)).setText(String.format(getString(R.string.group_msg), 
						mJSONObject.optString("startsutime"),mJSONObject.optString("commentnum"),mJSONObject.optString("starttime").substring(0, 10),
						mJSONObject.optString("starttime").substring(11).substring(0, 5),mJSONObject.optString("endtime").substring(11).substring(0, 5),
						mJSONObject.optString("venue"),mJSONObject.optString("actnum"), mJSONObject.optString("signupreward"), mJSONObject.optString("auditreward")));
				imageLoader.displayImage(mJSONObject.optString("photo"), (ImageView) mHeaderView.findViewById(R.id.image),ImageLoaderConfigs.displayImageOptionsNoBg);
				mTextViewTitle.setText(mJSONObject.optString("title"));
				
				// A "myfav" value of "1" means the activity is already a favourite, so the button
				// is disabled and greyed out. Any other value, including a missing key, enables
				// it.
				if (mJSONObject.optString("myfav").equalsIgnoreCase("1")) {
					((TextView)mHeaderView.findViewById(R.id.textview_fav)).setEnabled(false);
					((TextView)mHeaderView.findViewById(R.id.textview_fav)).setTextColor(Color.GRAY);
					((TextView)mHeaderView.findViewById(R.id.textview_fav)).setText(getResources().getString(R.string.zx_collection_ok));
				}else {
					((TextView)mHeaderView.findViewById(R.id.textview_fav)).setEnabled(true);
					((TextView)mHeaderView.findViewById(R.id.textview_fav)).setTextColor(Color.argb(0xff, 0xf7, 0xf7, 0xf7));
					((TextView)mHeaderView.findViewById(R.id.textview_fav)).setText(getResources().getString(R.string.zx_collection));
				}
				// "mysu" works the same way for the sign-up button: "1" means the user has already
				// signed up.
				if (mJSONObject.optString("mysu").equalsIgnoreCase("1")) {
					((TextView)mHeaderView.findViewById(R.id.textview_apply)).setEnabled(false);
					((TextView)mHeaderView.findViewById(R.id.textview_apply)).setTextColor(Color.GRAY);
					((TextView)mHeaderView.findViewById(R.id.textview_apply)).setText(getResources().getString(R.string.group_su));
				}else {
					((TextView)mHeaderView.findViewById(R.id.textview_apply)).setEnabled(true);
					((TextView)mHeaderView.findViewById(R.id.textview_apply)).setTextColor(Color.argb(0xff, 0xf7, 0xf7, 0xf7));
					((TextView)mHeaderView.findViewById(R.id.textview_apply)).setText(getResources().getString(R.string.group_su_not));
				}
	            // Replaces the previous comments, then redraws the rows.
	            mJSONArray = ((JSONObject)result).optJSONArray("comments");
	            mListAdapter.notifyDataSetChanged();
			}else if (type == TaskType.TaskOrMethod_GroupsSignup) {
				// The header is not reloaded here, so the sign-up button keeps its state until the
				// next refresh.
				Toast.makeText(this,
						getString(R.string.sign_succeed), Toast.LENGTH_LONG)
						.show();
			}else if (type == TaskType.TaskOrMethod_FavoritesAdd) {
				removeDialog(0);
				Toast.makeText(this, getString(R.string.my_enshrine_add_success), Toast.LENGTH_LONG).show();
				// Reloading brings back "myfav" as "1", and that disables the favourite button.
				mXListView.startRefresh();
			}else if (type == TaskType.TaskOrMethod_ClientSharelog) {
			}
		}
	}
	
	
	
    /**
     * Created along with the activity and shared by initShare, onActivityResult and onDestroy.
     */
    UMSocialService mUMSocialServiceShare = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
    /**
     * 根据不同的平台设置不同的分享内容</br>
     */
    private void initShare() {
    	
		// The WeChat and Moments handlers use the app name as the title of the shared message.
		UMWXHandler wxHandler = mUMSocialServiceShare.getConfig().supportWXPlatform(this,"YOUR_WECHAT_APP_ID","");
		wxHandler.setWXTitle(getResources().getString(R.string.app_name));
		
		UMWXHandler wxCircleHandler = mUMSocialServiceShare.getConfig().supportWXCirclePlatform(this,"YOUR_WECHAT_APP_ID", "");
		wxCircleHandler.setCircleTitle(getResources().getString(R.string.app_name));
		//去掉人人的
		mUMSocialServiceShare.getConfig().removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.QZONE);
		
		// Lets mSnsPostListener see the outcome of each share.
		mUMSocialServiceShare.registerListener(mSnsPostListener);
		mUMSocialServiceShare.getConfig().setSsoHandler(new SinaSsoHandler());
		mUMSocialServiceShare.getConfig().setSsoHandler(new TencentWBSsoHandler());
		mUMSocialServiceShare.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QZONE,SHARE_MEDIA.QQ,SHARE_MEDIA.SINA);
	    // Only the Sina, Tencent Weibo and SMS contents use this shortened text. A 200-character
	    // content becomes its first 145 characters, while one of 145 characters or fewer is left
	    // as it is.
	    String sms_par = mJSONObject.optString("content");
		if(sms_par!=null && !sms_par.equalsIgnoreCase("") && sms_par.length()>145){
			sms_par =sms_par.substring(0, 145);
		}
		//weixin
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// The title, then a blank line, then the full content.
		weixinContent.setShareContent(mJSONObject.optString("title")+'\n'+'\n'+mJSONObject.optString("content"));
		mUMSocialServiceShare.setShareMedia(weixinContent);
		//circle
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(mJSONObject.optString("title")+'\n'+'\n'+mJSONObject.optString("content"));
		mUMSocialServiceShare.setShareMedia(circleMedia);	
		//mail
		MailShareContent mail = new MailShareContent();
		// Mail gets the title as its subject and the full content as its body.
		mail.setTitle(mJSONObject.optString("title"));
		mail.setShareContent(mJSONObject.optString("content"));
		mUMSocialServiceShare.setShareMedia(mail);
		//SINA
		SinaShareContent sina = new SinaShareContent(new UMImage(this,mJSONObject.optString("photo")));
		sina.setShareContent(sms_par);
		mUMSocialServiceShare.setShareMedia(sina);	
		//tecent
		TencentWbShareContent tencent = new TencentWbShareContent(new UMImage(this,mJSONObject.optString("photo")));
		tencent.setShareContent(sms_par);
		mUMSocialServiceShare.setShareMedia(tencent);
		//sms
		SmsShareContent sms= new SmsShareContent(new UMImage(this,mJSONObject.optString("photo")));
		sms.setShareContent(sms_par);
		mUMSocialServiceShare.setShareMedia(sms);
        // The listener registered above logs each successful share through ClientSharelog.
        mUMSocialServiceShare.openShare(this,false);
	}
    
    SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {
        @Override
        public void onStart() {

        }
        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
            // 200 is a share that went out; a failed or cancelled one is not logged.
            if (eCode != 200) {
            	return;
            }
            // Platforms not listed below, such as QQ, keep the empty string as their share name.
            String sharemedia = "";
            if(platform ==  SHARE_MEDIA.SINA){
            	sharemedia = "weibo";
            }else if(platform ==  SHARE_MEDIA.TENCENT){
            	sharemedia = "weibo";
            }else if(platform ==  SHARE_MEDIA.WEIXIN){
            	sharemedia = "weixin";
            }else if(platform ==  SHARE_MEDIA.WEIXIN_CIRCLE){
            	sharemedia = "weixin";
            }else if(platform ==  SHARE_MEDIA.EMAIL){
            	sharemedia = "email";
            }else if(platform ==  SHARE_MEDIA.SMS){
            	sharemedia = "sms";
            }
            HashMap<String, Object> p = new HashMap<String, Object>();
			p.put("datatype", "activity");
			// Logged with the intent id rather than the loaded one.
			p.put("dataid", mIntent.getStringExtra("id"));
			p.put("share", sharemedia);
			DataLoader.getInstance().startTaskForResult(
					TaskType.TaskOrMethod_ClientSharelog,p, GroupMsgActivity.this);
            
        }
    };
	
	@Override
	protected void onStart() {
		super.onStart();
		// Records an "activitys" event each time the page comes to the foreground.
		XPStat.statEvent(this, "activitys");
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
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Undoes registerListener so that the shared service stops calling this activity after it
		// is destroyed.
		if (mUMSocialServiceShare != null) {
			mUMSocialServiceShare.unregisterListener(mSnsPostListener);
		}
		
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results from a Sina or Tencent SSO login come back here. The handler registered for that
		// request code, if there is one, completes the authorisation.
		UMSsoHandler ssoHandler = mUMSocialServiceShare.getConfig().getSsoHandler(requestCode);
		if(ssoHandler!=null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);	
		}
	}
    
    class ListAdapter extends ContentAdapter {
		@Override
		public int getCount() {
			// Returns zero when the array is null or empty, so getView is never called before a
			// load.
			return mJSONArray == null || mJSONArray.length() == 0 ? 0 : mJSONArray.length();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// optJSONObject gives null for an entry that is not an object, and in that case the
			// row's text is not set.
			JSONObject jsObj = mJSONArray.optJSONObject(position);
			ViewHolder viewHolder;
			// Inflates a new cell and caches its views in a ViewHolder; a recycled view gets its
			// holder back from its tag.
			if ((convertView == null) ) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(GroupMsgActivity.this).inflate(R.layout.group_msg_listcell, null);
				viewHolder.img = (ImageView) convertView.findViewById(R.id.groupmsg_listcell_image);
				viewHolder.nameView = ((TextView) convertView.findViewById(R.id.groupmsg_listcell_username));
				viewHolder.commentView = ((TextView) convertView.findViewById(R.id.groupmsg_listcell_comment));
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if(jsObj!=null){
				viewHolder.nameView.setText(jsObj.optString("nikename"));
				// The trailing newline leaves a blank line under each comment.
				viewHolder.commentView.setText(jsObj.optString("content")+'\n');
				imageLoader.displayImage(jsObj.optString("logoimg"), viewHolder.img, ImageLoaderConfigs.displayImageOptionsNoBg);
			}
		return convertView;
		}
	}
	/**
	 * Holds a cell's views so that a recycled row does not call findViewById again.
	 */
	class ViewHolder {
		ImageView img;
		TextView nameView, commentView;
	}

}
