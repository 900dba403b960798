package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;

import java.net.URLDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The forum nickname: asked for when a remembered member without one opens the forum. */
@RunWith(RobolectricTestRunner.class)
public class ForumHomeNicknameTest {

	private String mobile;

	/** A new remembered driver opens the forum, which sends it to set its nickname. */
	private Activity openNickname() throws Exception {
		mobile = Forums.logIn(TestApp.register("40", "secret6"), true);
		Activity forum = Forums.openForum();
		TestApp.until(() -> {
			Intent next = shadowOf(forum).peekNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(ForumHomeNickname.class.getName());
		});
		return TestApp.next(forum);
	}

	private static void submit(Activity screen, String nickname) {
		((EditText) screen.findViewById(R.id.forum_home_nickname_name)).setText(nickname);
		screen.findViewById(R.id.forum_home_nickname_submit).performClick();
	}

	@Test
	public void aNicknameIsSetAndShownForTheMembersThreads() throws Exception {
		Activity screen = openNickname();
		submit(screen, "跑长途的老李");
		TestApp.until(() -> screen.isFinishing());
		assertEquals("跑长途的老李", TestApp.backend().table("bbsUser").first("username", mobile).get("nickname"));
		assertEquals("跑长途的老李", URLDecoder.decode(TestApp.app().getBbsNickname().getErrorMessage(), "UTF-8"));

		Forums.thread(mobile, "41", "昵称设好了", "大家好");
		Activity forum = Forums.openForum();
		ListView home = (ListView) forum.findViewById(R.id.forum_home_listview_thread);
		TestApp.until(() -> Forums.titles(home).contains("昵称设好了"));
		assertTrue(Forums.texts(forum).contains("跑长途的老李"));
	}

	@Test
	public void anEmptyNicknameShowsTheCodesMessageAndATakenOneIsNotSet() throws Exception {
		String other = Forums.newDriver();
		TestApp.app().nicknameSubmit("路上的风");
		Activity screen = openNickname();
		submit(screen, "");
		assertEquals("请输入论坛昵称！", ShadowToast.getTextOfLatestToast());

		submit(screen, "路上的风");
		assertFalse(screen.findViewById(R.id.forum_home_nickname_submit).isClickable());
		TestApp.until(() -> screen.findViewById(R.id.forum_home_nickname_submit).isClickable());
		assertFalse(screen.isFinishing());
		assertNull(TestApp.backend().table("bbsUser").first("username", mobile));
		assertEquals(other, TestApp.backend().table("bbsUser").first("nickname", "路上的风").get("username"));
	}
}
