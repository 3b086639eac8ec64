/*
 * Builds one section of a favorites screen: a title row plus a grid of entries for a single data
 * type. The constructor inflates the layout and attaches a grid adapter that reads this view's
 * fields directly. Because of that, setData only stores the chosen group's entries, done flag,
 * position and type, then asks the grid to redraw. Each grid cell is a MyEnshrineGridItemLayout
 * that receives the same DeletedOrAddListener, so set it through setDeleteOrAddListener before
 * cells are drawn or the add view is clicked.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrazo.NZHGD.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyEnshrineListItemFragment extends LinearLayout {

    Context context;
    private TextView titleText;
    private View addView;
    private GridView gridView;
    private GridViewAdapter gridViewAdapter;
    private JSONArray datasJSONArray;
    DeletedOrAddListener deletedOrAddListener;
    /**
     * Passed unchanged to every grid cell; this class does not read it itself.
     */
    private boolean isDone;
    private int listItemPosition;
    private String dataType;

    public MyEnshrineListItemFragment(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    public void setDeleteOrAddListener(DeletedOrAddListener deletedOrAddListener) {
        this.deletedOrAddListener = deletedOrAddListener;
    }

    private void initLayout() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.my_enshrine_listitem_layout, null);
        addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        titleText = (TextView) layout.findViewById(R.id.my_enshrinelist_title);
        addView = layout.findViewById(R.id.my_enshrinelist_addview);
        // Hidden from the start; setData still gives it a click handler that reports the group's
        // type and position to the listener.
        addView.setVisibility(View.GONE);
        gridView = (GridView) layout.findViewById(R.id.my_enshrine_gridView);
        // A transparent selector removes the grid's default highlight on touch.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // The adapter keeps no copy of the data; it reads datasJSONArray and the other fields each
        // time a cell is drawn.
        if (gridViewAdapter == null) {
            gridViewAdapter = new GridViewAdapter();
            gridView.setAdapter(gridViewAdapter);
        } else {
            gridViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Selects the group at listItemPosition from favoritesJSONArray; for example, position 1 takes
     * the second object, whose "datas" array fills the grid and whose "datatype" picks the title
     * through Config.dataTypeMap. A null or empty array leaves the view showing whatever it showed
     * before.
     */
    public void setData(boolean isDone,final int listItemPosition, final JSONArray favoritesJSONArray) {
        if (favoritesJSONArray != null && favoritesJSONArray.length() != 0) {
            JSONObject jsonObject = favoritesJSONArray.optJSONObject(listItemPosition);
            datasJSONArray = jsonObject.optJSONArray("datas");
            this.isDone = isDone;
            this.listItemPosition = listItemPosition;
            dataType = jsonObject.optString("datatype");
            titleText.setText(Config.dataTypeMap.get(dataType));
            addView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    deletedOrAddListener.addListener(dataType, listItemPosition);
                }
            });
            gridViewAdapter.notifyDataSetChanged();
        }
    }

    class GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Gives 0 until setData has stored a non-empty datas array, so an unfilled section
            // draws no cells.
            return datasJSONArray != null && datasJSONArray.length() != 0 ? datasJSONArray.length() : 0;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            JSONObject jsonObject = datasJSONArray.optJSONObject(position);
            MyEnshrineGridItemLayout myEnshrineGridItemLayout = null;
            // Reuses a recycled view by casting it, which relies on this grid only receiving views
            // made by this adapter.
            if (convertView == null) {
                myEnshrineGridItemLayout = new MyEnshrineGridItemLayout(context);
            }else{
                myEnshrineGridItemLayout = (MyEnshrineGridItemLayout)convertView;
            }
            myEnshrineGridItemLayout.setDeleteOrAddListener(deletedOrAddListener);
            myEnshrineGridItemLayout.setData(isDone, listItemPosition,position, jsonObject, dataType);
            return myEnshrineGridItemLayout;
        }
    }
}
