/*
 * Carries five user fields, all Strings, that can be passed between Android components through a
 * Parcel.
 */
package com.lorrazo.NZHGD.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserResultItem implements Parcelable{

	public String usertype;
	public String account;
	public String username;
	public String score;
	public String level;
	
	public static final Creator<UserResultItem> CREATOR = new Creator<UserResultItem>() {

		@Override
		public UserResultItem createFromParcel(Parcel source) {
			UserResultItem item = new UserResultItem();
			item.usertype = source.readString();
			item.account = source.readString();
			item.username = source.readString();
			item.score = source.readString();
			item.level = source.readString();
			return item;
		}

		@Override
		public UserResultItem[] newArray(int size) {
			return new UserResultItem[size];
		}
		
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(usertype);
		dest.writeString(account);
		dest.writeString(username);
		dest.writeString(score);
		dest.writeString(level);
	}

	
	
}
