/*
 * Shows one forum thread as a paged list of posts, twenty per page, fetched on background threads
 * and applied on the UI thread through Handler messages. onCreate goes straight to initView and
 * the first load when the user is logged in; otherwise it first performs a remembered login and
 * does the same from that login's handler. Every load goes through loadLvForumThreadDetailData,
 * whose result is handled by the Handler from getLvHandler. That handler refills the adapter's
 * list, recomputes the page count and, on the first load only, caches the first post's fields that
 * the reply button sends to ForumPubComment. These steps share pageindex, pagesize, the static
 * threadId and the static isAll filter.
 */
package com.raldevio.epz.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.ListViewForumThreadDetailAdapter;
import com.raldevio.epz.api.ApiClient;
import com.raldevio.epz.bean.ForumThread;
import com.raldevio.epz.bean.ForumThreadList;
import com.raldevio.epz.bean.Notice;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class ForumThreadDetail extends BaseActivity
{
	/**
	 * Load states passed to headButtonSwitch: loading shows the header progress bar, while
	 * complete and fail both hide it.
	 */
	private static final int DATA_LOAD_ING = 1;
	private static final int DATA_LOAD_COMPLETE = 2;
	private static final int DATA_LOAD_FAIL = 3;
	private GestureDetector gd;
	private boolean isFullScreen;
	/**
	 * Static, so it is shared by every instance of this activity; it is set from the "thread_id"
	 * extra in initView and passed to every load.
	 */
	private static int threadId;
	private AppContext appContext;
	private LinearLayout mFooter; // 页脚

	private FrameLayout mHeader; // 页头
	private ProgressBar mProgressbar;
	private TextView mHeadTitle; // 标题
	private TextView txtPage;
	private Button btnPreviousPage;
	private Button btnNextPage;
	private Button btnPubComment;
	private Button btnShowAll;
	private Button btnShowAuthor;
	private Button btnHome, fRefresh;
	private ViewSwitcher mViewSwitcher;
	private ScrollView mScrollView;
	private WebView mWebView;
	private ImageView mDigestFlag;
	private ImageView mDisplayFlag;
	/**
	 * Zero-based index of the page on screen; pagesize is the total page count computed from the
	 * first post's count, and is 0 until a non-empty page arrives.
	 */
	private int pageindex;
	private int pagesize;
	private ListView lvForumThreadDetail;
	private ForumThreadList detaillist;
	private ListViewForumThreadDetailAdapter lvForumThreadDetailAdapter;
	private List<ForumThread> lvForumThreadThreadDetailData = new ArrayList<ForumThread>();
	private int lvForumThreadDetailSumData;
	private Handler lvForumThreadDetailHandler;
	private Handler mHandler;
	/**
	 * Starts at 1 and is cleared after the first non-empty load, so the cached first-post fields
	 * below are filled only once per activity instance.
	 */
	private int times = 1;
	/**
	 * Static filter sent with each load: 1 goes with the show-all button and 0 with the author
	 * button, and the two buttons' enabled states mirror it.
	 */
	private static int isAll;
	private boolean isBackHome;
	/**
	 * First post of the first non-empty page, sent by comment(String) when the reply button is
	 * tapped; these stay null until that load finishes.
	 */
	private String orifidnamem;
	private String oriauthorm;
	private String orisubjectm;
	private String oridatelinem;
	private String oripidm;
	private String orifidm;
	private String oritidm;
	private String oricontentm;
	private TextView mFidname;
	private TextView mDetailFidname;
	private TextView mViews;;
	private TextView mReplies;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_thread_detail);
		appContext = (AppContext) getApplication();

		lvForumThreadDetail = (ListView) findViewById(R.id.forum_thread_detail_listview_thread);
		// The adapter is given lvForumThreadThreadDetailData itself, so handleLvData changes what
		// the list shows by clearing and refilling that same list.
		lvForumThreadDetailAdapter = new ListViewForumThreadDetailAdapter(
				this, lvForumThreadThreadDetailData, R.layout.forum_thread_detail_listitem,this);
		lvForumThreadDetail.setAdapter(lvForumThreadDetailAdapter);
		lvForumThreadDetailHandler = this.getLvHandler(lvForumThreadDetail,
				lvForumThreadDetailAdapter);

		User user = null;
		if (((AppContext) getApplication()).isLogin())
		{

			// initView must run before the load, because it reads threadId from the intent and
			// finds mProgressbar, which headButtonSwitch uses at once.
			initView();
			isAll = 1;
			// pageindex is still 0 here. The view-count argument is 1 only for these first loads;
			// paging, refresh and filter changes pass 0.
			loadLvForumThreadDetailData(pageindex, lvForumThreadDetailHandler,
					threadId, 1, isAll);

		} else {
			// Not logged in: log in with the stored credentials only when remember-me is set and
			// an account exists, otherwise ask the user to log in.
			user = ((AppContext) getApplication()).getLoginInfo();
			if (user != null && user.isRememberMe()
					&& user.getAccount() != null)
				login(user.getAccount(), user.getPwd(), user.isRememberMe(), user.getMemType());
			else
				UIHelper.showLoginDialog(this);

		}
	}

	/**
	 * Verifies the credentials off the UI thread and posts the outcome as what 1 with the User, 0
	 * with the error text, or -1 with the exception.
	 */
	private void login(final String account, final String pwd,
			final boolean isRememberMe, final String memType)
	{
		final Handler handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				if (msg.what == 1)
				{
					User user = (User) msg.obj;
					// Only a successful login opens the thread; what 0 and -1 both fall to the
					// else branch and show the login dialog again.
					if (user != null)
					{
						// After clearing cookies, this does the same initView and first load as
						// onCreate does for a logged-in user.
						ApiClient.cleanCookie();
						initView();
						isAll = 1;
						loadLvForumThreadDetailData(0,
								lvForumThreadDetailHandler,threadId,1,isAll);

					}
				} else
				{
					UIHelper.showLoginDialog(ForumThreadDetail.this);
				}
			}
		};

		new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				try
				{
					AppContext ac = (AppContext) getApplication();
					User user = ac.loginVerify(account, pwd, memType);
					user.setAccount(account);
					user.setPwd(pwd);
					user.setRememberMe(isRememberMe);
					user.setMemType(memType);
					Result res = user.getValidate();

					if (res.OK())
					{
						ac.saveLoginInfo(user);

						msg.what = 1;
						msg.obj = user;
					} else
					{
						msg.what = 0;
						msg.obj = res.getErrorMessage();
					}
				} catch (AppException e)
				{
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Reads the extras and wires every control; getExtras must return a bundle, since it is used
	 * without a null check.
	 */
	private void initView()
	{
		Bundle bundle = this.getIntent().getExtras();
		threadId = bundle.getInt("thread_id", 0);
		btnHome = (Button) findViewById(R.id.forum_thread_detail_home);
		// Chooses whether the home button goes through UIHelper.finish or simply finishes this
		// activity.
		isBackHome = bundle.getBoolean("isBackHome", false);
		btnHome.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(final View v)
			{
				if (isBackHome)
				{
					UIHelper.finish(ForumThreadDetail.this).onClick(v);
				} else
				{
					ForumThreadDetail.this.finish();
				}
			}
		});

		btnPubComment = (Button) findViewById(R.id.forum_thread_detail_foot_pubcomment);

		btnPubComment.setOnClickListener(pubCommentClickListener);
		txtPage = (TextView) findViewById(R.id.forum_thread_detail_foot_pageshow);
		btnPreviousPage = (Button) findViewById(R.id.forum_thread_detail_foot_previouspage);
		btnNextPage = (Button) findViewById(R.id.forum_thread_detail_foot_nextpage);
		mDisplayFlag = (ImageView) findViewById(R.id.forum_thread_detail_displayorder_flag);
		mDigestFlag = (ImageView) findViewById(R.id.forum_thread_detail_digest_flag);
		// Reset so the pager starts on the first page; pagesize gets its real value when the first
		// page arrives.
		pageindex = 0;
		pagesize = 0;
		btnPreviousPage.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(final View v)
			{
				if (pageindex > 0)// 如果当前页索引值大于0
				{

					pageindex--;
					loadLvForumThreadDetailData(pageindex,
							lvForumThreadDetailHandler,threadId,0,isAll);
				} else
				{
					// 到达首页
					UIHelper.ToastMessage(
							v.getContext(),
							getString(R.string.msg_forum_thread_detail_firstpagealready));

				}
			}
		});
		btnNextPage.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(final View v)
			{
				// Example: on index 1 with 3 pages, 2 < 3, so page index 2 loads; on index 2, 3 <
				// 3 fails and the last-page toast shows.
				if (pageindex + 1 < pagesize)// 如果当前页索引值加一小于总页数
				{

					pageindex++;
					loadLvForumThreadDetailData(pageindex,
							lvForumThreadDetailHandler, threadId,0,isAll);
				} else
				{
					// 到达尾页
					UIHelper.ToastMessage(
							v.getContext(),
							getString(R.string.msg_forum_thread_detail_lastpagealready));
				}
			}
		});
		mHeader = (FrameLayout) findViewById(R.id.forum_thread_detail_header);
		fRefresh = (Button) findViewById(R.id.forum_thread_detail_foot_refresh);
		mHeadTitle = (TextView) findViewById(R.id.forum_thread_detail_title);
		mFidname = (TextView) findViewById(R.id.forum_thread_detail_head_fidname);
		mDetailFidname = (TextView) findViewById(R.id.forum_thread_detail_fidname);
		mProgressbar = (ProgressBar) findViewById(R.id.forum_thread_detail_head_progress);
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.forum_thread_detail_viewswitcher);
		mViews = (TextView)  findViewById(R.id.forum_thread_detail_viwes);
		mReplies = (TextView)  findViewById(R.id.forum_thread_detail_replies);
		
		fRefresh.setOnClickListener(refreshClickListener);
		
		isAll=1;
		btnShowAll = (Button) findViewById(R.id.forum_btn_thread_detail_all);
		btnShowAuthor = (Button) findViewById(R.id.forum_btn_thread_detail_author);
		// The show-all filter starts active, so its button is disabled and only the author button
		// can be tapped.
		btnShowAll.setEnabled(false);
		btnShowAuthor.setEnabled(true);
		btnShowAll.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				btnShowAll.setEnabled(false);
				btnShowAuthor.setEnabled(true);
				isAll = 1;
				loadLvForumThreadDetailData(0,
						lvForumThreadDetailHandler, threadId,0,isAll);
				// Resetting after starting the load is enough, because the result is handled on
				// this same UI thread only after this click returns, so the handler sees index 0.
				pageindex = 0;
				pagesize = 0;
			}
		});
		
		btnShowAuthor.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(final View v)
			{
				btnShowAll.setEnabled(true);
				btnShowAuthor.setEnabled(false);
				isAll = 0;
				loadLvForumThreadDetailData(0,
						lvForumThreadDetailHandler, threadId,0,isAll);
				pageindex = 0;
				pagesize = 0;
			}
		});
	}


	// 跳转主题回复
	private void comment(final ForumThread thread, String commentType)
	{

		// Copies the post's ids, author, date, subject and content into the extras ForumPubComment
		// reads; unlike the other two overloads, it sends no forum name.
		Intent intent = new Intent(this, ForumPubComment.class);

		intent.putExtra("oripid", thread.getPid());
		intent.putExtra("orifid", thread.getFid());
		intent.putExtra("oritid", thread.getTid());
		intent.putExtra("oriauthor", thread.getAuthor());
		intent.putExtra("oridateline", thread.getDateline());
		intent.putExtra("commenttype", commentType);
		intent.putExtra("oricontent", thread.getContent());
		intent.putExtra("orisubject", thread.getSubject());

		ForumThreadDetail.this.startActivity(intent);
	}

	// 跳转主题回复
	private void comment(final String oripid, final String orifid,
			final String oritid, final String oriauthor,
			final String oridateline, final String orisubject,
			final String oricontent, String commentType, String orifidname)
	{

		// Same extras as above, taken from explicit arguments and including the forum name.
		Intent intent = new Intent(this, ForumPubComment.class);

		intent.putExtra("oripid", oripid);
		intent.putExtra("orifid", orifid);
		intent.putExtra("oritid", oritid);
		intent.putExtra("oriauthor", oriauthor);
		intent.putExtra("oridateline", oridateline);
		intent.putExtra("commenttype", commentType);
		intent.putExtra("oricontent", oricontent);
		intent.putExtra("orisubject", orisubject);
		intent.putExtra("orifidname", orifidname);

		ForumThreadDetail.this.startActivity(intent);
	}

	// 跳转主题回复
	private void comment(String commenttype)
	{

		Intent intent = new Intent(this, ForumPubComment.class);

		// Uses the first-post fields cached by the list handler, so before the first non-empty
		// load every value sent is null.
		intent.putExtra("oripid", oripidm);
		intent.putExtra("orifid", orifidm);
		intent.putExtra("oritid", oritidm);
		intent.putExtra("oriauthor", oriauthorm);
		intent.putExtra("oridateline", oridatelinem);
		intent.putExtra("commenttype", commenttype);
		intent.putExtra("oricontent", oricontentm);
		intent.putExtra("orisubject", orisubjectm);
		intent.putExtra("orifidname", orifidnamem);

		ForumThreadDetail.this.startActivity(intent);
	}

	private void headButtonSwitch(int what)
	{
		// Values other than the three load states leave the progress bar as it is.
		switch (what)
		{
		case DATA_LOAD_ING:
			mProgressbar.setVisibility(View.VISIBLE);
			break;
		case DATA_LOAD_COMPLETE:
			mProgressbar.setVisibility(View.GONE);
			break;
		case DATA_LOAD_FAIL:
			mProgressbar.setVisibility(View.GONE);
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Reloads page 0 with the threadId and filter already held; the new intent's extras are
		// not read, since getIntent still returns the intent that started the activity.
		super.onNewIntent(intent);
		loadLvForumThreadDetailData(0,
				lvForumThreadDetailHandler,threadId,0,isAll);
	}

	// 线程加载lv数据方法
	private void loadLvForumThreadDetailData(final int pageIndex,
			final Handler handler,final int  threadId,final int addViewCount,final int isAll)
	{
		// Progress becomes visible before the thread starts; the list handler hides it again
		// whatever the outcome.
		headButtonSwitch(DATA_LOAD_ING);
		new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				try
				{
					// The page size 20 sent here has to equal the 20 the list handler divides by,
					// or the page counter and pager limits go wrong.
					ForumThreadList list = ((AppContext) getApplication())
							.getForumThread( threadId, true, isAll, addViewCount,
							pageIndex, 20);

					// what carries the list's page size, or 0 when nothing came back; a null list
					// is replaced by an empty one, so a non-negative what always comes with a
					// usable list.
					msg.what = (list == null ? 0 : list.getPageSize());
					if (list == null)
					{
						list = new ForumThreadList();

					}
					msg.obj = list;
				} catch (AppException e)
				{
					e.printStackTrace();
					msg.what = -1;
					// With what set to -1, the handler treats obj as the AppException to show.
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private Handler getLvHandler(final ListView lv,
			final BaseAdapter adapter)
	{
		return new Handler()
		{
			@SuppressLint("HandlerLeak")
			public void handleMessage(Message msg)
			{

				// Runs for every message, so the progress bar is hidden after success and failure
				// alike.
				headButtonSwitch(DATA_LOAD_COMPLETE);
				if (msg.what >= 0)
				{
					// 列表数据处理
					handleLvData(msg.what, msg.obj, msg.arg2,
							msg.arg1);

					// handleLvData has already replaced the adapter's data with this list; arg1
					// and arg2 are never set by the loader, so both are 0.
					detaillist = (ForumThreadList) msg.obj;
					// An empty page shows "0/0" and returns early, leaving the header, the cached
					// fields and the scroll position unchanged.
					if (detaillist.getForumThreadList().isEmpty())
					{
						pagesize = 0;
						txtPage.setText("0/0");
						adapter.notifyDataSetChanged();
						return;
					}
					detaillist.getForumThreadList().get(0)
							.getSubject();
					// Views, replies and the total post count are all read from the first item of
					// the page.
					mViews.setText(detaillist.getForumThreadList().get(0).getViews());
					mReplies.setText(detaillist.getForumThreadList().get(0).getReplies());
					// An empty or null count is treated as 0.
					int count = Integer.parseInt(StringUtils
							.isNullOrEmpty(detaillist.getForumThreadList()
									.get(0).getCount()) ? "0" : detaillist
							.getForumThreadList().get(0).getCount());
					
					if (detaillist != null)
					{
						// Ceiling of count / 20: 45 posts give 45 % 20 = 5, so 2 + 1 = 3 pages,
						// while 40 posts give exactly 2.
						if (count % 20 != 0)
						{
							pagesize = (count / 20) + 1;
						}else{
							pagesize = count / 20;
						}
				
						txtPage.setText((pageindex + 1) + "/" + pagesize);
					} else
					{
						pagesize = 0;
						txtPage.setText("0/0");
					}
					
					// The previous button gets its plain background on the first page and its
					// active one otherwise; the next button switches the same way on the last
					// page.
					if (pageindex == 0)
					{
						btnPreviousPage
								.setBackgroundDrawable(appContext.getResources()
										.getDrawable(
												R.drawable.forum_thread_post_previous));
					} else
					{
						btnPreviousPage
								.setBackgroundDrawable(appContext.getResources()
										.getDrawable(
												R.drawable.forum_thread_post_previous_on));
					}
					if (pageindex + 1 == pagesize)
					{
						btnNextPage.setBackgroundDrawable(appContext
								.getResources().getDrawable(
										R.drawable.forum_thread_post_next));
					} else
					{
						btnNextPage.setBackgroundDrawable(appContext
								.getResources().getDrawable(
										R.drawable.forum_thread_post_next_on));
					}
					// 首次加载时记录主题信息
					if (times == 1)
					{

						// Cleared first, so later pages or filter changes never overwrite the
						// cached first post or the title.
						times = 0;
						orifidnamem = detaillist.getForumThreadList().get(0).getFidname();
						oripidm = detaillist.getForumThreadList().get(0)
								.getPid();
						orifidm = detaillist.getForumThreadList().get(0)
								.getFid();
						oritidm = detaillist.getForumThreadList().get(0)
								.getTid();
						oriauthorm = detaillist.getForumThreadList().get(0)
								.getAuthor();
						oridatelinem = detaillist.getForumThreadList().get(0)
								.getDateline();
						orisubjectm = detaillist.getForumThreadList().get(0)
								.getSubject();
						oricontentm = detaillist.getForumThreadList().get(0)
								.getContent();
						mHeadTitle.setText(orisubjectm);
						mFidname.setText(orifidnamem);
						mDetailFidname.setText(orifidnamem);
						
						// Displayorder and digest are parsed as integers; a value above 0 shows
						// its flag, and nothing here hides a flag again.
						if (Integer.parseInt(detaillist.getForumThreadList()
								.get(0).getDisplayorder()) > 0)
						{
							mDisplayFlag.setVisibility(View.VISIBLE);
						};
						
						if (Integer.parseInt(detaillist.getForumThreadList()
								.get(0).getDigest()) > 0)
						{
							mDigestFlag.setVisibility(View.VISIBLE);
						}

					}

				} else if (msg.what == -1)
				{
					// 有异常--弹出错误消息
					((AppException) msg.obj).makeToast(ForumThreadDetail.this);
				}

				// Also reached on failure, when the list is unchanged; after the refresh, the list
				// scrolls back to its top.
				adapter.notifyDataSetChanged();
				lv.setSelection(0);
			}
		};
	}

	// 列表数据处理
	private Notice handleLvData(int what, Object obj, int objtype,
			int actiontype)
	{
		// Replaces rather than appends: the shared list is cleared before the new page's posts are
		// added, and what is kept in lvForumThreadDetailSumData.
		ForumThreadList nlist = (ForumThreadList) obj;
		Notice notice = nlist.getNotice();
		lvForumThreadDetailSumData = what;
		lvForumThreadThreadDetailData.clear();// 先清除原有数据
		lvForumThreadThreadDetailData.addAll(nlist.getForumThreadList());

		return notice;
	}

	private View.OnClickListener homeClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			UIHelper.showHome(ForumThreadDetail.this);
		}
	};

	private View.OnClickListener refreshClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Reloads the current page with the current filter, without counting a view.
			loadLvForumThreadDetailData(pageindex,
					lvForumThreadDetailHandler,threadId,0,isAll);
		}
	};

	private View.OnClickListener pubCommentClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Reply type "1", built from the cached first-post fields.
			comment("1");

		}
	};

	/**
	 * Actions for page script: open a reply, open a user's profile, or confirm and delete a post.
	 */
	final class DemoJavaScriptInterface
	{

		public void comment11(final String oripid, final String orifid,
				final String oritid, final String oriauthor,
				final String oridateline, final String orisubject,
				final String oricontent, String commentType,
				String orifidname, String orinickname, String oriposition)
		{

			Intent intent = new Intent(ForumThreadDetail.this,
					ForumPubComment.class);
			intent.putExtra("oripid", oripid);
			intent.putExtra("orifid", orifid);
			intent.putExtra("oritid", oritid);
			intent.putExtra("oriauthor", oriauthor);
			intent.putExtra("oridateline", oridateline);
			intent.putExtra("commenttype", commentType);
			// Content, subject, forum name and nickname are URL-decoded with the platform default
			// charset; ids, date and position are passed as given.
			intent.putExtra("oricontent", URLDecoder.decode(oricontent));
			intent.putExtra("orisubject", URLDecoder.decode(orisubject));
			intent.putExtra("orifidname", URLDecoder.decode(orifidname));
			intent.putExtra("orinickname", URLDecoder.decode(orinickname));
			intent.putExtra("oriposition", oriposition);

			ForumThreadDetail.this.startActivity(intent);

		}

		public void getTaUserInfo(String authorid, String nickname,
				String authorimage)
		{

			// Opens TaUserInfo with the author id, nickname and image path as given.
			Intent intent = new Intent(ForumThreadDetail.this, TaUserInfo.class);
			intent.putExtra("oriauthor", authorid);
			intent.putExtra("nickName", nickname);
			intent.putExtra("authorImage", authorimage);
			ForumThreadDetail.this.startActivity(intent);

		}

		public void forumThreadDelete(final String author, final String pid)
		{

			// 询问是否删除留言起信息框
			AlertDialog dialog = (new AlertDialog.Builder(ForumThreadDetail.this))
					.create();
			dialog.setTitle("确定要删除信息吗？");
			dialog.setIcon(android.R.drawable.ic_dialog_info);
			// Confirm button: the delete runs off the UI thread, and its Result is posted as what
			// 1, or as what -1 with no object when any exception is thrown.
			dialog.setButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();

					// 删除留言方法开始
					final Handler handler = new Handler()
					{
						public void handleMessage(Message msg)
						{
							Result res = (Result) msg.obj;
							if (msg.what == 1)
							{
								// The Result's error message is read as a code: "1" means a reply
								// was removed, so this thread opens again; any other text means
								// the whole thread was removed, so the forum list opens instead.
								if (res.getErrorMessage().equalsIgnoreCase("1"))
								{
									Toast.makeText(ForumThreadDetail.this,
											"成功删除回帖", Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(
											ForumThreadDetail.this,
											ForumThreadDetail.class);

									// Only thread_id is sent, so the reopened screen has
									// isBackHome false.
									intent.putExtra("thread_id",
											threadId);

									ForumThreadDetail.this
											.startActivity(intent);
								} else
								{

									Toast.makeText(ForumThreadDetail.this,
											"成功删除帖子", Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(
											ForumThreadDetail.this,
											Forum.class);
									ForumThreadDetail.this
											.startActivity(intent);

								}

							} else
							{
								// When the call threw, obj is null and the fixed failure text is
								// shown.
								Toast.makeText(ForumThreadDetail.this,
										res != null ? res.getErrorMessage() : "删除失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					};

					new Thread()
					{
						public void run()
						{
							Message msg = new Message();
							try
							{
								Result res = appContext
										.deleteForumThreadReply(author, pid);
								msg.what = 1;
								msg.obj = res;
							} catch (Exception e)
							{
								e.printStackTrace();
								msg.what = -1;
							}
							handler.sendMessage(msg);
						}
					}.start();

				}
			});

			// The cancel button only closes the dialog.
			dialog.setButton2("取消", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});

			dialog.show();

		}

	}

}
