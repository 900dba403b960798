/*
 * Lets the user write a text note for the record named by the onroadId extra, attach pictures, and
 * submit both. Phrase cells built from a cached or server-fetched template list append text to the
 * input. The picture grid is filled from the gallery or the camera, and each choice becomes a
 * local thumbnail file made on a worker thread. Submitting first posts the text with the app's
 * current longitude, latitude and address, then uses the id the server returns to upload each
 * picked file. Network and file work runs on plain Threads that report back through Handlers
 * created on the main thread, so views and the picture list are only touched there.
 */
package com.raldevio.epz.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.GridViewUserCertificateAdapter;
import com.raldevio.epz.bean.CertificateAlbumDetail;
import com.raldevio.epz.bean.Result;
import com.raldevio.epz.common.FileUtils;
import com.raldevio.epz.common.ImageUtils;
import com.raldevio.epz.common.MediaUtils;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 详情底部描述
 * 
 */
public class OnroadInfoDetailDesc extends BaseActivity 
{

	/**
	 * Side length in pixels requested for both crop output dimensions in startActionCrop.
	 */
	private static final int CROP = 400;

	/**
	 * Directory on external storage for camera shots and generated upload thumbnails; it ends with
	 * a slash because file names are appended by plain concatenation.
	 */
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/epz/Portrait/";

	private Uri origUri;

	private File protraitFile;
	
	/**
	 * Upload file built on the worker thread in onActivityResult; the handler takes it from the
	 * message map rather than from this field.
	 */
	private File imgFile;
	
	/**
	 * Absolute path of the full-size picture, set by startActionCamera before the camera starts
	 * and by the gallery branch of onActivityResult, then read to build the thumbnail and stored
	 * as the entry's bitmap value.
	 */
	private String theLarge;

	/**
	 * Path of the thumbnail generated for upload, written on the worker thread in
	 * onActivityResult.
	 */
	private String theThumbnail;

	private LoadingDialog loading;

	private String protraitPath;

	private Bitmap protraitBitmap;

	private Uri cropUri;
	
	public AppContext appContext;
	
	public Button btnBack,btnConfirm;
	
	public EditText etContent;
	
	public LinearLayout llChooseAll;
	
	private ProgressBar mHeadProgress;
	
	/**
	 * Record id from the launching intent; sent with the text, passed on to the detail screen, and
	 * carried in arg1 of the picture message.
	 */
	private int onroadId;
	
	private int billType;
	
	private String billStatus;
	
	GridViewUserCertificateAdapter userCertificateAdapter;
	
	List<CertificateAlbumDetail> certificateAlbumDetailList=new ArrayList<CertificateAlbumDetail>();
	
	/**
	 * Id of the tapped grid entry; zero marks an empty slot that opens the picture chooser.
	 */
	int fileId=0;
	
	/**
	 * Slot the next picked picture is written into.
	 */
	int certificateAlbumDetailListLocation=0;
	
	/**
	 * Slot the user actually tapped; onActivityResult ends up using this value.
	 */
	int certificateAlbumDetailListLocation_press=0;
	
