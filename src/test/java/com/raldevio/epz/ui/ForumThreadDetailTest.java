package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.ForumThread;
import com.raldevio.epz.common.UIHelper;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A thread: its posts 20 a page, all or the author's only, replying, quoting and deleting. */
@RunWith(RobolectricTestRunner.class)
public class ForumThreadDetailTest {

	private ActivityController<ForumThreadDetail> screen;
	private ForumThreadDetail detail;
	private ListView posts;

	/** Opens the thread as a forum list does. */
	private void open(String tid) throws Exception {
		ForumThread thread = new ForumThread();
		thread.setTid(tid);
		UIHelper.showForumThreadRedirect(TestApp.app(), thread);
		Intent intent = shadowOf(TestApp.app()).getNextStartedActivity();
		screen = Robolectric.buildActivity(ForumThreadDetail.class, intent).setup();
		detail = screen.get();
		posts = (ListView) detail.findViewById(R.id.forum_thread_detail_listview_thread);
		TestApp.until(() -> posts.getCount() > 0);
	}

	private String page() {
		return ((TextView) detail.findViewById(R.id.forum_thread_detail_foot_pageshow)).getText().toString();
	}

	/** The text of the post at that place on the page, as its row shows it. */
	private String post(int i) {
		View row = posts.getAdapter().getView(i, null, posts);
		return ((TextView) row.findViewById(R.id.forum_thread_detail_listitem_content)).getText().toString();
	}

