/*
 * Shows a list of topic rows from a JSON array, where each row's "stylecode" picks one of eleven
 * layouts with one to six image slots. setTopicArr supplies the rows and setLoadMore the paging
 * callback. getView either inflates the row's layout and caches its child views in a per-type
 * holder kept as the view tag, or reads that holder back from a recycled view. It then pads the
 * row's "contents" to six objects, loads each slot's "photourl" through the shared ImageLoader,
 * shows or hides each caption by "showtitle", and sets the row title. Each slot's tap target gets
 * an OnItemListener that passes that slot's object to DataLoader.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrazo.NZHGD.CityChannel;
import com.lorrazo.NZHGD.ImageLoaderConfigs;
import com.lorrazo.NZHGD.R;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.ViewGroupConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityAdapter extends BaseAdapter {
    /**
     * getView compares these eleven codes with equalsIgnoreCase against each row's "stylecode"
     * string. Each code picks the layout topicsN and the holder viewHolderN with the same number
     * N. They are two-digit strings, so a stylecode of "7" without the leading zero matches none
     * of them and the row gets the blank fallback view.
     */
    public static final String FOCUS_TYPE1 = "01", FOCUS_TYPE2 = "02", FOCUS_TYPE3 = "03",
            FOCUS_TYPE4 = "04", FOCUS_TYPE5 = "05", FOCUS_TYPE6 = "06",
            FOCUS_TYPE7 = "07", FOCUS_TYPE8 = "08", FOCUS_TYPE9 = "09",
            FOCUS_TYPE10 = "10", FOCUS_TYPE11 = "11";
    /**
     * Context used to inflate every row layout, to build the blank fallback view for an unknown
     * stylecode, and by OnItemListener when a slot is tapped.
     */
    Context mContext;
    /**
     * Must stay greater than the largest index getItemViewType returns. Codes "01" to "11" map to
     * indexes 0 through 10, so 11 is the smallest count that works. A new layout code needs this
     * count, the pattern in getItemViewType and every stylecode chain in getView raised together.
     */
    private int viewTypeCount = 11;
    /**
     * mJSArrayTopic holds one JSON object per row. mJSArray holds the "contents" items of the row
     * currently being bound, one object per slot.
     */
    private JSONArray mJSArray, mJSArrayTopic;
    /**
     * Stays null until setLoadMore runs; getView calls it without a null check once the last row
     * is bound while the footer flag is on.
     */
    private CityChannel.LoadMoreListener mLoadMoreListener;

    /**
     * Keeps only the context. Rows arrive later through setTopicArr, and getCount reports 0 until
     * then.
     */
    public CityAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps a reference to the caller's array rather than a copy, so later edits to that JSONArray
     * show up in the next getCount and getView calls. Nothing in this adapter calls
     * notifyDataSetChanged after the swap.
     */
    public void setTopicArr(JSONArray arr) {
        this.mJSArrayTopic = arr;
    }

    /**
     * Must be set before the last row is bound while ViewGroupConfig.mFooterVisible is true,
     * because getView calls loadMore on this listener directly.
     */
    public void setLoadMore(CityChannel.LoadMoreListener loadMoreListener) {
        this.mLoadMoreListener = loadMoreListener;
    }

    @Override
    public int getCount() {
        // A null or empty topic array gives 0 rows, so the list draws nothing before setTopicArr.
        // An array of 8 topics gives 8 rows at positions 0 through 7.
        return mJSArrayTopic == null || mJSArrayTopic.length() == 0 ? 0
                : mJSArrayTopic.length();
    }

    /**
     * The list asks for this type before it picks a convertView, so the result must agree with the
     * stylecode tests in getView. Both read the same "stylecode" field of the same row object. The
     * pattern here is case-sensitive while getView uses equalsIgnoreCase, but the codes are
     * digits, so the two agree.
     */
    @Override
    public int getItemViewType(int position) {
        // One view type per stylecode ("01".."11" give 0..10). The list recycles views per type,
        // so a convertView offered here was built for a row with the same stylecode, as the
        // holder casts below expect. A row of any other stylecode is never recycled.
        String code = mJSArrayTopic.optJSONObject(position).optString("stylecode");
        // Worked example: "07" matches the pattern, parseInt gives 7, and the type is 6. "12" and
        // "7" both fail the pattern. parseInt accepts the leading zero, so "01" parses to 1 and
        // becomes type 0.
        return code.matches("0[1-9]|1[01]") ? Integer.parseInt(code) - 1 : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        // viewTypeCount holds 11, one per FOCUS_TYPE code.
        return viewTypeCount;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so getItemAtPosition gives callers no row data. Taps
        // are handled per slot by OnItemListener instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    /**
     * Holder for a type 01 row. It holds the row title, one slot image, that slot's caption and
     * the view that receives the slot's taps. It is filled once, right after inflating, and kept
     * as the view's tag, so rebinding a recycled row needs no findViewById.
     */
    class viewHolder1 {

        TextView textView;
        ImageView imageView;
        TextView bottomView;
        View preView;
    }

    /**
     * Holder for type 02 with two slots. A field ending in N belongs to contents item N-1:
     * imageView1, bottomView1 and preView1 show item 0.
     */
    class viewHolder2 {

        TextView textView;
        ImageView imageView1, imageView2;
        TextView bottomView1, bottomView2;
        View preView1, preView2;
    }

    /**
     * Holder for type 03 with three slots, looked up under the topics3 view ids.
     */
    class viewHolder3 {

        TextView textView;
        ImageView imageView1, imageView2, imageView3;
        TextView bottomView1, bottomView2, bottomView3;
        View preView1, preView2, preView3;
    }

    /**
     * Holder for type 04 with four slots, looked up under the topics4 view ids.
     */
    class viewHolder4 {

        TextView textView;
        ImageView imageView1, imageView2, imageView3, imageView4;
        TextView bottomView1, bottomView2, bottomView3, bottomView4;
        View preView1, preView2, preView3, preView4;
    }

    /**
     * Holder for type 05 with five slots, looked up under the topics5 view ids.
     */
    class viewHolder5 {

        TextView textView;
        ImageView imageView1, imageView2, imageView3, imageView4, imageView5;
        TextView bottomView1, bottomView2, bottomView3, bottomView4, bottomView5;
        View preView1, preView2, preView3, preView4, preView5;
    }

    /**
     * Holder for type 06 with six slots. No other type has more slots, which is why contents is
     * padded to exactly six. Its binding attaches click listeners to the six image views, so its
     * preView fields are looked up but get no listener in getView.
     */
    class viewHolder6 {

        TextView textView;
        ImageView imageView1, imageView2, imageView3, imageView4, imageView5, imageView6;
        TextView bottomView1, bottomView2, bottomView3, bottomView4, bottomView5, bottomView6;
        View preView1, preView2, preView3, preView4, preView5, preView6;
    }

    /**
     * Same shape as viewHolder3. getView fills it from the topics7 layout using the topics3 view
     * ids, so topics7 must define those ids.
     */
    class viewHolder7 {

        TextView textView;
        ImageView imageView1, imageView2, imageView3;
        TextView bottomView1, bottomView2, bottomView3;
        View preView1, preView2, preView3;
    }

    /**
     * Same shape as viewHolder3. It is filled from the topics8 layout using the topics3 view ids.
     */
    class viewHolder8 {

        TextView textView;
        ImageView imageView1, imageView2, imageView3;
        TextView bottomView1, bottomView2, bottomView3;
        View preView1, preView2, preView3;
    }

    /**
     * Same shape as viewHolder4. It is filled from the topics9 layout using the topics4 view ids.
     */
    class viewHolder9 {

        TextView textView;
        ImageView imageView1, imageView2, imageView3, imageView4;
        TextView bottomView1, bottomView2, bottomView3, bottomView4;
        View preView1, preView2, preView3, preView4;
    }

    /**
     * Same shape as viewHolder3. It is filled from the topics10 layout using the topics3 view ids.
     */
    class viewHolder10 {

        TextView textView;
        ImageView imageView1, imageView2, imageView3;
        TextView bottomView1, bottomView2, bottomView3;
        View preView1, preView2, preView3;
    }

    /**
     * Same shape as viewHolder4. It is filled from the topics11 layout using the topics4 view ids.
     */
    class viewHolder11 {

        TextView textView;
        ImageView imageView1, imageView2, imageView3, imageView4;
        TextView bottomView1, bottomView2, bottomView3, bottomView4;
        View preView1, preView2, preView3, preView4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Paging trigger, checked before the row is built. With 20 topics it fires when position
        // 19 is bound and the footer flag is on. It runs on every such bind, so redrawing the last
        // row while the flag stays on calls loadMore again.
        if (position == mJSArrayTopic.length() - 1
                && ViewGroupConfig.mFooterVisible) {
            mLoadMoreListener.loadMore();
        }
        JSONObject jsObj = null;
        // Only the holder whose class matches the row's stylecode gets assigned below; the other
        // ten stay null. Every later step dereferences only the holder picked by the same
        // stylecode test.
        viewHolder1 holder1 = null;
        viewHolder2 holder2 = null;
        viewHolder3 holder3 = null;
        viewHolder4 holder4 = null;
        viewHolder5 holder5 = null;
        viewHolder6 holder6 = null;
        viewHolder7 holder7 = null;
        viewHolder8 holder8 = null;
        viewHolder9 holder9 = null;
        viewHolder10 holder10 = null;
        viewHolder11 holder11 = null;

        // A missing "stylecode" key gives "" from optString, which matches none of the FOCUS_TYPE
        // codes, so the row is drawn empty.
        jsObj = mJSArrayTopic.optJSONObject(position);
        // This one string is tested in three chains of the same order. The first builds or reuses
        // the view, the second fills the slots, and the third sets the row title.
        String styelcode = jsObj.optString("stylecode");

        // A null convertView means the list has no view of this type to reuse, so the layout is
        // inflated and its children looked up once. Otherwise the holder already stored in the tag
        // is reused.
        if (convertView == null) {
            if (styelcode.equalsIgnoreCase(FOCUS_TYPE1)) {
                // The cast requires topics1 to have a LinearLayout root, or it throws
                // ClassCastException. With a null root, the inflated view is not attached to any
                // parent, and the list adds the returned view itself.
                convertView = (LinearLayout) LinearLayout.inflate(mContext,
                        R.layout.topics1, null);
                holder1 = new viewHolder1();
                // All eleven layouts carry the row title under the same topics_titleview id, so
                // this lookup is identical in every branch.
                holder1.textView = (TextView) convertView
                        .findViewById(R.id.topics_titleview);
                holder1.imageView = (ImageView) convertView
                        .findViewById(R.id.topics1_imageview);
                holder1.bottomView = (TextView) convertView
                        .findViewById(R.id.topics1_text1);
                // The preview cell, not the image, is the tap target for this type; the binding
                // step sets its listener.
                holder1.preView = convertView
                        .findViewById(R.id.topics1_preview1);
                // The tag is the only link from a recycled view back to its holder. The reuse
                // branch below casts it back to this same class.
                convertView.setTag(holder1);
            } else if (styelcode.equalsIgnoreCase(FOCUS_TYPE2)) {
                // topics2 has two slots. Its ids view1/view2, text1/text2 and preview1/preview2
                // line up with contents items 0 and 1.
                convertView = (LinearLayout) LinearLayout.inflate(mContext,
                        R.layout.topics2, null);
                holder2 = new viewHolder2();
                holder2.textView = (TextView) convertView
                        .findViewById(R.id.topics_titleview);
                holder2.imageView1 = (ImageView) convertView
                        .findViewById(R.id.topics2_view1);
                holder2.imageView2 = (ImageView) convertView
                        .findViewById(R.id.topics2_view2);
                holder2.bottomView1 = (TextView) convertView
                        .findViewById(R.id.topics2_text1);
                holder2.bottomView2 = (TextView) convertView
                        .findViewById(R.id.topics2_text2);
                holder2.preView1 = convertView
                        .findViewById(R.id.topics2_preview1);
                holder2.preView2 = convertView
                        .findViewById(R.id.topics2_preview2);
                convertView.setTag(holder2);
            } else if (styelcode.equalsIgnoreCase(FOCUS_TYPE3)) {
                // topics3 has three slots, with ids ending in 1 to 3 for contents items 0 to 2.
                convertView = (LinearLayout) LinearLayout.inflate(mContext,
                        R.layout.topics3, null);
                holder3 = new viewHolder3();
                holder3.textView = (TextView) convertView
                        .findViewById(R.id.topics_titleview);
                holder3.imageView1 = (ImageView) convertView
                        .findViewById(R.id.topics3_view1);
                holder3.imageView2 = (ImageView) convertView
                        .findViewById(R.id.topics3_view2);
                holder3.imageView3 = (ImageView) convertView
                        .findViewById(R.id.topics3_view3);
                holder3.bottomView1 = (TextView) convertView
                        .findViewById(R.id.topics3_text1);
                holder3.bottomView2 = (TextView) convertView
                        .findViewById(R.id.topics3_text2);
                holder3.bottomView3 = (TextView) convertView
                        .findViewById(R.id.topics3_text3);
                holder3.preView1 = convertView
                        .findViewById(R.id.topics3_preview1);
                holder3.preView2 = convertView
                        .findViewById(R.id.topics3_preview2);
                holder3.preView3 = convertView
                        .findViewById(R.id.topics3_preview3);
                convertView.setTag(holder3);
            } else if (styelcode.equalsIgnoreCase(FOCUS_TYPE4)) {
                // topics4 has four slots, with ids ending in 1 to 4 for contents items 0 to 3.
                convertView = (LinearLayout) LinearLayout.inflate(mContext,
                        R.layout.topics4, null);
                holder4 = new viewHolder4();
                holder4.textView = (TextView) convertView
                        .findViewById(R.id.topics_titleview);
                holder4.imageView1 = (ImageView) convertView
                        .findViewById(R.id.topics4_view1);
                holder4.imageView2 = (ImageView) convertView
                        .findViewById(R.id.topics4_view2);
                holder4.imageView3 = (ImageView) convertView
                        .findViewById(R.id.topics4_view3);
                holder4.imageView4 = (ImageView) convertView
                        .findViewById(R.id.topics4_view4);
                holder4.bottomView1 = (TextView) convertView
                        .findViewById(R.id.topics4_text1);
                holder4.bottomView2 = (TextView) convertView
                        .findViewById(R.id.topics4_text2);
                holder4.bottomView3 = (TextView) convertView
                        .findViewById(R.id.topics4_text3);
                holder4.bottomView4 = (TextView) convertView
                        .findViewById(R.id.topics4_text4);
                holder4.preView1 = convertView
                        .findViewById(R.id.topics4_preview1);
                holder4.preView2 = convertView
                        .findViewById(R.id.topics4_preview2);
                holder4.preView3 = convertView
                        .findViewById(R.id.topics4_preview3);
                holder4.preView4 = convertView
                        .findViewById(R.id.topics4_preview4);
                convertView.setTag(holder4);
            } else if (styelcode.equalsIgnoreCase(FOCUS_TYPE5)) {
                // topics5 has five slots, with ids ending in 1 to 5 for contents items 0 to 4.
                convertView = (LinearLayout) LinearLayout.inflate(mContext,
                        R.layout.topics5, null);
                holder5 = new viewHolder5();
                holder5.textView = (TextView) convertView
                        .findViewById(R.id.topics_titleview);
                holder5.imageView1 = (ImageView) convertView
                        .findViewById(R.id.topics5_view1);
                holder5.imageView2 = (ImageView) convertView
                        .findViewById(R.id.topics5_view2);
                holder5.imageView3 = (ImageView) convertView
                        .findViewById(R.id.topics5_view3);
                holder5.imageView4 = (ImageView) convertView
                        .findViewById(R.id.topics5_view4);
                holder5.imageView5 = (ImageView) convertView
                        .findViewById(R.id.topics5_view5);
                holder5.bottomView1 = (TextView) convertView
                        .findViewById(R.id.topics5_text1);
                holder5.bottomView2 = (TextView) convertView
                        .findViewById(R.id.topics5_text2);
                holder5.bottomView3 = (TextView) convertView
                        .findViewById(R.id.topics5_text3);
                holder5.bottomView4 = (TextView) convertView
                        .findViewById(R.id.topics5_text4);
                holder5.bottomView5 = (TextView) convertView
                        .findViewById(R.id.topics5_text5);
                holder5.preView1 = convertView
                        .findViewById(R.id.topics5_preview1);
                holder5.preView2 = convertView
                        .findViewById(R.id.topics5_preview2);
                holder5.preView3 = convertView
                        .findViewById(R.id.topics5_preview3);
                holder5.preView4 = convertView
                        .findViewById(R.id.topics5_preview4);
                holder5.preView5 = convertView
                        .findViewById(R.id.topics5_preview5);
                convertView.setTag(holder5);
            } else if (styelcode.equalsIgnoreCase(FOCUS_TYPE6)) {
                // topics6 has six slots, using every one of the six padded contents entries.
                convertView = (LinearLayout) LinearLayout.inflate(mContext,
                        R.layout.topics6, null);
                holder6 = new viewHolder6();
                holder6.textView = (TextView) convertView
                        .findViewById(R.id.topics_titleview);
                holder6.imageView1 = (ImageView) convertView
                        .findViewById(R.id.topics6_view1);
                holder6.imageView2 = (ImageView) convertView
                        .findViewById(R.id.topics6_view2);
                holder6.imageView3 = (ImageView) convertView
                        .findViewById(R.id.topics6_view3);
                holder6.imageView4 = (ImageView) convertView
                        .findViewById(R.id.topics6_view4);
                holder6.imageView5 = (ImageView) convertView
                        .findViewById(R.id.topics6_view5);
                holder6.imageView6 = (ImageView) convertView
                        .findViewById(R.id.topics6_view6);
                holder6.bottomView1 = (TextView) convertView
                        .findViewById(R.id.topics6_text1);
                holder6.bottomView2 = (TextView) convertView
                        .findViewById(R.id.topics6_text2);
                holder6.bottomView3 = (TextView) convertView
                        .findViewById(R.id.topics6_text3);
                holder6.bottomView4 = (TextView) convertView
                        .findViewById(R.id.topics6_text4);
                holder6.bottomView5 = (TextView) convertView
                        .findViewById(R.id.topics6_text5);
                holder6.bottomView6 = (TextView) convertView
                        .findViewById(R.id.topics6_text6);
                holder6.preView1 = convertView
                        .findViewById(R.id.topics6_preview1);
                holder6.preView2 = convertView
                        .findViewById(R.id.topics6_preview2);
                holder6.preView3 = convertView
                        .findViewById(R.id.topics6_preview3);
                holder6.preView4 = convertView
                        .findViewById(R.id.topics6_preview4);
                holder6.preView5 = convertView
                        .findViewById(R.id.topics6_preview5);
                holder6.preView6 = convertView
                        .findViewById(R.id.topics6_preview6);
                convertView.setTag(holder6);
            } else if (styelcode.equalsIgnoreCase(FOCUS_TYPE7)) {
                // The topics7 layout is inflated, but its children are found under the topics3 ids
                // that type 03 also uses.
                convertView = (LinearLayout) LinearLayout.inflate(mContext,
                        R.layout.topics7, null);
                holder7 = new viewHolder7();
                holder7.textView = (TextView) convertView
                        .findViewById(R.id.topics_titleview);
                holder7.imageView1 = (ImageView) convertView
                        .findViewById(R.id.topics3_view1);
                holder7.imageView2 = (ImageView) convertView
                        .findViewById(R.id.topics3_view2);
                holder7.imageView3 = (ImageView) convertView
                        .findViewById(R.id.topics3_view3);
                holder7.bottomView1 = (TextView) convertView
                        .findViewById(R.id.topics3_text1);
                holder7.bottomView2 = (TextView) convertView
                        .findViewById(R.id.topics3_text2);
                holder7.bottomView3 = (TextView) convertView
                        .findViewById(R.id.topics3_text3);
                holder7.preView1 = convertView
                        .findViewById(R.id.topics3_preview1);
                holder7.preView2 = convertView
                        .findViewById(R.id.topics3_preview2);
                holder7.preView3 = convertView
                        .findViewById(R.id.topics3_preview3);
                convertView.setTag(holder7);
            } else if (styelcode.equalsIgnoreCase(FOCUS_TYPE8)) {
                // The topics8 layout is inflated, and its children are found under the topics3
                // ids.
                convertView = (LinearLayout) LinearLayout.inflate(mContext,
                        R.layout.topics8, null);
                holder8 = new viewHolder8();
                holder8.textView = (TextView) convertView
                        .findViewById(R.id.topics_titleview);
                holder8.imageView1 = (ImageView) convertView
                        .findViewById(R.id.topics3_view1);
                holder8.imageView2 = (ImageView) convertView
                        .findViewById(R.id.topics3_view2);
                holder8.imageView3 = (ImageView) convertView
                        .findViewById(R.id.topics3_view3);
                holder8.bottomView1 = (TextView) convertView
                        .findViewById(R.id.topics3_text1);
                holder8.bottomView2 = (TextView) convertView
                        .findViewById(R.id.topics3_text2);
                holder8.bottomView3 = (TextView) convertView
                        .findViewById(R.id.topics3_text3);
                holder8.preView1 = convertView
                        .findViewById(R.id.topics3_preview1);
                holder8.preView2 = convertView
                        .findViewById(R.id.topics3_preview2);
                holder8.preView3 = convertView
                        .findViewById(R.id.topics3_preview3);
                convertView.setTag(holder8);
            } else if (styelcode.equalsIgnoreCase(FOCUS_TYPE9)) {
                // The topics9 layout is inflated, and its children are found under the topics4 ids
                // that type 04 also uses.
                convertView = (LinearLayout) LinearLayout.inflate(mContext,
                        R.layout.topics9, null);
                holder9 = new viewHolder9();
                holder9.textView = (TextView) convertView
                        .findViewById(R.id.topics_titleview);
                holder9.imageView1 = (ImageView) convertView
                        .findViewById(R.id.topics4_view1);
                holder9.imageView2 = (ImageView) convertView
                        .findViewById(R.id.topics4_view2);
                holder9.imageView3 = (ImageView) convertView
                        .findViewById(R.id.topics4_view3);
                holder9.imageView4 = (ImageView) convertView
                        .findViewById(R.id.topics4_view4);
                holder9.bottomView1 = (TextView) convertView
                        .findViewById(R.id.topics4_text1);
                holder9.bottomView2 = (TextView) convertView
                        .findViewById(R.id.topics4_text2);
                holder9.bottomView3 = (TextView) convertView
                        .findViewById(R.id.topics4_text3);
                holder9.bottomView4 = (TextView) convertView
                        .findViewById(R.id.topics4_text4);
                holder9.preView1 = convertView
                        .findViewById(R.id.topics4_preview1);
                holder9.preView2 = convertView
                        .findViewById(R.id.topics4_preview2);
                holder9.preView3 = convertView
                        .findViewById(R.id.topics4_preview3);
                holder9.preView4 = convertView
                        .findViewById(R.id.topics4_preview4);
                convertView.setTag(holder9);
            } else if (styelcode.equalsIgnoreCase(FOCUS_TYPE10)) {
                // The topics10 layout is inflated, and its children are found under the topics3
                // ids.
                convertView = (LinearLayout) LinearLayout.inflate(mContext,
                        R.layout.topics10, null);
                holder10 = new viewHolder10();
                holder10.textView = (TextView) convertView
                        .findViewById(R.id.topics_titleview);
                holder10.imageView1 = (ImageView) convertView
                        .findViewById(R.id.topics3_view1);
                holder10.imageView2 = (ImageView) convertView
                        .findViewById(R.id.topics3_view2);
                holder10.imageView3 = (ImageView) convertView
                        .findViewById(R.id.topics3_view3);
                holder10.bottomView1 = (TextView) convertView
                        .findViewById(R.id.topics3_text1);
                holder10.bottomView2 = (TextView) convertView
                        .findViewById(R.id.topics3_text2);
                holder10.bottomView3 = (TextView) convertView
                        .findViewById(R.id.topics3_text3);
                holder10.preView1 = convertView
                        .findViewById(R.id.topics3_preview1);
                holder10.preView2 = convertView
                        .findViewById(R.id.topics3_preview2);
                holder10.preView3 = convertView
                        .findViewById(R.id.topics3_preview3);
                convertView.setTag(holder10);
            } else if (styelcode.equalsIgnoreCase(FOCUS_TYPE11)) {
                // The topics11 layout is inflated, and its children are found under the topics4
                // ids.
                convertView = (LinearLayout) LinearLayout.inflate(mContext,
                        R.layout.topics11, null);
                holder11 = new viewHolder11();
                holder11.textView = (TextView) convertView
                        .findViewById(R.id.topics_titleview);
                holder11.imageView1 = (ImageView) convertView
                        .findViewById(R.id.topics4_view1);
                holder11.imageView2 = (ImageView) convertView
                        .findViewById(R.id.topics4_view2);
                holder11.imageView3 = (ImageView) convertView
                        .findViewById(R.id.topics4_view3);
                holder11.imageView4 = (ImageView) convertView
                        .findViewById(R.id.topics4_view4);
                holder11.bottomView1 = (TextView) convertView
                        .findViewById(R.id.topics4_text1);
                holder11.bottomView2 = (TextView) convertView
                        .findViewById(R.id.topics4_text2);
                holder11.bottomView3 = (TextView) convertView
                        .findViewById(R.id.topics4_text3);
                holder11.bottomView4 = (TextView) convertView
                        .findViewById(R.id.topics4_text4);
                holder11.preView1 = convertView
                        .findViewById(R.id.topics4_preview1);
                holder11.preView2 = convertView
                        .findViewById(R.id.topics4_preview2);
                holder11.preView3 = convertView
                        .findViewById(R.id.topics4_preview3);
                holder11.preView4 = convertView
                        .findViewById(R.id.topics4_preview4);
                convertView.setTag(holder11);
            } else {
                // A stylecode with no layout draws as an empty row.
                convertView = new View(mContext);
            }
        } else {
            // Reuse path: each branch only casts the tag back, because the holder already points
            // into this view. For a stylecode outside the eleven codes, no branch matches and
            // every holder stays null.
            if (styelcode.equalsIgnoreCase(FOCUS_TYPE1)) {
                holder1 = (viewHolder1) convertView.getTag();
            } else if (styelcode.equalsIgnoreCase(FOCUS_TYPE2)) {
                holder2 = (viewHolder2) convertView.getTag();
            } else if (styelcode.equalsIgnoreCase(FOCUS_TYPE3)) {
                holder3 = (viewHolder3) convertView.getTag();
            } else if (styelcode.equalsIgnoreCase(FOCUS_TYPE4)) {
                // The type 04 and 05 casts sit in a try. If the tag holds some other class, the
                // ClassCastException is dropped and the holder stays null.
                try {
                    holder4 = (viewHolder4) convertView.getTag();
                } catch (Exception exception) {
                }
            } else if (styelcode.equalsIgnoreCase(FOCUS_TYPE5)) {
                try {
                    holder5 = (viewHolder5) convertView.getTag();
                } catch (Exception exception) {
                }
            } else if (styelcode.equalsIgnoreCase(FOCUS_TYPE6)) {
                holder6 = (viewHolder6) convertView.getTag();
            } else if (styelcode.equalsIgnoreCase(FOCUS_TYPE7)) {
                holder7 = (viewHolder7) convertView.getTag();
            } else if (styelcode.equalsIgnoreCase(FOCUS_TYPE8)) {
                holder8 = (viewHolder8) convertView.getTag();
            } else if (styelcode.equalsIgnoreCase(FOCUS_TYPE9)) {
                holder9 = (viewHolder9) convertView.getTag();
            } else if (styelcode.equalsIgnoreCase(FOCUS_TYPE10)) {
                holder10 = (viewHolder10) convertView.getTag();
            } else if (styelcode.equalsIgnoreCase(FOCUS_TYPE11)) {
                holder11 = (viewHolder11) convertView.getTag();
            }
        }

        // The slot fill and the row title both sit under this test. A row with no "contents" key
        // therefore keeps whatever title and slots its recycled view last showed. On a fresh view
        // it keeps whatever the layout itself defines.
        if (jsObj != null && jsObj.has("contents")) {

            // optJSONArray gives null when "contents" exists but is not an array. A null or an
            // empty array skips the slot fill, but the row title below is still set.
            mJSArray = jsObj.optJSONArray("contents");
            if (mJSArray != null && mJSArray.length() != 0) {
                // Each layout reads contents by fixed index, one item per slot. Type 01 reads
                // index 0, 02 reads 0-1, and 03, 07, 08 and 10 read 0-2. Types 04, 09 and 11 read
                // 0-3, 05 reads 0-4 and 06 reads 0-5. A slot with no object in "contents" (past
                // the end of a short array, or not an object) gets an empty item: no image, no
                // caption, and a tap that opens nothing.
                JSONArray items = new JSONArray();
                // Worked example: contents holding two objects A and B becomes [A, B, {}, {}, {},
                // {}]. Because all six indexes get an object, the fixed reads of indexes 0 through
                // 5 below never call optString on null.
                for (int i = 0; i < 6; i++) {
                    items.put(mJSArray.optJSONObject(i) != null ? mJSArray.optJSONObject(i) : new JSONObject());
                }
                // mJSArray is a field, so after this line it holds the padded items of the most
                // recently bound row. Only the current getView call reads it.
                mJSArray = items;
                if (styelcode.equalsIgnoreCase(FOCUS_TYPE1)) {
                    // Points the ImageView at this slot's "photourl" using the shared
                    // ImageLoaderConfigs options. The ImageLoader singleton must be initialised
                    // before any row is bound, or displayImage throws.
                    ImageLoader.getInstance().displayImage(
                            mJSArray.optJSONObject(0).optString("photourl"),
                            holder1.imageView,
                            ImageLoaderConfigs.displayImageOptions);
                    // setOnClickListener replaces the listener left from the view's previous row.
                    // A tap therefore carries the object of the row shown now, not the one this
                    // view showed before recycling.
                    holder1.preView.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(0)));
                    // Only a "showtitle" whose string form is "1" shows the caption. A missing key
                    // gives "", and that or any other value hides the caption with GONE, which
                    // also frees its space. Both branches set visibility on every bind, so a
                    // caption shown for an earlier row cannot stay visible.
                    if (mJSArray.optJSONObject(0).optString("showtitle")
                            .equalsIgnoreCase("1")) {
                        holder1.bottomView.setVisibility(View.VISIBLE);
                        // The caption comes from the slot item's own "title", which is separate
                        // from the row title set at the end of getView.
                        holder1.bottomView.setText(mJSArray.optJSONObject(0)
                                .optString("title"));
                    } else {
                        holder1.bottomView.setVisibility(View.GONE);
                    }

                } else if (styelcode.equalsIgnoreCase(FOCUS_TYPE2)) {
                    // Type 02 fills slots 0 and 1. The index in each optJSONObject call must equal
                    // the holder field's number minus one, or images, captions and taps go to the
                    // wrong slot.
                    ImageLoader.getInstance().displayImage(
                            mJSArray.optJSONObject(0).optString("photourl"),
                            holder2.imageView1,
                            ImageLoaderConfigs.displayImageOptions);
                    ImageLoader.getInstance().displayImage(
                            mJSArray.optJSONObject(1).optString("photourl"),
                            holder2.imageView2,
                            ImageLoaderConfigs.displayImageOptions);
                    // Each tap target gets the same object whose image and caption it shows.
                    holder2.preView1.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(0)));
                    holder2.preView2.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(1)));
                    if (mJSArray.optJSONObject(0).optString("showtitle")
                            .equalsIgnoreCase("1")) {
                        holder2.bottomView1.setVisibility(View.VISIBLE);
                        holder2.bottomView1.setText(mJSArray.optJSONObject(0)
                                .optString("title"));
                    } else {
                        holder2.bottomView1.setVisibility(View.GONE);
                    }
                    if (mJSArray.optJSONObject(1).optString("showtitle")
                            .equalsIgnoreCase("1")) {
                        holder2.bottomView2.setVisibility(View.VISIBLE);
                        holder2.bottomView2.setText(mJSArray.optJSONObject(1)
                                .optString("title"));
                    } else {
                        holder2.bottomView2.setVisibility(View.GONE);
                    }
                } else if (styelcode.equalsIgnoreCase(FOCUS_TYPE3)) {
                    // Type 03 fills slots 0 to 2, with image, tap target and caption for each
                    // index.
                    ImageLoader.getInstance().displayImage(
                            mJSArray.optJSONObject(0).optString("photourl"),
                            holder3.imageView1,
                            ImageLoaderConfigs.displayImageOptions);
                    ImageLoader.getInstance().displayImage(
                            mJSArray.optJSONObject(1).optString("photourl"),
                            holder3.imageView2,
                            ImageLoaderConfigs.displayImageOptions);
                    ImageLoader.getInstance().displayImage(
                            mJSArray.optJSONObject(2).optString("photourl"),
                            holder3.imageView3,
                            ImageLoaderConfigs.displayImageOptions);
                    holder3.preView1.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(0)));
                    holder3.preView2.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(1)));
                    holder3.preView3.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(2)));
                    if (mJSArray.optJSONObject(0).optString("showtitle")
                            .equalsIgnoreCase("1")) {
                        holder3.bottomView1.setVisibility(View.VISIBLE);
                        holder3.bottomView1.setText(mJSArray.optJSONObject(0)
                                .optString("title"));
                    } else {
                        holder3.bottomView1.setVisibility(View.GONE);
                    }
                    if (mJSArray.optJSONObject(1).optString("showtitle")
                            .equalsIgnoreCase("1")) {
                        holder3.bottomView2.setVisibility(View.VISIBLE);
                        holder3.bottomView2.setText(mJSArray.optJSONObject(1)
                                .optString("title"));
                    } else {
                        holder3.bottomView2.setVisibility(View.GONE);
                    }
                    if (mJSArray.optJSONObject(2).optString("showtitle")
                            .equalsIgnoreCase("1")) {
                        holder3.bottomView3.setVisibility(View.VISIBLE);
                        holder3.bottomView3.setText(mJSArray.optJSONObject(2)
                                .optString("title"));
                    } else {
                        holder3.bottomView3.setVisibility(View.GONE);
                    }
                } else if (styelcode.equalsIgnoreCase(FOCUS_TYPE4)) {
                    // Every step of this type's slot fill runs inside one try. An exception stops
                    // the fill at that point and does not reach the caller. Slots after that point
                    // keep whatever they were showing before.
                    try {
                        ImageLoader.getInstance().displayImage(
                                mJSArray.optJSONObject(0).optString("photourl"),
                                holder4.imageView1,
                                ImageLoaderConfigs.displayImageOptions);
                        ImageLoader.getInstance().displayImage(
                                mJSArray.optJSONObject(1).optString("photourl"),
                                holder4.imageView2,
                                ImageLoaderConfigs.displayImageOptions);
                        ImageLoader.getInstance().displayImage(
                                mJSArray.optJSONObject(2).optString("photourl"),
                                holder4.imageView3,
                                ImageLoaderConfigs.displayImageOptions);
                        ImageLoader.getInstance().displayImage(
                                mJSArray.optJSONObject(3).optString("photourl"),
                                holder4.imageView4,
                                ImageLoaderConfigs.displayImageOptions);
                        holder4.preView1.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(0)));
                        holder4.preView2.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(1)));
                        holder4.preView3.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(2)));
                        holder4.preView4.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(3)));

                        // Captions for type 04 follow the same "showtitle" rule as every other
                        // type, for slots 0 to 3.
                        if (mJSArray.optJSONObject(0).optString("showtitle")
                                .equalsIgnoreCase("1")) {
                            holder4.bottomView1.setVisibility(View.VISIBLE);
                            holder4.bottomView1.setText(mJSArray
                                    .optJSONObject(0).optString("title"));
                        } else {
                            holder4.bottomView1.setVisibility(View.GONE);
                        }
                        if (mJSArray.optJSONObject(1).optString("showtitle")
                                .equalsIgnoreCase("1")) {
                            holder4.bottomView2.setVisibility(View.VISIBLE);
                            holder4.bottomView2.setText(mJSArray
                                    .optJSONObject(1).optString("title"));
                        } else {
                            holder4.bottomView2.setVisibility(View.GONE);
                        }
                        if (mJSArray.optJSONObject(2).optString("showtitle")
                                .equalsIgnoreCase("1")) {
                            holder4.bottomView3.setVisibility(View.VISIBLE);
                            holder4.bottomView3.setText(mJSArray
                                    .optJSONObject(2).optString("title"));
                        } else {
                            holder4.bottomView3.setVisibility(View.GONE);
                        }
                        if (mJSArray.optJSONObject(3).optString("showtitle")
                                .equalsIgnoreCase("1")) {
                            holder4.bottomView4.setVisibility(View.VISIBLE);
                            holder4.bottomView4.setText(mJSArray
                                    .optJSONObject(3).optString("title"));
                        } else {
                            holder4.bottomView4.setVisibility(View.GONE);
                        }
                    } catch (Exception exception) {
                    }

                } else if (styelcode.equalsIgnoreCase(FOCUS_TYPE5)) {
                    // Type 05 has the same guard as type 04. If any step throws, the rest of the
                    // five-slot fill is skipped without reaching the caller, and the later slots
                    // keep their earlier content.
                    try {
                        ImageLoader.getInstance().displayImage(
                                mJSArray.optJSONObject(0).optString("photourl"),
                                holder5.imageView1,
                                ImageLoaderConfigs.displayImageOptions);
                        ImageLoader.getInstance().displayImage(
                                mJSArray.optJSONObject(1).optString("photourl"),
                                holder5.imageView2,
                                ImageLoaderConfigs.displayImageOptions);
                        ImageLoader.getInstance().displayImage(
                                mJSArray.optJSONObject(2).optString("photourl"),
                                holder5.imageView3,
                                ImageLoaderConfigs.displayImageOptions);
                        ImageLoader.getInstance().displayImage(
                                mJSArray.optJSONObject(3).optString("photourl"),
                                holder5.imageView4,
                                ImageLoaderConfigs.displayImageOptions);
                        ImageLoader.getInstance().displayImage(
                                mJSArray.optJSONObject(4).optString("photourl"),
                                holder5.imageView5,
                                ImageLoaderConfigs.displayImageOptions);
                        holder5.preView1.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(0)));
                        holder5.preView2.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(1)));
                        holder5.preView3.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(2)));
                        holder5.preView4.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(3)));
                        holder5.preView5.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(4)));

                        if (mJSArray.optJSONObject(0).optString("showtitle")
                                .equalsIgnoreCase("1")) {
                            holder5.bottomView1.setVisibility(View.VISIBLE);
                            holder5.bottomView1.setText(mJSArray
                                    .optJSONObject(0).optString("title"));
                        } else {
                            holder5.bottomView1.setVisibility(View.GONE);
                        }
                        if (mJSArray.optJSONObject(1).optString("showtitle")
                                .equalsIgnoreCase("1")) {
                            holder5.bottomView2.setVisibility(View.VISIBLE);
                            holder5.bottomView2.setText(mJSArray
                                    .optJSONObject(1).optString("title"));
                        } else {
                            holder5.bottomView2.setVisibility(View.GONE);
                        }
                        if (mJSArray.optJSONObject(2).optString("showtitle")
                                .equalsIgnoreCase("1")) {
                            holder5.bottomView3.setVisibility(View.VISIBLE);
                            holder5.bottomView3.setText(mJSArray
                                    .optJSONObject(2).optString("title"));
                        } else {
                            holder5.bottomView3.setVisibility(View.GONE);
                        }
                        if (mJSArray.optJSONObject(3).optString("showtitle")
                                .equalsIgnoreCase("1")) {
                            holder5.bottomView4.setVisibility(View.VISIBLE);
                            holder5.bottomView4.setText(mJSArray
                                    .optJSONObject(3).optString("title"));
                        } else {
                            holder5.bottomView4.setVisibility(View.GONE);
                        }
                        if (mJSArray.optJSONObject(4).optString("showtitle")
                                .equalsIgnoreCase("1")) {
                            holder5.bottomView5.setVisibility(View.VISIBLE);
                            holder5.bottomView5.setText(mJSArray
                                    .optJSONObject(4).optString("title"));
                        } else {
                            holder5.bottomView5.setVisibility(View.GONE);
                        }
                    } catch (Exception exception) {
                    }

                } else if (styelcode.equalsIgnoreCase(FOCUS_TYPE6)) {
                    // Type 06 reads all six padded entries, indexes 0 to 5. This is the only type
                    // that needs the padding to go past index 4.
                    ImageLoader.getInstance().displayImage(
                            mJSArray.optJSONObject(0).optString("photourl"),
                            holder6.imageView1,
                            ImageLoaderConfigs.displayImageOptions);
                    ImageLoader.getInstance().displayImage(
                            mJSArray.optJSONObject(1).optString("photourl"),
                            holder6.imageView2,
                            ImageLoaderConfigs.displayImageOptions);
                    ImageLoader.getInstance().displayImage(
                            mJSArray.optJSONObject(2).optString("photourl"),
                            holder6.imageView3,
                            ImageLoaderConfigs.displayImageOptions);
                    ImageLoader.getInstance().displayImage(
                            mJSArray.optJSONObject(3).optString("photourl"),
                            holder6.imageView4,
                            ImageLoaderConfigs.displayImageOptions);
                    ImageLoader.getInstance().displayImage(
                            mJSArray.optJSONObject(4).optString("photourl"),
                            holder6.imageView5,
                            ImageLoaderConfigs.displayImageOptions);
                    ImageLoader.getInstance().displayImage(
                            mJSArray.optJSONObject(5).optString("photourl"),
                            holder6.imageView6,
                            ImageLoaderConfigs.displayImageOptions);

                    // For type 06 the listeners go on the image views themselves, not on the
                    // preView cells as in the other types. A tap on an image hands over the same
                    // object the image was loaded from.
                    holder6.imageView1.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(0)));
                    holder6.imageView2.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(1)));
                    holder6.imageView3.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(2)));
                    holder6.imageView4.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(3)));
                    holder6.imageView5.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(4)));
                    holder6.imageView6.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(5)));

                    // Type 06 shows six captions, each decided by its own slot's "showtitle".
                    if (mJSArray.optJSONObject(0).optString("showtitle")
                            .equalsIgnoreCase("1")) {
                        holder6.bottomView1.setVisibility(View.VISIBLE);
                        holder6.bottomView1.setText(mJSArray.optJSONObject(0)
                                .optString("title"));
                    } else {
                        holder6.bottomView1.setVisibility(View.GONE);
                    }
                    if (mJSArray.optJSONObject(1).optString("showtitle")
                            .equalsIgnoreCase("1")) {
                        holder6.bottomView2.setVisibility(View.VISIBLE);
                        holder6.bottomView2.setText(mJSArray.optJSONObject(1)
                                .optString("title"));
                    } else {
                        holder6.bottomView2.setVisibility(View.GONE);
                    }
                    if (mJSArray.optJSONObject(2).optString("showtitle")
                            .equalsIgnoreCase("1")) {
                        holder6.bottomView3.setVisibility(View.VISIBLE);
                        holder6.bottomView3.setText(mJSArray.optJSONObject(2)
                                .optString("title"));
                    } else {
                        holder6.bottomView3.setVisibility(View.GONE);
                    }
                    if (mJSArray.optJSONObject(3).optString("showtitle")
                            .equalsIgnoreCase("1")) {
                        holder6.bottomView4.setVisibility(View.VISIBLE);
                        holder6.bottomView4.setText(mJSArray.optJSONObject(3)
                                .optString("title"));
                    } else {
                        holder6.bottomView4.setVisibility(View.GONE);
                    }
                    if (mJSArray.optJSONObject(4).optString("showtitle")
                            .equalsIgnoreCase("1")) {
                        holder6.bottomView5.setVisibility(View.VISIBLE);
                        holder6.bottomView5.setText(mJSArray.optJSONObject(4)
                                .optString("title"));
                    } else {
                        holder6.bottomView5.setVisibility(View.GONE);
                    }
                    if (mJSArray.optJSONObject(5).optString("showtitle")
                            .equalsIgnoreCase("1")) {
                        holder6.bottomView6.setVisibility(View.VISIBLE);
                        holder6.bottomView6.setText(mJSArray.optJSONObject(5)
                                .optString("title"));
                    } else {
                        holder6.bottomView6.setVisibility(View.GONE);
                    }
                } else if (styelcode.equalsIgnoreCase(FOCUS_TYPE7)) {
                    // Type 07 binds exactly like type 03: slots 0 to 2, the same holder layout and
                    // the same steps. Only the inflated layout differs.
                    ImageLoader.getInstance().displayImage(
                            mJSArray.optJSONObject(0).optString("photourl"),
                            holder7.imageView1,
                            ImageLoaderConfigs.displayImageOptions);
                    ImageLoader.getInstance().displayImage(
                            mJSArray.optJSONObject(1).optString("photourl"),
                            holder7.imageView2,
                            ImageLoaderConfigs.displayImageOptions);
                    ImageLoader.getInstance().displayImage(
                            mJSArray.optJSONObject(2).optString("photourl"),
                            holder7.imageView3,
                            ImageLoaderConfigs.displayImageOptions);
                    holder7.preView1.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(0)));
                    holder7.preView2.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(1)));
                    holder7.preView3.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(2)));
                    if (mJSArray.optJSONObject(0).optString("showtitle")
                            .equalsIgnoreCase("1")) {
                        holder7.bottomView1.setVisibility(View.VISIBLE);
                        holder7.bottomView1.setText(mJSArray.optJSONObject(0)
                                .optString("title"));
                    } else {
                        holder7.bottomView1.setVisibility(View.GONE);
                    }
                    if (mJSArray.optJSONObject(1).optString("showtitle")
                            .equalsIgnoreCase("1")) {
                        holder7.bottomView2.setVisibility(View.VISIBLE);
                        holder7.bottomView2.setText(mJSArray.optJSONObject(1)
                                .optString("title"));
                    } else {
                        holder7.bottomView2.setVisibility(View.GONE);
                    }
                    if (mJSArray.optJSONObject(2).optString("showtitle")
                            .equalsIgnoreCase("1")) {
                        holder7.bottomView3.setVisibility(View.VISIBLE);
                        holder7.bottomView3.setText(mJSArray.optJSONObject(2)
                                .optString("title"));
                    } else {
                        holder7.bottomView3.setVisibility(View.GONE);
                    }
                } else if (styelcode.equalsIgnoreCase(FOCUS_TYPE8)) {
                    // Type 08 binds exactly like type 03, for slots 0 to 2.
                    ImageLoader.getInstance().displayImage(
                            mJSArray.optJSONObject(0).optString("photourl"),
                            holder8.imageView1,
                            ImageLoaderConfigs.displayImageOptions);
                    ImageLoader.getInstance().displayImage(
                            mJSArray.optJSONObject(1).optString("photourl"),
                            holder8.imageView2,
                            ImageLoaderConfigs.displayImageOptions);
                    ImageLoader.getInstance().displayImage(
                            mJSArray.optJSONObject(2).optString("photourl"),
                            holder8.imageView3,
                            ImageLoaderConfigs.displayImageOptions);
                    holder8.preView1.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(0)));
                    holder8.preView2.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(1)));
                    holder8.preView3.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(2)));
                    if (mJSArray.optJSONObject(0).optString("showtitle")
                            .equalsIgnoreCase("1")) {
                        holder8.bottomView1.setVisibility(View.VISIBLE);
                        holder8.bottomView1.setText(mJSArray.optJSONObject(0)
                                .optString("title"));
                    } else {
                        holder8.bottomView1.setVisibility(View.GONE);
                    }
                    if (mJSArray.optJSONObject(1).optString("showtitle")
                            .equalsIgnoreCase("1")) {
                        holder8.bottomView2.setVisibility(View.VISIBLE);
                        holder8.bottomView2.setText(mJSArray.optJSONObject(1)
                                .optString("title"));
                    } else {
                        holder8.bottomView2.setVisibility(View.GONE);
                    }
                    if (mJSArray.optJSONObject(2).optString("showtitle")
                            .equalsIgnoreCase("1")) {
                        holder8.bottomView3.setVisibility(View.VISIBLE);
                        holder8.bottomView3.setText(mJSArray.optJSONObject(2)
                                .optString("title"));
                    } else {
                        holder8.bottomView3.setVisibility(View.GONE);
                    }
                } else if (styelcode.equalsIgnoreCase(FOCUS_TYPE9)) {
                    // Type 09 binds slots 0 to 3 like type 04, but without the surrounding try. An
                    // exception in this fill reaches the caller.
                    ImageLoader.getInstance().displayImage(
                            mJSArray.optJSONObject(0).optString("photourl"),
                            holder9.imageView1,
                            ImageLoaderConfigs.displayImageOptions);
                    ImageLoader.getInstance().displayImage(
                            mJSArray.optJSONObject(1).optString("photourl"),
                            holder9.imageView2,
                            ImageLoaderConfigs.displayImageOptions);
                    ImageLoader.getInstance().displayImage(
                            mJSArray.optJSONObject(2).optString("photourl"),
                            holder9.imageView3,
                            ImageLoaderConfigs.displayImageOptions);
                    ImageLoader.getInstance().displayImage(
                            mJSArray.optJSONObject(3).optString("photourl"),
                            holder9.imageView4,
                            ImageLoaderConfigs.displayImageOptions);
                    holder9.preView1.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(0)));
                    holder9.preView2.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(1)));
                    holder9.preView3.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(2)));
                    holder9.preView4.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(3)));

                    if (mJSArray.optJSONObject(0).optString("showtitle")
                            .equalsIgnoreCase("1")) {
                        holder9.bottomView1.setVisibility(View.VISIBLE);
                        holder9.bottomView1.setText(mJSArray.optJSONObject(0)
                                .optString("title"));
                    } else {
                        holder9.bottomView1.setVisibility(View.GONE);
                    }
                    if (mJSArray.optJSONObject(1).optString("showtitle")
                            .equalsIgnoreCase("1")) {
                        holder9.bottomView2.setVisibility(View.VISIBLE);
                        holder9.bottomView2.setText(mJSArray.optJSONObject(1)
                                .optString("title"));
                    } else {
                        holder9.bottomView2.setVisibility(View.GONE);
                    }
                    if (mJSArray.optJSONObject(2).optString("showtitle")
                            .equalsIgnoreCase("1")) {
                        holder9.bottomView3.setVisibility(View.VISIBLE);
                        holder9.bottomView3.setText(mJSArray.optJSONObject(2)
                                .optString("title"));
                    } else {
                        holder9.bottomView3.setVisibility(View.GONE);
                    }
                    if (mJSArray.optJSONObject(3).optString("showtitle")
                            .equalsIgnoreCase("1")) {
                        holder9.bottomView4.setVisibility(View.VISIBLE);
                        holder9.bottomView4.setText(mJSArray.optJSONObject(3)
                                .optString("title"));
                    } else {
                        holder9.bottomView4.setVisibility(View.GONE);
                    }
                } else if (styelcode.equalsIgnoreCase(FOCUS_TYPE10)) {
                    // Type 10 binds exactly like type 03, for slots 0 to 2.
                    ImageLoader.getInstance().displayImage(
                            mJSArray.optJSONObject(0).optString("photourl"),
                            holder10.imageView1,
                            ImageLoaderConfigs.displayImageOptions);
                    ImageLoader.getInstance().displayImage(
                            mJSArray.optJSONObject(1).optString("photourl"),
                            holder10.imageView2,
                            ImageLoaderConfigs.displayImageOptions);
                    ImageLoader.getInstance().displayImage(
                            mJSArray.optJSONObject(2).optString("photourl"),
                            holder10.imageView3,
                            ImageLoaderConfigs.displayImageOptions);
                    holder10.preView1.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(0)));
                    holder10.preView2.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(1)));
                    holder10.preView3.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(2)));
                    if (mJSArray.optJSONObject(0).optString("showtitle")
                            .equalsIgnoreCase("1")) {
                        holder10.bottomView1.setVisibility(View.VISIBLE);
                        holder10.bottomView1.setText(mJSArray.optJSONObject(0)
                                .optString("title"));
                    } else {
                        holder10.bottomView1.setVisibility(View.GONE);
                    }
                    if (mJSArray.optJSONObject(1).optString("showtitle")
                            .equalsIgnoreCase("1")) {
                        holder10.bottomView2.setVisibility(View.VISIBLE);
                        holder10.bottomView2.setText(mJSArray.optJSONObject(1)
                                .optString("title"));
                    } else {
                        holder10.bottomView2.setVisibility(View.GONE);
                    }
                    if (mJSArray.optJSONObject(2).optString("showtitle")
                            .equalsIgnoreCase("1")) {
                        holder10.bottomView3.setVisibility(View.VISIBLE);
                        holder10.bottomView3.setText(mJSArray.optJSONObject(2)
                                .optString("title"));
                    } else {
                        holder10.bottomView3.setVisibility(View.GONE);
                    }
                } else if (styelcode.equalsIgnoreCase(FOCUS_TYPE11)) {
                    // Type 11 binds exactly like type 09, for slots 0 to 3.
                    ImageLoader.getInstance().displayImage(
                            mJSArray.optJSONObject(0).optString("photourl"),
                            holder11.imageView1,
                            ImageLoaderConfigs.displayImageOptions);
                    ImageLoader.getInstance().displayImage(
                            mJSArray.optJSONObject(1).optString("photourl"),
                            holder11.imageView2,
                            ImageLoaderConfigs.displayImageOptions);
                    ImageLoader.getInstance().displayImage(
                            mJSArray.optJSONObject(2).optString("photourl"),
                            holder11.imageView3,
                            ImageLoaderConfigs.displayImageOptions);
                    ImageLoader.getInstance().displayImage(
                            mJSArray.optJSONObject(3).optString("photourl"),
                            holder11.imageView4,
                            ImageLoaderConfigs.displayImageOptions);
                    holder11.preView1.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(0)));
                    holder11.preView2.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(1)));
                    holder11.preView3.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(2)));
                    holder11.preView4.setOnClickListener(new OnItemListener(mJSArray.optJSONObject(3)));
                    if (mJSArray.optJSONObject(0).optString("showtitle")
                            .equalsIgnoreCase("1")) {
                        holder11.bottomView1.setVisibility(View.VISIBLE);
                        holder11.bottomView1.setText(mJSArray.optJSONObject(0)
                                .optString("title"));
                    } else {
                        holder11.bottomView1.setVisibility(View.GONE);
                    }
                    if (mJSArray.optJSONObject(1).optString("showtitle")
                            .equalsIgnoreCase("1")) {
                        holder11.bottomView2.setVisibility(View.VISIBLE);
                        holder11.bottomView2.setText(mJSArray.optJSONObject(1)
                                .optString("title"));
                    } else {
                        holder11.bottomView2.setVisibility(View.GONE);
                    }
                    if (mJSArray.optJSONObject(2).optString("showtitle")
                            .equalsIgnoreCase("1")) {
                        holder11.bottomView3.setVisibility(View.VISIBLE);
                        holder11.bottomView3.setText(mJSArray.optJSONObject(2)
                                .optString("title"));
                    } else {
                        holder11.bottomView3.setVisibility(View.GONE);
                    }
                    if (mJSArray.optJSONObject(3).optString("showtitle")
                            .equalsIgnoreCase("1")) {
                        holder11.bottomView4.setVisibility(View.VISIBLE);
                        holder11.bottomView4.setText(mJSArray.optJSONObject(3)
                                .optString("title"));
                    } else {
                        holder11.bottomView4.setVisibility(View.GONE);
                    }
                }
            }
            // The row title comes from the topic object's own "title" and is set on every bind
            // that passes the "contents" check, even when contents is empty. It runs after the
            // slot fill, so it uses the holder that chain used.
            if (styelcode.equalsIgnoreCase(FOCUS_TYPE1)) {
                holder1.textView.setText(jsObj.optString("title"));
            } else if (styelcode.equalsIgnoreCase(FOCUS_TYPE2))
                holder2.textView.setText(jsObj.optString("title"));
            else if (styelcode.equalsIgnoreCase(FOCUS_TYPE3))
                holder3.textView.setText(jsObj.optString("title"));
            else if (styelcode.equalsIgnoreCase(FOCUS_TYPE4))
                holder4.textView.setText(jsObj.optString("title"));
            else if (styelcode.equalsIgnoreCase(FOCUS_TYPE5))
                holder5.textView.setText(jsObj.optString("title"));
            else if (styelcode.equalsIgnoreCase(FOCUS_TYPE6))
                holder6.textView.setText(jsObj.optString("title"));
            else if (styelcode.equalsIgnoreCase(FOCUS_TYPE7))
                holder7.textView.setText(jsObj.optString("title"));
            else if (styelcode.equalsIgnoreCase(FOCUS_TYPE8))
                holder8.textView.setText(jsObj.optString("title"));
            else if (styelcode.equalsIgnoreCase(FOCUS_TYPE9))
                holder9.textView.setText(jsObj.optString("title"));
            else if (styelcode.equalsIgnoreCase(FOCUS_TYPE10))
                holder10.textView.setText(jsObj.optString("title"));
            else if (styelcode.equalsIgnoreCase(FOCUS_TYPE11))
                holder11.textView.setText(jsObj.optString("title"));
        }

        // Returns the inflated or recycled row. For an unknown stylecode it returns the blank
        // View, which has no tag or content.
        return convertView;
    }

    /**
     * A non-static inner class, so it can reach the adapter's mContext. Each instance serves one
     * slot and keeps the object it was built with.
     */
    class OnItemListener implements View.OnClickListener {

        /**
         * This slot's item from the padded contents. For a slot beyond the row's real items it is
         * an empty JSONObject.
         */
        JSONObject object;

        /**
         * Stores the reference only. The object is read when the slot is tapped, not when the
         * listener is built.
         */
        public OnItemListener(JSONObject jsObj) {
            this.object = jsObj;
        }

        @Override
        public void onClick(View v) {
            // Passes the adapter's context and this slot's object to cityReletype on the
            // DataLoader singleton, on every tap.
            DataLoader.getInstance().cityReletype(mContext, object);
        }
    }
}
