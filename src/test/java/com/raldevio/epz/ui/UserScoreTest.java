package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.AccountSteps.click;
import static com.raldevio.epz.ui.AccountSteps.next;
import static com.raldevio.epz.ui.AccountSteps.text;
import static com.raldevio.epz.ui.AccountSteps.toast;
import static com.raldevio.epz.ui.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.common.UIHelper;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Exchanging score for coins from the user center: ten points a coin, no more than the score held. */
@RunWith(RobolectricTestRunner.class)
public class UserScoreTest {

	private Map<String, Object> member;

	/** A driver holding 125 points opens the exchange from its user center's score. */
	private Activity userScore() throws Exception {
		member = TestApp.backend().member(AccountSteps.logIn("40").getUid());
		member.put("score", 125);
		Activity home = Robolectric.buildActivity(DriverMainActivity.class).get();
		UIHelper.showUserCenter(home);
		final Activity center = TestApp.next(home);
		TestApp.until(() -> text(center, R.id.user_info_score).equals("积分：125分"));
		click(center, R.id.user_info_score);
		return TestApp.next(center);
	}

	@Test
	public void coinsBoughtWithScoreAreMovedByTheBackendAndShownInTheUserCenter() throws Exception {
		Activity score = userScore();
		type(score, R.id.user_score_ed_coin, "12");
		assertEquals("所需积分:120", text(score, R.id.user_score_score));
		click(score, R.id.user_score_submit);

		assertEquals("兑换成功，获得12个配载币", toast());
		final Activity center = next(score);
		TestApp.until(() -> text(center, R.id.user_info_score).equals("积分：5分"));
		assertEquals("配载币：12个", text(center, R.id.user_info_coin));
		assertEquals(5, member.get("score"));
		assertEquals(12, member.get("coins"));
	}

	@Test
	public void noCoinsOrMoreThanTheScoreCoversAreRefused() throws Exception {
		Activity score = userScore();
		click(score, R.id.user_score_submit);
		assertEquals("请输入要兑换的配载币！", toast());
		type(score, R.id.user_score_ed_coin, "13");
		assertEquals("可兑换的积分不足！", toast());
		click(score, R.id.user_score_submit);
		assertEquals("可兑换的积分不足！", toast());
		type(score, R.id.user_score_ed_coin, "0");
		click(score, R.id.user_score_submit);
		assertEquals("请输入要兑换的配载币", toast());
		assertNull(shadowOf(score).getNextStartedActivity());
		assertEquals(125, member.get("score"));
	}
}
