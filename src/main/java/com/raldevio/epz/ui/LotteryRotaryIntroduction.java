/*
 * Shows the introduction screen for the rotary lottery. The begin image opens LotteryRotary and
 * the forum image opens Forum; each also finishes this screen. The home button hands off to
 * UIHelper.showHome. getGuid is not called in this file.
 */
package com.raldevio.epz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.raldevio.epz.R;
import com.raldevio.epz.common.UIHelper;

import java.util.UUID;

/**
 * 大转盘抽奖介绍
 */
public class LotteryRotaryIntroduction extends BaseActivity{

	
	private Button btnHome;			//首页
	private ImageView imgViewBegin;		//开始抽奖！
	private ImageView imgViewForum;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置主页面布局
		setContentView(R.layout.lottery_rotary_introduction);
		//初始化视图
		this.initView();
	}

	/**
	 * Must run after setContentView, because each findViewById looks its id up in the
	 * lottery_rotary_introduction layout.
	 */
	public void initView(){
		imgViewBegin = (ImageView) findViewById(R.id.lottery_rotary_introduction_begin);
		imgViewBegin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LotteryRotaryIntroduction.this, LotteryRotary.class);
				startActivity(intent);
				
				// Finishing here takes the introduction off the back stack, so pressing back in
				// LotteryRotary does not come back to it.
				LotteryRotaryIntroduction.this.finish();
			}
		});
		
		//返回首页
		btnHome = (Button) findViewById(R.id.lottery_rotary_introduction_header_home);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showHome(LotteryRotaryIntroduction.this);
			}
		});
		
		imgViewForum = (ImageView) findViewById(R.id.lottery_rotary_introduction_gotoforum);
		imgViewForum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LotteryRotaryIntroduction.this, Forum.class);
				startActivity(intent);
				
				LotteryRotaryIntroduction.this.finish();
			}
		});
	}
	
	/**
	* 获取唯一标识符guid
	* @return 大写的guid字符串
	*/
	public String getGuid(){
		// Returns a new random UUID in its 36-character hyphenated form, with the hex letters in
		// upper case.
		return UUID.randomUUID().toString().toUpperCase();
	}
	
}
