package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.api.ApiClient;
import com.raldevio.epz.bean.ForumThread;
import com.raldevio.epz.common.UIHelper;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Another member's page, opened from a post's author: the member, its threads and a chat button. */
@RunWith(RobolectricTestRunner.class)
public class TaUserInfoTest {

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void aPostsAuthorOpensThatMembersPageWithThreadsAndChat() throws Exception {
		String author = Forums.newDriver();
		ApiClient.modifyTruckInfo(TestApp.app(), "川A54321", "厢式车", "9.6", "15", "王师傅", TestApp.app().getLoginUid());
		TestApp.app().nicknameSubmit("川藏老王");
		Forums.thread(author, "41", "318国道路况", "塌方已通");
		String tid = Forums.thread(author, "39", "高原行车经验", "带好氧气");
		Forums.newDriver();

		ForumThread thread = new ForumThread();
		thread.setTid(tid);
		UIHelper.showForumThreadRedirect(TestApp.app(), thread);
		Activity detail = Robolectric.buildActivity(ForumThreadDetail.class,
				shadowOf(TestApp.app()).getNextStartedActivity()).setup().get();
		ListView posts = (ListView) detail.findViewById(R.id.forum_thread_detail_listview_thread);
		TestApp.until(() -> posts.getChildCount() > 0);
		TextView name = (TextView) posts.getChildAt(0).findViewById(R.id.forum_thread_detail_listitem_author);
		assertEquals("川藏老王", name.getText().toString());
		name.performClick();

		Activity ta = TestApp.next(detail);
		assertEquals(TaUserInfo.class, ta.getClass());
		TestApp.until(() -> text(ta, R.id.ta_user_info_forum_counts).equals("TA的主贴(2)")
				&& text(ta, R.id.ta_user_info_regtime).length() > 0);
		assertEquals("论坛昵称:川藏老王", text(ta, R.id.ta_user_info_username));
		assertEquals("厢式车 9.6米  15吨", text(ta, R.id.ta_user_info_carInfo));
		Map<String, Object> member = TestApp.backend().table("member").first("account", author);
		assertEquals(member.get("regTime").toString().substring(0, 10), text(ta, R.id.ta_user_info_regtime));
		ListView threads = (ListView) ta.findViewById(R.id.ta_forum_user_listview_thread);
		assertEquals(Arrays.asList("高原行车经验", "318国道路况"), Forums.titles(threads));

		assertTrue(ta.findViewById(R.id.ta_user_info_btn_chat).isShown());
		ta.findViewById(R.id.ta_user_info_btn_chat).performClick();
		Intent chat = shadowOf(ta).getNextStartedActivity();
		assertEquals(ChatDetail.class.getName(), chat.getComponent().getClassName());
		assertEquals(member.get("chat_id"), chat.getStringExtra("anotherId"));
		assertEquals("王师傅", chat.getStringExtra("anotherName"));
		Activity chatScreen = Robolectric.buildActivity(ChatDetail.class, chat).setup().get();
		TestApp.until(() -> Forums.texts(chatScreen).contains("王师傅(司机)"));
	}

	@Test
	public void aTruckLengthWithoutAWeightShowsNoTonnes() throws Exception {
		String author = Forums.newDriver();
		ApiClient.modifyTruckInfo(TestApp.app(), "川A54321", "厢式车", "9.6", "", "王师傅", TestApp.app().getLoginUid());
		Forums.newDriver();
		Intent intent = new Intent(TestApp.app(), TaUserInfo.class).putExtra("oriauthor", author);
		Activity ta = Robolectric.buildActivity(TaUserInfo.class, intent).setup().get();
		TestApp.until(() -> text(ta, R.id.ta_user_info_carInfo).length() > 0);
		assertEquals("厢式车 9.6米  ", text(ta, R.id.ta_user_info_carInfo));
	}
}
