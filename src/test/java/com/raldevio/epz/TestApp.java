package com.raldevio.epz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldevio.epz.backend.Backend;
import com.raldevio.epz.bean.User;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: the backend, registering a member through the app, and following screens. */
public final class TestApp {

	private TestApp() {
	}

	public static Backend backend() throws Exception {
		return Backend.start();
	}

	public static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/** Registers a member of that type through the app's own calls (code from the SMS stand-in). */
	public static String register(String memType, String pwd) throws Exception {
		Backend backend = backend();
		AppContext app = app();
		String mobile = "13" + (100000000 + backend.random().nextInt(899999999));
		User user = new User();
		user.setMobile(mobile);
		user.setPwd(pwd);
		app.getRegVerifyCode(mobile);
		user.setVerifyCode(backend.smsCode(mobile));
		app.submitRegister(user);
		user.setContactName("张先生");
		user.setTruckNo("沪A12345");
		user.setCompanyName("顺达物流");
		user.setMemType(memType);
		if ("40".equals(memType)) {
			app.submitRegisterAddit(user);
		} else if ("30".equals(memType)) {
			app.submitRegisterLogistics(user);
		} else {
			app.submitRegisterOwner(user);
		}
		return mobile;
	}

	/** Runs the main looper until the condition holds (worker threads answer through handlers). */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** Opens the screen that the activity started last, as the system would. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (intent == null) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts of the visible text views under the view. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
