/*
 * Shows a drop-down PopupWindow under a given view that lists the strings passed to setListDada,
 * and forwards row taps to the listener from setOnItemClickListeners. Each showPopup call inflates
 * a fresh layout and adapter. The adapter reads listData when it draws, and taps read
 * onItemClickListener when they happen. dismiss closes only the popup created last.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorrazo.NZHGD.R;
import com.lorrazo.NZHGD.util.Utils;

import java.util.ArrayList;

public class InfomationPopupWindow {
	
	private LinearLayout mainLayout;
	private ListView listview;
	Context context;
	private PopupWindow popupWindow;
	
	private ArrayList<String> listData;
	
	private AdapterView.OnItemClickListener onItemClickListener;
	
	public InfomationPopupWindow(Context context){
		
		this.context  =context; 
	}
	
	public void showPopup(View topView){
		
		initPopupLayout();
		 // The width matches the anchor view; the height is fixed at 120dp.
		 popupWindow= new PopupWindow(mainLayout, topView.getWidth(),Utils.dipToPixels(context, 120));
		
		// Being focusable and outside-touchable, together with the background set below, lets a
		// touch outside the popup or the back key close it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.search_layout_bg));
		
		
		
		// Zero offsets put the popup directly under topView's bottom-left corner.
		popupWindow.showAsDropDown(topView, 0, 0);
		popupWindow.update();
		
		
	}
	
	
	
	public void setListDada(ArrayList<String> data){
		
		this.listData = data;
	}
	
	
	
	
	public void initPopupLayout(){
		mainLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.info_popupwindow_layout, null);
		
		listview = (ListView) mainLayout.findViewById(R.id.info_popup_listview);
		
		listview.setAdapter(new ListAdapters());
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				// Passes the tap on unchanged, and position indexes listData.
				onItemClickListener.onItemClick(arg0, arg1, position, arg3);
				
				
				
			}
		});
		
		
		
	}

	
	public void setOnItemClickListeners(AdapterView.OnItemClickListener onItemClickListeners){
		
		this.onItemClickListener = onItemClickListeners;
		
	}
	
	/**
	 * Does nothing if showPopup has never run; otherwise it closes the most recent popup.
	 */
	public void dismiss (){
		
		
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		
	}
	
	
	/**
	 * Reads the enclosing listData on every call, so it reflects the list last given to
	 * setListDada. getItem returns null and getItemId returns 0 for every row.
	 */
	class ListAdapters extends BaseAdapter{
		
		@Override
		public int getCount() {
	
			return (listData == null || listData.size() == 0) ? 0 :listData.size();
		}

		@Override
		public Object getItem(int arg0) {
			
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			InfoListItemLayout infoListItemLayout;
			
			if (convertView == null) {
				
				infoListItemLayout = new InfoListItemLayout(context);
				infoListItemLayout.setData(listData.get(position));
				
				
			}
			else {
				
				infoListItemLayout = (InfoListItemLayout) convertView;
				infoListItemLayout.setData(listData.get(position));
				
				
			}
			
			
			return infoListItemLayout;
		}
	}
	

}
