/*
 * Shows a RobFragment that is filtered by a region the user picks, plus a draggable floating view
 * that opens a popup of shop category pages. The intent extras "key" and "bar" are forwarded to
 * the fragment as arguments. The fragment, held as ADDCALLB, receives region codes: an empty
 * string for the national choice, or the adcode AMap geocoding returns for the chosen province and
 * city. The toolbar's right text opens ReleaseActivity. The floating view is added straight to the
 * WindowManager, so onDestroy must remove it along with the location client and popup.
 */
package com.jalleto.earthnanny.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.socks.library.KLog;
import com.mimefen.dateselector.widget.LocationSelectorDialogBuilder;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.ui.activity.base.BaseActivity;
import com.jalleto.earthnanny.ui.fragment.RobFragment;
import com.jalleto.earthnanny.util.Utils;

public class RobActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The hosted fragment seen as an ADDCALLB; both the region selector and the geocode listener
     * send region codes through it.
     */
    private ADDCALLB addcallb;

    //声明AMapLocationClient类对象
    private AMapLocationClient mLocationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption mLocationOption = null;
    private AMapLocation mAMapLocation;
    /**
     * Created in initMap during onCreate; the selector only uses it after a tap, by which time it
     * exists.
     */
    private GeocodeSearch geocoderSearch;
    private LocationSelectorDialogBuilder locationBuilder;
    private TextView textCenter;
    private TextView textRight;
    private PopupWindow popupWindow;
    private WindowManager wm;
    private View view;
    /**
     * Read from the intent extra bar, default 0, and forwarded unchanged to RobFragment.
     */
    private int bar = 0;
    /**
     * Replaced by the intent extra key in onCreate, which is null when the extra is absent, so the
     * empty default does not survive.
     */
    private String key = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rob);

        key = getIntent().getStringExtra("key");
        textCenter = (TextView) findViewById(R.id.text_toolbar_center);
        textCenter.setText("全国 ▼ ");
        textCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selector dialog and its listener are built on the first tap and reused on
                // later taps.
                if (locationBuilder == null) {
                    locationBuilder = LocationSelectorDialogBuilder.getInstance(RobActivity.this);
                    locationBuilder.setOnSaveLocationLister(new LocationSelectorDialogBuilder.OnSaveLocationLister() {
                        @Override
                        public void onSaveLocation(String type, String sheng, String shi) {
                            // Choosing the national entry clears the filter at once with an empty
                            // code. Any other choice starts an asynchronous geocode of province
                            // plus city, and its code arrives later in onGeocodeSearched. The
                            // toolbar label changes immediately in both cases, showing the city
                            // part.
                            if (sheng.equals("全国")) {
                                addcallb.setADD("");
                            } else {
                                GeocodeQuery query = new GeocodeQuery(sheng + shi, sheng + shi);
                                geocoderSearch.getFromLocationNameAsyn(query);
                            }
                            textCenter.setText(shi + " ▼ ");
                        }
                    });
                }
                locationBuilder.show();
            }
        });
        textRight = (TextView) findViewById(R.id.text_toolbar_right);
        textRight.setText("我要发单");
        textRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RobActivity.this, ReleaseActivity.class));
            }
        });
        bar = getIntent().getIntExtra("bar", 0);
        RobFragment fragment = new RobFragment();
        addcallb = fragment;
        Bundle bundle = new Bundle();
        bundle.putInt("bar", bar);
        bundle.putString("key", key);
        fragment.setArguments(bundle);
        // Arguments are attached before the transaction commits, so the fragment can read bar and
        // key when it is created.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();

        initMapLocation();
        initMap();
        // An offset of 0 places the floating view flush with the bottom-right corner of the
        // screen.
        createFloatView(0);
    }

    public void initMap() {
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                // Only status 0, with a non-empty address list whose first entry has a formatted
                // address, is used. That entry's adcode goes to the fragment; any other outcome
                // leaves the current filter as it was.
                if (i == 0 && geocodeResult != null && geocodeResult.getGeocodeAddressList() != null &&
                        !geocodeResult.getGeocodeAddressList().isEmpty() &&
                        geocodeResult.getGeocodeAddressList().get(0).getFormatAddress() != null) {
                    String s = geocodeResult.getGeocodeAddressList().get(0).getAdcode();
                    addcallb.setADD(s);
                }
            }
        });
    }

    private void initMapLocation() {
        mLocationClient = new AMapLocationClient(this);
        mLocationOption = new AMapLocationClientOption();
        // Asks for a single battery-saving fix, the same setup ReleaseActivity uses.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置定位监听
        mLocationClient.setLocationListener(mLocationListener);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();

    }

    AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                if (aMapLocation != null
                        && aMapLocation.getErrorCode() == 0) {
                    mAMapLocation = aMapLocation;
                    String a = mAMapLocation.getCity();
                    // A name longer than two characters that contains 市 has it removed: a
                    // three-character name ending in 市 becomes two characters, while a
                    // two-character name is left as is.
                    if (a.length() > 2 && a.contains("市")) {
                        a = a.replace("市", "");
                    }
                } else {
                    //定位失败:
                    String s = "定位失败," + aMapLocation.getErrorCode() + ": "
                            + aMapLocation.getErrorInfo();
                    KLog.e("AmapErr", s);
                }
            }
        }
    };

    private int getStatusBarColor() {
        // Window.getStatusBarColor exists from API 21; older versions get 0 instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            return window.getStatusBarColor();
        }
        return 0;
    }

    private void setStatusBarColor(int color) {
        // On versions before API 21 the call is skipped and the colour is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(color);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup runs in this order: the location client, then the popup, then the floating view,
        // which is not part of the content view and must be removed explicitly.
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
            mLocationClient = null;
            mLocationOption = null;
        }
        if (popupWindow != null) popupWindow.dismiss();
        removeFloatView();
    }

    @Override
    public void onClick(View view) {
        // Each of the seven popup items opens DefaultWebActivity with the same shop title and a
        // different category page.
        switch (view.getId()) {
            case R.id.fab_sheet_item_1:
                startWebActivity("云商城", "http://shop.example/category.php?id=2");
                break;
            case R.id.fab_sheet_item_2:
                startWebActivity("云商城", "http://shop.example/category.php?id=3");
                break;
            case R.id.fab_sheet_item_3:
                startWebActivity("云商城", "http://shop.example/category.php?id=561");
                break;
            case R.id.fab_sheet_item_4:
                startWebActivity("云商城", "http://shop.example/category.php?id=5");
                break;
            case R.id.fab_sheet_item_5:
                startWebActivity("云商城", "http://shop.example/category.php?id=7");
                break;
            case R.id.fab_sheet_item_6:
                startWebActivity("云商城", "http://shop.example/category.php?id=337");
                break;
            case R.id.fab_sheet_item_7:
                startWebActivity("云商城", "http://shop.example/category.php?id=8");
                break;
        }
    }

    /**
     * Passes title and url as extras for DefaultWebActivity to read.
     */
    private void startWebActivity(String title, String url) {
        Intent intent = new Intent(this, DefaultWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Adds a 180×66 dp view to this activity's window, placed at the bottom-right corner and
     * raised by y pixels, and makes it draggable. If Utils.dip2px gives 540 and 198 px, a
     * 1080×1920 screen with y=0 starts it at x=540, y=1722.
     */
    protected void createFloatView(int y) {
        int width = Utils.dip2px(this, 180);
        int height = Utils.dip2px(this, 66);

        wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        view = getLayoutInflater().inflate(R.layout.floatview, null);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        // FLAG_NOT_FOCUSABLE keeps key input with the activity, and FLAG_NOT_TOUCH_MODAL passes
        // touches outside the view to the window behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.TRANSLUCENT; // 支持透明
        params.width = width;
        params.height = height;
        // LEFT|TOP gravity makes params.x and params.y offsets from the top-left corner, which is
        // what the drag code changes.
        params.gravity = Gravity.LEFT | Gravity.TOP;

        int windowWidth = getResources().getDisplayMetrics().widthPixels;// 手机屏幕的宽度
        int windowHeight = getResources().getDisplayMetrics().heightPixels;// 手机屏幕的高度
        // 设置初始位置
        params.x = windowWidth - width;
        params.y = windowHeight - height - y;
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setVisibility(View.VISIBLE);// 默认可见
        view.setOnTouchListener(new View.OnTouchListener() {
            // Per-gesture state: lastX and lastY hold the down point inside the view, oldOffsetX
            // and oldOffsetY the window position when the gesture began, and tag marks that a move
            // happened and has not yet been reset.
            float lastX, lastY;
            int oldOffsetX, oldOffsetY;
            int tag = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                float x = event.getX();
                float y = event.getY();
                // While tag is 0, the start offsets are refreshed on every event; after a move
                // they stay fixed until an ACTION_UP counted as a drag resets tag. An UP counted
                // as a click after some movement leaves tag at 1, so the next gesture still
                // measures from that older start.
                if (tag == 0) {
                    oldOffsetX = params.x; // 偏移量
                    oldOffsetY = params.y; // 偏移量
                }
                if (action == MotionEvent.ACTION_DOWN) {
                    lastX = x;
                    lastY = y;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // Moves the window by a third of the finger's offset from the down point.
                    // Because the cast happens before the integer division, a 30 px move adds 10
                    // px and anything under 3 px adds nothing.
                    params.x += (int) (x - lastX) / 3; // 减小偏移量,防止过度抖动
                    params.y += (int) (y - lastY) / 3; // 减小偏移量,防止过度抖动
                    tag = 1;
                    wm.updateViewLayout(view, params); // 刷新显示
                } else if (action == MotionEvent.ACTION_UP) {
                    int newOffsetX = params.x;
                    int newOffsetY = params.y;
                    // 移动距离很小时视为点击
                    if (Math.abs(oldOffsetX - newOffsetX) <= 20 && Math.abs(oldOffsetY - newOffsetY) <= 20) {
                        onFloatViewClick();
                    } else {
                        tag = 0;
                    }
                }

                // Returning true consumes every event, so the view receives the whole gesture
                // through UP.
                return true;
            }
        });
        wm.addView(view, params);
    }

    /**
     * getPopupWindow either builds the popup or dismisses the existing one; the popup is then
     * shown at the right edge, anchored to the floating view's window.
     */
    protected void onFloatViewClick() {
        getPopupWindow();
        popupWindow.showAtLocation(view, Gravity.RIGHT, 0, 0);
    }

    /**
     * removeViewImmediate takes the view off synchronously, and nulling both references makes a
     * second call do nothing.
     */
    protected void removeFloatView() {
        if (wm != null && view != null) {
            wm.removeViewImmediate(view);
            view = null;
            wm = null;
        }
    }

    /**
     * Only changes visibility; the view stays attached to the WindowManager.
     */
    protected void hideFloatView() {
        if (wm != null && view != null) {
            if (view.isShown()) {
                view.setVisibility(View.GONE);
            }
        }
    }

    protected void showFloatView() {
        if (wm != null && view != null) {
            // Only changes visibility; the view must still be attached, so nothing happens after
            // removeFloatView.
            if (!view.isShown()) {
                view.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Builds a focusable popup and routes all seven items to this activity's onClick.
     */
    protected void initPopuptWindow() {
        // 获取自定义布局文件item_qushangcheng.xml的视图
        View popupWindow_view = getLayoutInflater().inflate(R.layout.item_qushangcheng, null,
                false);
        // 创建PopupWindow实例,宽度和高度均为WRAP_CONTENT
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置动画效果 ,R.style.AnimationFade 是自己事先定义好的
        popupWindow.setAnimationStyle(R.style.AnimationFade);

        popupWindow_view.findViewById(R.id.fab_sheet_item_1).setOnClickListener(this);
        popupWindow_view.findViewById(R.id.fab_sheet_item_2).setOnClickListener(this);
        popupWindow_view.findViewById(R.id.fab_sheet_item_3).setOnClickListener(this);
        popupWindow_view.findViewById(R.id.fab_sheet_item_4).setOnClickListener(this);
        popupWindow_view.findViewById(R.id.fab_sheet_item_5).setOnClickListener(this);
        popupWindow_view.findViewById(R.id.fab_sheet_item_6).setOnClickListener(this);
        popupWindow_view.findViewById(R.id.fab_sheet_item_7).setOnClickListener(this);
        // 自定义view添加触摸事件
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A touch reaching the popup's root view dismisses it and clears the field, so the
                // next float-view click builds a fresh popup. Returning false lets the event
                // continue to normal handling.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

                return false;
            }
        });

    }

    /**
     * An existing popup is dismissed here and then shown again by onFloatViewClick, so the same
     * instance is reused; a new one is built only when the field is null.
     */
    private void getPopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        } else {
            initPopuptWindow();
        }
    }

    /**
     * Implemented by RobFragment to receive region codes: an empty string for the national choice,
     * otherwise an adcode from geocoding.
     */
    public interface ADDCALLB {
        void setADD(String add);
    }
}
