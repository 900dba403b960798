package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.backend.Backend;
import com.raldevio.epz.widget.WheelView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The forum: its lists (home, modules, latest, mine), refresh and more, and posting a thread. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

	private static WheelView wheel(Dialog dialog) {
		return (WheelView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
	}

	/** Picks a photo from the album for the screen's camera button, as the gallery answers. */
	private static void pickPhoto(Activity screen) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/truck.jpg");
		photo.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		screen.findViewById(R.id.forum_btn_pub_camera).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		IntentForResult pick;
		do {
			pick = shadowOf(screen).getNextStartedActivityForResult();
		} while (!Intent.ACTION_PICK.equals(pick.intent.getAction()));
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}

	@Test
	public void aThreadWithModuleSubjectContentAndPictureIsPublishedAndShown() throws Exception {
		String mobile = Forums.newDriver();
		Activity forum = Forums.openForum();
		forum.findViewById(R.id.forum_footbar_pub).performClick();
		EditText module = (EditText) forum.findViewById(R.id.forum_pub_module);
		module.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Dialog modules = ShadowDialog.getLatestDialog();
		wheel(modules).setCurrentItem(2);
		modules.findViewById(R.id.positiveButton).performClick();
		assertEquals("经验交流", module.getText().toString());
		((EditText) forum.findViewById(R.id.forum_pub_subejct)).setText("高速过路费怎么省");
		((EditText) forum.findViewById(R.id.forum_pub_content)).setText("走省道比高速便宜一半");
		pickPhoto(forum);
		ImageView preview = (ImageView) forum.findViewById(R.id.forum_btn_imageView);
		TestApp.until(() -> preview.getDrawable() != null);

		forum.findViewById(R.id.forum_btn_pub_publish).performClick();
		TestApp.until(() -> ShadowToast.showedToast("发帖成功"));
		Map<String, Object> thread = TestApp.backend().table("forumThread").where("author", mobile).get(0);
		assertEquals("39", thread.get("fid"));
		Map<String, Object> post = TestApp.backend().table("forumPost").first("tid", thread.get("tid"));
		assertTrue(post.get("content").toString().contains(Backend.UPLOAD_URL.replace(":", "%3A").replace("/", "%2F")));

		Activity detail = TestApp.next(forum);
		assertEquals(ForumThreadDetail.class, detail.getClass());
		TestApp.until(() -> Forums.shows(detail, "走省道比高速便宜一半"));
		List<String> texts = Forums.texts(detail);
		assertTrue(texts.contains("高速过路费怎么省"));
		assertTrue(texts.contains("经验交流"));

		// 点帖子里的图片看大图
		ListView posts = (ListView) detail.findViewById(R.id.forum_thread_detail_listview_thread);
		TextView content = (TextView) posts.getChildAt(0).findViewById(R.id.forum_thread_detail_listitem_content);
		Spannable text = (Spannable) content.getText();
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
		Activity zoom = TestApp.next(detail);
		assertEquals(ImageZoomDialog.class, zoom.getClass());
		assertTrue(zoom.getIntent().getStringExtra("img_url").startsWith(Backend.UPLOAD_URL));
		ImageView big = (ImageView) zoom.findViewById(R.id.imagezoomdialog_image);
		TestApp.until(() -> big.getDrawable() != null);
	}

	@Test
	public void homeModulesAndLatestListThreadsWithMoreAndRefresh() throws Exception {
		String other = Forums.newDriver();
		for (int i = 1; i <= 21; i++) {
			Forums.thread(other, "41", "车友闲聊" + i, "内容" + i);
		}
		Forums.thread(other, "38", "成都有货找车", "急");
		Forums.newDriver();
		Activity forum = Forums.openForum();
		ListView home = (ListView) forum.findViewById(R.id.forum_home_listview_thread);
		TestApp.until(() -> Forums.titles(home).size() == 20);
		assertEquals("成都有货找车", Forums.titles(home).get(0));
		assertFalse(Forums.titles(home).contains("车友闲聊1"));

		// 滚到底加载下一页
		home.smoothScrollToPosition(home.getCount() - 1);
		TestApp.until(() -> Forums.titles(home).contains("车友闲聊1"));

		// 版块只列本版块的帖子
		forum.findViewById(R.id.forum_btn_home_wlxy).performClick();
		TestApp.until(() -> !Forums.titles(home).contains("车友闲聊21"));
		assertTrue(Forums.titles(home).contains("成都有货找车"));
		forum.findViewById(R.id.forum_btn_home_sy).performClick();
		TestApp.until(() -> Forums.titles(home).contains("车友闲聊21"));

		// 再点当前标签刷新，提示新帖数
		Forums.thread(other, "41", "刚发的新帖", "新");
		forum.findViewById(R.id.forum_footbar_home).performClick();
		TestApp.until(() -> Forums.titles(home).get(0).equals("刚发的新帖"));
		assertEquals("为您更新了1条数据", TestApp.texts(ShadowToast.getLatestToast().getView()).get(0));

		forum.findViewById(R.id.forum_footbar_latest).performClick();
		ListView latest = (ListView) forum.findViewById(R.id.forum_latest_listview_thread);
		TestApp.until(() -> !Forums.titles(latest).isEmpty());
		assertEquals("刚发的新帖", Forums.titles(latest).get(0));
	}

	@Test
	public void myThreadsAndRepliesAreListedAndALongPressDeletesAThread() throws Exception {
		String tid = Forums.thread(Forums.newDriver(), "41", "谁有二手挂车", "要13米的");
		String mobile = Forums.newDriver();
		Forums.thread(mobile, "41", "出一台二手挂车", "九成新");
		Forums.reply(mobile, tid, "我有一台");
		Activity forum = Forums.openForum();
		forum.findViewById(R.id.forum_footbar_user).performClick();
		ListView mine = (ListView) forum.findViewById(R.id.forum_user_listview_thread);
		TestApp.until(() -> Forums.titles(mine).equals(Arrays.asList("出一台二手挂车")));
		forum.findViewById(R.id.forum_btn_user_wdht).performClick();
		TestApp.until(() -> Forums.titles(mine).equals(Arrays.asList("谁有二手挂车")));
		forum.findViewById(R.id.forum_btn_user_wdzt).performClick();
		TestApp.until(() -> Forums.titles(mine).equals(Arrays.asList("出一台二手挂车")));

		mine.getOnItemLongClickListener().onItemLongClick(mine, mine.getChildAt(1), 1, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.until(() -> ShadowToast.showedToast("删除成功") && Forums.titles(mine).isEmpty());
		assertTrue(TestApp.backend().table("forumThread").where("author", mobile).isEmpty());
	}

	@Test
	public void aMissingModuleSubjectOrContentShowsTheCodesMessage() throws Exception {
		String mobile = Forums.newDriver();
		Activity forum = Forums.openForum();
		forum.findViewById(R.id.forum_footbar_pub).performClick();
		EditText module = (EditText) forum.findViewById(R.id.forum_pub_module);
		EditText subject = (EditText) forum.findViewById(R.id.forum_pub_subejct);
		EditText content = (EditText) forum.findViewById(R.id.forum_pub_content);

		content.setText("有没有一起拼车的");
		forum.findViewById(R.id.forum_btn_pub_publish).performClick();
		assertEquals(forum.getString(R.string.msg_forum_pub_subject_null), ShadowToast.getTextOfLatestToast());

		subject.setText("拼车");
		content.setText("");
		forum.findViewById(R.id.forum_btn_pub_publish).performClick();
		assertEquals(forum.getString(R.string.msg_forum_pub_content_null), ShadowToast.getTextOfLatestToast());

		content.setText("有没有一起拼车的");
		module.setText("");
		forum.findViewById(R.id.forum_btn_pub_publish).performClick();
		assertEquals(forum.getString(R.string.msg_forum_pub_module_null), ShadowToast.getTextOfLatestToast());
		assertTrue(forum.findViewById(R.id.forum_btn_pub_publish).isClickable());
		assertTrue(TestApp.backend().table("forumThread").where("author", mobile).isEmpty());
	}
}
