/*
 * Lets the user enter a new waybill, attach a receipt photo and submit both. Startup fills the
 * transport number from the clock and the departure from the app-wide city. Taps on departure,
 * arrival and the receipt area start other screens, and onActivityResult sorts their results by
 * request code: 1 and 2 come from the place search, 3 from the gallery and 4 from the camera.
 * Images are checked and compressed on a worker thread into FILE_SAVEPATH, and the resulting file
 * is kept in protraitFile, which submitCustomerTrans later uploads with the form fields. Workers
 * report back through Handlers created on the UI thread, which update the views there.
 */
package com.raldevio.epz.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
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
import java.util.Date;

public class OnroadInfoAdd extends BaseActivity {

    /**
     * Values passed to headButtonSwitch; COMPLETE and FAIL both only hide the progress bar.
     */
    private static final int DATA_LOAD_ING = 1;
    private static final int DATA_LOAD_COMPLETE = 2;
    private static final int DATA_LOAD_FAIL = 3;
    /**
     * Folder on external storage where camera shots and compressed copies are written; it is
     * computed once, when the class loads.
     */
    private static final String FILE_SAVEPATH = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/epz/Portrait/";

    private TextView mHeadTitle;
    private Button btnBack;
    private Button btnHeadSubmit;
    private Button btnSubmit;
    private ProgressBar mHeadProgress;
    private ProgressBar mProgressbar;
    private EditText mTransNo;
    private InputMethodManager imm;
    private EditText mDeparture;
    private EditText mArrival;
    private EditText mGoodsName;
    private EditText mContact;
    private EditText mMobile;
    private EditText mPrice;
    private EditText mAddress;
    private LinearLayout mReceipt;
    private ImageView mReceiptImage;
    private AppContext appContext; // 全局Context
    /**
     * Image sent with the submission; set from the imagePath extra or after image processing, and
     * null if no image was chosen.
     */
    private File protraitFile;
    private String protraitPath;
    private File imgFile;

    private LoadingDialog loading;

