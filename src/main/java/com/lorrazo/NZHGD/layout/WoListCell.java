/*
 * Shows one list row with a title, a points line and an action button filled from a JSON object,
 * and runs a navigation action when the button is tapped. The constructor inflates the row once.
 * Each setData call with a non-null object fills the three text views and attaches a new OnClick
 * holding that object's rulescode, so a reused cell acts on its latest data. The button's enabled
 * state depends on DataLoader's login check at the moment setData runs.
 */
package com.lorrazo.NZHGD.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrazo.NZHGD.LoginActivity;
import com.lorrazo.NZHGD.R;
import com.lorrazo.NZHGD.RegisterActivity;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.util.Utils;

import org.json.JSONObject;

public class WoListCell extends LinearLayout {
    /**
     * Used for resources and also cast to Activity in OnClick, so the cell must be built with an
     * Activity context or a click throws ClassCastException.
     */
    Context mContext;
    private TextView mTitleView;
    private TextView mPlusView;
    private TextView mButtonView;
    
    public WoListCell(Context context) {
        super(context);
        mContext = context;
        initLayout();
    }

    /**
     * The row is inflated without a parent, then added with the parent's width and a fixed
     * height of 65dp converted to pixels, so every row has the same height.
     */
    private void initLayout() {
        RelativeLayout relative = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.wo_listcell, null);
        addView(relative, new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dipToPixels(mContext, 65)));
        
        mTitleView = (TextView) relative.findViewById(R.id.wo_list1);
        mPlusView = (TextView) relative.findViewById(R.id.wo_list2);
        mButtonView = (TextView) relative.findViewById(R.id.wo_list3);
    }
    
    /**
     * A null object leaves the cell unchanged. A key missing from the object keeps the text from
     * any earlier call. For example, {"intplus":5} shows "+5 " followed by the wo_text3 string.
     */
    public void setData(JSONObject jsonObject) {
        if(jsonObject != null) {
            if(jsonObject.has("title"))
                mTitleView.setText(jsonObject.optString("title"));
            
            // optInt gives 0 for a value that is not a number, so {"intplus":"abc"} shows "+0".
            if(jsonObject.has("intplus"))
                mPlusView.setText("+"+jsonObject.optInt("intplus")+" "+mContext.getResources().getString(R.string.wo_text3));
            
            if(jsonObject.has("butname"))
                mButtonView.setText(jsonObject.optString("butname"));
            
            // Only a logged-in user with rulescode "3" gets a disabled, grey button relabelled
            // wo_finish; both else branches re-enable it, and the layout's look is put back first,
            // so a cell filled again with other data is not left disabled or grey.
            mButtonView.setBackgroundResource(R.drawable.wo_right_bg);
            mButtonView.setTextColor(Color.WHITE);
            // Without braces, the first else pairs with the inner rulescode test and the second
            // else pairs with the login test.
            if(DataLoader.getInstance().isLogin())
                if(jsonObject.optString("rulescode").equalsIgnoreCase("3")) {
                    mButtonView.setEnabled(false);
                    mButtonView.setBackgroundResource(R.drawable.wo_right_gray_bg);
                    mButtonView.setTextColor(Color.argb(255, 52, 52, 52));
                    mButtonView.setText(mContext.getResources().getString(R.string.wo_finish));
                }else
                    mButtonView.setEnabled(true);
            else
                mButtonView.setEnabled(true);
            
            // optString returns "" when rulescode is absent, and OnClick then does nothing.
            mButtonView.setOnClickListener(new OnClick(jsonObject.optString("rulescode")));
        }
    }
    
    /**
     * Codes "1", "2" and "5" to "8" close the current activity, and all but "1" first send a
     * broadcast with only an action set. Code "3" opens login and "4" opens registration, both
     * keeping the current activity open. Any other code is ignored.
     */
    class OnClick implements OnClickListener {
        String rulescode;
        
        public OnClick(String rulescode) {
            this.rulescode = rulescode;
        }

        @Override
        public void onClick(View v) {
            // Null and empty codes fall through with no action.
            if(rulescode != null && !rulescode.equalsIgnoreCase("")) {
              if(rulescode.equalsIgnoreCase("1"))
                  ((Activity) mContext).finish();
              else if(rulescode.equalsIgnoreCase("2")) {
                  Intent intent = new Intent();
                  intent.setAction("BROADCAST_MENU_SERVICES");
                  ((Activity) mContext).sendBroadcast(intent);
                  
                  ((Activity) mContext).finish();
              }else if(rulescode.equalsIgnoreCase("3")) {
                  Intent intent = new Intent(mContext, LoginActivity.class);
                  mContext.startActivity(intent);
                  ((Activity) mContext).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
              }else if(rulescode.equalsIgnoreCase("4")) {
                  Intent intent = new Intent(mContext, RegisterActivity.class);
                  // Tells RegisterActivity it was opened from this menu row.
                  intent.putExtra("isMenu", true);
                  mContext.startActivity(intent);
                  ((Activity) mContext).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
              }else if(rulescode.equalsIgnoreCase("5")) {
                  Intent intent = new Intent();
                  intent.setAction("BROADCAST_MENU_GROUP_1");
                  ((Activity) mContext).sendBroadcast(intent);
                  
                  ((Activity) mContext).finish();
              }else if(rulescode.equalsIgnoreCase("6")) {
                  Intent intent = new Intent();
                  intent.setAction("BROADCAST_MENU_GROUP_2");
                  ((Activity) mContext).sendBroadcast(intent);
                  
                  ((Activity) mContext).finish();
              }else if(rulescode.equalsIgnoreCase("7")) {
                  Intent intent = new Intent();
                  intent.setAction("BROADCAST_MENU_GROUP_3");
                  ((Activity) mContext).sendBroadcast(intent);
                  
                  ((Activity) mContext).finish();
              }else if(rulescode.equalsIgnoreCase("8")) {
                  Intent intent = new Intent();
                  intent.setAction("BROADCAST_MENU_APP");
                  ((Activity) mContext).sendBroadcast(intent);
                  
                  ((Activity) mContext).finish();
              }
            }
        }
    }
}
