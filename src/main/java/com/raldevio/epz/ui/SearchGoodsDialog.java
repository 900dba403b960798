/*
 * Shows a goods search form whose fields are pre-filled from static search values held on
 * AppContext, and on search writes them back and opens the Search screen. Truck type and category
 * are picked from wheel dialogs; their option arrays may be replaced from system code lists before
 * the views are set up. Departure and arrival are filled from the results of a search dialog,
 * opened with request code 1 or 2 and handled in onActivityResult. On search, the eight values are
 * joined with ";" and stored through setSearchContent under configStr before Search starts.
 */
package com.raldevio.epz.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.SysCodeList;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.ArrayWheelAdapter;
import com.raldevio.epz.widget.EpzDialog;
import com.raldevio.epz.widget.WheelView;

public class SearchGoodsDialog extends BaseActivity {

    private AppContext appContext;

    private ImageView ivDepartureSearch;

    private EditText etDeparture;

    private ImageView ivArrivalSearch;

    private EditText etArrival;

    private EditText etTruckType;

    private EditText etCategory;

    private EditText etWeight;

    private LinearLayout more1;

    private LinearLayout more2;

    private CheckBox isHonesty;

    private CheckBox isReal;

    private CheckBox quickSearch;

    private Button btnBack;

    private Button btnSearch;

    private Button btnMore;

    /**
     * Tracks whether the two extra rows more1 and more2 are visible; both initView and initData
     * reset it to false to match the hidden rows.
     */
    private boolean isShowMore = false;

    /**
     * Key under which the search string is stored by setSearchContent.
     */
    private String configStr = "GoodsDialogSearch";

    /**
     * Default truck type options, kept only when initSysCode finds no usable code list; unlike the
     * rebuilt array, it has no leading "不限" entry.
     */
    private String[] truckTypes = new String[] { "平板车", "高栏车", "半挂车",
            "箱式车", "海关监管车", "自卸车", "集装箱车", "加长挂车", "冷藏车", "保温车", "大件运输车辆",
            "危险品运输" };

