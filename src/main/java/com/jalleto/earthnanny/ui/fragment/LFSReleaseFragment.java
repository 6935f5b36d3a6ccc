/*
 * Fragment holding a publish form for a listing: text fields, up to six images, an optional audio
 * recording, one or more categories and a location resolved through AMap geocoding, all sent as
 * one multipart upload. onViewCreated creates a fresh Order, starts the category fetch, then wires
 * the form, the image grid, the category grid and the geocoder in that order. Order is the shared
 * state: the type toggles and geocoder callbacks fill it while the user edits, and the submit
 * handler copies the form text into it before publish uploads it. Results from the recorder, image
 * picker and map picker return through onActivityResult. A response with error code 10 opens the
 * payment screen with the order.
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

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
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
import com.jalleto.earthnanny.data.model.DataResult;
import com.jalleto.earthnanny.data.model.Order;
import com.jalleto.earthnanny.data.model.SendResult;
import com.jalleto.earthnanny.ui.activity.OnLinePayActivity;
import com.jalleto.earthnanny.ui.activity.RecorderActivity;
import com.jalleto.earthnanny.ui.activity.SelectMapActivity;
import com.jalleto.earthnanny.ui.fragment.base.BaseFragment;
import com.jalleto.earthnanny.util.ImageCompressUtils;
import com.jalleto.earthnanny.util.SimpleIon;
import com.jalleto.earthnanny.util.Utils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import me.nereo.multi_image_selector.adapter.MainGridAdapter;
import me.nereo.multi_image_selector.bean.Image;

/**
 * Implements MainGridAdapter.Callback so the image adapter can report a deleted image through
 * callbackDelete, keeping mSelectPath and the grid in step.
 */
public class LFSReleaseFragment extends BaseFragment implements MainGridAdapter.Callback {


    /**
     * Request code for RecorderActivity; onActivityResult acts on it only when the result code
     * equals RESULT_OK.
     */
    private static final int RECORD = 1000;
    private GridView gridView;
    private MainGridAdapter mainGridAdapter;
    private Button mButton;

    /**
     * Grid position of the image marked as main; it is mirrored into order.imgindex and uploaded
     * as imgindex.
     */
    private int selectPhoto = 0;
    private TextView textLuyin;
    /**
     * Stays null until the recorder returns RESULT_OK; while it is empty publish attaches no audio
     * part.
     */
    private String mAudioPath;
    private TextView textGongying;
    private TextView textQiugou;
    /**
     * Created in onViewCreated before initView runs, because initView sets its type and every
     * later handler writes into this same instance.
     */
    private Order order;
    private GridView gridFenlei;

    /**
     * Shows the chosen categories as buttons, plus an add cell that lists the server categories.
     * It calls getView(), so it can only run after onCreateView has returned a view.
     */
    private void initGridFenlei() {
        gridFenlei = (GridView) getView().findViewById(R.id.grid_fenlei);
        gridFenlei.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // With exactly one category chosen the count is 1 and the add cell is not shown.
                // Otherwise there is one extra cell for adding: 0 chosen gives 1 cell, which is
                // only the add cell, and 2 chosen gives 3 cells.
                if (selectCategoryList.size() == 1) {
                    return selectCategoryList.size();
                } else {
                    return selectCategoryList.size() + 1;
                }

            }

