package com.raldevio.epz.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldevio.epz.R;

import java.util.List;
import java.util.Map;

/**
 * 签到成功对话框：标题下按顺序列出签到提示，每条一行显示日期(day)、星期(week)、积分(point)和状态(state)，
 * 下面是确定和取消按钮。用Builder创建。
 */
public class SignDialog extends Dialog {

	public SignDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private List<Map<String, String>> tips;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		/**
		 * @param tips 每项一个Map，键为day、week、point、state
		 */
		public Builder(Context context, List<Map<String, String>> tips) {
			this.context = context;
			this.tips = tips;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = context.getText(positiveButtonText).toString();
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = context.getText(negativeButtonText).toString();
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * 建出对话框；按钮只回调监听器，没有监听器的按钮直接关闭对话框
		 */
		public SignDialog create() {
			final SignDialog dialog = new SignDialog(context, R.style.EpzDialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.sign_dialog_normal_layout, null);

			TextView titleView = (TextView) layout.findViewById(R.id.title);
			if (title != null) {
				titleView.setText(title);
			} else {
				titleView.setVisibility(View.GONE);
			}

			LinearLayout tipsLayout = (LinearLayout) layout.findViewById(android.R.id.custom);
			if (tips != null) {
				int signColor = context.getResources().getColor(R.color.signColor);
				int tipColor = context.getResources().getColor(R.color.signTipColor);
				for (Map<String, String> tip : tips) {
					LinearLayout row = new LinearLayout(context);
					row.setOrientation(LinearLayout.HORIZONTAL);
					row.setGravity(Gravity.CENTER_VERTICAL);
					row.addView(newCell(tip.get("day"), tipColor));
					row.addView(newCell(tip.get("week"), tipColor));
					row.addView(newCell(tip.get("point"), signColor));
					row.addView(newCell(tip.get("state"), signColor));
					tipsLayout.addView(row, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			}

			Button positive = (Button) layout.findViewById(R.id.positiveButton);
			if (positiveButtonText != null) {
				positive.setText(positiveButtonText);
				positive.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (positiveButtonClickListener != null) {
							positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						} else {
							dialog.dismiss();
						}
					}
				});
			} else {
				positive.setVisibility(View.GONE);
			}

			Button negative = (Button) layout.findViewById(android.R.id.button2);
			if (negativeButtonText != null) {
				negative.setText(negativeButtonText);
				negative.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (negativeButtonClickListener != null) {
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						} else {
							dialog.dismiss();
						}
					}
				});
			} else {
				negative.setVisibility(View.GONE);
			}

			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * 一行中等宽的一格文字
		 */
		private TextView newCell(String text, int color) {
			TextView cell = new TextView(context);
			cell.setText(text == null ? "" : text);
			cell.setTextColor(color);
			cell.setGravity(Gravity.CENTER);
			int padding = (int) (context.getResources().getDisplayMetrics().density * 6);
			cell.setPadding(0, padding, 0, padding);
			cell.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			return cell;
		}
	}
}
