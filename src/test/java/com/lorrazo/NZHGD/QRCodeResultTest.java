package com.lorrazo.NZHGD;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.lorrazo.NZHGD.layout.QRCodeResultDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class QRCodeResultTest {

	private Intent confirm(int type, String msg) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		QRCodeResultDialog.showResultDialog(activity, type, msg);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void smsResultKeepsColonsInTheBody() {
		Intent sms = confirm(0, "smsto:10086:hello:world");
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10086", sms.getData().toString());
		assertEquals("hello:world", sms.getStringExtra("sms_body"));
	}

	@Test
	public void mailResultAddsTheScheme() {
		Intent mail = confirm(3, "someone@example.org");
		assertEquals("mailto:someone@example.org", mail.getData().toString());
	}
}
