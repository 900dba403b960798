/*
 * Binds a list of location requests to recycled row views that show company, phone and time, plus
 * accept and refuse buttons or their labels depending on each request's status. Clicking either
 * button reads the request back from the button's tag and calls replyLocationRequest. That method
 * sends the reply on a worker thread through the AppContext and posts the outcome to a Handler. On
 * success the Handler writes the new status into the same list object and calls
 * notifyDataSetChanged, so getView redraws the row with a label in place of the button. The
 * context must be an Activity whose Application is an AppContext, because the worker thread casts
 * to both.
 */
package com.raldevio.epz.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.LocationRequestMessage;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.UIHelper;

import java.util.List;

public class ListViewLocationRequestAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, and must be non-null because getCount calls size on it.
	 */
	private List<LocationRequestMessage> listItems;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private Context context;

	public ListViewLocationRequestAdapter(Context context,
			List<LocationRequestMessage> data, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.listItems = data;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	/**
	 * Returns null for every position; each row carries its LocationRequestMessage in view tags
	 * instead.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// A new row is inflated once and its child views are cached in a ListItemView tag, so
		// later binds of a recycled row skip findViewById.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.tv_company = (TextView) convertView
					.findViewById(R.id.location_request_listitem_company);
			listItemView.tv_phone = (TextView) convertView
					.findViewById(R.id.location_request_listitem_phone);
			listItemView.tv_time = (TextView) convertView
					.findViewById(R.id.location_request_listitem_time);
			listItemView.bt_accept = (Button) convertView
					.findViewById(R.id.location_request_listitem_btn_accept);
			listItemView.bt_refuse = (Button) convertView
					.findViewById(R.id.location_request_listitem_btn_refuse);
			listItemView.tv_accept = (TextView) convertView
					.findViewById(R.id.location_request_listitem_tv_accept);
			listItemView.tv_refuse = (TextView) convertView
					.findViewById(R.id.location_request_listitem_tv_refuse);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		LocationRequestMessage locationRequest = listItems.get(position);
		listItemView.tv_company.setText(locationRequest.getCompanyName());
		listItemView.tv_company.setTag(locationRequest);
		listItemView.tv_phone.setText(locationRequest.getRequestPhone());
		listItemView.tv_time.setText(locationRequest.getRequestTime());

		// Status 1 swaps the accept button for its label, and every other status shows the button.
		// Each visibility is set on every bind because a recycled row keeps the state of whatever
		// request it showed before.
		if (locationRequest.getRequestStatus() != 1) {
			// The tag is rewritten on each bind so the shared listener acts on this row's request,
			// not on the one a recycled view held earlier.
			listItemView.bt_accept.setTag(locationRequest);
			listItemView.bt_accept.setOnClickListener(acceptOnClickListener);
			listItemView.bt_accept.setVisibility(View.VISIBLE);
			listItemView.tv_accept.setVisibility(View.GONE);
		} else {
			listItemView.bt_accept.setVisibility(View.GONE);
			listItemView.tv_accept.setVisibility(View.VISIBLE);
		}
		// Status 2 shows the refuse label and hides both accept views. This overrides the first
		// block, which for status 2 had just made the accept button visible. Status 0, or any
		// value other than 1 and 2, leaves both buttons showing.
		if (locationRequest.getRequestStatus() != 2) {
			listItemView.bt_refuse.setTag(locationRequest);
			listItemView.bt_refuse.setOnClickListener(refuseOnClickListener);
			listItemView.bt_refuse.setVisibility(View.VISIBLE);
			listItemView.tv_refuse.setVisibility(View.GONE);
		} else {
			listItemView.bt_refuse.setVisibility(View.GONE);
			listItemView.tv_refuse.setVisibility(View.VISIBLE);
			listItemView.bt_accept.setVisibility(View.GONE);
			listItemView.tv_accept.setVisibility(View.GONE);
		}
		return convertView;
	}

	public static class ListItemView {
		private Button bt_accept;
		private Button bt_refuse;
		private TextView tv_company;
		private TextView tv_phone;
		private TextView tv_time;
		private TextView tv_accept;
		private TextView tv_refuse;
	}

	/**
	 * One listener instance serves all rows; it finds its request only through the clicked view's
	 * tag.
	 */
	private View.OnClickListener acceptOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			LocationRequestMessage locationRequest = (LocationRequestMessage) v
					.getTag();
			replyLocationRequest(locationRequest, 1);// 1表示同意
		}
	};
	private View.OnClickListener refuseOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			LocationRequestMessage locationRequest = (LocationRequestMessage) v
					.getTag();
			replyLocationRequest(locationRequest, 2);// 2表示拒绝
		}
	};

	private void replyLocationRequest(
			final LocationRequestMessage locationRequest, final int status) {
		// The Handler is created here on the thread that runs the click, the UI thread, so
		// handleMessage runs where views may be touched. Codes other than 1, 0 and -1 are ignored.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only code 1 changes the local status, so a failed reply leaves the buttons as
				// they were.
				if (msg.what == 1) {
					locationRequest.setRequestStatus(status);
					notifyDataSetChanged();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(context, "回复失败" + msg.obj);
				} else if (msg.what == -1) {
					if (msg.obj instanceof AppException) {
						((AppException) msg.obj).makeToast(context);
					} else {
						UIHelper.ToastMessage(context, "回复失败" + msg.obj);
					}
				}
			}
		};

		// The reply runs off the UI thread. An exception becomes code -1 with the exception as
		// payload, so a failure still produces one message for the Handler.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Activity activity = (Activity) context;
					AppContext ac = (AppContext) activity.getApplication();
					User user = ac.getLoginInfo();
					Result res = ((AppContext) ((Activity) context)
							.getApplication()).replyLocationRequest(
							user.getUid(), locationRequest.getId(), status);
					// The server's error code becomes the Handler's what value, and its message
					// becomes obj for the failure toast.
					msg.what = res.getErrorCode();
					msg.obj = res.getErrorMessage();// 结果消息
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}
