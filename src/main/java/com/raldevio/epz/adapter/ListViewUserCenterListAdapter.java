/*
 * Shows certificate entries grouped under header rows. An entry whose name appears in the tags
 * list is drawn with a header layout and disabled; every other entry gets an item layout with a
 * thumbnail, its status and its name. Each call inflates a new view instead of reusing
 * convertView, since headers and items use different layouts.
 */
package com.raldevio.epz.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.bean.CertificateDetail;
import com.raldevio.epz.common.BitmapManager;
import com.raldevio.epz.common.ImageUtils;

import java.util.List;

//用户中心证件列表
public class ListViewUserCenterListAdapter extends ArrayAdapter<CertificateDetail> {
	private List<String> listTag=null;	//分组标题

	private Context context; 
	public ListViewUserCenterListAdapter(Context context, List<CertificateDetail> objects,
			List<String> tags) {
		// Resource 0 is passed because getView inflates its own layouts and never uses the
		// ArrayAdapter default.
		super(context, 0, objects);
		listTag=tags;
		this.context=context;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Header rows are matched by name against the tags and cannot be selected.
		if(listTag.contains(getItem(position).getName()))
			return false;
		
		return super.isEnabled(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		
		if(listTag.contains((String)getItem(position).getName()))
			view=LayoutInflater.from(getContext()).inflate(R.layout.user_center_list_item_tag, null);
		else
		{
			view=LayoutInflater.from(getContext()).inflate(R.layout.user_center_list_item, null);
			ImageView imageview=(ImageView)view.findViewById(R.id.certificate_image);
			// Image sources are tried in order: a local file shown as a 200x200 thumbnail, then
			// the remote URL loaded by BitmapManager with the certificate drawable as its default
			// bitmap, then that drawable alone when the URL is empty.
			if (getItem(position).getBitmapLocalUrl()!=null)
			{
				Bitmap bitmapTemp = ImageUtils.loadImgThumbnail(getItem(position).getBitmapLocalUrl(), 200,200);
				imageview.setImageBitmap(bitmapTemp);
			}
			else
			{
				if(!getItem(position).getsUrl().equals(""))
				{
					BitmapManager bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.certificate));
					bmpManager.loadBitmap(getItem(position).getsUrl(), imageview);
					
	        	}
	        	else
	        		imageview.setImageResource(R.drawable.certificate);
			}
			TextView tvReason=(TextView)view.findViewById(R.id.group_list_item_state);
			tvReason.setText(getItem(position).getStatus());
		}
		
		
		// Both layouts need this text view, because it is looked up in whichever layout was
		// inflated.
		TextView textView=(TextView)view.findViewById(R.id.group_list_item_text);
		textView.setText(getItem(position).getName());
		
		return view;
	}

}