    private int photoType = 0; // 1:receipt
    /**
     * Absolute path of the full-size image: set by startActionCamera before capture, or resolved
     * from the gallery URI in the request-3 branch.
     */
    private String theLarge;
    /**
     * Path of the image that is displayed and uploaded; it may be the compressed copy or an
     * existing file reused as is.
     */
    private String theThumbnail;
    private Uri origUri;
    private Uri cropUri;
    private static final int CROP = 200;

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onroad_info_add);

        // Must run before initBodyView, which reads the city from appContext.
        appContext = (AppContext) this.getApplication();

        initHeadView();
        initBodyView();

        // An optional imagePath extra preselects a receipt; it is shown and attached as given,
        // without the compression applied to picked images.
        String imagePath = this.getIntent().getStringExtra("imagePath");
        if (imagePath != null) {
            Bitmap bm = BitmapFactory.decodeFile(imagePath);
            mReceiptImage.setImageBitmap(bm);
            protraitFile = new File(imagePath);
        }
    }

    /**
     * The yyMMddHHmmss stamp has 12 digits, so the number is the prefix followed by 12 digits; two
     * forms opened within the same second get the same number.
     */
    private void getTransNo() {
        SimpleDateFormat shipNoFormat = new SimpleDateFormat("yyMMddHHmmss");
        String strDate = shipNoFormat.format(new Date());
        mTransNo.setText("DYPZ-K" + strDate);
    }

    private void initBodyView() {
        mTransNo = (EditText) this.findViewById(R.id.onroad_info_add_transno);
        getTransNo();

        mDeparture = (EditText) this.findViewById(R.id.onroad_info_add_departure);
        // Opens the place search with request code 1; onActivityResult writes the choice into
        // mDeparture.
        mDeparture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UIHelper.showSearchDialog(v.getContext(), 1);
            }
        });

        // Defaults the departure to the app-wide city when one is known.
        if (appContext.getCity() != null) {
            mDeparture.setText(appContext.getCity());
        }

        mArrival = (EditText) this.findViewById(R.id.onroad_info_add_arrival);
        // Request code 2 routes the search result into mArrival instead.
        mArrival.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UIHelper.showSearchDialog(v.getContext(), 2);
            }
        });

        mGoodsName = (EditText) this.findViewById(R.id.onroad_info_add_goodsname);
        mContact = (EditText) this.findViewById(R.id.onroad_info_add_contact);
        mMobile = (EditText) this.findViewById(R.id.onroad_info_add_mobile);

        appContext.getLoginInfo();

        mPrice = (EditText) this.findViewById(R.id.onroad_info_add_price);
        mAddress = (EditText) this.findViewById(R.id.onroad_info_add_address);

        btnSubmit = (Button) this.findViewById(R.id.onroad_info_add_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String transNo = mTransNo.getText().toString();
                String departure = mDeparture.getText().toString();
                String arrival = mArrival.getText().toString();
                String goodsName = mGoodsName.getText().toString();
                String contact = mContact.getText().toString();
                String mobile = mMobile.getText().toString();
                String price = mPrice.getText().toString();
                String address = mAddress.getText().toString();

                // Fields are checked in order, and only the first empty one is reported; the
                // transport number and address are not checked, so they may be empty.
                if (departure == null || departure.equals("")) {
                    UIHelper.ToastMessage(OnroadInfoAdd.this, "请输入出发地");
                } else if (arrival == null || arrival.equals("")) {
                    UIHelper.ToastMessage(OnroadInfoAdd.this, "请输入目的地");
                } else if (goodsName == null || goodsName.equals("")) {
                    UIHelper.ToastMessage(OnroadInfoAdd.this, "请输入货物名称");
                } else if (contact == null || contact.equals("")) {
                    UIHelper.ToastMessage(OnroadInfoAdd.this, "请输入收货人");
                } else if (mobile == null || mobile.equals("")) {
                    UIHelper.ToastMessage(OnroadInfoAdd.this, "请输入手机号");
                } else if (price == null || price.equals("")) {
                    UIHelper.ToastMessage(OnroadInfoAdd.this, "请输入运费");
                } else {
                    // No receipt image is required, so protraitFile can still be null here.
                    submitCustomerTrans(transNo, departure, arrival, goodsName, contact, mobile,
                            price, address);
                }
            }
        });

        mReceipt = (LinearLayout) this.findViewById(R.id.onroad_info_add_receipt);
        mReceipt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CharSequence[] items = {getString(R.string.img_from_album),
                        getString(R.string.img_from_camera)};

                photoType = 1;
                // The album entry is index 0 and the camera entry is index 1, the indices
                // imageChooseItem dispatches on.
                imageChooseItem(items);
            }
        });

        mReceiptImage = (ImageView) this.findViewById(R.id.onroad_info_add_receipt_image);
    }

    /**
     * Shows the header progress bar while a submission runs and hides it on completion or failure;
     * other values change nothing.
     */
    private void headButtonSwitch(int index) {
        switch (index) {
            case DATA_LOAD_ING:
                mProgressbar.setVisibility(View.VISIBLE);
                break;
            case DATA_LOAD_COMPLETE:
                mProgressbar.setVisibility(View.GONE);
                break;
            case DATA_LOAD_FAIL:
                mProgressbar.setVisibility(View.GONE);
                break;
        }
    }

    private void initHeadView() {
        btnBack = (Button) this.findViewById(R.id.publish_truck_header_back);
        mHeadTitle = (TextView) this.findViewById(R.id.publish_truck_header_title);
        btnHeadSubmit = (Button) this.findViewById(R.id.publish_truck_header_submit);
        // The header submit button stays hidden; only the body submit button starts a submission.
        btnHeadSubmit.setVisibility(View.GONE);
        mHeadTitle.setText("新增运单");
        mProgressbar = (ProgressBar) this.findViewById(R.id.publish_truck_header_progress);

        btnHeadSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results other than RESULT_OK are dropped for every request code, so a cancelled pick or
        // capture never opens the loading dialog.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // If the city is empty after trimming, the province is used instead, so a
                    // province-only choice still fills the field.
                    String strProvice = bundle.get("province").toString().trim();
                    String strCity = bundle.get("city").toString().trim();
                    if ("".equals(strCity)) {
                        mDeparture.setText(strProvice);
                    } else {
                        mDeparture.setText(strCity);
                    }
                }
            } else if (requestCode == 2) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String strProvice = bundle.get("province").toString().trim();
                    String strCity = bundle.get("city").toString().trim();
                    if ("".equals(strCity)) {
                        mArrival.setText(strProvice);
                    } else {
                        mArrival.setText(strCity);
                    }
                }
            } else {
                // Created on the UI thread, so handleMessage runs there; it dismisses the dialog
                // for every message, and what=0 ends processing without showing anything.
                final Handler handler = new Handler() {
                    public void handleMessage(Message msg) {
                        if (loading != null) {
                            loading.dismiss();
                        }

                        if (msg.what == 1 && msg.obj != null) {
                            String path = msg.obj.toString();
                            Bitmap bm = BitmapFactory.decodeFile(path);
                            mReceiptImage.setImageBitmap(bm);

                        } else if (msg.what == -1 && msg.obj != null) {
                            ((AppException) msg.obj).makeToast(OnroadInfoAdd.this);
                        }
                    }
                };

                // The dialog stays up until the handler gets a message; each early return in the
                // worker sends an empty message 0 for this reason.
                loading = new LoadingDialog(this);
                loading.setLoadText("正在上传图片···");
                loading.show();

                new Thread() {
                    @Override
                    public void run() {
                        Bitmap bitmap = null;

                        if (requestCode == 3) {
                            if (data == null) {
                                handler.sendEmptyMessage(0);
                                return;
                            }

                            Uri thisUri = data.getData();
                            // A non-standard URI is resolved to a path directly; when that gives
                            // an empty string, getAbsoluteImagePath resolves it through the
                            // activity instead.
                            String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);

                            // 如果是标准Uri
                            if (StringUtils.isEmpty(thePath)) {
                                theLarge = ImageUtils.getAbsoluteImagePath(OnroadInfoAdd.this,
                                        thisUri);
                            } else {
                                theLarge = thePath;
                            }

                            // Files whose extension does not map to the photo content type are
                            // rejected; the toast is posted with runOnUiThread because this code
                            // runs on the worker thread.
                            if (!"photo".equals(MediaUtils.getContentType(FileUtils.getFileFormat(theLarge)))) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(OnroadInfoAdd.this,
                                                getString(R.string.choose_image), Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                });
                                handler.sendEmptyMessage(0);
                                return;
                            }

                            // When isMethodsCompat(7) holds, the media store micro thumbnail is
                            // looked up by file name first; if that yields null, a 200x200
                            // thumbnail is decoded from the path.
                            if (AppContext.isMethodsCompat(7)) {
                                String imgName = FileUtils.getFileName(theLarge);
                                bitmap = ImageUtils.loadImgThumbnail(OnroadInfoAdd.this, imgName,
                                        MediaStore.Images.Thumbnails.MICRO_KIND);
                            }

                            if (bitmap == null && !StringUtils.isEmpty(theLarge)) {
                                bitmap = ImageUtils.loadImgThumbnail(theLarge, 200, 200);

                            }
                        } else if (requestCode == 4) {
                            if (resultCode != RESULT_OK) {
                                handler.sendEmptyMessage(0);
                                return;
                            }

                            // theLarge here is the path startActionCamera passed to the camera as
                            // EXTRA_OUTPUT.
                            if (!StringUtils.isEmpty(theLarge)) {
                                bitmap = ImageUtils.loadImgThumbnail(theLarge, 200, 200);
                            }

                        }

                        // A null bitmap means the image could not be read; message 0 closes the
                        // dialog, and protraitFile keeps its previous value.
                        if (bitmap == null)
                            handler.sendEmptyMessage(0);
                        if (bitmap != null) {
                            // 存放照片的文件夹
                            String savePath = FILE_SAVEPATH;
                            File savedir = new File(savePath);
                            if (!savedir.exists()) {
                                savedir.mkdirs();
                            }

                            // Gives a name such as epz_ followed by 14 digits and .jpg, the same
                            // pattern startActionCamera uses for camera shots.
                            SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                                    "yyyyMMddHHmmss");
                            String timeStamp = timeStampFormat.format(new Date());
                            String largeFileName = "epz_" + timeStamp + ".jpg";
                            String largeFilePath = savePath + largeFileName;
                            // 判断是否已存在缩略图
                            if (largeFileName.startsWith("epz_") && (new File(largeFilePath))
                                    .exists()) {
                                theThumbnail = largeFilePath;
                                imgFile = new File(theThumbnail);
                            } else {
                                // 生成上传的800宽度图片
                                String thumbFileName = "epz_" + largeFileName;
                                // Otherwise the compressed copy gets the doubled prefix epz_epz_;
                                // an existing copy with that name is reused rather than rebuilt.
                                theThumbnail = savePath + thumbFileName;
                                protraitPath = theThumbnail;
                                if (new File(theThumbnail).exists()) {
                                    imgFile = new File(theThumbnail);
                                } else {
                                    // If compression fails, message 0 closes the dialog, and
                                    // protraitFile and the shown image stay unchanged.
                                    try {
                                        // 压缩上传的图片
                                        ImageUtils.createImageThumbnail(OnroadInfoAdd.this,
                                                theLarge, theThumbnail, 800, 80);
                                        imgFile = new File(theThumbnail);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        handler.sendEmptyMessage(0);
                                        return;
                                    }
                                }
                            }

                            // protraitFile is set on the worker thread before the message is sent;
                            // the handler then decodes theThumbnail from disk for display.
                            Message msg = new Message();
                            try {
                                // 返回的图片的绝对路径
                                msg.what = 1;
                                msg.obj = theThumbnail;
                                protraitFile = imgFile;
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                                msg.what = -1;
                                msg.obj = e;
                                handler.sendMessage(msg);
                            }
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Builds the album or camera chooser; both actions need mounted external storage, and
     * otherwise only a toast is shown.
     */
    public void imageChooseItem(CharSequence[] items) {
        AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle("上传图片")
                .setIcon(android.R.drawable.btn_star).
                setItems(items, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {
                        // 判断存储卡是否可以用，可用进行存储
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            // 存放照片的文件夹
                            String savePath = FILE_SAVEPATH;
                            File savedir = new File(savePath);
                            if (!savedir.exists()) {
                                savedir.mkdirs();
                            }
                        }

                        // 判断存储卡是否可以用，可用进行存储
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            // Item 0 starts the gallery pick, handled as request 3, and item 1
                            // starts the camera, handled as request 4.
                            if (item == 0) {
                                // 从相册中
                                startActionPickCrop(cropUri);
                            } else if (item == 1) {
                                // 手机拍照
                                startActionCamera(origUri);
                            }
                        } else {
                            UIHelper.ToastMessage(OnroadInfoAdd.this, "无法保存上传的图片，请检查SD卡是否挂载");
                        }
                    }
                }).create();

        imageDialog.show();
    }

    /**
     * savePath stays empty when storage is not mounted, and that empty value is what triggers the
     * toast below.
     */
    private void startActionCamera(Uri output) {
        String savePath = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 存放照片的文件夹
            savePath = FILE_SAVEPATH;
            File savedir = new File(savePath);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        }

        // 没有指定特定存储路径的时候
        if (StringUtils.isEmpty(savePath)) {
            UIHelper.ToastMessage(OnroadInfoAdd.this, "无法保存照片，请检查SD卡是否挂载");
        } else {
            // 文件名
            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String timeStamp = timeStampFormat.format(new Date());
            String fileName = "epz_" + timeStamp + ".jpg";
            File out = new File(savePath, fileName);
            Uri uri = Uri.fromFile(out);

            // Kept in a field because, when EXTRA_OUTPUT is given, the camera writes to that file,
            // and the request-4 branch reads this path to find it.
            theLarge = savePath + fileName;// 该照片的绝对路径

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 4);
        }
    }

    /**
     * 选择图库图片
     */
    private void startActionPickCrop(Uri output) {
        // The chosen image comes back as the data URI of the result for request 3.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(i, 3);
    }
	
	/**
	 * The submit button is disabled and the progress bar shown before the worker starts; the
	 * handler turns the button back on only on failure. On success it opens OnroadInfo without
	 * finishing this screen. Message 0 appends the server's error text to the toast, and message
	 * -1 shows the exception's own toast.
	 */
	private void submitCustomerTrans(final String transNo, final String departure,
            final String arrival, final String goodsName, final String contact,
            final String mobile, final String price, final String address) {
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    headButtonSwitch(DATA_LOAD_COMPLETE);

                    UIHelper.ToastMessage(OnroadInfoAdd.this, "提交成功");

                    Intent intent = new Intent(OnroadInfoAdd.this, OnroadInfo.class);
                    startActivity(intent);
                } else if (msg.what == 0) {
                    btnSubmit.setClickable(true);
                    headButtonSwitch(DATA_LOAD_FAIL);
                    UIHelper.ToastMessage(OnroadInfoAdd.this, "提交失败" + msg.obj);
                } else if (msg.what == -1) {
                    btnSubmit.setClickable(true);
                    headButtonSwitch(DATA_LOAD_FAIL);
                    ((AppException) msg.obj).makeToast(OnroadInfoAdd.this);
                }
            }
        };

        btnSubmit.setClickable(false);
        headButtonSwitch(DATA_LOAD_ING);

        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    // Besides the form values, the call sends protraitFile, which may be null, and
                    // the longitude, latitude and address string held by appContext.
                    AppContext ac = (AppContext) getApplication();
                    Result res = ac.submitCustomerTrans(transNo, departure, arrival, goodsName,
                            contact, mobile, price, address, protraitFile, appContext.getLongitude(),
                            appContext.getLatitude(), appContext.getAddrStr());

                    // A result that is not OK becomes message 0 carrying its error text; an
                    // exception thrown by the call becomes message -1.
                    if (res.OK()) {
                        msg.what = 1;// 成功
                        msg.obj = res;
                    } else {
                        msg.what = 0;// 提交出错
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
}
