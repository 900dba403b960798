package com.raldevio.epz.ui;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.api.ApiClient;
import com.raldevio.epz.bean.ForumThread;
import com.raldevio.epz.bean.User;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** What the forum tests share: members, posts made through the app's calls, and reading the lists. */
final class Forums {

	private Forums() {
	}

	/** Logs the driver with that mobile in, as the login screen stores it. */
	static String logIn(String mobile, boolean rememberMe) throws Exception {
		User user = TestApp.app().loginVerify(mobile, "secret6", "40");
		user.setAccount(mobile);
		user.setPwd("secret6");
		user.setMemType("40");
		user.setRememberMe(rememberMe);
		TestApp.app().saveLoginInfo(user);
		return mobile;
	}

	/** Registers a new driver and logs it in. */
	static String newDriver() throws Exception {
		return logIn(TestApp.register("40", "secret6"), false);
	}

	/** Posts a thread as the member (through the app's call); returns its id. */
	static String thread(String author, String fid, String subject, String content) throws Exception {
		ForumThread t = post(author, content);
		t.setFid(fid);
		t.setSubject(URLEncoder.encode(subject, "UTF-8"));
		return TestApp.app().submitForumThread(t, null).getErrorMessage();
	}

	/** Replies to the thread as the member (through the app's call). */
	static void reply(String author, String tid, String content) throws Exception {
		ForumThread t = post(author, content);
		t.setTid(tid);
		t.setSubject("");
		ApiClient.submitForumThreadComment(TestApp.app(), t, null);
	}

	private static ForumThread post(String author, String content) throws Exception {
		ForumThread t = new ForumThread();
		t.setAuthor(author);
		t.setAuthorid("0");
		t.setContent(URLEncoder.encode(content, "UTF-8"));
		t.setDateline(String.valueOf(System.currentTimeMillis() / 1000));
		return t;
	}

	/** Opens the forum from the driver's home, as its footer button does. */
	static Activity openForum() {
		Activity main = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
		main.findViewById(R.id.home_page_forum).performClick();
		return TestApp.next(main);
	}

	/** The thread titles a forum list shows, in order. */
	static List<String> titles(ListView list) {
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.forum_thread_listitem_title))
					.getText().toString());
		}
		return titles;
	}

	static List<String> texts(Activity activity) {
		return TestApp.texts(activity.getWindow().getDecorView());
	}

	/** Whether a visible text of the screen contains the part. */
	static boolean shows(Activity activity, String part) {
		for (String text : texts(activity)) {
			if (text.contains(part)) {
				return true;
			}
		}
		return false;
	}
}
