/*
 * Draws the 45dp header row of a notification group: an icon, a category label and a right-hand
 * indicator whose image shows whether the group is open. setData fills all three from one JSON
 * object. It loads the icon asynchronously through the shared universal image loader instance with
 * the app's common display options.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrazo.NZHGD.ImageLoaderConfigs;
import com.lorrazo.NZHGD.R;
import com.lorrazo.NZHGD.util.Utils;

import org.json.JSONObject;

public class MyNotificationGroupItem extends LinearLayout {

    Context context;
    private ImageView iconView;
    private TextView categoryText;
    private View  rightView;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public MyNotificationGroupItem(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    private void initLayout() {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.my_notification_group_item, null);
        addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipToPixels(context, 45)));

        iconView = (ImageView)layout.findViewById(R.id.notifi_left_group);
        categoryText = (TextView)layout.findViewById(R.id.notifi_text_group);
       rightView = layout.findViewById(R.id.notifi_right_group);
    }

    public void setData(JSONObject jsonObject,boolean isExpands){
        // A null object leaves the row unchanged, including any content from an earlier use of
        // this view.
        if(jsonObject != null){
            // When the group is open, isExpands picks the retract image; when it is closed, it
            // picks the develop image.
            if(isExpands){
                rightView.setBackgroundResource(R.drawable.btn_retract_press);
            }else{
                rightView.setBackgroundResource(R.drawable.btn_develop_press);
            }
            imageLoader.displayImage(jsonObject.optString("iconimg"),iconView, ImageLoaderConfigs.displayImageOptions);
            categoryText.setText(jsonObject.optString("category"));
        }
    }

}
