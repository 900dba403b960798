/*
 * Binds a list of Line records to ListView rows that show a route title, transit time, optional
 * deadline and departure times, rounded prices and a submit button. getView inflates the row
 * layout once, caches its widgets in a ListItemView holder stored as the row's tag, and reads that
 * holder back on recycled rows. Each button carries its Line as a tag, and one shared listener
 * reads it on click and passes the context and the line's id to UIHelper.showExpressOrder.
 */
package com.raldevio.epz.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.bean.Line;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;

import java.util.List;

// 定义一个适配器必须要扩展一个基类adapter。实现自己的adapter
public class ListViewExpressAdapter extends BaseAdapter {
    private Context context;// 运行上下文
    /**
     * The caller's list is kept by reference, not copied, so getCount and getView see its current
     * contents.
     */
    private List<Line> listItems;// 数据集合
    private LayoutInflater listContainer;// 视图容器
    private int itemViewResource;// 自定义项视图源

    public ListViewExpressAdapter(Context context, List<Line> data, int resource) {
        this.context = context;
        this.listContainer = LayoutInflater.from(context); // 初始化视图容器
        this.itemViewResource = resource;
        this.listItems = data;
    }

    public int getCount() {
        return listItems.size();
    }

    public Object getItem(int arg0) {
        return null;
    }

    public long getItemId(int arg0) {
        return 0;
    }

    // ListView Item设置
    public View getView(int position, View convertView, ViewGroup parent) {
        // 自定义视图
        ListItemView listItemView = null;
        // convertView is null only when the ListView has no recycled row to offer; then the layout
        // is inflated and its widgets found once, while a recycled row reuses the holder saved in
        // its tag.
        if (convertView == null) {
            // 获取list_item布局文件的视图
            convertView = listContainer.inflate(this.itemViewResource, null);

            listItemView = new ListItemView();
            // 获取控件对象
             listItemView.ivFlag =(ImageView) convertView.findViewById(R.id.express_item_flag); //标识：快或普
            listItemView.tvExpressTitle = (TextView) convertView.findViewById(R.id.express_item_title);//线路
            listItemView.tvTransTime = (TextView) convertView.findViewById(R.id.express_item_transTime);//运输时间
            listItemView.tvDeliveryDeadTime = (TextView) convertView.findViewById(R.id.express_item_deliveryDeadline);//发车截止时间
            listItemView.tvDepartureTime = (TextView) convertView.findViewById(R.id.express_item_departureTime);//发车时间
            listItemView.tvHeavyGoodsPrice = (TextView) convertView.findViewById(R.id.express_item_heavyGoodsPrice);//重货价格
            listItemView.tvLightGoodsPrice = (TextView) convertView.findViewById(R.id.express_item_lightGoodsPrice);//轻货价格
            listItemView.tvLowestPrice = (TextView) convertView.findViewById(R.id.express_item_lowestPrice);//最低一票价格
            listItemView.tvDeliveryCosts = (TextView) convertView.findViewById(R.id.express_item_deliveryCosts);//提货费用
            listItemView.tvSendCosts = (TextView) convertView.findViewById(R.id.express_item_sendCosts);//送货费用
            listItemView.btnSubmit = (Button)convertView.findViewById(R.id.express_item_submit);

            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        // 设置文字和图片
        Line item = listItems.get(position);
        // Rows whose isExpress is null, empty or anything but "1" (case ignored) get the pu
        // drawable with deadline and departure hidden; "1" gets the kuai drawable. Visibility is
        // set in every branch because a recycled row keeps whatever state the previous item left.
        if(StringUtils.isNullOrEmpty(item.getIsExpress()) ||
           !item.getIsExpress().equalsIgnoreCase("1")){
        	listItemView.ivFlag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pu));
        	listItemView.ivFlag.setVisibility(View.VISIBLE);     
        	listItemView.tvDeliveryDeadTime.setVisibility(View.GONE);
        	listItemView.tvDepartureTime.setVisibility(View.GONE);
        }else{
        	listItemView.ivFlag.setVisibility(View.VISIBLE);
        	listItemView.ivFlag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.kuai));  	
        	
	        // For express rows each time field shows only when it has text, e.g. an empty
	        // departure time hides that view while a set deadline still shows.
	        if(!StringUtils.isNullOrEmpty(item.getDeliveryDeadline())){
	        	listItemView.tvDeliveryDeadTime.setVisibility(View.VISIBLE);
	        }else{
	        	listItemView.tvDeliveryDeadTime.setVisibility(View.GONE);
	        }
	        
	        if(!StringUtils.isNullOrEmpty(item.getDepartureTime())){
				listItemView.tvDepartureTime.setVisibility(View.VISIBLE);
			}else{
				listItemView.tvDepartureTime.setVisibility(View.GONE);
			}
        }
       

        
        listItemView.tvExpressTitle.setText(item.getTitle());
        listItemView.tvTransTime.setText(item.getTransTime());
        listItemView.tvDeliveryDeadTime.setText("发车截止:" + item.getDeliveryDeadline());
        listItemView.tvDepartureTime.setText("发车:" + item.getDepartureTime());
        // Prices arrive as strings, are parsed as doubles and rounded half up: "12.5" becomes 13
        // and "12.4" becomes 12. A null or non-numeric string makes parseDouble throw.
        String priceH = String.valueOf(Math.round( Double.parseDouble(item.getHeavyGoodsPrice())));
        String priceL = String.valueOf(Math.round( Double.parseDouble(item.getLightGoodsPrice())));
        // Only the number sits inside the red font tag, so Html.fromHtml colours the price and
        // leaves label and unit plain.
        String sourceH = "重货:<font color='red'>"+priceH+"</font>元/吨";
        String sourceL = "轻货:<font color='red'>"+priceL+"</font>元/吨";
        listItemView.tvHeavyGoodsPrice.setText(Html.fromHtml(sourceH));
        listItemView.tvLightGoodsPrice.setText(Html.fromHtml(sourceL));
      
        // Same rounding, appended straight to the label, e.g. a lowest price of "49.6" shows as
        // 最低一票:50元.
        listItemView.tvLowestPrice.setText("最低一票:" + Math.round( Double.parseDouble(item.getLowestPrice())) + "元");
        listItemView.tvDeliveryCosts.setText("提货:" + Math.round( Double.parseDouble(item.getDeliveryCosts())) + "元/单");
        listItemView.tvSendCosts.setText("送货:" + Math.round( Double.parseDouble(item.getSendCosts())) + "元/单");
        
        // One listener serves every row; the tag set next tells it which Line was clicked, and
        // resetting it on each bind keeps a recycled button pointing at its current item.
        listItemView.btnSubmit.setOnClickListener(btnOnClickListener);
        listItemView.btnSubmit.setTag(item);
        return convertView;
    }
    
    private View.OnClickListener btnOnClickListener = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			Line line = (Line)v.getTag();
			UIHelper.showExpressOrder(context, line.getId());
		}
	};
    
    /**
     * Holder for one row's widgets, filled once per inflated row so rebinding avoids repeated
     * findViewById calls.
     */
    static class ListItemView {
    	public ImageView ivFlag;
        public TextView tvExpressTitle;
        public TextView tvTransTime;
        public TextView tvDeliveryDeadTime;
        public TextView tvDepartureTime;
        public TextView tvHeavyGoodsPrice;
        public TextView tvLightGoodsPrice;
        public TextView tvLowestPrice;
        public TextView tvDeliveryCosts;
        public TextView tvSendCosts;
        public Button btnSubmit;
    }
    

}
