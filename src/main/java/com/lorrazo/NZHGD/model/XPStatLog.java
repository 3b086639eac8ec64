/*
 * Holds one public string constant whose value is activitys.
 */
package com.lorrazo.NZHGD.model;

public class XPStatLog {
	 public static final  String  ActivitysLog ="activitys";//活动
}
