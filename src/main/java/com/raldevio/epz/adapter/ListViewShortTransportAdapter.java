/*
 * Binds short-haul transport entries to list rows, reusing inflated rows through a ListItemView
 * holder kept in each view's tag. For each entry, getView picks a person or truck icon and masks
 * the contact mobile and truck number. It then writes combined strings: the truck line into
 * tv_contactName, the start price into tv_truckNo, and the contact with the publish time into
 * tv_publishDate. Each optional element is set in both its present and absent case, so a recycled
 * row shows nothing from its previous entry.
 */
package com.raldevio.epz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.bean.ShortTransport;
import com.raldevio.epz.common.StringUtils;

import java.util.List;

public class ListViewShortTransportAdapter extends BaseAdapter {
    private Context context; //运行上下文
    private List<ShortTransport> listItems; //数据集合
    private LayoutInflater listContainer; //视图容器
    private int itemViewResource;// 自定义项视图源

    /**
     * Child views of one row, looked up once when the row is inflated, so getView reads them from
     * here instead of searching each time.
     */
    public static class ListItemView { // 自定义控件集合
        private ImageView iv_team;//是否是车队
        private TextView tv_contactName;
        private TextView tv_contactMobile;

        private ImageView iv_cheng;//是否认证

        private TextView tv_distance;//距离

        private TextView tv_truckNo;
        private TextView tv_truckLength;
        private TextView tv_truckWeight;
        private TextView tv_truckType;

        private TextView tv_publishDate;
        private LinearLayout ll_currentAddress;
        private TextView tv_currentAddress;
    }

    public ListViewShortTransportAdapter(Context context, List<ShortTransport> data, int resource) {
        this.context = context;
        this.listContainer = LayoutInflater.from(context);
        this.itemViewResource = resource;
        this.listItems = data;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        if (convertView == null) {
            convertView = listContainer.inflate(this.itemViewResource, null);
            listItemView = new ListItemView();
            //获取控件对象
            listItemView.iv_team = (ImageView) convertView.findViewById(R.id.short_transport_listitem_team);
            listItemView.tv_contactName = (TextView) convertView.findViewById(R.id.short_transport_listitem_contactName);
            listItemView.tv_contactMobile = (TextView) convertView.findViewById(R.id.short_transport_listitem_contactMobile);
            listItemView.iv_cheng = (ImageView) convertView.findViewById(R.id.short_transport_listitem_cheng);
            listItemView.tv_distance = (TextView) convertView.findViewById(R.id.short_transport_listitem_distance);
            listItemView.tv_truckNo = (TextView) convertView.findViewById(R.id.short_transport_listitem_truckNo);
            listItemView.tv_truckLength = (TextView) convertView.findViewById(R.id.short_transport_listitem_truckLength);
            listItemView.tv_truckWeight = (TextView) convertView.findViewById(R.id.short_transport_listitem_truckWeight);
            listItemView.tv_truckType = (TextView) convertView.findViewById(R.id.short_transport_listitem_truckType);
            listItemView.tv_publishDate = (TextView) convertView.findViewById(R.id.short_transport_listitem_date);
            listItemView.ll_currentAddress = (LinearLayout) convertView.findViewById(R.id.short_transport_listitem_currentAddress_ll);
            listItemView.tv_currentAddress = (TextView) convertView.findViewById(R.id.short_transport_listitem_currentAddress);
            //设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView)convertView.getTag();
        }

        ShortTransport shortTransport = listItems.get(position);
        //设置人车图标
        if(shortTransport.getIsTeam().equals("1"))
        {
            // An isTeam of "1" gets the truck tip and any other value gets the person tip.
            // setBackgroundDrawable places the icon as the view's background, not as its image
            // content.
            listItemView.iv_team.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tip_truck));
        }
        else
        {
            listItemView.iv_team.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tip_person));
        }

        // The tag carries the entry, so code holding this view can reach the row's data.
        listItemView.tv_contactName.setTag(shortTransport);
        String contactMobile=shortTransport.getContactMobile();
        // Numbers longer than ten characters keep the first three characters and those at indexes
        // 7 to 10, so "13812345678" becomes "138****5678". The length check keeps substring(7,11)
        // in range, and shorter or empty numbers pass through unchanged.
        if(!StringUtils.isNullOrEmpty(contactMobile) && contactMobile.length()>10){
            contactMobile=contactMobile.substring(0, 3) + "****" + contactMobile.substring(7,11);
        }
        //设置认证图标
        if(!StringUtils.isNullOrEmpty(shortTransport.getIsRealnameAuto()) && shortTransport.getIsRealnameAuto().equalsIgnoreCase("1"))
        {
            listItemView.iv_cheng.setVisibility(View.VISIBLE);
        }
        else
        {
            listItemView.iv_cheng.setVisibility(View.GONE);
        }

        //距离
        if(!StringUtils.isNullOrEmpty(shortTransport.getDistance())) {
            // The distance is shown as given after "距离", with no unit added.
            listItemView.tv_distance.setText("距离"+shortTransport.getDistance());
        }
        else
        {
            listItemView.tv_distance.setText("");
        }

        //车牌号这一行：车牌号 车长 载重 车型
        String truckNo=shortTransport.getTruckNo();
        // Truck numbers longer than five characters are cut to their first four plus "**", so
        // "ABCDEFG" becomes "ABCD**".
        if(!StringUtils.isNullOrEmpty(truckNo) && truckNo.length()>5){
            truckNo=truckNo.substring(0, 4) + "**";
        }
        // One line joins number, length, weight and type, for example "ABCD** 9.6米 15吨 厢式". A null
        // part appears as the text "null".
        String truckInfo=truckNo + " " + shortTransport.getTruckLength() + "米" + " " + shortTransport.getTruckWeight() + "吨" + " " + shortTransport.getTruckType();
        listItemView.tv_contactName.setText(truckInfo);

        //起步价
        if(shortTransport.getBeginPrice().doubleValue() != 0)
        {
            listItemView.tv_truckNo.setText("起步价 "+shortTransport.getBeginPrice());
        }
        else
        {
            listItemView.tv_truckNo.setText("起步价 ");
        }

        //联系人、电话及发布时间
        listItemView.tv_publishDate.setText(shortTransport.getContactName() + contactMobile+" "+ StringUtils.friendly_time(shortTransport.getPublishDate())+"  发布");


        // Text and visibility are reset in both cases, so the address block of a recycled row
        // matches the current entry.
        if(!StringUtils.isNullOrEmpty(shortTransport.getCurrentAddress())) {
            listItemView.tv_currentAddress.setText(shortTransport.getCurrentAddress());
            listItemView.ll_currentAddress.setVisibility(View.VISIBLE);
        }
        else
        {
            listItemView.tv_currentAddress.setText("");
            listItemView.ll_currentAddress.setVisibility(View.GONE);

        }

        return convertView;
    }
}
