/*
 * Builds and submits a listing form that gathers text fields, one to three categories, up to six
 * images and an optional audio recording, then posts them as one multipart request. The location
 * reaches a single shared Order in three ways: from the host activity through setMap and
 * initLocation, from the province/city picker through a forward geocode, or from the map screen
 * through a reverse geocode. Each of these writes lat, lon, ex and shengshi. onViewCreated must
 * create the Order before the init methods, because they write into it. The submit button
 * validates the form and calls publish. When the server reply carries error 10, publish hands the
 * Order on to OnLinePayActivity.
 */
package com.jalleto.earthnanny.ui.fragment;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.socks.library.KLog;
import com.mimefen.dateselector.widget.LocationSelectorDialogBuilder;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.AccountData;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.data.model.Category;
import com.jalleto.earthnanny.data.model.DataResult;
import com.jalleto.earthnanny.data.model.Order;
import com.jalleto.earthnanny.data.model.SendResult;
import com.jalleto.earthnanny.ui.activity.OnLinePayActivity;
import com.jalleto.earthnanny.ui.activity.RecorderActivity;
import com.jalleto.earthnanny.ui.activity.ReleaseActivity;
import com.jalleto.earthnanny.ui.activity.SelectMapActivity;
import com.jalleto.earthnanny.ui.fragment.base.BaseFragment;
import com.jalleto.earthnanny.util.ImageCompressUtils;
import com.jalleto.earthnanny.util.SimpleIon;
import com.jalleto.earthnanny.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import me.nereo.multi_image_selector.adapter.MainGridAdapter;
import me.nereo.multi_image_selector.bean.Image;

/**
 * Acts as the image grid's delete callback (callbackDelete) and as the host activity's location
 * callback (setMap).
 */
public class ReleaseFragment extends BaseFragment implements MainGridAdapter.Callback, ReleaseActivity.MapCallB {