    /**
     * Default category options, replaced by initSysCode in the same way as truckTypes.
     */
    private String[] categorys = new String[] { "普通货物", "重货", "轻货", "大件货物",
            "危险品", "鲜活易腐", "冷藏品", "其他" };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_goods_dialog);

        appContext = (AppContext) getApplication();

        // initView must run before initData, because initData writes into the views that initView
        // looks up; the arrays are read only when a wheel dialog opens or confirms.
        initSysCode();

        initView();

        initData();

    }

    /**
     * For each code list that exists and is non-empty, rebuilds the array with "不限" at index 0 and
     * the code names after it; for example, three codes give a four-element array with names at
     * indexes 1 to 3. Otherwise the default array stays.
     */
    private void initSysCode() {
        SysCodeList sysCodeList;
        // truckType
        if (appContext.getSysCodeListByKey("sysCode_10001-10006") != null) {
            sysCodeList = appContext
                    .getSysCodeListByKey("sysCode_10001-10006");
            if (sysCodeList != null && sysCodeList.getCodeList() != null
                    && sysCodeList.getCodeList().size() > 0) {
                // One extra slot is reserved at index 0 for "不限", so code i is stored at i + 1.
                truckTypes = new String[sysCodeList.getCodeList().size() + 1];
                truckTypes[0] = "不限";
                for (int i = 0; i < sysCodeList.getCodeList().size(); i++) {
                    SysCodeList.SysCode sysCode = (SysCodeList.SysCode) sysCodeList.getCodeList().get(
                            i);
                    truckTypes[i + 1] = sysCode.getName();
                }
            }
        }

        // category
        if (appContext.getSysCodeListByKey("sysCode_10001-10005") != null) {
            sysCodeList = appContext
                    .getSysCodeListByKey("sysCode_10001-10005");
            if (sysCodeList != null && sysCodeList.getCodeList() != null
                    && sysCodeList.getCodeList().size() > 0) {
                categorys = new String[sysCodeList.getCodeList().size() + 1];
                categorys[0] = "不限";
                for (int i = 0; i < sysCodeList.getCodeList().size(); i++) {
                    SysCodeList.SysCode sysCode = (SysCodeList.SysCode) sysCodeList.getCodeList().get(
                            i);
                    categorys[i + 1] = sysCode.getName();
                }
            }
        }
    }

    private void initView() {
        ivDepartureSearch = (ImageView) this
                .findViewById(R.id.search_goods_dialog_departure_search);
        ivDepartureSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 1 is the one onActivityResult treats as the departure field.
                UIHelper.showSearchDialog(v.getContext(), 1);
            }

        });
        etDeparture = (EditText) this
                .findViewById(R.id.search_goods_dialog_departure);

        ivArrivalSearch = (ImageView) this
                .findViewById(R.id.search_goods_dialog_arrival_search);
        ivArrivalSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 2 is the one onActivityResult treats as the arrival field.
                UIHelper.showSearchDialog(v.getContext(), 2);
            }

        });
        etArrival = (EditText) this
                .findViewById(R.id.search_goods_dialog_arrival);

        etTruckType = (EditText) this
                .findViewById(R.id.search_goods_dialog_truck_type);
        // Opens the truck type wheel on ACTION_DOWN only, so a single touch opens one dialog
        // rather than one per move or release event.
        etTruckType.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    WindowManager wm = getWindowManager();
                    int screenWidth = wm.getDefaultDisplay().getWidth();
                    int screenHeight = wm.getDefaultDisplay().getHeight();
                    // The wheel text size comes from the screen width and height, plus 4.
                    final int fontSize = StringUtils.adjustFontSize(
                            screenWidth, screenHeight) + 4;

                    final EpzDialog.Builder dialog = new EpzDialog.Builder(
                            SearchGoodsDialog.this);
                    dialog.setTitle("选择车辆类型");
                    
                    final WheelView catalogWheel = new WheelView(SearchGoodsDialog.this, fontSize, 100);
                    
                    dialog.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                    // The wheel's adapter is built from truckTypes, so its current
                                    // index selects the matching entry.
                                    etTruckType.setText(truckTypes[catalogWheel
                                            .getCurrentItem()].toString());
                                }
                            });

                    dialog.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });
                    
                    // Cyclic mode lets the wheel wrap from the last option back to the first.
                    catalogWheel.setCyclic(true);
                    catalogWheel.setAdapter(new ArrayWheelAdapter<String>(
                            truckTypes));
                    dialog.setContentView(catalogWheel);
                    dialog.create().show();
                }
                // Returning false leaves the touch event unconsumed, so the field still gets its
                // normal touch handling after the dialog is opened.
                return false;
            }

        });

        etCategory = (EditText) this
                .findViewById(R.id.search_goods_dialog_category);
        // Same wheel-dialog flow as the truck type field, but over the categorys array.
        etCategory.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    WindowManager wm = getWindowManager();
                    int screenWidth = wm.getDefaultDisplay().getWidth();
                    int screenHeight = wm.getDefaultDisplay().getHeight();
                    final int fontSize = StringUtils.adjustFontSize(
                            screenWidth, screenHeight) + 4;

                    final EpzDialog.Builder dialog = new EpzDialog.Builder(
                            SearchGoodsDialog.this);
                    dialog.setTitle("选择货物类型");
                    
                    final WheelView catalogWheel = new WheelView(SearchGoodsDialog.this, fontSize, 100);
                    
                    dialog.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                    // The index is valid for categorys because the adapter below
                                    // is built from that same array.
                                    etCategory.setText(categorys[catalogWheel
                                            .getCurrentItem()].toString());
                                }
                            });

                    dialog.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });
                    
                    catalogWheel.setCyclic(true);
                    catalogWheel.setAdapter(new ArrayWheelAdapter<String>(
                            categorys));
                    dialog.setContentView(catalogWheel);
                    dialog.create().show();
                }
                return false;
            }

        });
        etWeight = (EditText) this
                .findViewById(R.id.search_goods_dialog_weight);

        // The extra rows start hidden; initData also hides them.
        isShowMore = false;
        more1 = (LinearLayout) this.findViewById(R.id.search_goods_dialog_more1);
        more2 = (LinearLayout) this.findViewById(R.id.search_goods_dialog_more2);
        isHonesty = (CheckBox) this
                .findViewById(R.id.search_goods_dialog_isHonesty);
        isReal = (CheckBox) this.findViewById(R.id.search_goods_dialog_isReal);
        quickSearch = (CheckBox) this
                .findViewById(R.id.search_goods_dialog_quickSearch);

        btnSearch = (Button) this.findViewById(R.id.search_goods_dialog_search);
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Values go into static AppContext fields, so initData restores them the next time
                // this screen is created.
                AppContext.search_goods_dialog_departure = etDeparture.getText()
                        .toString().trim();
                AppContext.search_goods_dialog_arrival = etArrival.getText()
                        .toString().trim();

                AppContext.search_goods_dialog_truckType = etTruckType.getText()
                        .toString().trim();
                AppContext.search_goods_dialog_category = etCategory.getText()
                        .toString().trim();
                AppContext.search_goods_dialog_weight = etWeight.getText()
                        .toString().trim();
                // Each checkbox is stored as "1" when checked and "0" otherwise.
                AppContext.search_goods_dialog_isHonesty = isHonesty
                        .isChecked() ? "1" : "0";
                AppContext.search_goods_dialog_isReal = isReal.isChecked() ? "1"
                        : "0";
                AppContext.search_goods_dialog_quickSearch = quickSearch
                        .isChecked() ? "1" : "0";

                // With quick search on, the eight values are joined in a fixed order: departure,
                // arrival, truck type, category, weight, honesty, real, quick. For example,
                // departure "A", arrival "B", empty type and category, weight "5", honesty on,
                // real off gives "A;B;;;5;1;0;1".
                if (AppContext.search_goods_dialog_quickSearch.equals("1")) {
                    appContext
                            .setSearchContent(
                                    AppContext.search_goods_dialog_departure
                                            + ";"
                                            + AppContext.search_goods_dialog_arrival
                                            + ";"
                                            + AppContext.search_goods_dialog_truckType
                                            + ";"
                                            + AppContext.search_goods_dialog_category
                                            + ";"
                                            + AppContext.search_goods_dialog_weight
                                            + ";"
                                            + AppContext.search_goods_dialog_isHonesty
                                            + ";"
                                            + AppContext.search_goods_dialog_isReal
                                            + ";"
                                            + AppContext.search_goods_dialog_quickSearch,
                                    configStr);
                } else {
                    // With quick search off, the form fields are still saved to the static fields
                    // above, but the stored string uses only a default departure with all flags
                    // "0". For example, an empty city and province "P" give "P;;;;;0;0;0"; if both
                    // are empty, "全国" is used.
                    String departure;
                    if (!StringUtils.isNullOrEmpty(appContext.getCity())) {
                        departure = appContext.getCity();
                    } else if (!StringUtils.isNullOrEmpty(appContext
                            .getProvince())) {
                        departure = appContext.getProvince();
                    } else {
                        departure = "全国";
                    }
                    appContext.setSearchContent(departure + ";" + ";" + ";"
                            + ";" + ";" + "0" + ";" + "0" + ";" + "0",
                            configStr);
                }
                // This screen is not finished here, so it stays below Search in the back stack.
                Intent intent = new Intent(SearchGoodsDialog.this, Search.class);
                intent.putExtra("searchCatalog", "goodssource");
                startActivity(intent);

            }

        });

        btnBack = (Button) this.findViewById(R.id.search_goods_dialog_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes without writing anything back, so the static search values keep their
                // earlier contents.
                finish();
            }

        });

        btnMore = (Button) this.findViewById(R.id.search_goods_dialog_more);
        btnMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each press flips both extra rows together between VISIBLE and GONE.
                if (!isShowMore) {
                    more1.setVisibility(View.VISIBLE);
                    more2.setVisibility(View.VISIBLE);
                    isShowMore = true;
                } else {
                    more1.setVisibility(View.GONE);
                    more2.setVisibility(View.GONE);
                    isShowMore = false;
                }
            }

        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results leave the fields unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        String strProvice;
        String strCity;
        Bundle bundle = data.getExtras();
        // Request code 1 fills departure; a null extras bundle is ignored.
        if (requestCode == 1 && bundle != null) {
            // 出发地 -- 省市区
            strProvice = bundle.get("province").toString().trim();
            strCity = bundle.get("city").toString().trim();

            // 如果‘市’不能查到，就查询省
            if ("".equals(strCity)) {
                etDeparture.setText(strProvice);
            } else {
                etDeparture.setText(strCity);
            }
        }
        // Request code 2 fills arrival with the same city-over-province rule.
        if (requestCode == 2 && bundle != null) {
            // 到达地 -- 省市区
            strProvice = bundle.get("province").toString().trim();
            strCity = bundle.get("city").toString().trim();

            // 如果‘市’不能查到，就查询省
            if ("".equals(strCity)) {
                etArrival.setText(strProvice);
            } else {
                etArrival.setText(strCity);
            }
        }
    }

    /**
     * Restores the form from the static values saved by the last search press.
     */
    private void initData() {
        etDeparture.setText(AppContext.search_goods_dialog_departure);
        etArrival.setText(AppContext.search_goods_dialog_arrival);

        etTruckType.setText(AppContext.search_goods_dialog_truckType);
        etCategory.setText(AppContext.search_goods_dialog_category);
        etWeight.setText(AppContext.search_goods_dialog_weight);
        // A checkbox is checked only when its stored value equals "1"; any other value, including
        // null, leaves it unchecked.
        isHonesty.setChecked("1".equals(AppContext.search_goods_dialog_isHonesty));
        isReal.setChecked("1".equals(AppContext.search_goods_dialog_isReal));
        quickSearch.setChecked("1"
                .equals(AppContext.search_goods_dialog_quickSearch));

        // Keeps the flag in step with the rows it hides below.
        isShowMore = false;
        more1.setVisibility(View.GONE);
        more2.setVisibility(View.GONE);
    }
}
