package com.raldevio.epz.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldevio.epz.R;

/**
 * 应用统一样式的对话框：标题、一段文字或一个自定义视图（如WheelView）、确定和取消两个按钮。
 * 用Builder创建。
 */
public class EpzDialog extends Dialog {

	public EpzDialog(Context context) {
		super(context, R.style.EpzDialog);
	}

	public EpzDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * 放在标题和按钮之间的自定义视图；设了message时不显示
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getText(positiveButtonText).toString(), listener);
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getText(negativeButtonText).toString(), listener);
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * 按设置好的内容建出对话框；没设文字的按钮不显示。
		 * 按钮只回调监听器，关闭对话框由监听器决定；没有监听器的按钮直接关闭对话框。
		 */
		public EpzDialog create() {
			final EpzDialog dialog = new EpzDialog(context, R.style.EpzDialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_normal_layout, null);

			TextView titleView = (TextView) layout.findViewById(R.id.title);
			if (title != null) {
				titleView.setText(title);
			} else {
				titleView.setVisibility(View.GONE);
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

			TextView messageView = (TextView) layout.findViewById(android.R.id.message);
			LinearLayout content = (LinearLayout) layout.findViewById(android.R.id.custom);
			if (message != null) {
				messageView.setText(message);
				content.setVisibility(View.GONE);
			} else {
				messageView.setVisibility(View.GONE);
				if (contentView != null) {
					content.removeAllViews();
					if (contentView.getParent() instanceof ViewGroup) {
						((ViewGroup) contentView.getParent()).removeView(contentView);
					}
					// 调用者给视图设过布局参数就按它的，否则占满宽度
					if (contentView.getLayoutParams() != null) {
						content.addView(contentView);
					} else {
						content.addView(contentView, new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
					}
				}
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
