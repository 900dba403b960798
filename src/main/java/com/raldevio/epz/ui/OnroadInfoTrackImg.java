/*
 * Shows a track's images in a grid and opens a zoomed view of the image that is tapped. The track
 * id comes from the trackId extra. initGrid binds the adapter to the shared list, then
 * initCertificateDetailList fetches the images on a worker thread, and the handler refills that
 * list on the UI thread. A tapped cell opens the image at its getbUrl address.
 */
package com.raldevio.epz.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.GridViewUserCertificateAdapter;
import com.raldevio.epz.bean.CertificateAlbumDetail;
import com.raldevio.epz.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class OnroadInfoTrackImg extends BaseActivity{

	private Button btnBack;
	
	private int trackId;
	
	List<CertificateAlbumDetail> certificateAlbumDetailList = new ArrayList<CertificateAlbumDetail>();
	
	GridViewUserCertificateAdapter userCertificateAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.onroad_info_track_img);
        
        // Defaults to 0 when the extra is missing.
        this.trackId = getIntent().getIntExtra("trackId", 0);
        
        initView();
        initGrid();
	}
	
	public void initView(){
		btnBack = (Button)this.findViewById(R.id.onroad_info_track_img_head_back);
		btnBack.setOnClickListener(UIHelper.finish(this));
	}

	public void initGrid() {

		GridView gridview = (GridView) findViewById(R.id.onroad_info_detail_desc_gridview);
		userCertificateAdapter = new GridViewUserCertificateAdapter(this,certificateAlbumDetailList);
		gridview.setAdapter(userCertificateAdapter);
		// The adapter is bound before loading starts, so the grid shows nothing until
		// notifyDataSetChanged runs.
		initCertificateDetailList(trackId);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int location, long arg3) {

				// The position indexes the same list the adapter shows, so each cell maps to its
				// own entry.
				String certificateUrl = certificateAlbumDetailList.get(location).getbUrl();
                
				UIHelper.showImageZoomDialog(OnroadInfoTrackImg.this, certificateUrl);
			}
		});
	}
	
	private Handler mHandler;
	private void initCertificateDetailList(final int trackId) {

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// The worker puts the item count in what, so 1 or more means images arrived, 0
				// means none, and -1 means an exception.
				if (msg.what >= 1) {
					CertificateAlbumDetail certificateAlbumDetail = (CertificateAlbumDetail) msg.obj;

					certificateAlbumDetailList.clear();
					
					for(int i=0; i<certificateAlbumDetail.getCertificateAlbumDetailList().size(); i++){
						
						// Entries with an empty getsUrl are skipped, so the grid may show fewer
						// cells than the count received.
						if(!((CertificateAlbumDetail) certificateAlbumDetail.getCertificateAlbumDetailList().get(i)).getsUrl().equals("")){
							certificateAlbumDetailList.add((CertificateAlbumDetail) certificateAlbumDetail.getCertificateAlbumDetailList().get(i));
						}
					}

					userCertificateAdapter.notifyDataSetChanged();
					
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(OnroadInfoTrackImg.this,
							R.string.msg_load_is_null);

				} else if (msg.what == -1) {
					// 有异常--弹出错误消息
					if (msg.obj instanceof AppException) {
						((AppException) msg.obj).makeToast(OnroadInfoTrackImg.this);	
					}
				}
			}
		};
		
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext appContext = (AppContext) getApplication();
					CertificateAlbumDetail certificateAlbumDetail = appContext.getTrackImgs(trackId);
					
					// The count in what lets the handler tell an empty result from a filled one
					// without reading obj.
					msg.what = certificateAlbumDetail.getCertificateAlbumDetailList().size();
					msg.obj = certificateAlbumDetail;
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