	/** Writes a reply in ForumPubComment, opened by the button, and comes back to the thread. */
	private Activity reply(View button, String content) throws Exception {
		button.performClick();
		Activity pub = TestApp.next(detail);
		assertEquals(ForumPubComment.class, pub.getClass());
		((EditText) pub.findViewById(R.id.forum_pub_comment_content)).setText(content);
		pub.findViewById(R.id.forum_btn_pub_comment_publish).performClick();
		TestApp.until(() -> pub.isFinishing());
		Intent back = shadowOf(pub).getNextStartedActivity();
		assertEquals(ForumThreadDetail.class.getName(), back.getComponent().getClassName());
		screen.newIntent(back);
		return pub;
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void postsShowTwentyAPageWithFirstAndLastPageMessagesAndTheAuthorFilter() throws Exception {
		String author = Forums.newDriver();
		String tid = Forums.thread(author, "41", "跑川藏线注意什么", "楼主的话");
		Forums.newDriver();
		for (int i = 1; i <= 20; i++) {
			Forums.reply(TestApp.app().getLoginAccount(), tid, "回复" + i);
		}
		Forums.reply(author, tid, "楼主补充");
		open(tid);
		assertEquals("1/2", page());
		assertEquals(20, posts.getCount());
		assertEquals("楼主的话", post(0));
		assertTrue(Forums.texts(detail).contains("跑川藏线注意什么"));

		detail.findViewById(R.id.forum_thread_detail_foot_previouspage).performClick();
		assertEquals(detail.getString(R.string.msg_forum_thread_detail_firstpagealready), ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.forum_thread_detail_foot_nextpage).performClick();
		TestApp.until(() -> page().equals("2/2"));
		assertEquals(2, posts.getCount());
		assertEquals("楼主补充", post(1));
		detail.findViewById(R.id.forum_thread_detail_foot_nextpage).performClick();
		assertEquals(detail.getString(R.string.msg_forum_thread_detail_lastpagealready), ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.forum_btn_thread_detail_author).performClick();
		TestApp.until(() -> page().equals("1/1"));
		assertEquals(2, posts.getCount());
		assertEquals("楼主的话", post(0));
		assertEquals("楼主补充", post(1));
		detail.findViewById(R.id.forum_btn_thread_detail_all).performClick();
		TestApp.until(() -> page().equals("1/2"));
		assertEquals(20, posts.getCount());
	}

	@Test
	public void aReplyAndAQuoteAreWrittenInForumPubCommentAndShownInTheThread() throws Exception {
		String author = Forums.newDriver();
		String tid = Forums.thread(author, "39", "新手求带", "第一次跑长途");
		String viewer = Forums.newDriver();
		open(tid);

		Activity pub = reply(detail.findViewById(R.id.forum_thread_detail_foot_pubcomment), "跟着老司机走");
		assertTrue(Forums.texts(pub).contains("回复：新手求带"));
		TestApp.until(() -> posts.getCount() == 2);
		assertEquals("跟着老司机走", post(1));
		assertEquals("1", ((TextView) detail.findViewById(R.id.forum_thread_detail_replies)).getText().toString());

		// 引用楼主
		pub = reply(posts.getChildAt(0).findViewById(R.id.forum_thread_detail_listitem_reply), "同意");
		assertTrue(Forums.shows(pub, "引用 1#" + author + " 的发言："));
		TestApp.until(() -> posts.getCount() == 3);
		assertEquals("引用 1#" + author + " 的发言：\n第一次跑长途\n\n同意", post(2).trim());

		List<Map<String, Object>> rows = TestApp.backend().table("forumPost").where("author", viewer);
		assertEquals(2, rows.size());
		assertEquals("3", String.valueOf(rows.get(1).get("position")));
		assertTrue(URLDecoder.decode(rows.get(1).get("content").toString(), "UTF-8").startsWith("[quote]"));
	}

	@Test
	public void aQuotedPostKeepsItsPercentAndPlusSigns() throws Exception {
		String tid = Forums.thread(Forums.newDriver(), "39", "运价", "打折50%+返现");
		Forums.newDriver();
		open(tid);
		posts.getChildAt(0).findViewById(R.id.forum_thread_detail_listitem_reply).performClick();
		assertTrue(Forums.shows(TestApp.next(detail), "打折50%+返现"));
	}

	@Test
	public void theAuthorDeletesOwnRepliesAndThenTheThread() throws Exception {
		String author = Forums.newDriver();
		String tid = Forums.thread(author, "41", "求购二手挂车", "预算五万");
		Forums.reply(author, tid, "有的私聊");
		Forums.reply(Forums.newDriver(), tid, "我有一台");
		Forums.logIn(author, false);
		open(tid);
		TestApp.until(() -> posts.getCount() == 3);
		View othersRow = posts.getAdapter().getView(2, null, posts);
		assertEquals(View.INVISIBLE, othersRow.findViewById(R.id.forum_thread_detail_listitem_delete).getVisibility());

		posts.getChildAt(1).findViewById(R.id.forum_thread_detail_listitem_delete).performClick();
		confirm();
		TestApp.until(() -> ShadowToast.showedToast("成功删除回帖"));
		assertEquals(ForumThreadDetail.class, TestApp.next(detail).getClass());
		assertEquals(2, TestApp.backend().table("forumPost").where("tid", tid).size());

		posts.getChildAt(0).findViewById(R.id.forum_thread_detail_listitem_delete).performClick();
		confirm();
		TestApp.until(() -> ShadowToast.showedToast("成功删除帖子"));
		assertEquals(Forum.class, TestApp.next(detail).getClass());
		assertTrue(TestApp.backend().table("forumThread").where("tid", tid).isEmpty());
		assertTrue(TestApp.backend().table("forumPost").where("tid", tid).isEmpty());

		// 已删除的帖子再打开：没有帖子可显示
		ForumThread gone = new ForumThread();
		gone.setTid(tid);
		UIHelper.showForumThreadRedirect(TestApp.app(), gone);
		detail = Robolectric.buildActivity(ForumThreadDetail.class, shadowOf(TestApp.app()).getNextStartedActivity()).setup().get();
		TestApp.until(() -> page().equals("0/0"));
	}

	@Test
	public void anEmptyReplyShowsTheCodesMessageAndAReplyToADeletedThreadTheBackendsRefusal() throws Exception {
		String author = Forums.newDriver();
		String tid = Forums.thread(author, "41", "今天堵车吗", "京港澳");
		String viewer = Forums.newDriver();
		open(tid);
		detail.findViewById(R.id.forum_thread_detail_foot_pubcomment).performClick();
		Activity pub = TestApp.next(detail);
		pub.findViewById(R.id.forum_btn_pub_comment_publish).performClick();
		assertEquals(pub.getString(R.string.msg_forum_pub_content_null), ShadowToast.getTextOfLatestToast());

		Forums.logIn(author, false);
		TestApp.app().deleteForumThread(author, tid);
		Forums.logIn(viewer, false);
		((EditText) pub.findViewById(R.id.forum_pub_comment_content)).setText("不堵");
		pub.findViewById(R.id.forum_btn_pub_comment_publish).performClick();
		TestApp.until(() -> ShadowToast.getLatestToast() != null
				&& !ShadowToast.getTextOfLatestToast().equals(pub.getString(R.string.msg_forum_pub_content_null)));
		assertEquals("发帖失败：帖子不存在或已被删除", ShadowToast.getTextOfLatestToast());
		assertFalse(pub.isFinishing());
		assertTrue(TestApp.backend().table("forumPost").where("author", viewer).isEmpty());
	}
}
