/*
 * Exchanges points for coins at 10 points per coin, checked against the point total passed in the
 * "score" intent extra. A text watcher parses the typed coin count into coins and score, and the
 * submit button reads those fields. The request runs on a background thread and posts a Message to
 * a UI-thread handler. The handler shows the server's message and, on success, opens UserCenter
 * with the ScoreBack flag.
 */
package com.raldevio.epz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.common.UIHelper;

public class UserScore extends BaseActivity {
	private TextView txtScore;
	private EditText editCoin;
	private Button btnScoreSubmit;
	private Button mClose;
	int coins;
	int score;
	private int totalScore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_score);
		initView();
	}

	private void initView() {
		// Defaults to 0 when the extra is missing, so any positive cost is refused.
		totalScore = getIntent().getIntExtra("score", 0);
		mClose = (Button) findViewById(R.id.user_score_close_button);
		mClose.setOnClickListener(UIHelper.finish(this));
		txtScore = (TextView) findViewById(R.id.user_score_score);
		editCoin = (EditText) findViewById(R.id.user_score_ed_coin);
		btnScoreSubmit = (Button) findViewById(R.id.user_score_submit);

		btnScoreSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the score from the last text change. For example, 5 coins need 50
				// points.
				if (score > totalScore) {
					UIHelper.ToastMessage(UserScore.this, "可兑换的积分不足！");
				} else {
					String strCoin = editCoin.getText().toString();
					// This check stops the last parsed coin count from being sent after the field
					// has been cleared.
					if ("".equals(strCoin)) {
						UIHelper.ToastMessage(UserScore.this, "请输入要兑换的配载币！");
					} else {
						scoreSubmit(coins);
					}
				}
			}
		});
		editCoin.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// On parse failure the label is cleared. Non-empty text also sets score above
				// any limit so it cannot be submitted; empty text keeps coins and score.
				try {
					String strCoin = editCoin.getText().toString();
					coins = Integer.parseInt(strCoin);
					// Multiplying as long caps the cost instead of overflowing; for example,
					// 300000000 coins gives 3000000000, which is stored as 2147483647.
					score = (int) Math.min((long) coins * 10, Integer.MAX_VALUE);
					txtScore.setText("所需积分:" + String.valueOf(score));
					if (score > totalScore) {
						UIHelper.ToastMessage(UserScore.this, "可兑换的积分不足！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (s.length() > 0) {
						score = Integer.MAX_VALUE;
					}
					txtScore.setText("所需积分:");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

	}

	private void scoreSubmit(int coins) {
		// A message with what 1 and a null result shows nothing.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1 && msg.obj != null) {
					Result res = (Result) msg.obj;
					UIHelper.ToastMessage(UserScore.this, res.getErrorMessage());
					// The server's message is shown in both cases; only an OK result goes back to
					// UserCenter.
					if (res.OK()) {
						Intent intent = new Intent(UserScore.this,
								UserCenter.class);
						intent.putExtra("ScoreBack", true);
						startActivity(intent);
					}
				} else if (msg.what == -1 && msg.obj != null) {
					// Any exception from the submit thread is wrapped as a network error before
					// its toast is shown.
					AppException.network((Exception) msg.obj).makeToast(UserScore.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext appContext = (AppContext) getApplication();
					Result res = appContext.scoreSubmit(coins);
					if (res != null)
						res.OK();
					msg.what = 1;// 成功
					msg.obj = res;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
