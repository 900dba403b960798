package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.SigninTest.logIn;
import static com.raldevio.epz.ui.SigninTest.page;
import static com.raldevio.epz.ui.SigninTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.backend.Backend;
import com.raldevio.epz.common.UIHelper;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The wheel (LotteryRotary) and the grid draw (LuckyDrawActivity) with its record and rule pages. */
@RunWith(RobolectricTestRunner.class)
public class LotteryTest {

	/** Opens the wheel from its introduction, as the home's lottery advert does, once it shows the chances. */
	private static Activity wheel(String chances) throws Exception {
		Activity intro = Robolectric.buildActivity(LotteryRotaryIntroduction.class).setup().get();
		intro.findViewById(R.id.lottery_rotary_introduction_begin).performClick();
		final Activity wheel = TestApp.next(intro);
		TestApp.until(() -> text(wheel, R.id.lottery_rotary_count).equals(chances));
		return wheel;
	}

	private static int chances(Backend backend, int uid) {
		return (Integer) backend.table("lotteryChance").first("uid", uid).get("count");
	}

	@Test
	public void theWheelSpendsAChanceAndConfirmsThePrizeItStopsOn() throws Exception {
		final Backend backend = TestApp.backend();
		final int uid = logIn("40");
		TestApp.app().addLotteryRotaryOpp("share", 1);
		Activity wheel = wheel("1");
		final View arrow = wheel.findViewById(R.id.lottery_rotary_arrowBtn);
		arrow.performClick();
		TestApp.until(() -> arrow.isClickable());
		final Map<String, Object> drawn = backend.table("lotteryRotaryResult").where("uid", uid).get(0);
		assertEquals(0, chances(backend, uid));
		assertEquals("0", text(wheel, R.id.lottery_rotary_count));

		arrow.performClick();
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		TestApp.until(() -> "1".equals(drawn.get("confirmed")) && ShadowToast.getLatestToast() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(drawn.get("name"), shadowOf(dialog).getMessage().toString());
		if ((Integer) drawn.get("index") == 0) {
			assertEquals("再来一次，已返还一次抽奖机会", ShadowToast.getTextOfLatestToast());
			assertEquals("1", text(wheel, R.id.lottery_rotary_count));
			assertEquals(1, chances(backend, uid));
		} else {
			assertEquals("恭喜您抽中" + drawn.get("name") + "！", ShadowToast.getTextOfLatestToast());
			assertTrue(text(wheel, R.id.lottery_rotary_award_list).contains(drawn.get("name") + ","));
		}
	}

	@Test
	public void withNoChanceLeftTheWheelDoesNotDraw() throws Exception {
		Backend backend = TestApp.backend();
		int uid = logIn("40");
		Activity wheel = wheel("0");
		wheel.findViewById(R.id.lottery_rotary_arrowBtn).performClick();
		assertEquals("您已经没有抽奖机会了。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// the chance shown is spent elsewhere before the spin: the backend refuses it
		TestApp.app().addLotteryRotaryOpp("share", 1);
		wheel = wheel("1");
		TestApp.app().requestLottery(UUID.randomUUID().toString());
		final View arrow = wheel.findViewById(R.id.lottery_rotary_arrowBtn);
		arrow.performClick();
		TestApp.until(() -> arrow.isClickable());
		arrow.performClick();
		assertEquals("您已经没有抽奖机会了。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, backend.table("lotteryRotaryResult").where("uid", uid).size());
	}

	@Test
	public void theGridDrawSpendsScoreRecordsThePrizeAndListsItInTheRecord() throws Exception {
		Backend backend = TestApp.backend();
		int uid = logIn("40");
		backend.member(uid).put("score", 30);
		Activity home = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
		UIHelper.showLuckyDraw(home);
		final Activity draw = TestApp.next(home);
		TestApp.until(() -> text(draw, R.id.lucky_draw_score).equals("30"));
		GridView grid = (GridView) draw.findViewById(R.id.grid);
		assertEquals(9, grid.getAdapter().getCount());
		assertEquals("我要抽\n10积分", ((TextView) grid.getAdapter().getView(4, null, grid)
				.findViewById(R.id.luckyItemText)).getText().toString());

		grid.performItemClick(null, 4, 4);
		Dialog dialog = SigninTest.dialog("提示");
		List<Map<String, Object>> results = backend.table("luckyDrawResult").where("uid", uid);
		Map<String, Object> won = results.get(0);
		assertEquals("1", won.get("state"));
		Map<String, Object> prize = backend.table("luckyDrawPrize").find((Integer) won.get("prizeItemId"));
		assertEquals(prize.get("winDesc"), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertEquals(20, backend.member(uid).get("score"));
		dialog.findViewById(R.id.positiveButton).performClick();
		TestApp.until(() -> text(draw, R.id.lucky_draw_score).equals("20"));

		draw.findViewById(R.id.lucky_draw_record).performClick();
		Activity record = TestApp.next(draw);
		String page = page((WebView) record.findViewById(R.id.signin_detail_webview));
		assertTrue(page, page.contains((String) won.get("name")));
	}

	@Test
	public void withTooLittleScoreTheGridDrawIsRefusedWithTheBackendsMessage() throws Exception {
		Backend backend = TestApp.backend();
		int uid = logIn("40");
		final Activity draw = Robolectric.buildActivity(LuckyDrawActivity.class).setup().get();
		TestApp.until(() -> text(draw, R.id.lucky_draw_score).equals("0"));
		((GridView) draw.findViewById(R.id.grid)).performItemClick(null, 4, 4);
		assertEquals("您的积分不足10分，暂时不能抽奖", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.table("luckyDrawResult").where("uid", uid).isEmpty());

		// the rule opens the draw page, which shows the rule and the member's score
		draw.findViewById(R.id.lucky_draw_rule).performClick();
		Activity rule = TestApp.next(draw);
		String page = page((WebView) rule.findViewById(R.id.webview));
		assertTrue(page, page.contains("每次抽奖消耗10积分") && page.contains("我的积分：0"));
	}
}