    /**
     * Request codes passed to startActivityForResult and checked in onActivityResult; each one
     * identifies which child screen has returned.
     */
    private static final int RECORD = 1000;
    private static final int MAP_SELECT = 1001;
    private static final int REQUEST_IMAGE = 2;
    /**
     * Holds the same value as Android's Activity.RESULT_OK (-1), so it can be compared with the
     * resultCode that onActivityResult receives.
     */
    public static final int RESULT_OK = -1;
    private TextView spinner1;
    private TextView spinner2;
    private LocationSelectorDialogBuilder locationBuilder;
    private EditText editBiaoti;
    private EditText editDizhi;
    private EditText editLianxiren;
    private EditText editDianhua;
    private EditText editJiage;
    private EditText editYouxiaoqi;
    private EditText editNeirong;
    private Button mButton;
    private TextView textGongying;
    private TextView textQiugou;
    /**
     * Index of the image the user tapped in the image grid; the same value is copied into
     * order.imgindex and sent as "imgindex".
     */
    private int selectPhoto = 0;
    private GridView gridView;
    private MainGridAdapter mainGridAdapter;
    //多选的图片
    private ArrayList<String> mSelectPath = new ArrayList<String>();
    //可选的所有分类
    private List<Category> categoryList = new ArrayList<>();
    //选择的分类
    private List<Category> selectCategoryList = new ArrayList<>();
    private GridView gridFenlei;
    private TextView textLuyin;
    /**
     * Set only after the recorder screen returns OK; publish attaches it as a file part when it is
     * non-empty.
     */
    private String mAudioPath;
    private GeocodeSearch geocoderSearch;
    /**
     * Shared by every location callback, the type toggles and the submit handler; publish reads
     * all of its fields at once.
     */
    private Order order;
    /**
     * May arrive through setMap before the views exist, so initLocation applies it only once
     * spinner1 is bound.
     */
    private AMapLocation mapLocation;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_release, container, false);

        return root;
    }

    /**
     * The call order matters: order must exist before initView sets order.type, and initView must
     * bind spinner1 and editDizhi before initMap, because initLocation and the geocode listener
     * write to them. initGridView and initGridFenlei call getView(), which is non-null only after
     * onCreateView has returned the root.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        order = new Order();
        // Status check whose response is not used by this fragment.
        SimpleIon.createRequestFuture(getActivity(), Ion.with(getActivity()).load(APIs.apiCheckStatus).asString(), new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object object) {
            }
        });
        // Asynchronous category fetch. categoryList is replaced only by a non-empty result, so
        // until this completes, the add-category cell shows a toast and fetches again.
        SimpleIon.createRequestFuture(getActivity(), Ion.with(getActivity()).load(APIs.apiGetCategory).as(new TypeToken<DataResult<Category>>() {
        }), new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object object) {
                List<Category> s = (List<Category>) object;
                if (!s.isEmpty())
                    categoryList = s;
                else
                    Toast.makeText(getActivity(), "分类获取失败...", Toast.LENGTH_SHORT).show();
            }
        });
        initView(view);
        initGridView();
        initGridFenlei();
        initMap();
    }

    /**
     * Registers the geocode listener first, so searches started later from the picker or the map
     * screen have a handler. It then applies any location that was stored before the view existed.
     */
    public void initMap() {

        geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // Only result code 0 is handled; any other code leaves the form and the order
                // unchanged.
                if (rCode == 0) {
                    if (result != null && result.getRegeocodeAddress() != null
                            && result.getRegeocodeAddress().getFormatAddress() != null) {
                        RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                        // Every province and city label gets two trailing tab characters, here and
                        // in the other location paths.
                        spinner1.setText(regeocodeAddress.getProvince() + "\t\t");
                        // When the reverse geocode returns an empty city, the second label repeats
                        // the province.
                        if (regeocodeAddress.getCity().equals(""))
                            spinner2.setText(regeocodeAddress.getProvince() + "\t\t");
                        else
                            spinner2.setText(regeocodeAddress.getCity() + "\t\t");
                        String district = regeocodeAddress.getDistrict();
                        String formatAddress = regeocodeAddress.getFormatAddress();
                        // Keeps the district and then the text of the formatted address after the
                        // first place the district occurs. For example, formatted "P C D Road 5"
                        // with district "D" gives "D Road 5".
                        editDizhi.setText(district + formatAddress.substring(formatAddress.indexOf(district) + district.length()));
                        // Coordinates come from the query point that was sent, not from the
                        // result. They are turned into strings by concatenation with "", because
                        // publish sends every order field as text.
                        order.lat = result.getRegeocodeQuery().getPoint().getLatitude() + "";
                        order.lon = result.getRegeocodeQuery().getPoint().getLongitude() + "";
                        // ex holds the administrative code, which publish sends as "areacode".
                        order.ex = regeocodeAddress.getAdCode();
                        // For province names starting with one of the six listed prefixes,
                        // shengshi pairs the province with the district; otherwise it pairs it
                        // with the city. For example, province "X" and city "Y" give "X-Y".
                        if (regeocodeAddress.getProvince().startsWith("北京") |
                                regeocodeAddress.getProvince().startsWith("天津") |
                                regeocodeAddress.getProvince().startsWith("上海") |
                                regeocodeAddress.getProvince().startsWith("重庆") |
                                regeocodeAddress.getProvince().startsWith("香港") |
                                regeocodeAddress.getProvince().startsWith("澳门")) {
                            order.shengshi = regeocodeAddress.getProvince() + "-" + regeocodeAddress.getDistrict();
                        } else {
                            order.shengshi = regeocodeAddress.getProvince() + "-" + regeocodeAddress.getCity();
                        }

                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                // Handles the forward geocode started by the picker. Only code 0 with a non-empty
                // list is used, and only the first match is taken.
                if (i == 0) {
                    if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null && !geocodeResult.getGeocodeAddressList().isEmpty() && geocodeResult.getGeocodeAddressList().get(0).getFormatAddress() != null) {

                        GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
                        order.lat = address.getLatLonPoint().getLatitude() + "";
                        order.lon = address.getLatLonPoint().getLongitude() + "";
                        order.ex = address.getAdcode();
                        // The detailed address is cleared because a picked province/city carries
                        // no street, so the user has to type one before submitting.
                        editDizhi.setText("");
                        if (address.getProvince().startsWith("北京") |
                                address.getProvince().startsWith("天津") |
                                address.getProvince().startsWith("上海") |
                                address.getProvince().startsWith("重庆") |
                                address.getProvince().startsWith("香港") |
                                address.getProvince().startsWith("澳门")) {
                            order.shengshi = address.getProvince() + "-" + address.getDistrict();
                        } else {
                            order.shengshi = address.getProvince() + "-" + address.getCity();
                        }
                        // Shows the first match's administrative code as a toast; it is the same
                        // value just stored in order.ex.
                        String adcode = geocodeResult.getGeocodeAddressList().get(0).getAdcode();
                        Toast.makeText(getActivity(), adcode, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Covers the case where setMap ran before the view existed; initLocation skipped it then
        // and fills the form now.
        initLocation();

        // Opens the map screen; only the MAP_SELECT branch of onActivityResult handles the picked
        // point.
        getView().findViewById(R.id.text_map_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectMapActivity.class);
                startActivityForResult(intent, MAP_SELECT);
            }
        });

    }

    /**
     * Does nothing until both a location and the bound views exist. Because initMap and setMap
     * both call it, whichever runs second fills the form. Unlike the reverse-geocode path, it does
     * not fall back to the province when the city is empty.
     */
    private void initLocation() {
        if (mapLocation != null && spinner1 != null) {
            spinner1.setText(mapLocation.getProvince() + "\t\t");
            spinner2.setText(mapLocation.getCity() + "\t\t");
            String district = mapLocation.getDistrict();
            String address = mapLocation.getAddress();
            editDizhi.setText(district + address.substring(address.indexOf(district) + district.length()));
            order.lat = mapLocation.getLatitude() + "";
            order.lon = mapLocation.getLongitude() + "";
            order.ex =mapLocation.getAdCode();

            if (mapLocation.getProvince().startsWith("北京") |
                    mapLocation.getProvince().startsWith("天津") |
                    mapLocation.getProvince().startsWith("上海") |
                    mapLocation.getProvince().startsWith("重庆") |
                    mapLocation.getProvince().startsWith("香港") |
                    mapLocation.getProvince().startsWith("澳门")) {
                order.shengshi = mapLocation.getProvince() + "-" + mapLocation.getDistrict();
            } else {
                order.shengshi = mapLocation.getProvince() + "-" + mapLocation.getCity();
            }
        }
    }


    /**
     * Starts with order.type 2, the same value the textGongying toggle sets, so a user who never
     * taps either toggle submits type 2.
     */
    private void initView(View view) {
        order.type = 2;
        spinner1 = (TextView) view.findViewById(R.id.sp1);
        spinner2 = (TextView) view.findViewById(R.id.sp2);
        spinner1.setOnClickListener(onClickListener);
        spinner2.setOnClickListener(onClickListener);
        editBiaoti = (EditText) view.findViewById(R.id.edit_biaoti);
        editDizhi = (EditText) view.findViewById(R.id.edit_dizhi);
        editLianxiren = (EditText) view.findViewById(R.id.edit_lianxiren);
        editDianhua = (EditText) view.findViewById(R.id.edit_dinahua);
        editJiage = (EditText) view.findViewById(R.id.edit_jiage);
        editYouxiaoqi = (EditText) view.findViewById(R.id.edit_youxiaoqi);
        editNeirong = (EditText) view.findViewById(R.id.edit_neirong);
        mButton = (Button) view.findViewById(R.id.btn_commit);
        textGongying = (TextView) view.findViewById(R.id.text_gongying);
        textQiugou = (TextView) view.findViewById(R.id.text_qiugou);
        // Contact name and phone are prefilled from the stored account; the user can edit them
        // before submitting.
        editLianxiren.setText(AccountData.loadAccount(getActivity()).NickName);
        editDianhua.setText(AccountData.loadAccount(getActivity()).Mob);
        textLuyin = (TextView) view.findViewById(R.id.luyin);

        textLuyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RecorderActivity.class);
                intent.putExtra("title", "录音");
                startActivityForResult(intent, RECORD);
            }
        });
        // The two toggles are mutually exclusive: each sets order.type (2 here, 1 for textQiugou),
        // turns itself green with white text and turns the other gray with black text.
        textGongying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order.type = 2;
                textGongying.setBackgroundResource(R.drawable.btn_green);
                textGongying.setTextColor(Color.WHITE);
                textQiugou.setBackgroundResource(R.drawable.btn_gray);
                textQiugou.setTextColor(Color.BLACK);
            }
        });

        textQiugou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order.type = 1;
                textQiugou.setBackgroundResource(R.drawable.btn_green);
                textQiugou.setTextColor(Color.WHITE);
                textGongying.setBackgroundResource(R.drawable.btn_gray);
                textGongying.setTextColor(Color.BLACK);
            }
        });

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first empty field is reported, in this order: contact, phone, title,
                // content, price, validity, address, and then at least one category. Location
                // fields and images are not checked here and are sent as they stand.
                String biaoti = editBiaoti.getText().toString();
                String jiage = editJiage.getText().toString();
                String youxiao = editYouxiaoqi.getText().toString();
                String neirong = editNeirong.getText().toString();
                String dizhi = editDizhi.getText().toString();
                String lianxiren = editLianxiren.getText().toString();
                String dianhua = editDianhua.getText().toString();
                if (TextUtils.isEmpty(lianxiren)) {
                    Toast.makeText(getActivity(), "请输入联系人...", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(dianhua)) {
                    Toast.makeText(getActivity(), "请输入电话...", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(biaoti)) {
                    Toast.makeText(getActivity(), "请输入标题...", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(neirong)) {
                    Toast.makeText(getActivity(), "请输入内容...", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(jiage)) {
                    Toast.makeText(getActivity(), "请输入价格...", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(youxiao)) {
                    Toast.makeText(getActivity(), "请输入有效期...", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(dizhi)) {
                    Toast.makeText(getActivity(), "请输入详细地址...", Toast.LENGTH_SHORT).show();
                } else if (selectCategoryList.size() == 0) {
                    Toast.makeText(getActivity(), "请添加至少一个分类...", Toast.LENGTH_SHORT).show();
                } else {
                    // Logs each chosen category id before submitting.
                    for (int n = 0; n < selectCategoryList.size(); n++) {
                        KLog.d(selectCategoryList.get(n).cId);
                    }

                    order.title = biaoti;
                    order.price = jiage;
                    // The validity text goes into order.count, which publish sends as "indate".
                    order.count = youxiao;
                    order.content = neirong;
                    order.address = dizhi;
                    order.mob = dianhua;
                    order.contacts = lianxiren;
                    publish(order);

                }
            }
        });
    }

    /**
     * Maps Order fields onto multipart parameter names, adds the chosen categories, compressed
     * images and audio, and then posts to apiRelease. The selections are copied into mOrder only
     * on the success path, right before it is passed on to payment.
     */
    private void publish(final Order mOrder) {
        Builders.Any.M mBuilder = Ion.with(this).load(APIs.apiRelease).setMultipartContentType("multipart/form-data");
        mBuilder.setMultipartParameter("title", mOrder.title);
        mBuilder.setMultipartParameter("content", mOrder.content);
        mBuilder.setMultipartParameter("address", mOrder.address);
        mBuilder.setMultipartParameter("type", mOrder.type+"");
        mBuilder.setMultipartParameter("areacode", mOrder.ex);
        mBuilder.setMultipartParameter("shengshi", mOrder.shengshi);
        mBuilder.setMultipartParameter("contacts", mOrder.contacts);
        mBuilder.setMultipartParameter("mob", mOrder.mob);
        mBuilder.setMultipartParameter("lat", mOrder.lat);
        mBuilder.setMultipartParameter("lon", mOrder.lon);
        mBuilder.setMultipartParameter("price", mOrder.price);
        mBuilder.setMultipartParameter("indate", mOrder.count);
        mBuilder.setMultipartParameter("imgindex", mOrder.imgindex+"");
        // deliberate fall-through: every selected category is sent
        switch (selectCategoryList.size()) {
            case 3:
                mBuilder.setMultipartParameter("category2", selectCategoryList.get(2).cId);
            case 2:
                mBuilder.setMultipartParameter("category1", selectCategoryList.get(1).cId);
            case 1:
                mBuilder.setMultipartParameter("category", selectCategoryList.get(0).cId);
                break;
        }

        // Each selected path goes through ImageCompressUtils.getFile and the file it returns is
        // uploaded. All image parts, and the audio part, use the same empty part name.
        if (mSelectPath.size() != 0) {
            for (int n = 0; n < mSelectPath.size(); n++) {
                String imgPath = mSelectPath.get(n);
                String x = ImageCompressUtils.getFile(getActivity(), imgPath).getAbsolutePath();
                mBuilder.setMultipartFile("", new File(x));
            }
        }
        if (!TextUtils.isEmpty(mAudioPath))
            mBuilder.setMultipartFile("", new File(mAudioPath));

        SimpleIon.createRequestFuture(getActivity(), mBuilder.as(new TypeToken<DataResult<SendResult>>() {
                }), new SimpleIon.RequestCallback() {
                    @Override
                    public void onRequestComplete(Object object) {

                        // Only the first element of the reply is read; an empty reply shows
                        // nothing at all.
                        List<SendResult> sendResults = (List<SendResult>) object;
                        if (!sendResults.isEmpty()) {
                            SendResult sendResult = sendResults.get(0);
                            // Only error value 10 leads on to payment. The Order gets the
                            // category, image and audio selections and goes to OnLinePayActivity
                            // together with the reply's pid and fee.
                            if (sendResult.error == 10) {
                                mOrder.selectCategoryList = selectCategoryList;
                                mOrder.mSelectPath = mSelectPath;
                                mOrder.mAudioPath = mAudioPath;
                                Intent intent = new Intent(getActivity(), OnLinePayActivity.class);
                                intent.putExtra("mOrder", mOrder);
                                intent.putExtra("pid", sendResult.pid);
                                KLog.d(sendResult.pid);
                                intent.putExtra("fee", sendResult.fee);
                                KLog.d(sendResult.fee);
                                startActivity(intent);
                            }
                            // The reply's errmsg dialog appears for every non-empty reply,
                            // including the case where the payment screen has just been started.
                            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_chenggong, null);
                            view.findViewById(R.id.qiangdan).setVisibility(View.GONE);
                            ((TextView) view.findViewById(R.id.text)).setText(sendResult.errmsg);
                            new AlertDialog.Builder(getActivity()).setView(view).setCancelable(false).setPositiveButton("确认", null).show();

                        }
                    }
                }

        );
    }

    /**
     * Sizes the image cells once, after the first layout, when the grid width is known. For
     * example, a width of 1080 with image_size 300 gives 3 columns; with space_size 10 that makes
     * (1080 - 2*10) / 3 = 353 px per cell.
     */
    private void initGridView() {
        gridView = (GridView) getView().findViewById(R.id.gridView);
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onGlobalLayout() {
                        final int width = gridView.getWidth();

                        final int desireSize = getResources().getDimensionPixelOffset(R.dimen.image_size);
                        final int numCount = width / desireSize;
                        final int columnSpace = getResources().getDimensionPixelOffset(R.dimen.space_size);
                        int columnWidth = (width - columnSpace * (numCount - 1)) / numCount;
                        mainGridAdapter.setItemSize(columnWidth);
                        // The layout listener is removed after its first run so the size is
                        // computed only once. The removal method was renamed in API 16, so each
                        // API level calls the name it has.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            gridView.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } else {
                            gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                    }
                }

        );
        // The adapter is assigned in the same call that registers the listener, so it already
        // exists when onGlobalLayout first runs.
        mainGridAdapter = new MainGridAdapter(getActivity(), this);
        gridView.setAdapter(mainGridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A tap on the position just past the selected images opens the picker with the
                // camera on, at most 6 images and the current selection preselected.
                if (position == mSelectPath.size()) {
                    Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
                    //控制调用的状态
                    intent.putExtra("show_camera", true);
                    intent.putExtra("max_select_count", 6);
                    intent.putExtra("select_count_mode", 1);
                    if (mSelectPath != null && mSelectPath.size() > 0) {
                        intent.putExtra("default_list", mSelectPath);
                    }
                    startActivityForResult(intent, REQUEST_IMAGE);

                } else {
                    // Any other cell marks that image as the chosen one and tells the adapter to
                    // show it.
                    selectPhoto = position;
                    order.imgindex = selectPhoto;

                    mainGridAdapter.setSelectPhoto(selectPhoto);
                }
            }
        });
    }


    /**
     * The adapter reads selectCategoryList directly, so notifyDataSetChanged after each add or
     * removal is enough to redraw it. One extra add cell is shown until three categories are
     * chosen; after that it disappears.
     */
    private void initGridFenlei() {
        gridFenlei = (GridView) getView().findViewById(R.id.grid_fenlei);
        gridFenlei.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                if (selectCategoryList.size() == 3) return selectCategoryList.size();
                else return selectCategoryList.size() + 1;
            }

            @Override
            public Object getItem(int position) {
                return selectCategoryList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view;
                // Positions below the list size show a chosen category, and a tap asks to confirm
                // its removal; the remaining position shows the add cell.
                if (selectCategoryList.size() == 6 || position < selectCategoryList.size()) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.item_select_category, parent, false);
                    Button button = (Button) view.findViewById(R.id.btn_fenlei);
                    button.setText(selectCategoryList.get(position).cTitle);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(getActivity()).setMessage(selectCategoryList.get(position).cTitle).setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes by object through getItem, so if the same category
                                    // was added twice, the first equal entry goes.
                                    selectCategoryList.remove(getItem(position));
                                    notifyDataSetChanged();
                                }
                            }).setNeutralButton("取消", null).show();
                        }
                    });
                } else {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.item_add_category, parent, false);
                    view.findViewById(R.id.img_add).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A one-element array lets the dialog's item listener record the
                            // choice. It starts at 0 to match the item preselected in
                            // setSingleChoiceItems, so confirming without a tap adds the first
                            // category.
                            final int[] select = {0};
                            // With no categories loaded yet, this shows a toast and fetches again;
                            // no dialog opens, so the user has to tap again once the fetch
                            // succeeds.
                            if (categoryList.size() == 0) {
                                Toast.makeText(getActivity(), "获取分类失败...", Toast.LENGTH_SHORT).show();
                                SimpleIon.createRequestFuture(getActivity(), Ion.with(getActivity()).load(APIs.apiGetCategory).as(new TypeToken<DataResult<Category>>() {
                                }), new SimpleIon.RequestCallback() {
                                    @Override
                                    public void onRequestComplete(Object object) {
                                        List<Category> s = (List<Category>) object;
                                        if (!s.isEmpty())
                                            categoryList = s;
                                        else
                                            Toast.makeText(getActivity(), "分类获取失败...", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                // The dialog lists category titles in categoryList order, so the
                                // chosen index maps straight back into categoryList.
                                String item[] = new String[categoryList.size()];
                                for (int n = 0; n < categoryList.size(); n++)
                                    item[n] = categoryList.get(n).cTitle;
                                new AlertDialog.Builder(getActivity()).setTitle("添加分类").setSingleChoiceItems(item, 0, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        select[0] = which;
                                    }
                                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Adds without checking for duplicates, so the same
                                        // category can take more than one of the three slots.
                                        selectCategoryList.add(categoryList.get(select[0]));
                                        notifyDataSetChanged();
                                    }
                                }).setNegativeButton("取消", null).show();
                            }
                        }
                    });
                }
                return view;
            }

        });
    }


    /**
     * The three request codes are checked independently, and each one requires its own result
     * code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                // Replaces the whole list with the picker's result. Since the earlier selection
                // was passed as default_list, this result includes any images still kept from
                // before.
                mSelectPath = data.getStringArrayListExtra("select_result");
                mainGridAdapter.setData(toImages(mSelectPath));
            }
        }
        if (resultCode == RESULT_OK && requestCode == RECORD) {
            // The path comes from Utils.getAudioFileName, not from the returned intent.
            mAudioPath = Utils.getAudioFileName(getActivity());
            Toast.makeText(getActivity(), "录音已保存" + mAudioPath, Toast.LENGTH_LONG).show();
        }
        // The map screen's result is accepted only with code 100. Its point is reverse geocoded
        // within a radius of 50, and editDizhi shows the raw coordinates joined with no separator
        // until onRegeocodeSearched replaces them. For example, 39.9 and 116.4 show as
        // "39.9116.4".
        if (requestCode == MAP_SELECT && resultCode == 100) {
            LatLng latLng= data.getParcelableExtra("mLatLng");
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude,latLng.longitude), 50, "autonavi");
            geocoderSearch.getFromLocationAsyn(query);
            editDizhi.setText(latLng.latitude+""+latLng.longitude);
        }

    }

    /**
     * A null path or one that is not in the list is ignored; otherwise the path is removed and the
     * image grid is rebuilt from the remaining paths.
     */
    @Override
    public void callbackDelete(String str) {
        if (null != str && mSelectPath.contains(str)) {
            mSelectPath.remove(str);
            mainGridAdapter.setData(toImages(mSelectPath));
        }
    }

    /**
     * Wraps each path in an Image with only its path set, in the same order as the list, because
     * the adapter takes Image objects.
     */
    private List<Image> toImages(ArrayList<String> mmSelectPath) {
        List<Image> images = new ArrayList<>();
        for (int n = 0; n < mmSelectPath.size(); n++) {
            Image image = new Image();
            image.path = mmSelectPath.get(n);
            images.add(image);
        }
        return images;
    }

    /**
     * Shared by both location labels. The picker dialog is built and wired on the first tap only,
     * then shown again on later taps.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (locationBuilder == null) {
                locationBuilder = LocationSelectorDialogBuilder.getInstance(getActivity());
                locationBuilder.setOnSaveLocationLister(new LocationSelectorDialogBuilder.OnSaveLocationLister() {
                    @Override
                    public void onSaveLocation(String location, String provinceId, String cityId) {

                        spinner1.setText(provinceId + "\t\t");
                        spinner2.setText(cityId + "\t\t");
                        // The two picked values are shown on the labels and then joined to form
                        // both the name and the city argument of a forward geocode, which
                        // onGeocodeSearched handles.
                        GeocodeQuery query = new GeocodeQuery(provinceId + cityId, provinceId + cityId);
                        geocoderSearch.getFromLocationNameAsyn(query);
                    }
                });
            }
            locationBuilder.show();
        }
    };

    /**
     * Called by the host activity with the current location. If the views are not bound yet,
     * initLocation skips it and initMap applies it later.
     */
    @Override
    public void setMap(AMapLocation map) {
        mapLocation = map;
        initLocation();
    }
}
