package com.raldevio.epz.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.widget.WheelView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps the account tests share: typing, clicking, the wheel dialogs, an incoming SMS, a logged-in member. */
final class AccountSteps {

	private AccountSteps() {
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The texts of the views, joined by spaces. */
	static String text(Activity a, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			sb.append(sb.length() > 0 ? " " : "").append(((TextView) a.findViewById(id)).getText());
		}
		return sb.toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Touches the field, turns the wheel of the dialog it opens to the item and confirms. */
	static void pick(Activity a, int fieldId, int item) {
		long now = SystemClock.uptimeMillis();
		a.findViewById(fieldId).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setCurrentItem(item);
		dialog.findViewById(R.id.positiveButton).performClick();
	}

	/** Waits for the screen the activity starts next and opens it. */
	static Activity next(final Activity from) throws Exception {
		TestApp.until(() -> shadowOf(from).peekNextStartedActivity() != null);
		return TestApp.next(from);
	}

	/** Waits for a toast and returns its text; the next call waits for a later one. */
	static String toast() throws Exception {
		TestApp.until(() -> ShadowToast.getLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	/** Waits for the code the backend's SMS stand-in sends to the mobile. */
	static String smsCode(final String mobile) throws Exception {
		TestApp.until(() -> TestApp.backend().smsCode(mobile) != null);
		return TestApp.backend().smsCode(mobile);
	}

	/** A mobile no member holds yet. */
	static String newMobile() throws Exception {
		return "15" + (100000000 + TestApp.backend().random().nextInt(899999999));
	}

	/** Registers a member of that type and saves it as the app's login, as the login screen does. */
	static User logIn(String memType) throws Exception {
		String mobile = TestApp.register(memType, "secret6");
		User user = TestApp.app().loginVerify(mobile, "secret6", memType);
		user.setPwd("secret6");
		user.setRememberMe(true);
		TestApp.app().saveLoginInfo(user);
		return user;
	}

	/** Delivers an incoming SMS (one GSM deliver PDU in UCS2) as the system broadcasts it. */
	static void receiveSms(Context context, String body) {
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no SMSC
		pdu.write(0x04); // SMS-DELIVER
		pdu.write(8); // sender 10690000, international BCD
		pdu.write(0x91);
		for (int b : new int[] { 0x01, 0x96, 0x00, 0x00 }) {
			pdu.write(b);
		}
		pdu.write(0x00); // PID
		pdu.write(0x08); // UCS2
		for (int b : new int[] { 0x62, 0x21, 0x61, 0x12, 0x00, 0x00, 0x23 }) {
			pdu.write(b);
		}
		pdu.write(text.length);
		pdu.write(text, 0, text.length);
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
		context.sendBroadcast(intent);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
