/*
 * Binds a list of Car records to ListView rows. getView inflates the row layout only when no
 * recycled view is offered, and keeps its child views in a ListItemView holder stored as the row's
 * tag. It then fills in the route, the author, the relative publish time, a masked plate with
 * vehicle details, and a real-name icon. The list passed to the constructor is kept by reference
 * and read on every call. getItem and getItemId return null and 0 for every position.
 */
package com.raldevio.epz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.bean.Car;
import com.raldevio.epz.common.StringUtils;

import java.util.List;

public class ListViewCarOtherAdapter extends BaseAdapter {
    
    private Context context; //运行上下文
    private List<Car> listItems; //车源数据集合
    private LayoutInflater listContainer; //视图容器
    private int itemViewResource; //自定义项视图源
    
    /**
     * Holds the row's child views. It is created once per inflated row and recovered through the
     * row's tag on reuse, so findViewById runs only once per row.
     */
    static class ListItemView{ //自定义控件集合
        public TextView title;
        public TextView author;
        public TextView date;
        public ImageView realname;
        public TextView carno;      
     }

   /**
    * 实例化Adapter
    * @param context
    * @param data
    * @param resource
    */
    public ListViewCarOtherAdapter(Context context, List<Car> data,int resource) {
        this.context = context;            
        this.listContainer = LayoutInflater.from(context);   //创建视图容器并设置上下文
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
    

    /**
     * ListView Item设置
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        //自定义视图
        ListItemView  listItemView = null;
        
        // A null convertView means the ListView has no recycled row to offer. Otherwise the row
        // was inflated here earlier and already carries its holder.
        if (convertView == null) {
            //获取list_item布局文件的视图
            convertView = listContainer.inflate(this.itemViewResource, null);
            
            listItemView = new ListItemView();
            //获取控件对象
            listItemView.title = (TextView)convertView.findViewById(R.id.car_other_listitem_title);
            listItemView.author = (TextView)convertView.findViewById(R.id.car_other_listitem_author);
            listItemView.date = (TextView)convertView.findViewById(R.id.car_other_listitem_date);
            listItemView.realname = (ImageView)convertView.findViewById(R.id.car_other_listitem_realname);
            listItemView.carno = (TextView)convertView.findViewById(R.id.car_other_listitem_carno);
            //设置控件集到convertView
            convertView.setTag(listItemView);
        }else {
            // This cast holds because every row this adapter inflates gets a ListItemView as its
            // tag in the branch above.
            listItemView = (ListItemView)convertView.getTag();
        }
        
        //设置文字和图片
        Car car = listItems.get(position);
        // Hyphens are stripped from both places before they are joined with a dash, so "A-B" and
        // "C-D" become "AB—CD". A null departure or arrival throws here.
        String strTitle = car.getDeparture().replaceAll("-","") + "—" + car.getArrival().replaceAll("-","");
        listItemView.title.setText(strTitle);
        // Keeps the Car reachable from the title view.
        listItemView.title.setTag(car);
        listItemView.author.setText(car.getAuthor());
        listItemView.date.setText(StringUtils.friendly_time(car.getPubDate()));
        // Each vehicle detail is appended only when it is non-null and non-empty, with a trailing
        // space. For example, type "T", length "9.6" and an empty weight give "T 9.6米 ".
        String carStr = "";
        if (car.getCarTypeName() != null && !car.getCarTypeName().equalsIgnoreCase("")) {
        	carStr += car.getCarTypeName() + " ";
        }
        if (car.getCarLength() != null && !car.getCarLength().equalsIgnoreCase("")) {
        	carStr += car.getCarLength() + "米 ";
        }
        if (car.getWeight() != null && !car.getWeight().equalsIgnoreCase("")) {
        	carStr += "吨位："+ car.getWeight() + "吨 ";
        }
        String carNo = car.getCarNo();
        // Plates longer than 4 characters keep their first 4 followed by "**". A 7-character plate
        // shows 6 characters. Shorter plates are shown whole, and a null plate prints as "null" in
        // the concatenation below.
        if(!StringUtils.isNullOrEmpty(carNo) && carNo.length() >4){
        	carNo = carNo.substring(0, 4)+"**";
        }
        listItemView.carno.setText("车牌号：" + carNo + " " + carStr);
      //实名认证状态
        if (car.getIsRealnameAuto() != null && car.getIsRealnameAuto().equalsIgnoreCase("1")) {
        	listItemView.realname.setVisibility(View.VISIBLE);
        } else {
        	listItemView.realname.setVisibility(View.GONE);
        }
        return convertView;
    }
}
