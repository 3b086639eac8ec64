/*
 * Base fragment that builds its page_base layout once in onCreate, titles it from the "title"
 * argument and returns that same view from every onCreateView.
 */
package com.lorrazo.NZHGD;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;

public class BaseFragment extends Fragment {

    protected LinearLayout mainLayout;
    protected TextView mTitle;
    protected TextView mCityName;
	protected BaseAdapter mListViewAdapter;
	protected JSONArray mJSONArray;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mainLayout = (LinearLayout) View.inflate(getActivity(), R.layout.page_base, null);
        mTitle = (TextView) mainLayout.findViewById(R.id.textview_title);
        mCityName = (TextView) mainLayout.findViewById(R.id.textview_right);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTitle.setText(bundle.getString("title"));
        }
    }
    
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        
        // A view can have only one parent, so a view reused after the fragment's view is recreated
        // is first detached; removeAllViews also drops any siblings.
        ViewGroup parent = (ViewGroup) mainLayout.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        
        return mainLayout;
    }
}
