/*
 * Fills in the parts of an expandable list adapter that don't depend on data: there are no group
 * or child objects, ids are positions, and every child is selectable.
 */
package com.lorrazo.NZHGD.layout;

import android.widget.BaseExpandableListAdapter;

/**
 * An expandable list adapter whose subclasses give only the counts and the views; every child
 * can be selected.
 */
public abstract class AppItemAdapter extends BaseExpandableListAdapter {

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are only positions, so they repeat across groups; hasStableIds stays false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