	/**
	 * Number of source entries at setup, raised by one for each placed picture; compared with the
	 * list size to decide whether a slot is filled and whether a new empty slot is appended.
	 */
	private int certificateAlbumDetailListCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onroad_info_detail_desc);
		// Missing int extras default to 0, and billStatus may then be null; all three are passed
		// on unchanged to the server call and the detail screen.
		onroadId = getIntent().getIntExtra("onroadId", 0);
		billType = getIntent().getIntExtra("billType", 0);
		billStatus = getIntent().getStringExtra("billStatus");
		//初始化view
		initView();
		//初始化数据
		initData();
		// initData reads appContext, which initView assigns, so initView has to run before it.
		initPictureGrid();
		
	}
	
	public void initView() 
	{
		// Assigned here because initData and the submit thread read it.
		appContext = (AppContext) getApplication();
		mHeadProgress = (ProgressBar)findViewById(R.id.onroad_info_detail_desc_head_progress);
		btnBack = (Button) findViewById(R.id.onroad_info_detail_desc_head_back);
		btnBack.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		etContent = (EditText) findViewById(R.id.onroad_info_detail_desc_content);
		llChooseAll = (LinearLayout) findViewById(R.id.onroad_info_detail_desc_chooseAll_ll);
		
		btnConfirm=(Button) findViewById(R.id.onroad_info_detail_desc_head_confirm);//提交
		btnConfirm.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				
				String strInput = etContent.getText().toString().trim();
				// trim runs first, so whitespace-only input is rejected too; non-empty text is
				// also needed for the substring below.
				if (StringUtils.isNullOrEmpty(strInput)) 
				{
					UIHelper.ToastMessage(OnroadInfoDetailDesc.this, "请填写信息");
					return;
				}
				//去掉最后面的 ；“
				if (strInput.substring((strInput.length() - 1)).equalsIgnoreCase("；")) {
					// Only one trailing full-width semicolon is removed, so "A；B；" becomes "A；B";
					// an ASCII ';' at the end is kept.
					strInput = strInput.substring(0,
							(strInput.length() - 1));
				}
				// The button is hidden while the request runs so it cannot be pressed twice; the
				// failure branches of the handler show it again.
				btnConfirm.setVisibility(View.GONE);
				mHeadProgress.setVisibility(View.VISIBLE);
				submitOnroadInfoSource(onroadId,strInput);
			}
		});
		
	}
	
	/**
	 * 实时动态提交线程
	 * @param onroadId
	 * @param content
	 */
	private void submitOnroadInfoSource(final int onroadId,final String content)
	{

		// Created on the main thread, so handleMessage runs there; what 1 means accepted, 0 means
		// rejected by the server, and -1 carries an exception.
		final Handler handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				if (msg.what == 1) {
					// On success the server's message text is parsed as the track id that the
					// photo uploads attach to.
					int trackId = Integer.parseInt(msg.obj.toString());
					// Each entry with a bitmap value, which onActivityResult sets when it places a
					// picture, is uploaded on its own thread; empty slots are skipped.
					for (int i = 0; i < certificateAlbumDetailList.size(); i++)
					{
						CertificateAlbumDetail certificateAlbumDetail = certificateAlbumDetailList.get(i);
						if(certificateAlbumDetail.getBitmap()!=null){
							File protraitFile = certificateAlbumDetail.getImgFile();
							uploadNewPhoto(protraitFile,trackId);
						}
					}
					UIHelper.ToastMessage(OnroadInfoDetailDesc.this, "提交成功");
					// The uploads are only started, not awaited, so the screen finishes and opens
					// the detail view while they run.
					finish();
					UIHelper.showOnroadDetail(OnroadInfoDetailDesc.this, onroadId, billType, billStatus);
					
				}
				else if(msg.what==0){
					mHeadProgress.setVisibility(View.GONE);
					btnConfirm.setVisibility(View.VISIBLE);
					UIHelper.ToastMessage(OnroadInfoDetailDesc.this,
							getString(R.string.msg_publish_truck_submit_fail) + msg.obj);
				}
				else if(msg.what==-1){
					mHeadProgress.setVisibility(View.GONE);
					btnConfirm.setVisibility(View.VISIBLE);
					((AppException) msg.obj).makeToast(OnroadInfoDetailDesc.this);
				}
			}
		};

		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();		
					// Location values are read from appContext at submit time, on the worker
					// thread.
					Result res = ac.updateCurrentLocationNew(billType,
							content, onroadId, appContext.getLongitude(),appContext.getLatitude(),appContext.getAddrStr());
					if (res.OK()) {
						msg.what = 1;
						// On success getErrorMessage holds the returned id rather than an error
						// text, as the handler parses it.
						msg.obj = res.getErrorMessage();
					} else {
						msg.what = 0;
						msg.obj = res.getErrorMessage();
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}	
	
	/**
	 * Sends one file to the server under trackId on a worker thread and toasts the server's reply
	 * when done; called once per picture after the text was accepted.
	 */
	public void uploadNewPhoto(final File protraitFile,final int trackId) {

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (loading != null) {
					loading.dismiss();
				}
				// The server's message is toasted for success and failure alike.
				if (msg.what == 1 && msg.obj != null) {
					Result res = (Result)msg.obj;
					UIHelper.ToastMessage(OnroadInfoDetailDesc.this, res.getErrorMessage());
					res.OK();
				} else if (msg.what == -1 && msg.obj != null) {
					((AppException) msg.obj).makeToast(OnroadInfoDetailDesc.this);
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					// Only AppException is caught here; the Result is handed to the handler as
					// returned.
					Result res = ac.updateCurrentLocationFile(protraitFile,trackId);
					msg.what = 1;
					msg.obj = res;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	

	
	/**
	 * Fills the phrase area: a cached list of at least ten phrases is shown directly, otherwise
	 * the template is fetched and merged into that same list object before the cells are built.
	 */
	public void initData(){
		final ArrayList<String> OnroadInfoDetailDescList = appContext.getOnroadInfoDetailDescContents();
		// Ten is the number of phrases setGrid shows, so a shorter or missing cache triggers a
		// fetch.
		if(OnroadInfoDetailDescList!=null && OnroadInfoDetailDescList.size()>=10){
			setGrid(OnroadInfoDetailDescList);	
		}
		else{
			final Handler handler = new Handler()
			{
				public void handleMessage(Message msg)
				{
					if(msg.what==1){
						// The template is one ';'-separated string; blank pieces and duplicates
						// are dropped, so "A;B;;A" adds only A and B.
						String list[] = msg.obj.toString().split(";");
						if(list!=null && list.length>0){
							for(int i=0;i<list.length;i++){
								if(!StringUtils.isNullOrEmpty(list[i]) && !OnroadInfoDetailDescList.contains(list[i])){
									OnroadInfoDetailDescList.add(list[i]);
								}
							}
						}
					}
					else if(msg.what==0){
						UIHelper.ToastMessage(OnroadInfoDetailDesc.this, msg.obj.toString());
						mHeadProgress.setVisibility(View.GONE);
						btnConfirm.setVisibility(View.VISIBLE);
					}
					else if(msg.what==-1){
						((AppException) msg.obj).makeToast(OnroadInfoDetailDesc.this);
						mHeadProgress.setVisibility(View.GONE);
						btnConfirm.setVisibility(View.VISIBLE);
					}
					// Runs for every outcome, so phrases already in the list are still shown when
					// the fetch fails.
					setGrid(OnroadInfoDetailDescList);
					
				}
			};
			
			new Thread(){
				public void run() {
					Message msg = new Message();
					try{
						AppContext ac = (AppContext) getApplication();
						Result res = ac.getOnroadInfoDetailDescContentsTemplate();
						if(res.OK()){
							msg.what=1;
							msg.obj = res.getErrorMessage();
						}
						else{
							msg.what=0;
							msg.obj = res.getErrorMessage();
						}
					}
					catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	/**
	 * Appends rows of two tappable phrases to llChooseAll from at most the first ten entries, so
	 * five rows at most, each framed by 1-pixel grey views. Views are only added, never cleared,
	 * so a second call adds the rows again.
	 */
	public void setGrid(ArrayList<String> chatQueryContentsList){
		
		// i advances by 2, one row per pair: with 5 entries the rows hold (0,1), (2,3) and (4).
		for(int i=0;i<chatQueryContentsList.size() && i<10;i+=2){
			
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80));
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		
			View viewBorderLeft = new View(this);
			viewBorderLeft.setBackgroundColor(Color.parseColor("#ffcccccc"));
			viewBorderLeft.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
			linearLayout.addView(viewBorderLeft);
			
			LinearLayout linearLayoutLeft = new LinearLayout(this);
			// Width 0 with weight 1 splits the row equally between the two cells; a lone last cell
			// takes the whole width.
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,1);
			ll.gravity=Gravity.CENTER_VERTICAL;
			linearLayoutLeft.setLayoutParams(ll);
			linearLayoutLeft.setOrientation(LinearLayout.HORIZONTAL);
			// The tag carries the phrase itself, which onClick appends to the input.
			linearLayoutLeft.setTag(chatQueryContentsList.get(i).toString());
			linearLayoutLeft.setOnClickListener(onClick);
			linearLayoutLeft.setGravity(Gravity.CENTER_VERTICAL);
			
			TextView textViewPlus = new TextView(this);
			LinearLayout.LayoutParams lpPlus = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lpPlus.setMargins(10, 0, 10, 0);
			textViewPlus.setLayoutParams(lpPlus);
			textViewPlus.setTextSize(16f);
			textViewPlus.setGravity(Gravity.CENTER_VERTICAL);
			textViewPlus.setBackgroundDrawable(getResources().getDrawable(R.drawable.plus));
			linearLayoutLeft.addView(textViewPlus);
			
			TextView textViewLeft = new TextView(this);
			textViewLeft.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			textViewLeft.setTextColor(Color.parseColor("#949694"));
			textViewLeft.setTextSize(16f);
			textViewLeft.setGravity(Gravity.CENTER_VERTICAL);
			textViewLeft.setText(chatQueryContentsList.get(i).toString());
			linearLayoutLeft.addView(textViewLeft);
			
			linearLayout.addView(linearLayoutLeft);
			
			View viewBorderCenter = new View(this);
			viewBorderCenter.setBackgroundColor(Color.parseColor("#ffcccccc"));
			viewBorderCenter.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
			linearLayout.addView(viewBorderCenter);
			
			// The right cell is built only when the pair is complete.
			if(i+1<chatQueryContentsList.size()){
				LinearLayout linearLayoutRight = new LinearLayout(this);
				LinearLayout.LayoutParams lr = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,1);
				lr.gravity=Gravity.CENTER_VERTICAL;
				linearLayoutRight.setLayoutParams(lr);
				linearLayoutRight.setOrientation(LinearLayout.HORIZONTAL);
				linearLayoutRight.setTag(chatQueryContentsList.get(i+1).toString());
				linearLayoutRight.setOnClickListener(onClick);
				linearLayoutRight.setGravity(Gravity.CENTER_VERTICAL);
				
				TextView textViewPlus1 = new TextView(this);
				textViewPlus1.setLayoutParams(lpPlus);
				textViewPlus1.setTextSize(16f);
				textViewPlus1.setGravity(Gravity.CENTER_VERTICAL);
				textViewPlus1.setBackgroundDrawable(getResources().getDrawable(R.drawable.plus));
				linearLayoutRight.addView(textViewPlus1);
				
				TextView textViewRight = new TextView(this);
				textViewRight.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				textViewRight.setTextColor(Color.parseColor("#949694"));
				textViewRight.setTextSize(16f);
				textViewRight.setGravity(Gravity.CENTER_VERTICAL);
				textViewRight.setText(chatQueryContentsList.get(i+1).toString());
				linearLayoutRight.addView(textViewRight);
				
				linearLayout.addView(linearLayoutRight);
			}
			
			View viewBorderRight = new View(this);
			viewBorderRight.setBackgroundColor(Color.parseColor("#ffcccccc"));
			viewBorderRight.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
			linearLayout.addView(viewBorderRight);
			
			llChooseAll.addView(linearLayout);
			
			View viewBorderBottom = new View(this);
			viewBorderBottom.setBackgroundColor(Color.parseColor("#ffcccccc"));
			viewBorderBottom.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			llChooseAll.addView(viewBorderBottom);
					
		}
		
	}
	
	
	/**
	 * Appends the tapped phrase to the input, separated and ended by a full-width semicolon, then
	 * moves the cursor to the end.
	 */
	public View.OnClickListener onClick = new View.OnClickListener()
	{
		public void onClick(View v) {
			String chatQueryContents = v.getTag().toString();
			String strInput = etContent.getText().toString().trim();
			String strBlank = "";
			if (!StringUtils.isNullOrEmpty(strInput)) {
				// Text already ending in either semicolon gets no extra separator: "A" plus B
				// gives "A；B；", while "A;" plus B gives "A;B；".
				if(strInput.endsWith(";") || strInput.endsWith("；")){
					strBlank = strInput + chatQueryContents + "；";
				}
				else{
					strBlank = strInput + "；" + chatQueryContents + "；";
				}
			} else {
				strBlank = chatQueryContents + "；";
			}
			etContent.setText(strBlank);
			etContent.setSelection(strBlank.length(), strBlank.length());
		}
	};
	
	
	/**
	 * Wires the picture grid and fills its backing list: a tap on an empty slot opens the chooser,
	 * a tap on a filled slot shows the large image, and a long press offers deletion.
	 */
	public  void initPictureGrid() {

			GridView gridview = (GridView) findViewById(R.id.onroad_info_detail_desc_gridview);
			userCertificateAdapter = new GridViewUserCertificateAdapter(this,certificateAlbumDetailList);
			gridview.setAdapter(userCertificateAdapter);
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				public void onItemClick(AdapterView<?>  parent,
			      			View v, final int location, long id) {
					
					fileId = certificateAlbumDetailList.get(location).getId();
					
					// Both location fields record the tapped empty slot so onActivityResult writes
					// the picked picture there.
					if (fileId == 0) {
						certificateAlbumDetailListLocation=location;
						certificateAlbumDetailListLocation_press=location;
						CharSequence[] items = {
								getString(R.string.img_from_album),
								getString(R.string.img_from_camera) };
						imageChooseItem(items);
					} else {
						String certificateUrl = certificateAlbumDetailList.get(location).getbUrl();
						UIHelper.showImageZoomDialog(OnroadInfoDetailDesc.this, certificateUrl);
					}
				}
			});
			gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
			{  
								
			      public boolean onItemLongClick(AdapterView<?>  parent,  
			                View v, final int location, long id) {  
			    	  
			            certificateAlbumDetailList.get(location).getId();
			            
			    		AlertDialog dialog = new AlertDialog.Builder(
			    				OnroadInfoDetailDesc.this).create();
			    		dialog.setTitle("你确定要删除此图片吗？");
			    		dialog.setIcon(android.R.drawable.ic_dialog_info);
			    		dialog.setButton("确定", new DialogInterface.OnClickListener() {
			    			public void onClick(DialogInterface dialog, int which) {
			    				dialog.dismiss();
			    				// The removed entry is replaced by an empty one at the end, so the
			    				// list keeps its length and the grid keeps a free slot.
			    				certificateAlbumDetailList.remove(location);
			    				CertificateAlbumDetail nullCertificateAlbumDetail=new CertificateAlbumDetail();
			    				certificateAlbumDetailList.add(nullCertificateAlbumDetail);
			    				userCertificateAdapter.notifyDataSetChanged();
			    			}
			    		});
			    		dialog.setButton2("取消", new DialogInterface.OnClickListener() {
			    			public void onClick(DialogInterface dialog, int which) {
			    				dialog.dismiss();
			    			}
			    		});
			    		dialog.show();
			    		
			            return true;  
			        }  
			    }); 
			
			// Starting pictures come from the list of a freshly created CertificateAlbumDetail;
			// entries with an empty small-image url are left out.
			CertificateAlbumDetail certificateAlbumDetail = new CertificateAlbumDetail();
			certificateAlbumDetailList.clear();
			
			for (int i = 0;i<certificateAlbumDetail.getCertificateAlbumDetailList().size();i++) {
				if(!((CertificateAlbumDetail) certificateAlbumDetail.getCertificateAlbumDetailList().get(i)).getsUrl().equals("")){
					certificateAlbumDetailList.add((CertificateAlbumDetail) certificateAlbumDetail.getCertificateAlbumDetailList().get(i));
				}
			}
			// When some source entries were filtered out, one empty slot is added for new
			// pictures.
			if(certificateAlbumDetail.getCertificateAlbumDetailList().size()>certificateAlbumDetailList.size()){
				CertificateAlbumDetail nullCertificateAlbumDetail=new CertificateAlbumDetail();
				certificateAlbumDetailList.add(nullCertificateAlbumDetail);

			}
			// An empty source list also gets a single empty slot, so the grid has a tap target
			// even with no source pictures.
			if(certificateAlbumDetail==null || certificateAlbumDetail.getCertificateAlbumDetailList()==null || certificateAlbumDetail.getCertificateAlbumDetailList().size()==0){
				CertificateAlbumDetail nullCertificateAlbumDetail=new CertificateAlbumDetail();
				certificateAlbumDetailList.add(nullCertificateAlbumDetail);
			}
			// The count is the source size including filtered entries; onActivityResult compares
			// it with the list size.
			certificateAlbumDetailListCount=certificateAlbumDetail.getCertificateAlbumDetailList().size();
			userCertificateAdapter.notifyDataSetChanged();
			
		
	}
	
	/**
	 * 选择图片
	 * 
	 * @param items
	 */
	public void imageChooseItem(CharSequence[] items) {
		// Option 0 picks from the gallery (request code 3) and option 1 takes a photo (request
		// code 1); both need mounted external storage, and the save directory is created first.
		AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle(
				"上传图片").setIcon(android.R.drawable.btn_star).setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item)
					{
						if (!Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							UIHelper.ToastMessage(
									OnroadInfoDetailDesc.this,
									"无法保存上传的图片，请检查SD卡是否挂载");
							return;
						}
						File savedir = new File(FILE_SAVEPATH);
						if (!savedir.exists()) { 
							savedir.mkdirs();
						}

						if (item == 0) {
							//相册选图
							startActionPickCrop(cropUri);
						} else if (item == 1) {
							//手机拍照
							startActionCamera(origUri);
						}
					}
				}).create();
		imageDialog.show();
	}

	/**
	 * 从相册选择图片
	 * 
	 * @param output
	 */
	private void startActionPickCrop(Uri output) {
		// Request code 3 brings the chosen image's Uri back to onActivityResult.
		Intent i =new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);          
		startActivityForResult(i, 3);
	}

	/**
	 * 拍照
	 * 
	 * @param output
	 */
	private void startActionCamera(Uri output) {
		// savePath stays empty when storage is not mounted, and the camera is then not started.
		String savePath = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			savePath = FILE_SAVEPATH;
			File savedir = new File(savePath);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}
		// 没有挂载SD卡，无法保存文件
		if (StringUtils.isEmpty(savePath)) 
		{
			UIHelper.ToastMessage(this, "无法保存照片，请检查SD卡是否挂载");
			return;
		}
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		// The pattern yields 14 digits, so names are epz_ plus those digits plus .jpg; two shots
		// in the same second get the same name.
		String fileName = "epz_" + timeStamp + ".jpg";// 照片命名
		File out = new File(savePath, fileName);
		Uri uri = Uri.fromFile(out);
		// Kept in a field because onActivityResult reads the photo's path from it for request code
		// 1.
		theLarge = savePath + fileName;// 该照片的绝对路径
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 1);
	}

	/**
	 * Opens the system crop screen for a square CROP by CROP result written to output, with
	 * request code 2; onActivityResult has no branch for that code, so such a result produces no
	 * thumbnail.
	 */
	private void startActionCrop(Uri data, Uri output) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra("output", output);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP);
		intent.putExtra("outputY", CROP);
		startActivityForResult(intent, 2);// 剪切图片返回
	}

	// 选图或拍照后生成缩略图并加入图片列表
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Cancelled results are ignored; otherwise a worker thread makes the upload file and the
		// handler places it into the grid list.
		if (resultCode == RESULT_OK) {
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (loading != null) {
						loading.dismiss();
					}
					if (msg.what == 1 && msg.obj != null) {
						@SuppressWarnings("unchecked")
						Map<String, Object> params=(Map<String, Object>)msg.obj;
						int goodsId=msg.arg1;
						File imgFile=(File) params.get("imgFile");
						// Entries that already hold a bitmap value are counted as the next free
						// position, but the pressed slot overrides it below, so the picture lands
						// in the slot the user tapped.
						if(certificateAlbumDetailList!=null && certificateAlbumDetailList.size()>0){
							int count=0;
							for(int i=0;i<certificateAlbumDetailList.size();i++){
								CertificateAlbumDetail d=(CertificateAlbumDetail) certificateAlbumDetailList.get(i);
								if(!StringUtils.isNullOrEmpty(d.getBitmap())){
									count++;
								}
							}
							certificateAlbumDetailListLocation=count;
						}
						
						if(certificateAlbumDetailListLocation_press!=certificateAlbumDetailListLocation){
							certificateAlbumDetailListLocation=certificateAlbumDetailListLocation_press;
						}
										
						CertificateAlbumDetail certificateAlbumDetail = certificateAlbumDetailList.get(certificateAlbumDetailListLocation);
						// Trace: starting with one empty slot and count 0, 0 >= 0 fills slot 0;
						// slot 0 is last, size 1 differs from 0 and 0 < 9, so an empty slot is
						// appended and count becomes 1.
						if(certificateAlbumDetailListCount>= certificateAlbumDetailList.size()-1){
							certificateAlbumDetailList.remove(certificateAlbumDetailListLocation);
							certificateAlbumDetail.setsUrl(null);
							certificateAlbumDetail.setbUrl(null);
							// msg.arg1 carries onroadId, stored here as the entry's detail id.
							certificateAlbumDetail.setCertificateDetailId(goodsId);
							certificateAlbumDetail.setImgFile(imgFile);
							// The full-size path is stored as the entry's bitmap value; the submit
							// loop uses it to tell filled slots from empty ones, while imgFile is
							// what gets uploaded.
							certificateAlbumDetail.setBitmap(theLarge);
							certificateAlbumDetailList.add(certificateAlbumDetailListLocation,certificateAlbumDetail);
							// An empty slot is appended only when the filled slot was last and
							// fewer than nine were counted, so the tenth picture fills the final
							// slot and no further slot appears.
							if(certificateAlbumDetailList.size()-1==certificateAlbumDetailListLocation && certificateAlbumDetailList.size()!=certificateAlbumDetailListCount && certificateAlbumDetailListCount<9){
								CertificateAlbumDetail nullCertificateAlbumDetail=new CertificateAlbumDetail();
								certificateAlbumDetailList.add(nullCertificateAlbumDetail);
							}
							certificateAlbumDetailListCount=certificateAlbumDetailListCount+1;
						}
						userCertificateAdapter.notifyDataSetChanged();
						
					} else if (msg.what == -1 && msg.obj != null) {
						((AppException) msg.obj).makeToast(OnroadInfoDetailDesc.this);
					}
				}
			};

			new Thread() {
				public void run() {
					Bitmap bitmap = null;
					// Gallery result: the file path is resolved through the non-standard Uri
					// helper first, then through the media store.
					if (requestCode == 3) 
					{
						if (data == null) {
							return;
						}				        
						Uri thisUri = data.getData();
						String thePath = ImageUtils
								.getAbsolutePathFromNoStandardUri(thisUri);

						// 如果是标准Uri
						if (StringUtils.isEmpty(thePath)) {
							theLarge = ImageUtils.getAbsoluteImagePath(
									OnroadInfoDetailDesc.this, thisUri);
						} else {
							theLarge = thePath;
						}
						// 照片的原始资源地址
						if (!"photo".equals(MediaUtils.getContentType(FileUtils.getFileFormat(theLarge)))) {
							// Files whose extension is not a photo type are rejected with a toast
							// posted to the main thread, since this code runs on the worker
							// thread.
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(OnroadInfoDetailDesc.this,
											getString(R.string.choose_image),
											Toast.LENGTH_SHORT).show();
								}
							});
							return;
						}
						// On API level 7 and above the media store's micro thumbnail is tried
						// first; decoding the file at 200 by 200 is the fallback.
						if (AppContext.isMethodsCompat(7)) {
							String imgName = FileUtils.getFileName(theLarge);
							// 获取图片缩略图
							bitmap = ImageUtils.loadImgThumbnail(
									OnroadInfoDetailDesc.this, imgName,
									MediaStore.Images.Thumbnails.MICRO_KIND);
						} 
						if (bitmap == null && !StringUtils.isEmpty(theLarge)) {
							bitmap = ImageUtils.loadImgThumbnail(theLarge, 200,
									200);
						}
					} else if (requestCode == 1 && !StringUtils.isEmpty(theLarge)) 
					{
						// Camera result: the photo is decoded from the path startActionCamera
						// stored.
						bitmap = ImageUtils.loadImgThumbnail(theLarge, 200,
								200);
					}
					// With no bitmap, for example on a failed decode, nothing is sent and the grid
					// is left unchanged.
					if (bitmap != null) {

						String savePath = FILE_SAVEPATH;
						File savedir = new File(savePath);
						if (!savedir.exists()) {
							savedir.mkdirs();
						}
						String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
								.format(new Date());
						// A fresh timestamp name is built; if that file already exists, such as a
						// camera shot saved in the same second, it becomes the upload file
						// directly.
						String largeFileName = "epz_" + timeStamp + ".jpg";
						String largeFilePath = savePath + largeFileName;
						// 判断是否已存在缩略图
						if (largeFileName.startsWith("epz_")
								&& new File(largeFilePath).exists()) {
							theThumbnail = largeFilePath;
							imgFile=new File(theThumbnail);
						} else {
							// 生成上传的缩略图
							String thumbFileName = "epz_" + largeFileName;
							// Otherwise the thumbnail gets a second epz_ prefix, is reused if
							// present, or is created from theLarge.
							theThumbnail = savePath + thumbFileName;
							if (new File(theThumbnail).exists()) {
								imgFile=new File(theThumbnail);
							} else {
								try {
									ImageUtils.createImageThumbnail(OnroadInfoDetailDesc.this,
											theLarge, theThumbnail, 600, 60);
									imgFile=new File(theThumbnail);
								} catch (IOException e) {
									e.printStackTrace();
									// A failed thumbnail write ends the thread without a message,
									// so the handler never runs for this pick.
									return;
								}
							}
						}

						Message msg = new Message();
						try {
							Result res = null;
							if (res != null) {
								res.OK();
							}
							// The map carries the decoded bitmap and the upload file; the handler
							// only reads imgFile.
							Map<String, Object> params=new HashMap<String, Object>();
							params.put("bitmap", bitmap);
							params.put("imgFile", imgFile);
							msg.what = 1;
							// The handler stores this value as the entry's detail id.
							msg.arg1 = onroadId;
							msg.obj = params;
						} catch (Exception e) {
							e.printStackTrace();
							msg.what = -1;
							msg.obj = e;
						}
						handler.sendMessage(msg);
					}
				};
			}.start();
		}
	}

}
