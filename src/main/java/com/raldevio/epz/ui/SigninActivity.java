/*
 * Runs the member's daily check-in screen. It loads the member's check-in summary on a background
 * thread, fills the header views and a three-entry day list, and lets the user submit a check-in.
 * Each network call runs in a plain Thread and passes its outcome to a Handler created on the UI
 * thread just before, with what 1 for success and -1 for failure, so views change only on that
 * thread. The date field links the two calls: the load stores the consecutive-day count there and
 * the submit sends it back.
 */
package com.raldevio.epz.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.AdvertList;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.SigninDateList;
import com.raldevio.epz.bean.SigninTip;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.CircleImageView;
import com.raldevio.epz.widget.EpzDialog;
import com.raldevio.epz.widget.SignDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SigninActivity extends BaseActivity {

    private AppContext appContext;
    /**
     * backUrls and titles are popped together by the back button. titles starts with one extra
     * entry, so a title remains readable after popping.
     */
    ArrayList backUrls;
    ArrayList titles;
    String title = "签到";
    private TextView mTitle;
    private Button mClose;
    private Button signinState;
    private TextView memberName;
    private TextView memberPoints;
    private TextView signInDateCount;
    private TextView signinRule;
    private CircleImageView headImage;
    private Handler initSignInHandler;
    private Handler signinDateHandler;
    private Button pointsMarket;
    private Button getChance;
    /**
     * Holds the consecutive-day count from the last successful load and is sent with the check-in
     * submit. It stays empty if the user submits before the first load completes.
     */
    private String date = "";

    /**
     * The day list shown by the check-in dialog. It is rebuilt in order tip1, tip2, tip3 on every
     * successful load.
     */
    private List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
    /**
     * These three maps are reused across loads. Each load overwrites the keys "day", "week",
     * "point" and "state" rather than creating new maps.
     */
    private Map<String, String> tip1 = new HashMap<String, String>();
    private Map<String, String> tip2 = new HashMap<String, String>();
    private Map<String, String> tip3 = new HashMap<String, String>();

    @SuppressWarnings("unchecked")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin);
        appContext =(AppContext)getApplication();
        // A visitor who is not logged in gets the login dialog and the activity finishes. It
        // returns before initView, so no views or listeners are bound.
        if(!appContext.isLogin()){
        	UIHelper.showLoginDialog(SigninActivity.this);
        	finish();
        	return;
        }
        initView();

        // titles is seeded with the same literal as the title field, so it matches the header text
        // set in initView.
        backUrls = new ArrayList();
        titles = new ArrayList();
        titles.add("签到");
        loadsigninData();
    }

    
    private void initView() {
        mTitle = (TextView) findViewById(R.id.publish_truck_header_title);
        mTitle.setText(title);
        memberName = (TextView) findViewById(R.id.memberName);
        memberPoints = (TextView) findViewById(R.id.memberPoints);
        signInDateCount = (TextView) findViewById(R.id.signInDateCount);
        signinState = (Button) findViewById(R.id.signinState);
        headImage = (CircleImageView) findViewById(R.id.headImage);
        signinState.setOnClickListener(signinStateClickListener);
        signinRule = (TextView) findViewById(R.id.signin_rule);
        getChance = (Button) findViewById(R.id.getChance);
        getChance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SigninActivity.this,LuckyDrawActivity.class);
                SigninActivity.this.startActivity(intent);
            }

        });
        pointsMarket = (Button) findViewById(R.id.pointsMarket);
        pointsMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AdvertList.Advert adv = new AdvertList.Advert();
                User user = ((AppContext) getApplication()).getLoginInfo();
                adv.setTitle("积分商城");
                // The member's uid is appended as a query parameter, so the market page is opened
                // for this user.
                adv.setUrl("http://m.points-market.example/epz_phone/tms_points_market_getGoodsList.dounion?uid="+user.getUid());
                final Intent intent = new Intent(SigninActivity.this, AdvActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("advert", adv);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mClose = (Button) findViewById(R.id.publish_truck_header_back);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String backUrl ="";
                // With backUrls empty, as onCreate leaves it, backUrl stays empty and the home
                // screen is shown. A non-empty stack pops its last URL and title together.
                if (backUrls != null && backUrls.size() > 0) {
                    backUrl = backUrls.get(backUrls.size() - 1).toString();
                    backUrls.remove(backUrls.size() - 1);
                    titles.remove(titles.size()-1);
                    title = titles.get(titles.size()-1).toString();
                }
                if (StringUtils.isNullOrEmpty(backUrl)) {
                	UIHelper.showHome(SigninActivity.this);
                }
            }
        });
    }
    private void loadsigninData() {
        // Assigned before the worker thread starts, because the thread sends to this field when it
        // finishes. Calling loadsigninData again replaces it with a fresh handler.
        initSignInHandler = new Handler() {
            public void handleMessage(Message msg) {
                if(msg.what ==1&&msg.obj != null){
                    SigninDateList res = (SigninDateList)msg.obj;
                    String url =res.getLogoUrl();
                    String name =res.getMemberName();
                    String points = res.getPoints();
                    String state =res.getSignState();
                    String signinDateCount = res.getSignInDateCount();
                    String rule = res.getRule();
                    List<SigninTip> tipsList = res.getSigninDateList();
                    // The literal "空" is treated as no logo and becomes an empty string before it
                    // reaches showUserFace.
                    if(url.equals("空")){
                        url="";
                    }
                    UIHelper.showUserFace(headImage,url);
                    memberName.setText(name);
                    memberPoints.setText(points);
                    signinState.setText(state);
                    // This count is also kept in date, because signinDateHandle submits it.
                    date = signinDateCount;
                    signInDateCount.setText("已连续签到"+signinDateCount+"天");
                    signinRule.setText(Html.fromHtml(rule));
                    // Assumes tipsList holds at least three entries. Only the first three are
                    // copied, each into its own map.
                    tip1.put("day",tipsList.get(0).getDay());
                    tip1.put("week",tipsList.get(0).getWeek());
                    tip1.put("point",tipsList.get(0).getPoint());
                    tip1.put("state",tipsList.get(0).getState());
                    tip2.put("day",tipsList.get(1).getDay());
                    tip2.put("week",tipsList.get(1).getWeek());
                    tip2.put("point",tipsList.get(1).getPoint());
                    tip2.put("state",tipsList.get(1).getState());
                    tip3.put("day",tipsList.get(2).getDay());
                    tip3.put("week",tipsList.get(2).getWeek());
                    tip3.put("point",tipsList.get(2).getPoint());
                    tip3.put("state",tipsList.get(2).getState());
                    // Clearing first keeps mapList at exactly three entries, however many times
                    // the summary is reloaded.
                    mapList.clear();
                    mapList.add(tip1);
                    mapList.add(tip2);
                    mapList.add(tip3);
                }else if(msg.what == -1 && msg.obj != null) {
                	if (msg.obj instanceof AppException) {
                		((AppException)msg.obj).makeToast(SigninActivity.this);
                	} else {
                		UIHelper.ToastMessage(SigninActivity.this, msg.obj.toString());
                	}
                }
            }
        };
        // The network call stays off the UI thread. Its only output is the Message it sends to
        // initSignInHandler.
        new Thread() {
            public void run() {
                super.run();
                Message msg = new Message();
                try {
                    SigninDateList res = ((AppContext) getApplication()).signin();
                    // A null result, or a sign state equal to "签到异常", is turned into a failure
                    // message carrying that literal.
                    if(res!=null&&!res.getSignState().equals("签到异常")){
                        msg.what = 1;
                        msg.obj = res;
                    }else{
                        msg.what = -1;
                        msg.obj = "签到异常";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                initSignInHandler.sendMessage(msg);
            }
        }.start();
    }

    private View.OnClickListener signinStateClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The decision uses the button's current text, which the load sets from the server's
            // sign state. Before any load finishes, it is whatever the layout defines.
            if(signinState.getText().toString().equals("已签到")){
                UIHelper.ToastMessage(SigninActivity.this, R.string.signined);
            }else{
                signinDateHandle();
            }
        }
    };

    /**
     * Submits a check-in with the stored day count. The reply is routed to a toast or to one of
     * two dialogs, depending on the format of its message.
     */
    public void signinDateHandle() {
        signinDateHandler = new Handler() {
            public void handleMessage(Message msg) {
                if(msg.what ==1&&msg.obj != null){
                    Result res = (Result)msg.obj;
                    if(res.OK()){
                        // The reply message is split on "_". One part is shown as a toast. A
                        // second part containing "nodata" opens the day-list dialog. Otherwise the
                        // second part is split on ";" and its second piece becomes the dialog
                        // text. For example, "ok_a;bonus" gives ["ok","a;bonus"], then
                        // ["a","bonus"], and "bonus" is shown.
                        String []altStr=res.getErrorMessage().split("_");
                        if(altStr.length==1){
                        // 显示基本信息
                            UIHelper.ToastMessage(SigninActivity.this, altStr[0]);
                        }else if(altStr[1].contains("nodata")) {
                            showSignDialog();
                        }else{
                            String []activityArray=altStr[1].split(";");
                            showActivityDialog(activityArray[1]);
                        }
                    }
                }else if(msg.what == -1 && msg.obj != null) {
                    // When signinSubmit returns null, obj is null and this branch shows nothing. A
                    // non-OK Result is toasted with its error message.
                    if (msg.obj instanceof AppException) {
                        ((AppException)msg.obj).makeToast(SigninActivity.this);
                    } else if (msg.obj instanceof Result) {
                        UIHelper.ToastMessage(SigninActivity.this, ((Result)msg.obj).getErrorMessage());
                    }
                }
            }
        };

        new Thread() {
            public void run() {
                super.run();
                Message msg = new Message();
                try {
                    // Sends the date captured by the last load. The outcome is delivered through
                    // signinDateHandler, which must already be assigned when this thread runs.
                    Result res = ((AppContext) getApplication()).signinSubmit(date);
                    if(res!=null&&res.OK()){
                        msg.what = 1;
                        msg.obj = res;
                    }else{
                        msg.what = -1;
                        msg.obj = res;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                signinDateHandler.sendMessage(msg);
            }
        }.start();
    }

    private void showSignDialog() {
        // The builder receives the mapList filled by the last successful load, so the dialog lists
        // those three days.
        SignDialog.Builder builder = new SignDialog.Builder(SigninActivity.this, mapList);
        builder.setTitle("签到成功");
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Confirming reloads the summary, so the button text, points and day count reflect
                // the new check-in.
                loadsigninData();
            }
        });
        builder.setNegativeButton(R.string.cancle,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }
    /**
     * Shows a success dialog with the text taken from the submit reply. Both buttons only dismiss
     * it, and the summary is not reloaded.
     */
    private void showActivityDialog(String desc) {
        EpzDialog.Builder builder = new EpzDialog.Builder(SigninActivity.this);
        builder.setTitle("签到成功");
        builder.setMessage(desc);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancle,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
