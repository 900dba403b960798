/*
 * Lists transport projects with a join button on each row and sends join requests from that
 * button. getView shows either an "已加入" label or the join button, depending on the project's join
 * state, and tags the button with its TransProject. A click checks memAuthentication, which
 * callers set through setMemAuthentication. When it equals "已认证", the button hides and
 * transProjectJoin runs the request on a worker thread; otherwise a dialog offers to open the user
 * center. The worker posts its outcome to a Handler, which toasts the message and rebinds the rows
 * on refusal or error.
 */
package com.raldevio.epz.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.bean.TransProject;
import com.raldevio.epz.common.UIHelper;

import java.util.List;

public class ListViewTransProjectAdapter extends BaseAdapter {
    private Context context; //运行上下文
    private List<TransProject> listItems; //数据集合
    private LayoutInflater listContainer; //视图容器
    private int itemViewResource;// 自定义项视图源
    /**
     * Compared with "已认证" on each click. While it is null or holds any other text, a click opens
     * the dialog instead of joining.
     */
    private String memAuthentication;// 会员认证状态

    static class ListItemView { // 自定义控件集合
        public TextView transProjectTitle; //起讫点
        public TextView transProjectName; //方案说明
        public TextView btnTransProject; //申请请求
        public TextView transProjectBtnTxt;
    }

    public ListViewTransProjectAdapter(Context context, List<TransProject> data, int resource) {
        this.context = context;
        this.listContainer = LayoutInflater.from(context);
        this.itemViewResource = resource;
        this.listItems = data;
    }
    /**
     * Read at click time, so setting it later affects the next clicks without rebinding.
     */
    public void setMemAuthentication(String memAuthentication) {
        this.memAuthentication = memAuthentication;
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
            listItemView.transProjectTitle = (TextView) convertView.findViewById(R.id.trans_project_title);
            listItemView.transProjectName = (TextView) convertView.findViewById(R.id.trans_project_name);
            listItemView.btnTransProject = (TextView) convertView.findViewById(R.id.trans_project_submit);
            listItemView.transProjectBtnTxt=(TextView) convertView.findViewById(R.id.trans_project_name_txt);
            //设置控件结合到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView)convertView.getTag();
        }

        //设置文字
        TransProject transProject = listItems.get(position);
        listItemView.transProjectTitle.setText(transProject.getDeparture() + "-" + transProject.getArrival());
        listItemView.transProjectName.setText(transProject.getProjectName());
        listItemView.transProjectName.setTag(transProject);
        // The click listener reads the project back from this tag, so the tag is set on every
        // bind, including recycled rows.
        listItemView.btnTransProject.setTag(transProject);

        //是否已经加入
        if(transProject.getJoinState().equals("true"))
        {
            // Joined rows swap the button for the plain text view, so the row offers no way to
            // start another join.
            listItemView.btnTransProject.setClickable(false);
            listItemView.btnTransProject.setText("已加入");
            listItemView.btnTransProject.setVisibility(View.GONE);
            listItemView.transProjectBtnTxt.setVisibility(View.VISIBLE);
            listItemView.transProjectBtnTxt.setText("已加入");
        }
        else
        {
            // A recycled row may have shown a joined project or a clicked button.
            listItemView.btnTransProject.setText(R.string.trans_project_item_join);
            listItemView.btnTransProject.setVisibility(View.VISIBLE);
            listItemView.transProjectBtnTxt.setVisibility(View.GONE);
            listItemView.btnTransProject.setClickable(true);
            listItemView.btnTransProject.setOnClickListener(btnOnClickListener);
        }
        return convertView;
    }

    private View.OnClickListener btnOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The tag set in getView identifies the project this row shows, and its id is what
            // gets sent.
            final TransProject transProject = (TransProject) v.getTag();
            final int pid = transProject.getId();

            //判断是否已认证
            if("已认证".equals(memAuthentication))
            {
                // Disabled and hidden before the request starts, so the same row cannot send a
                // second join while one is running.
                v.setClickable(false);
                ((Button) v).setText("已加入");
                ((Button) v).setVisibility(View.GONE);
                transProjectJoin(pid);
            }
            else {
                //未认证，提示去完善信息
                AlertDialog dialog = new AlertDialog.Builder(context).create();
                dialog.setTitle("你的诚信资料不完善，先去完善信息吧？");
                dialog.setIcon(android.R.drawable.ic_dialog_info);
                dialog.setButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        UIHelper.showUserCenter(context);
                    }
                });
                dialog.setButton2("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    };

    //加入进入计划
    private void transProjectJoin(final int pid)
    {
        // Created on the calling thread, which for a click is the main thread, so handleMessage
        // runs there and can show toasts and rebind views.
        final Handler transHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // what 1 means the request succeeded. The button stays hidden and only the
                // returned message is shown.
                if(msg.what ==1){
                    Result res = (Result) msg.obj;
                    UIHelper.ToastMessage(context, res.getErrorMessage());
                }else if(msg.what ==0){
                    // Refused: the rows are bound again, which shows the join button once more.
                    UIHelper.ToastMessage(context, ((Result) msg.obj).getErrorMessage());
                    notifyDataSetChanged();
                }else if(msg.what ==-1){
                    // what -1 carries the exception caught on the worker thread instead of a
                    // Result.
                    AppException e = (AppException)msg.obj;
                    e.makeToast(context);
                    notifyDataSetChanged();
                }
            }
        };

        new Thread()
        {
            public void run()
            {
                super.run();
                Message msg=new Message();
               Result res=null;
               try
                {
                    // Runs on the worker thread, so the call to AppContext.transProjectJoin does
                    // not block the UI.
                    AppContext ac=(AppContext)context.getApplicationContext();
                    res = ac.transProjectJoin(context, pid);
                   // A result that is not OK is sent as what 0. A null result throws inside the
                   // try and is reported as -1.
                   if(res.OK()){
                       msg.what = 1;//成功
                       msg.obj = res;
                   }else{
                       msg.what = 0;
                       msg.obj = res;
                   }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    msg.what = -1;//失败
                    msg.obj = e;
                }
                // Sent after both the result checks and the catch, so the handler gets one message
                // for each join request.
                transHandler.sendMessage(msg);
            }
        }.start();
    }
}