            @Override
            public Object getItem(int position) {
                // In this code it is called only from the delete dialog, and that dialog exists
                // only on category cells, so the position is always inside selectCategoryList.
                return selectCategoryList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view;
                // A cell is a category button when its position falls inside the list, or when the
                // list holds exactly one item (then only position 0 exists). convertView is
                // ignored and a new view is inflated each time.
                if (selectCategoryList.size() == 1 || (position < selectCategoryList.size())) {
                    // 初始化视图
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.item_select_category, parent, false);
                    Button button = (Button) view.findViewById(R.id.btn_fenlei);
                    button.setText(selectCategoryList.get(position).cateTitle);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // 删除
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(selectCategoryList.get(position).cateTitle)
                                    .setPositiveButton("删除",
                                            new DialogInterface.OnClickListener() {
                                                // Removal is by object, not by index. Category does
                                                // not override equals, so this removes the first
                                                // entry that is this very instance. The refresh then
                                                // recomputes getCount, which can bring the add cell
                                                // back.
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    // 点击"删除"后的操作
                                                    selectCategoryList.remove(getItem(position));
                                                    notifyDataSetChanged();
                                                }
                                            }).setNeutralButton("取消", null)
                                    .show();
                        }
                    });
                } else {

                    view = LayoutInflater.from(getActivity()).inflate(R.layout.item_add_category, parent, false);
                    view.findViewById(R.id.img_add).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // One-element array so the dialog listener can write the picked index.
                            // It starts at 0 to match the item the dialog preselects, so pressing
                            // confirm without tapping an item adds the first category.
                            final int[] select = {0};
                            // If categories have not loaded yet, this branch only shows a toast
                            // and fetches them again. The user has to tap the add cell again once
                            // the list arrives, because no dialog opens here.
                            if (categoryList.size() == 0) {
                                //重新获取分类
                                Toast.makeText(getActivity(), "获取分类失败...", Toast.LENGTH_SHORT).show();
                                SimpleIon.createRequestFuture(getActivity(),
                                        Ion.with(getActivity()).load(APIs.getLFSCategory)
                                                .as(new TypeToken<DataResult<Category>>() {
                                                }), new SimpleIon.RequestCallback() {
                                            @Override
                                            public void onRequestComplete(final Object object) {
                                                // The cast assumes SimpleIon delivers the parsed
                                                // list of Category. The local variable hides the
                                                // field, so the assignment below names the outer
                                                // instance explicitly.
                                                final List<Category> categoryList = (List<Category>) object;
                                                if (!categoryList.isEmpty()) {

                                                    LFSReleaseFragment.this.categoryList = categoryList;
                                                } else {
                                                    Toast.makeText(getActivity(), "分类获取失败...", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            } else {
                                // Titles are built in categoryList order so the index from the
                                // dialog maps straight back to the same Category.
                                String[] mylist = new String[categoryList.size()];
                                for (int i = 0; i < categoryList.size(); i++) {
                                    mylist[i] = categoryList.get(i).cateTitle;
                                }

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle("添加分类");
                                builder.setSingleChoiceItems(mylist, 0, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        select[0] = which;
                                    }
                                });
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Duplicates are not checked, so choosing a category that
                                        // is already in the list adds it a second time.
                                        selectCategoryList.add(categoryList.get(select[0]));
                                        notifyDataSetChanged();
                                    }
                                });
                                builder.setNegativeButton("取消", null);

                                builder.show();
                            }
                        }
                    });
                }
                return view;
            }
        });
    }

    /**
     * Request code for MultiImageSelectorActivity. RESULT_OK repeats the platform value -1 that
     * onActivityResult compares against.
     */
    private static final int REQUEST_IMAGE = 2;
    public static final int RESULT_OK = -1;
    /**
     * Request code for SelectMapActivity. Its result counts only when the result code is 100, not
     * RESULT_OK.
     */
    private static final int MAP_SELECT = 1001;

    /**
     * Paths of the picked images. A picker result replaces the whole list and callbackDelete
     * prunes it. The image grid treats the position equal to its size as the add cell.
     */
    private ArrayList<String> mSelectPath = new ArrayList<>();
    private TextView spinner1;
    private TextView spinner2;
    private EditText editGongYingShiJian;
    private EditText editQiDingLiang;
    private EditText editGuiGe;
    private EditText editKuCun;
    private EditText editDianhua;
    /**
     * Built on the first tap of either location text view and reused after that, so the listener
     * below is registered only once.
     */
    private LocationSelectorDialogBuilder locationBuilder;
    private GeocodeSearch geocoderSearch;

    /**
     * Shared by spinner1 and spinner2. It depends on initMap having set geocoderSearch before the
     * user can pick a location.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (locationBuilder == null) {
                locationBuilder =
                        LocationSelectorDialogBuilder.getInstance(getActivity());


                locationBuilder.setOnSaveLocationLister(new LocationSelectorDialogBuilder.OnSaveLocationLister() {
                    @Override
                    public void onSaveLocation(String position, String proviceCode, String cityCode) {
                        // The two chosen values are shown with trailing tabs. Their concatenation
                        // is forward-geocoded, with the same text as the query's city scope. The
                        // answer arrives in onGeocodeSearched, which fills the order's
                        // coordinates, area code and shengshi.
                        spinner1.setText(proviceCode + "\t\t");
                        spinner2.setText(cityCode + "\t\t");
                        GeocodeQuery query = new GeocodeQuery(proviceCode + cityCode, proviceCode + cityCode);
                        geocoderSearch.getFromLocationNameAsyn(query);

                    }
                });
            }
            // 初始化城市选择对话

            locationBuilder.show();


        }
    };

    /**
     * Creates the geocoder with one listener for both directions: reverse lookups from the map
     * picker and forward lookups from the location dialog. Both write into order, and it also
     * wires the map-select button.
     */
    public void initMap() {
        geocoderSearch = new GeocodeSearch(getActivity());
        //设置监听
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                // Only result code 0 with a non-null formatted address is used; any other outcome
                // leaves the form and order unchanged.
                if (i == 0 && regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                        && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                    RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
                    spinner1.setText(address.getProvince() + "\t\t");
                    // An empty city name falls back to the province, so the second text view is
                    // never left blank.
                    if (address.getCity().equals("")) {
                        spinner2.setText(address.getProvince() + "\t\t");
                    } else {
                        spinner2.setText(address.getCity() + "\t\t");
                    }

                    String district = address.getDistrict();//区或县或县级市
                    String formatAddress = address.getFormatAddress();
                    // The address field gets the district plus whatever follows it in the
                    // formatted address. For example, formatAddress "PCDStreet" with district "D"
                    // gives "D" + "Street". With an empty district, indexOf returns 0 and the
                    // whole formatted address is kept.
                    editDizhi.setText(district + formatAddress.substring(formatAddress.indexOf(district) + district.length()));
                    //获得经纬度
                    order.lat = "" + regeocodeResult.getRegeocodeQuery().getPoint().getLatitude();
                    order.lon = "" + regeocodeResult.getRegeocodeQuery().getPoint().getLongitude();
                    //获得城市编码
                    order.ex = address.getAdCode();
                    // For provinces starting with one of these six names, shengshi is
                    // province-district; for every other province it is province-city. The single
                    // | evaluates each startsWith, but the result is the same as with ||.
                    if (address.getProvince().startsWith("北京") | address.getProvince().startsWith("天津") | address.getProvince().startsWith("上海") | address.getProvince().startsWith("重庆") | address.getProvince().startsWith("香港") | address.getProvince().startsWith("澳门")) {
                        order.shengshi = address.getProvince() + "-" + address.getDistrict();
                    } else {
                        order.shengshi = address.getProvince() + "-" + address.getCity();
                    }

                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                // A forward lookup can return several matches; only the first one is used, and
                // only when result code 0 comes with a formatted address.
                if (i == 0 && geocodeResult != null && geocodeResult.getGeocodeAddressList() != null
                        && !geocodeResult.getGeocodeAddressList().isEmpty()
                        && geocodeResult.getGeocodeAddressList().get(0).getFormatAddress() != null) {

                    GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
                    //获得经纬度
                    order.lat = "" + address.getLatLonPoint().getLatitude();
                    order.lon = "" + address.getLatLonPoint().getLongitude();
                    order.ex = address.getAdcode();
                    if (address.getProvince().startsWith("北京") | address.getProvince().startsWith("天津") | address.getProvince().startsWith("上海") | address.getProvince().startsWith("重庆") | address.getProvince().startsWith("香港") | address.getProvince().startsWith("澳门")) {
                        order.shengshi = address.getProvince() + "-" + address.getDistrict();
                    } else {
                        order.shengshi = address.getProvince() + "-" + address.getCity();
                    }
                    // The area code is also shown as a toast after being stored in order.ex.
                    String adcode = geocodeResult.getGeocodeAddressList().get(0).getAdcode();
                    Toast.makeText(getActivity(), adcode, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Opens the map picker. Its answer is reverse-geocoded in onActivityResult, which leads to
        // onRegeocodeSearched above.
        getView().findViewById(R.id.text_map_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectMapActivity.class);
                startActivityForResult(intent, MAP_SELECT);
            }
        });
    }

    /**
     * Full category list from the server; it stays empty until a fetch returns a non-empty result.
     */
    private List<Category> categoryList = new ArrayList<>();
    /**
     * Categories the user picked. They drive the category grid and the category, category1 and
     * category2 upload fields, and submit requires at least one.
     */
    private List<Category> selectCategoryList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; view lookups wait for onViewCreated, where getView() already
        // returns this view.
        return inflater.inflate(R.layout.fragment_lfsrelease, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        order = new Order();
        // The category request is asynchronous and the init calls below do not wait for it. Taps
        // on the add cell before it completes take the refetch branch.
        SimpleIon.createRequestFuture(getActivity(),
                Ion.with(getActivity()).load(APIs.getLFSCategory)
                        .as(new TypeToken<DataResult<Category>>() {
                        }), new SimpleIon.RequestCallback() {
                    @Override
                    public void onRequestComplete(final Object object) {
                        final List<Category> categoryList = (List<Category>) object;
                        if (!categoryList.isEmpty()) {

                            LFSReleaseFragment.this.categoryList = categoryList;
                        } else {
                            Toast.makeText(getActivity(), "分类获取失败...", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        // Order matters: initView needs order, and initGridView must create mainGridAdapter before
        // onActivityResult or callbackDelete can use it.
        initView(view);
        initGridView();
        initGridFenlei();
        initMap();
    }

    private EditText editBiaoti;
    private EditText editDizhi;
    private EditText editLianxiren;
    private EditText editJiage;
    private EditText editYouxiaoqi;
    private EditText editNeirong;


    /**
     * Defaults order.type to 2, matching the supply tab, so a submit without touching the toggles
     * still carries a type.
     */
    private void initView(View view) {
        //设置默认供应
        order.type = 2;
        spinner1 = (TextView) view.findViewById(R.id.sp1);
        spinner2 = (TextView) view.findViewById(R.id.sp2);
        spinner1.setOnClickListener(onClickListener);
        spinner2.setOnClickListener(onClickListener);

        editQiDingLiang = (EditText) view.findViewById(R.id.edit_qidingliang);
        editGongYingShiJian = (EditText) view.findViewById(R.id.edit_gongyingshijian);
        editGuiGe = (EditText) view.findViewById(R.id.edit_style);
        editKuCun = (EditText) view.findViewById(R.id.edit_kucun);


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

        // Contact name and phone are prefilled from the saved account, and the user can still edit
        // both before submit.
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

        // The two tabs act as one toggle. textGongying sets type 2 and textQiugou sets type 1; the
        // tapped tab turns green with white text and the other turns gray with black text.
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
        // Validation runs in a fixed order and stops at the first failure, showing that field's
        // toast. shengshi can only be set by a geocoder callback, so a location must have been
        // picked.
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String biaoti = editBiaoti.getText().toString();
                String jiage = editJiage.getText().toString();
                String youxiaoqi = editYouxiaoqi.getText().toString();
                String neirong = editNeirong.getText().toString();
                String address = editDizhi.getText().toString();
                String contacts = editLianxiren.getText().toString();

                String mob = editDianhua.getText().toString();

                String qidingliang = editQiDingLiang.getText().toString();
                String gongyingshijian = editGongYingShiJian.getText().toString();
                String guige = editGuiGe.getText().toString();
                String kucun = editKuCun.getText().toString();

                //判断不能为空
                if (TextUtils.isEmpty(qidingliang)) {
                    Toast.makeText(getActivity(), "请输入起订量...", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(order.shengshi)) {
                    Toast.makeText(getActivity(), "请选择省市...", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(gongyingshijian)) {
                    Toast.makeText(getActivity(), "请输入供应时间...", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(guige)) {
                    Toast.makeText(getActivity(), "请输入规格...", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(kucun)) {
                    Toast.makeText(getActivity(), "请输入库存...", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(contacts)) {
                    Toast.makeText(getActivity(), "请输入联系人...", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mob)) {
                    Toast.makeText(getActivity(), "请输入电话...", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(biaoti)) {
                    Toast.makeText(getActivity(), "请输入标题...", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(neirong)) {
                    Toast.makeText(getActivity(), "请输入内容...", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(jiage) || !jiage.matches("\\d+\\.?\\d*|\\.\\d+")) {
                    Toast.makeText(getActivity(), "请输入价格...", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(youxiaoqi)) {
                    Toast.makeText(getActivity(), "请输入有效期...", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(address)) {
                    Toast.makeText(getActivity(), "请输入详细地址...", Toast.LENGTH_SHORT).show();
                } else if (selectCategoryList.size() == 0) {
                    Toast.makeText(getActivity(), "请添加至少一个分类...", Toast.LENGTH_SHORT).show();
                } else {
                    for (int i = 0; i < selectCategoryList.size(); i++) {
                        KLog.d(selectCategoryList.get(i).categoryId);
                    }
                    // The validity text goes into order.count and is uploaded as indate.
                    order.title = biaoti;
                    order.price = jiage;
                    order.count = youxiaoqi;
                    order.content = neirong;
                    order.address = address;
                    order.mob = mob;
                    order.contacts = contacts;
                    order.qidingliang = qidingliang;
                    order.gongyingshijian = gongyingshijian;
                    order.guige = guige;
                    order.kucun = kucun;
                    publish(order);
                }

            }
        });
    }

    /**
     * Builds one multipart request from the order, the chosen categories, the compressed images
     * and the optional recording. SimpleIon delivers the parsed response to the callback.
     */
    private void publish(final Order mOrder) {
        Builders.Any.M mBuilder = Ion.with(this).load(APIs.postLFS).setMultipartContentType("multipart/form-data");
        mBuilder.setMultipartParameter("title", mOrder.title);
        mBuilder.setMultipartParameter("content", mOrder.content);
        mBuilder.setMultipartParameter("address", mOrder.address);
        mBuilder.setMultipartParameter("type", mOrder.type+"");
        // order.ex holds the area code written by the geocoder callbacks.
        mBuilder.setMultipartParameter("addrcode", mOrder.ex);
        mBuilder.setMultipartParameter("shengshi", mOrder.shengshi);
        mBuilder.setMultipartParameter("Contact", mOrder.contacts);
        mBuilder.setMultipartParameter("pTel", mOrder.mob);
        mBuilder.setMultipartParameter("lat", mOrder.lat);
        mBuilder.setMultipartParameter("lon", mOrder.lon);
        // The price text is read as an exact decimal, moved two places and truncated to an int, so
        // "12.5" is sent as 1250 and "0.29" as 29. Text that is not a number never reaches here
        // because of the checks before publish.
        mBuilder.setMultipartParameter("Price1", String.valueOf(new BigDecimal(mOrder.price).movePointRight(2).intValue()));
        mBuilder.setMultipartParameter("indate", mOrder.count);
        mBuilder.setMultipartParameter("MinBuyCount", mOrder.qidingliang);
        mBuilder.setMultipartParameter("OnSellTime", mOrder.gongyingshijian);
        mBuilder.setMultipartParameter("Stock", mOrder.kucun);
        mBuilder.setMultipartParameter("Style", mOrder.guige);
        mBuilder.setMultipartParameter("imgindex", mOrder.imgindex + "");

        // The cases fall through on purpose. With 3 categories the upload gets category2,
        // category1 and category; with 2 it gets category1 and category; with 1 only category.
        // With more than 3 there is no matching case and no category field is sent.
        switch (selectCategoryList.size()) {
            case 3:
                mBuilder.setMultipartParameter("category2", selectCategoryList.get(2).categoryId);
            case 2:
                mBuilder.setMultipartParameter("category1", selectCategoryList.get(1).categoryId);
            case 1:
                mBuilder.setMultipartParameter("category", selectCategoryList.get(0).categoryId);
                break;
        }

        // Each image is run through ImageCompressUtils first, and the file it returns is attached
        // with an empty part name. Parts follow mSelectPath order, which is the order imgindex
        // refers to.
        if (mSelectPath.size() != 0) {
            for (int i = 0; i < mSelectPath.size(); i++) {
                String filePath = mSelectPath.get(i);
                String path = ImageCompressUtils.getFile(getActivity(), filePath).getAbsolutePath();
                mBuilder.setMultipartFile("", new File(path));
            }
        }

        // The recording is appended after the images under the same empty part name.
        if (!TextUtils.isEmpty(mAudioPath)) {
            mBuilder.setMultipartFile("", new File(mAudioPath));
        }

        SimpleIon.createRequestFuture(getActivity(),
                mBuilder
                        .as(new TypeToken<DataResult<SendResult>>() {
                        }), new SimpleIon.RequestCallback() {
                    @Override
                    public void onRequestComplete(final Object object) {
                        // Error code 10 is the only branch that opens OnLinePayActivity, passing
                        // the order with pid and fee. The server message is toasted for any
                        // non-empty response, that case included; an empty list shows nothing.
                        final List<SendResult> sendResults = (List<SendResult>) object;
                        if (!sendResults.isEmpty()) {
                            final SendResult sendResult = sendResults.get(0);
                            if (sendResult.error == 10) {
                                // The image and audio paths are put on the order before it is sent
                                // in the intent.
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
                            Toast.makeText(getActivity(), sendResult.errmsg + "...", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }


    /**
     * Sizes the image grid columns once, after the first layout, when the grid's width is known.
     */
    private void initGridView() {
        //3:Grid相关参数设定
        gridView = (GridView) getView().findViewById(R.id.gridView);
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // numCount is how many image_size cells fit, and the spacing between them is taken
                // out before dividing. For example, width 1080, image_size 300 and space 10 give 3
                // columns, each (1080 - 20) / 3 = 353.
                int w = gridView.getWidth();
                int desireSize = getResources().getDimensionPixelOffset(R.dimen.image_size);
                int numCount = w / desireSize;
                int columnSpace = getResources().getDimensionPixelOffset(R.dimen.space_size);
                int columnWidth = (w - columnSpace * (numCount - 1)) / numCount;
                mainGridAdapter.setItemSize(columnWidth);
                // The listener removes itself so the sizing runs once. The removal method differs
                // before and after Jelly Bean.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        //4:图片数据 适配器相关
        mainGridAdapter = new MainGridAdapter(getActivity(), this);
        // The adapter is assigned before any layout pass can fire the listener above, so
        // mainGridAdapter is set when setItemSize runs.
        gridView.setAdapter(mainGridAdapter);

        //5:为Item设置事件监听
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell just after the last image is the add cell. It opens the picker with the
                // camera option, a limit of 6 and mode 1, and passes the current paths as the
                // starting selection.
                if (position == mSelectPath.size()) {//显示图片选择页
                    Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
                    // 是否显示拍摄图片
                    intent.putExtra("show_camera", true);
                    // 最大图片选择数量
                    intent.putExtra("max_select_count", 6);
                    // 设置模式
                    intent.putExtra("select_count_mode", 1);
                    // 默认选择
                    if (mSelectPath != null && mSelectPath.size() > 0) {
                        intent.putExtra("default_list", mSelectPath);
                    }
                    startActivityForResult(intent, REQUEST_IMAGE);
                } else {//选中该图片
                    // Any other cell marks that image as the main one, both in the order and in
                    // the adapter's highlight.
                    selectPhoto = position;
                    order.imgindex = selectPhoto;
                    mainGridAdapter.setSelectPhoto(selectPhoto);
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker's list replaces mSelectPath, and the grid is rebuilt from it.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            //获取选择器返回的数据
            mSelectPath = data.getStringArrayListExtra("select_result");
            mainGridAdapter.setData(toImages(mSelectPath));
        }
        if (resultCode == RESULT_OK) {
            // The recording path is taken from Utils.getAudioFileName, not from the returned
            // intent.
            if (requestCode == RECORD) {
                mAudioPath = Utils.getAudioFileName(getActivity());
                Toast.makeText(getActivity(), "录音已保存" + mAudioPath, Toast.LENGTH_LONG).show();
            }
        }
        // The map picker reports success with result code 100. The point is reverse-geocoded
        // within a 50 meter radius using AMap coordinates, and the answer arrives in
        // onRegeocodeSearched.
        if (requestCode == MAP_SELECT && resultCode == 100) {
            LatLng latLng = data.getParcelableExtra("mLatLng");
            geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 50, "autonavi"));
        }
    }


    /**
     * Ignores null and paths that are not in the list, so a delete for an unknown path leaves the
     * grid untouched.
     */
    @Override
    public void callbackDelete(String path) {
        //如果包含选中的图片，清除
        if (path != null && mSelectPath.contains(path)) {
            mSelectPath.remove(path);
            mainGridAdapter.setData(toImages(mSelectPath));
        }
    }

    /**
     * Wraps each path in an Image with only the path set, keeping list order so grid positions
     * match mSelectPath indexes.
     */
    private List<Image> toImages(ArrayList<String> selectPath) {
        //同一个页面的转换
        List<Image> images = new ArrayList<>();
        for (int i = 0; i < selectPath.size(); i++) {
            Image image = new Image();
            image.path = selectPath.get(i);
            images.add(image);
        }
        return images;
    }

    /**
     * Filled from the category response: categoryId is what gets uploaded and cateTitle is what
     * gets shown.
     */
    private class Category {
        String categoryId;
        String cateTitle;
    }
}
