package com.raldevio.epz.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.raldevio.epz.R;

/**
 * 下拉刷新后提示新数据条数的Toast，显示在标题栏下方，可同时播放系统提示音
 */
public class NewDataToast extends Toast {

	private Context mContext;
	private boolean mIsSound;

	public NewDataToast(Context context, boolean isSound) {
		super(context);
		mContext = context.getApplicationContext();
		mIsSound = isSound;
	}

	@Override
	public void show() {
		super.show();
		if (mIsSound) {
			playSound();
		}
	}

	/**
	 * 播放系统通知提示音，放完释放播放器。提示音只是附带的，设备放不了时不影响Toast显示
	 */
	private void playSound() {
		try {
			MediaPlayer player = MediaPlayer.create(mContext,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (player == null) {
				return;
			}
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param text 提示文字
	 * @param isSound 是否播放提示音
	 */
	public static NewDataToast makeText(Context context, CharSequence text, boolean isSound) {
		NewDataToast result = new NewDataToast(context, isSound);
		View v = LayoutInflater.from(context).inflate(R.layout.new_data_toast, null);
		TextView tv = (TextView) v.findViewById(android.R.id.message);
		tv.setText(text);
		result.setView(v);
		result.setDuration(Toast.LENGTH_SHORT);
		// 贴在标题栏下方，横向铺满
		int offsetY = (int) (context.getResources().getDisplayMetrics().density * 50);
		result.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, offsetY);
		return result;
	}
}
