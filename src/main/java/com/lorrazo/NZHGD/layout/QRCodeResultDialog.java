/*
 * Shows a confirmation dialog chosen by an integer type code and, when the positive button is
 * pressed, hands the value on to another activity through an Intent. Types 0 to 3 show msg and use
 * it as an SMS "smsto:" string, a call URI, a web URL or an email address. Types 4 to 6 ignore msg
 * and offer to open the device location settings. Each dialog's negative button has no listener,
 * so it only closes the dialog. The Context must be able to host an AlertDialog.
 */
package com.lorrazo.NZHGD.layout;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lorrazo.NZHGD.R;

public class QRCodeResultDialog {

/**
 * The type code picks the dialog: 0 SMS, 1 call, 2 web page, 3 email, and 4 to 6 location
 * settings. Any other value shows nothing.
 */
public static void showResultDialog(final Context context,
		final int type, final String msg) {
	switch (type) {
	case 0:// phone sms
		new AlertDialog.Builder(context)
				.setTitle(
						context.getResources().getString(R.string.scan_smsto))
				.setMessage(msg)
				.setPositiveButton(
						context.getResources().getString(
								R.string.scan_smsto_send),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								//like smsto:12:4343
								String smstoSub=msg.substring(msg.indexOf(":")+1);
								// A code with no second colon holds only the number, and the body
								// is empty.
								int colon=smstoSub.indexOf(":");
								// For msg "smsto:12:4343", smstoSub is "12:4343" and colon is 2,
								// so number is "12" and body is "4343". If msg has no colon at
								// all, indexOf gives -1, the +1 makes it 0, and the whole msg is
								// used.
								String number=colon<0?smstoSub:smstoSub.substring(0, colon);
								String body=colon<0?"":smstoSub.substring(colon+1);
								Uri uri=Uri.parse("smsto:"+number);
								Intent sendIntent=new Intent(Intent.ACTION_SENDTO,uri);
								// The "sms_body" extra fills in the message text in the app that
								// handles SENDTO. With an empty body, that text starts blank.
								sendIntent.putExtra("sms_body", body);
								context.startActivity(sendIntent);
							}
						}).setNegativeButton(context.getResources().getString(R.string.scan_cancle), null).show();

		break;
	case 1:// phone call
		new AlertDialog.Builder(context)
				.setTitle(
						context.getResources().getString(R.string.scan_phone))
				.setMessage(msg)
				.setPositiveButton(
						context.getResources().getString(
								R.string.scan_phone_send),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// ACTION_CALL places the call at once instead of opening the
								// dialer, and it needs the CALL_PHONE permission. msg is parsed as
								// it stands, so it must already carry its own "tel:" scheme.
								Intent intent = new Intent(Intent.ACTION_CALL,
										Uri.parse(msg));
								context.startActivity(intent);
							}
						}).setNegativeButton(context.getResources().getString(R.string.scan_cancle), null).show();

		break;

	case 2:// browse url
		new AlertDialog.Builder(context)
				.setTitle(
						context.getResources().getString(R.string.scan_http))
				.setMessage(msg)
				.setPositiveButton(
						context.getResources().getString(
								R.string.scan_http_send),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The URL is parsed unchanged, and whichever app handles its
								// scheme opens it.
								Intent viewIntent = new Intent(
										Intent.ACTION_VIEW, Uri.parse(msg));
								context.startActivity(viewIntent);
							}
						}).setNegativeButton(context.getResources().getString(R.string.scan_cancle), null).show();
		break;
	case 3:// email
		new AlertDialog.Builder(context)
				.setTitle(
						context.getResources().getString(R.string.scan_mailto))
				.setMessage(msg)
				.setPositiveButton(
						context.getResources().getString(
								R.string.scan_mailto_send),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent data = new Intent(
										Intent.ACTION_SENDTO);
								data.setData(Uri.parse("mailto:" + msg));
								context.startActivity(data);
							}
						}).setNegativeButton(context.getResources().getString(R.string.scan_cancle), null).show();
		break;
	case 4:

		// Types 4, 5 and 6 build the same dialog and the same settings intent. Types 5 and 6 only
		// add console prints around the launch.
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("是否开启GPS定位")
				.setPositiveButton("开启", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();

						intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						// FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the context
						// is not an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						try {
							context.startActivity(intent);
						} catch (ActivityNotFoundException ex) {
							// The location settings activity
							// may not be found. In that case show the general
							// settings.

							// General settings activity
							intent.setAction(Settings.ACTION_SETTINGS);

							// If the general settings screen also fails to start, the exception is
							// dropped and the click only closes the dialog.
							try {
								context.startActivity(intent);
							} catch (Exception e) {

							}
						}
					}
				}).setNegativeButton("取消", null).show();
		break;
	case 5:

		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("是否开启GPS定位")
				.setPositiveButton("开启", new DialogInterface.OnClickListener() {

					@SuppressLint("InlinedApi")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();

						intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The same line prints before and after the launch attempt, and both
						// prints go to standard output.
						System.out.println("return app============================");

						try {
							context.startActivity(intent);
						} catch (ActivityNotFoundException ex) {
							// The location settings activity
							// may not be found. In that case show the general
							// settings.

							// General settings activity
							intent.setAction(Settings.ACTION_SETTINGS);

							try {
								context.startActivity(intent);
							} catch (Exception e) {

							}

						}
						System.out.println("return app============================");
					}
				}).setNegativeButton("取消", null).show();
		break;
	case 6:

		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("是否开启GPS定位")
				.setPositiveButton("开启", new DialogInterface.OnClickListener() {

					@SuppressLint("InlinedApi")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();

						intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						System.out.println("return app============================");

						try {
							context.startActivity(intent);
						} catch (ActivityNotFoundException ex) {
							// The location settings activity
							// may not be found. In that case show the general
							// settings.

							// General settings activity
							intent.setAction(Settings.ACTION_SETTINGS);

							try {
								context.startActivity(intent);
							} catch (Exception e) {

							}

						}
						System.out.println("return app============================");
					}
				}).setNegativeButton("取消", null).show();
		break;
	// Unknown type codes fall through here without any dialog.
	default:
		break;
	}
}}
