/*
 * Draws one 70dp notification row showing its title, with the text colour signalling whether
 * CacheHandler has recorded the notification's id as read.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrazo.NZHGD.R;
import com.lorrazo.NZHGD.handler.CacheHandler;
import com.lorrazo.NZHGD.util.Utils;

import org.json.JSONObject;

public class MyNotificationItem extends LinearLayout {

    Context context;
    TextView nitifiText;
    public MyNotificationItem(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    public void initLayout(){
        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.my_notification_item, null);
        // Height is fixed by converting 70 dp to pixels for this context's screen density.
        addView(relativeLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,Utils.dipToPixels(context,70)));
        nitifiText = (TextView)relativeLayout.findViewById(R.id.notifi_text);
    }
    public void setData(JSONObject jsonObject){
        // With a null object neither colour nor text changes, so a reused row keeps its previous
        // title.
        if(jsonObject != null){
            // Read items get the lighter grey 153,153,153 and unread ones the darker 104,104,104,
            // both fully opaque.
            if(CacheHandler.hasReadNotify(context,jsonObject.optString("id"))){
                nitifiText.setTextColor(Color.argb(255,153,153,153));
            }else{
                nitifiText.setTextColor(Color.argb(255,104,104,104));
            }
            nitifiText.setText(jsonObject.optString("title"));
        }
    }
}
