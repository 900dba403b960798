package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.ShortTransportTest.logIn;
import static com.raldevio.epz.ui.ShortTransportTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.api.ApiClient;
import com.raldevio.epz.backend.Backend;
import com.raldevio.epz.common.UIHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Transport projects: the list with its counts, and joining one, which needs a verified member. */
@RunWith(RobolectricTestRunner.class)
public class TransProjectActivityTest {

	private Backend backend;
	private AppContext app;

	@Before
	public void start() throws Exception {
		backend = TestApp.backend();
		app = TestApp.app();
	}

	/** Opens the projects as the home does; answers the list once it has loaded. */
	private ListView openProjects() throws Exception {
		UIHelper.showTransProject(app);
		TransProjectActivity projects = opened(TransProjectActivity.class);
		ListView list = (ListView) projects.findViewById(R.id.trans_project_listView);
		TestApp.until(() -> list.getTag() != null);
		return list;
	}

	/** The row of the project (the list's adapter counts the pull header first). */
	private static View row(ListView list, int index) {
		return list.getAdapter().getView(index + 1, null, list);
	}

	/** Logs a driver in whose identity, driving and vehicle certificates are uploaded. */
	private Map<String, Object> verifiedDriver() throws Exception {
		Map<String, Object> driver = logIn("40");
		File picture = File.createTempFile("certificate", ".jpg");
		Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
		for (String code : new String[] { "identity", "driver", "vehicle" }) {
			assertTrue(ApiClient.uploadCertificateByCode(app, picture, code, 0, app.getLoginUid()).OK());
		}
		return driver;
	}

	@Test
	public void aVerifiedDriverSeesTheProjectsAndJoinsOne() throws Exception {
		Map<String, Object> driver = verifiedDriver();
		List<Map<String, Object>> joins = backend.table("transProjectJoin").rows;
		String counts = "已有" + joins.size() + "位司机申请加入    已征集" + joins.stream().map(j -> j.get("uid")).distinct().count() + "位司机";
		ListView list = openProjects();
		assertEquals(backend.table("transProject").rows.size(), list.getAdapter().getCount() - 2);
		assertEquals(counts, ((TextView) ((View) list.getParent()).findViewById(R.id.trans_project_join_info)).getText().toString());
		View first = row(list, 0);
		assertEquals("上海-武汉", ((TextView) first.findViewById(R.id.trans_project_title)).getText().toString());
		assertEquals("上海—武汉家电干线运输", ((TextView) first.findViewById(R.id.trans_project_name)).getText().toString());

		first.findViewById(R.id.trans_project_submit).performClick();
		assertEquals(View.GONE, first.findViewById(R.id.trans_project_submit).getVisibility());
		TestApp.until(() -> "加入成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, backend.table("transProjectJoin").where("uid", driver.get("id")).size());
		assertEquals(1, backend.table("transProjectJoin").where("uid", driver.get("id")).get(0).get("pid"));

		View again = row(openProjects(), 0);
		assertEquals(View.GONE, again.findViewById(R.id.trans_project_submit).getVisibility());
		assertEquals("已加入", ((TextView) again.findViewById(R.id.trans_project_name_txt)).getText().toString());
	}

	@Test
	public void anUnverifiedDriverIsSentToCompleteTheProfileInstead() throws Exception {
		Map<String, Object> driver = logIn("40");
		View first = row(openProjects(), 0);
		first.findViewById(R.id.trans_project_submit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你的诚信资料不完善，先去完善信息吧？", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UserCenter.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.VISIBLE, first.findViewById(R.id.trans_project_submit).getVisibility());
		assertTrue(backend.table("transProjectJoin").where("uid", driver.get("id")).isEmpty());
	}

	@Test
	public void aRefusedJoinIsShownAndTheRowOffersTheJoinButtonAgain() throws Exception {
		verifiedDriver();
		Map<String, Object> project = backend.table("transProject").insert(new HashMap<String, Object>(Map.of("departure", "南京",
				"arrival", "合肥", "projectName", "南京—合肥快消品运输", "projectIntroduce", "招募4.2米厢式车5辆。", "projectUrl",
				"http://m.freightapp.example/epz_phone/trans_project.dounion?id=3", "projectState", "招募中")));
		ListView list = openProjects();
		int index = list.getAdapter().getCount() - 3;
		backend.table("transProject").remove((Integer) project.get("id")); // 项目已撤下
		View row = row(list, index);
		assertEquals("南京-合肥", ((TextView) row.findViewById(R.id.trans_project_title)).getText().toString());
		row.findViewById(R.id.trans_project_submit).performClick();
		TestApp.until(() -> "该运输项目不存在".equals(ShadowToast.getTextOfLatestToast()));
		// 列表按数据重绘这一行（传回原来的行视图）
		View again = list.getAdapter().getView(index + 1, row, list);
		assertEquals(View.VISIBLE, again.findViewById(R.id.trans_project_submit).getVisibility());
		assertEquals(app.getString(R.string.trans_project_item_join),
				((TextView) again.findViewById(R.id.trans_project_submit)).getText().toString());
	}
}
