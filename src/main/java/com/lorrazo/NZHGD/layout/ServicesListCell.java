/*
 * Renders one list row holding three service tiles taken from a shared JSON array, where row n
 * shows entries 3n, 3n+1 and 3n+2, and the array's final entry is always drawn as an "add" tile.
 * setData picks the entries, hides tiles past the end of the array, and hands each present entry
 * to initViews, which fills the tile and wires its taps. A tap on a service opens its web page,
 * and a tap on the add tile opens the add screen. A long press or a delete-badge tap reports to
 * the ServiceChannel.OnDeleteServices listener, and a tap on a tile's background asks that
 * listener to leave delete mode.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrazo.NZHGD.ImageLoaderConfigs;
import com.lorrazo.NZHGD.R;
import com.lorrazo.NZHGD.ServiceChannel;
import com.lorrazo.NZHGD.ServicesAddActivity;
import com.lorrazo.NZHGD.WebViewServicesActivity;
import com.lorrazo.NZHGD.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServicesListCell extends LinearLayout {
	Context mContext;
	private ServiceChannel.OnDeleteServices mOnDeleteServices;
	private LinearLayout mItemLayout;
	private RelativeLayout mRelativeLayoutP1, mRelativeLayoutP2,
			mRelativeLayoutP3;
	/**
	 * The array passed to the latest setData, kept so initViews can tell which index is the
	 * array's last entry, the add tile.
	 */
	private JSONArray mJSONArray;
	/**
	 * Entries shown in the three tiles; an entry is null when its index falls past the end of the
	 * array, and that tile is then not filled.
	 */
	private JSONObject mJSONObject1, mJSONObject2, mJSONObject3;

	public ServicesListCell(Context context) {
		super(context);
		mContext = context;
		initLayout();
	}
	
	public void setListener(ServiceChannel.OnDeleteServices listener) {
		mOnDeleteServices = listener;
	}

	private void initLayout() {
		// Inflated with no parent, so the height that applies is the 102dp given to addView below.
		mItemLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.service_channel_listcell, null);
		mRelativeLayoutP1 = (RelativeLayout) mItemLayout
				.findViewById(R.id.service_listcell1);
		mRelativeLayoutP2 = (RelativeLayout) mItemLayout
				.findViewById(R.id.service_listcell2);
		mRelativeLayoutP3 = (RelativeLayout) mItemLayout
				.findViewById(R.id.service_listcell3);
		addView(mItemLayout, new LayoutParams(LayoutParams.MATCH_PARENT,
				Utils.dipToPixels(mContext, 102)));

		// A tap on a tile outside its preview view only ends delete mode, and does nothing if no
		// listener has been set yet.
		mRelativeLayoutP1.setOnClickListener(new UnOnDeleteItem());
		mRelativeLayoutP2.setOnClickListener(new UnOnDeleteItem());
		mRelativeLayoutP3.setOnClickListener(new UnOnDeleteItem());
	}

	/**
	 * postion is the row index, not an entry index. Example with 7 entries (six services plus the
	 * add tile): row 0 shows entries 0 to 2, and row 1 shows entries 3 to 5. Row 2 puts entry 6 in
	 * tile 1 as the add tile, while tiles 2 and 3 are hidden. A null or empty array leaves the row
	 * as it was.
	 */
	public void setData(int postion, JSONArray jsonArray, boolean isDelete) {
		mJSONArray = jsonArray;
		if (mJSONArray != null && mJSONArray.length() != 0) {
			int st1 = postion * 3;
			int st2 = postion * 3 + 1;
			int st3 = postion * 3 + 2;
			if (st1 > mJSONArray.length() - 1) {
				mJSONObject1 = null;
			} else {
				// When tile 1 holds the last entry, tiles 2 and 3 have nothing to show, so all
				// four of their child views are hidden.
				if (st1 == mJSONArray.length() - 1) {
					mRelativeLayoutP2.findViewById(
							R.id.service_listcell_delview1).setVisibility(
							View.GONE);
					mRelativeLayoutP2.findViewById(
							R.id.service_listcell_imageview1).setVisibility(
							View.GONE);
					mRelativeLayoutP2.findViewById(
							R.id.service_listcell_nameview1).setVisibility(
							View.GONE);
					mRelativeLayoutP2
							.findViewById(R.id.service_listcell_preview1)
							.setVisibility(View.GONE);
					mRelativeLayoutP3.findViewById(
							R.id.service_listcell_delview1).setVisibility(
							View.GONE);
					mRelativeLayoutP3.findViewById(
							R.id.service_listcell_imageview1).setVisibility(
							View.GONE);
					mRelativeLayoutP3.findViewById(
							R.id.service_listcell_nameview1).setVisibility(
							View.GONE);
					mRelativeLayoutP3
							.findViewById(R.id.service_listcell_preview1)
							.setVisibility(View.GONE);
				}
				mJSONObject1 = mJSONArray.optJSONObject(st1);
			}
			if (st2 > mJSONArray.length() - 1) {
				mJSONObject2 = null;
			} else {
				// When tile 2 holds the last entry, tile 3 is hidden; otherwise tile 3 is shown
				// again, undoing a hide left by an earlier setData on this cell.
				if (st2 == mJSONArray.length() - 1) {
					mRelativeLayoutP3.findViewById(
							R.id.service_listcell_delview1).setVisibility(
							View.GONE);
					mRelativeLayoutP3.findViewById(
							R.id.service_listcell_imageview1).setVisibility(
							View.GONE);
					mRelativeLayoutP3.findViewById(
							R.id.service_listcell_nameview1).setVisibility(
							View.GONE);
					mRelativeLayoutP3
							.findViewById(R.id.service_listcell_preview1)
							.setVisibility(View.GONE);
				} else {
					mRelativeLayoutP3.findViewById(
							R.id.service_listcell_delview1).setVisibility(
							View.VISIBLE);
					mRelativeLayoutP3.findViewById(
							R.id.service_listcell_imageview1).setVisibility(
							View.VISIBLE);
					mRelativeLayoutP3.findViewById(
							R.id.service_listcell_nameview1).setVisibility(
							View.VISIBLE);
					mRelativeLayoutP3
							.findViewById(R.id.service_listcell_preview1)
							.setVisibility(View.VISIBLE);
				}

				mJSONObject2 = mJSONArray.optJSONObject(st2);
			}
			if (st3 > mJSONArray.length() - 1) {
				mJSONObject3 = null;
			} else {
				// When tile 3 holds the last entry, it is drawn as the add tile with no name or
				// delete badge; initViews below sets the same state again.
				if (st3 == mJSONArray.length() - 1) {
					mRelativeLayoutP3.findViewById(
							R.id.service_listcell_delview1).setVisibility(
							View.GONE);
					mRelativeLayoutP3.findViewById(
							R.id.service_listcell_nameview1).setVisibility(
							View.GONE);
					mRelativeLayoutP3.findViewById(
							R.id.service_listcell_imageview1).setVisibility(
							View.VISIBLE);
					((ImageView) mRelativeLayoutP3
							.findViewById(R.id.service_listcell_imageview1))
							.setImageResource(R.drawable.services_add);
				}
				mJSONObject3 = mJSONArray.optJSONObject(st3);
			}

			// Tiles are filled after all the visibility changes above, so the visibility initViews
			// sets is the one that stays.
			if (mJSONObject1 != null) {
				initViews(mJSONObject1, mRelativeLayoutP1, st1, isDelete);
			}

			if (mJSONObject2 != null) {
				initViews(mJSONObject2, mRelativeLayoutP2, st2, isDelete);
			}

			if (mJSONObject3 != null) {
				initViews(mJSONObject3, mRelativeLayoutP3, st3, isDelete);
			}

		}
	}

	/**
	 * postion here is the entry's index in the whole array, not the row. Entries 0 to 2 never show
	 * a delete badge; later entries show it only when isDelete is true.
	 */
	public void initViews(final JSONObject jsonObject,
			RelativeLayout relativeLayout, int postion, boolean isDelete) {
		TextView nameView = (TextView) relativeLayout
				.findViewById(R.id.service_listcell_nameview1);
		ImageView imageView = (ImageView) relativeLayout
				.findViewById(R.id.service_listcell_imageview1);
		View preview = relativeLayout
				.findViewById(R.id.service_listcell_preview1);
		View delView = relativeLayout
				.findViewById(R.id.service_listcell_delview1);

		if (postion <= 2) {
			delView.setVisibility(View.GONE);
		} else {
			if (isDelete) {
				delView.setVisibility(View.VISIBLE);
			} else {
				delView.setVisibility(View.GONE);
			}
		}

		imageView.setVisibility(View.VISIBLE);
		preview.setVisibility(View.VISIBLE);
		// The last entry is treated as the add tile whatever its JSON holds, so jsonObject is not
		// read in this branch.
		if (postion == mJSONArray.length() - 1) {
			imageView.setImageResource(R.drawable.services_add);
			nameView.setVisibility(View.GONE);
			nameView.setText("");
			delView.setVisibility(View.GONE);
			preview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							ServicesAddActivity.class);
					mContext.startActivity(intent);
				}
			});
			// Returning false leaves the long press unconsumed. It also replaces any service
			// long-press listener left on this tile by an earlier binding.
			preview.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
		} else {
			nameView.setVisibility(View.VISIBLE);
			nameView.setText(jsonObject.optString("servicename"));
			// The icon is loaded by URL from the "iconimg" field through Universal Image Loader,
			// using the app's shared display options.
			ImageLoader.getInstance().displayImage(
					jsonObject.optString("iconimg"), imageView,
					ImageLoaderConfigs.displayImageOptions);
			
			// Opens the web page for this service, passing its "servicename" as the title and
			// "weburl" as the address.
			preview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(jsonObject!=null){
						Intent intent =new Intent(mContext,WebViewServicesActivity.class);
						intent.putExtra("title", jsonObject.optString("servicename"));
						intent.putExtra("url", jsonObject.optString("weburl"));
						mContext.startActivity(intent);
					}
				}
			});

			// A long press on a service tells the owner to enter delete mode, and is consumed, so
			// lifting the finger opens no page. mOnDeleteServices must be set by then, because
			// this call does not check it for null.
			preview.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					mOnDeleteServices.onLongClick();
					return true;
				}
			});

			// Reports this entry's "id" to the listener; as with the long press, mOnDeleteServices
			// is used without a null check.
			delView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					if(jsonObject!=null){
						mOnDeleteServices.onDelete(jsonObject.optString("id"));
					}
				}
			});
		}
	}

	/**
	 * Opens the same web page as a service tile tap, for the JSON object given at construction.
	 */
	class OnItemListener implements View.OnClickListener {
		JSONObject obj;

		public OnItemListener(JSONObject obj) {
			this.obj = obj;

		}

		@Override
		public void onClick(View v) {
			if (obj != null) {
				Intent intent = new Intent(mContext,
						WebViewServicesActivity.class);
				intent.putExtra("title", obj.optString("servicename"));
				intent.putExtra("url", obj.optString("weburl"));
				mContext.startActivity(intent);

			}
		}
	}

	/**
	 * Reports the "id" of the given object for deletion when the object is not null.
	 */
	class OnDeleteItem implements View.OnClickListener {
		JSONObject object;

		public OnDeleteItem(JSONObject object) {
			this.object = object;

		}

		@Override
		public void onClick(View v) {
			if (object != null) {
				mOnDeleteServices.onDelete(object.optString("id"));

			}
		}
	}
	
	class UnOnDeleteItem implements View.OnClickListener {

		public UnOnDeleteItem() {
		}

		@Override
		public void onClick(View v) {
			if (mOnDeleteServices != null) {
				mOnDeleteServices.unDelete();
			}
		}
	}

	/**
	 * Unlike the inline long-press listener, this returns false, so the press is not consumed and
	 * a click may still follow it.
	 */
	class OnLongClick implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			mOnDeleteServices.onLongClick();
			return false;
		}
	}

}
