/*
 * Shows a paged news list with a category bar, a keyword search, an ad banner slider on top, and a
 * draggable floating button that opens a popup of shop links. onCreate reads the "state" and "key"
 * extras and then builds the search, slider, list, category bar and floating view in that order.
 * The first list load comes from setupBarBackG inside initbar, so initListView must run first to
 * create newsAdapter. Searching, pull-to-refresh and category taps all reset pageIndex to 0, clear
 * newses and call getData, while load-more only increments pageIndex and appends. The floating
 * view is added straight to the WindowManager, so onDestroy has to remove it along with the popup.
 */
package com.jalleto.earthnanny.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.markmao.pulltorefresh.widget.XListView;
import com.socks.library.KLog;
import com.squareup.picasso.Picasso;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.data.model.Ads;
import com.jalleto.earthnanny.data.model.DataResult;
import com.jalleto.earthnanny.ui.activity.base.BaseActivity;
import com.jalleto.earthnanny.util.SimpleIon;
import com.jalleto.earthnanny.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnClickListener so that all seven popup shop items can share the one onClick switch
 * below.
 */
public class NewsActivity extends BaseActivity implements View.OnClickListener {

    private XListView mListView;
    private SliderLayout mSliderLayout;
    private WindowManager wm;
    private View view;
    /**
     * Backing list read directly by NewsAdapter; getData appends to it and every fresh load clears
     * it first.
     */
    private List<News> newses = new ArrayList<>();
    private NewsAdapter newsAdapter;
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;
    private TextView textcenter;

    /**
     * Zero-based page number sent as the pageIndex query; set back to 0 on each fresh load and
     * incremented by load-more.
     */
    private int pageIndex = 0;
    /**
     * Sent as the categoryId query; setupBarBackG sets it to "10", "9", "11" or "12" for tabs 1 to
     * 4, and back to "0" when no tab is selected.
     */
    private String type = "0";// 0 为未选中
    /**
     * Which of the four tabs (1 to 4) is highlighted; setupBarBackG compares against it to decide
     * between selecting a tab and toggling it off.
     */
    private int textstate = 0;// 0 为未选中
    /**
     * getStringExtra returns null when the extra is absent, so this can be null until the user
     * runs a search.
     */
    private String key = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A nonzero "state" extra preselects a category tab once initbar runs.
        textstate = getIntent().getIntExtra("state", 0);
        key = getIntent().getStringExtra("key");

        setContentView(R.layout.activity_news);
        initSearch();
        initSlider();
        // Must come before initbar, because initbar's setupBarBackG calls
        // newsAdapter.notifyDataSetChanged and getData.
        initListView();
        initbar();
        // A bottom offset of 0 places the floating button flush with the bottom-right corner of
        // the screen.
        createFloatView(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the slider's automatic cycling, which would otherwise keep running after the
        // activity is gone.
        mSliderLayout.stopAutoCycle();
        // Dismisses the popup so its window is not left attached to a destroyed activity.
        if (popupWindow != null) popupWindow.dismiss();
        removeFloatView();
    }

    private void initSearch() {
        findViewById(R.id.text_toolbar_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText editText = new EditText(NewsActivity.this);
                new AlertDialog.Builder(NewsActivity.this).setTitle("搜索").setView(editText).setPositiveButton("开始搜索", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new keyword starts over from page 0 but keeps the current category in
                        // type.
                        key = editText.getText().toString();
                        pageIndex = 0;
                        newses.clear();
                        newsAdapter.notifyDataSetChanged();
                        getData(pageIndex, type, key);
                    }
                }).show();
            }
        });
    }

    private void initbar() {
        textView1 = (TextView) findViewById(R.id.text1);
        textView2 = (TextView) findViewById(R.id.text2);
        textView3 = (TextView) findViewById(R.id.text3);
        textView4 = (TextView) findViewById(R.id.text4);


        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupBarBackG(1);
            }
        });
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupBarBackG(2);
            }
        });
        textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupBarBackG(3);
            }
        });
        textView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupBarBackG(4);
            }
        });

        // textstate is copied and zeroed first so that setupBarBackG sees no tab as selected and
        // highlights it instead of toggling it off; e.g. state 2 gives tstate 2, textstate 0, then
        // tab 2 is lit and type becomes "9".
        if (textstate != 0) {
            int tstate = textstate;
            textstate = 0;
            setupBarBackG(tstate);
        } else {
            // With no preselected tab this is setupBarBackG(0), which falls into the default case:
            // all tabs are plain and the first load uses type "0".
            setupBarBackG(textstate);
        }

    }

    private void initListView() {
        mListView = (XListView) findViewById(R.id.listview);
        // Turns on pull-to-refresh and load-more, and auto-load fires onLoadMore as the end of the
        // list is reached.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setAutoLoadEnable(true);
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh empties the list and the adapter before requesting page 0, so stale
                // rows are never shown under new ones.
                newses.clear();
                newsAdapter.notifyDataSetChanged();
                pageIndex = 0;
                KLog.d(111);
                getData(pageIndex, type, key);
            }

            @Override
            public void onLoadMore() {
                KLog.d(222);
                // The page counter is advanced before the request is sent, and nothing here checks
                // whether the server has more pages.
                pageIndex++;
                getData(pageIndex, type, key);
            }
        });
        newsAdapter = new NewsAdapter();
        mListView.setAdapter(newsAdapter);
    }

    /**
     * Resets all four tabs to the plain background and black text, then lights tab i unless it was
     * already the selected one, in which case the category is cleared; e.g. tapping tab 3 twice
     * gives type "11", then "0" with no tab lit.
     */
    private void setupBarBackG(int i) {
        textView1.setBackgroundResource(R.drawable.bg_rob_fenlei2);
        textView2.setBackgroundResource(R.drawable.bg_rob_fenlei2);
        textView3.setBackgroundResource(R.drawable.bg_rob_fenlei2);
        textView4.setBackgroundResource(R.drawable.bg_rob_fenlei2);
        textView1.setTextColor(Color.BLACK);
        textView2.setTextColor(Color.BLACK);
        textView3.setTextColor(Color.BLACK);
        textView4.setTextColor(Color.BLACK);
        switch (i) {
            case 1:
                if (textstate != 1) {
                    textView1.setBackgroundResource(R.drawable.bg_rob_fenlei);
                    textView1.setTextColor(Color.WHITE);
                    textstate = 1;
                    type = "10";
                } else {
                    type = "0";
                    textstate = 0;
                }
                break;
            case 2:
                if (textstate != 2) {
                    textView2.setBackgroundResource(R.drawable.bg_rob_fenlei);
                    textView2.setTextColor(Color.WHITE);
                    textstate = 2;
                    type = "9";
                } else {
                    type = "0";
                    textstate = 0;
                }
                break;
            case 3:
                if (textstate != 3) {
                    textView3.setBackgroundResource(R.drawable.bg_rob_fenlei);
                    textView3.setTextColor(Color.WHITE);
                    textstate = 3;
                    type = "11";
                } else {
                    type = "0";
                    textstate = 0;
                }
                break;
            case 4:
                if (textstate != 4) {
                    textView4.setBackgroundResource(R.drawable.bg_rob_fenlei);
                    textView4.setTextColor(Color.WHITE);
                    textstate = 4;
                    type = "12";
                } else {
                    type = "0";
                    textstate = 0;
                }
                break;
            default:
                break;
        }
        // Whatever the outcome of the switch, the list always reloads from page 0 with the new
        // type.
        pageIndex = 0;
        newses.clear();
        newsAdapter.notifyDataSetChanged();
        getData(pageIndex, type, key);
    }

    /**
     * The pageIndex parameter shadows the field. Each request asks for 10 items, and the callback
     * first stops the list's refresh and load indicators, then casts the result to List<News> and
     * appends it.
     */
    private void getData(int pageIndex, String typeC, String key) {
        SimpleIon.createRequestFuture(this,
                Ion.with(this).load("GET", APIs.getNews).
                        addQuery("pageSize", "10").
                        addQuery("pageIndex", "" + pageIndex).
                        addQuery("categoryId", typeC).
                        addQuery("keyword", key)
                        .as(new TypeToken<DataResult<News>>() {
                        }), new SimpleIon.RequestCallback() {
                    @Override
                    public void onRequestComplete(Object object) {
                        onLoad();
                        newses.addAll((List<News>) object);
                        newsAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * The fields are filled by name from the response JSON, so their spelling and case must match
     * the server's keys.
     */
    private class News {
        String MODTIME;
        String NEWSID;
        String PHOTO;
        String TITLE;
        String summary;
    }

    /**
     * Reads newses directly, so every change to that list has to be followed by
     * notifyDataSetChanged.
     */
    private class NewsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return newses.size();
        }

        @Override
        public Object getItem(int position) {
            return newses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the view-holder pattern: a row is inflated only when there is no recycled view, and
         * the holder stored in the view's tag avoids repeated findViewById calls.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(NewsActivity.this).inflate(R.layout.item_news_list, null);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.content = (TextView) convertView.findViewById(R.id.content);
                viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The image URL is APIs.HOST + "uploadfiles/news/" + PHOTO. A placeholder shows while
            // it loads and the same image is used on error, while fit and centerCrop scale it to
            // the ImageView.
            Picasso.with(NewsActivity.this).
                    load(APIs.HOST + "uploadfiles/news/" + newses.get(position).PHOTO).
                    placeholder(R.mipmap.test_1).
                    error(R.mipmap.test_1).
                    centerCrop().
                    fit().
                    into(viewHolder.imageView);
            viewHolder.title.setText(newses.get(position).TITLE);
            viewHolder.content.setText(newses.get(position).summary);
            viewHolder.time.setText(newses.get(position).MODTIME);
            // The listener is set again on every bind so that a recycled row opens the news item
            // at its current position rather than the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NewsActivity.this, DefaultWebActivity.class);
                    // The details page URL is built from NEWSID and opened in DefaultWebActivity.
                    intent.putExtra("url", APIs.HOST + "news/details/show/" + newses.get(position).NEWSID);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            TextView title;
            TextView content;
            TextView time;
        }
    }

    /**
     * Stops both the pull-to-refresh and load-more indicators together, because getData's callback
     * doesn't know which one started the request.
     */
    private void onLoad() {
        if (mListView != null) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
            mListView.setRefreshTime(getTime());
        }
    }

    private String getTime() {
        // Formats the current time as month-day hour:minute for the "last refreshed" label.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    private void initSlider() {
        mSliderLayout = (SliderLayout) findViewById(R.id.slider);
        // The two integer arguments fill the format placeholders in APIs.apiGetAds. An error, a
        // null result or an empty list leaves the slider without any banners.
        Ion.with(this).
                load(String.format(APIs.apiGetAds, 4, 5)).
                as(new TypeToken<DataResult<Ads>>() {
                }).
                setCallback(new FutureCallback<DataResult<Ads>>() {
                    @Override
                    public void onCompleted(Exception e, DataResult<Ads> result) {
                        if (e == null && result != null && result.result != null) {
                            List<Ads> banners = result.result;
                            if (!banners.isEmpty()) {
                                setupBanner(banners);
                            }
                        }
                    }
                });
    }

    /**
     * Each ad becomes a TextSliderView whose image URL is APIs.HOST + picFolder + picUrl. Its link
     * and title are stored in the slider's bundle, and the click listener reads them back.
     */
    private void setupBanner(List<Ads> banners) {
        for (int i = 0; i < banners.size(); i++) {
            Ads banner = banners.get(i);
            String imageUrl = APIs.HOST + banner.picFolder + banner.picUrl;
            TextSliderView item = new TextSliderView(this);
            item.description(banner.Title).image(imageUrl).setScaleType(BaseSliderView.ScaleType.Fit).setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView baseSliderView) {
                    String title = baseSliderView.getBundle().getString("title");
                    String url = baseSliderView.getBundle().getString("url");
                    Intent intent = new Intent(NewsActivity.this, DefaultWebActivity.class);
                    intent.putExtra("title", title);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    intent.putExtras(bundle);
                    NewsActivity.this.startActivity(intent);
                }
            });
            // The bundle is attached after the listener is registered, which works because the
            // listener only reads it when a click happens later.
            item.bundle(new Bundle());
            item.getBundle().putString("url", APIs.HOST + banner.GoUrl);
            item.getBundle().putString("title", banner.Title);
            mSliderLayout.addSlider(item);
        }

        // The indicator and description animation are set once, after all the slides have been
        // added.
        mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mSliderLayout.setCustomAnimation(new DescriptionAnimation());
    }

    /**
     * Handles taps on the seven popup items, opening each fixed shop link in DefaultWebActivity
     * with the same title; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
            default:
                break;
        }
    }


    //    Floating Button
    private PopupWindow popupWindow;

    /**
     * Builds a 180×66 dp view positioned from the top-left corner, so that its right edge meets
     * the screen edge and it sits bottom pixels above the bottom. FLAG_NOT_TOUCH_MODAL with
     * FLAG_NOT_FOCUSABLE lets touches outside it reach the activity.
     */
    protected void createFloatView(int bottom) {
        int w = Utils.dip2px(this, 180);
        int h = Utils.dip2px(this, 66);
        wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        view = getLayoutInflater().inflate(R.layout.floatview, null);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = w;
        params.height = h;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // For example, a 1080×1920 screen with w=540 and h=198 gives x=540 and y=1722 when bottom
        // is 0.
        params.x = screenWidth - w;
        params.y = screenHeight - h - bottom;
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setVisibility(View.VISIBLE);
        view.setOnTouchListener(new View.OnTouchListener() {
            // Drag state kept in the listener: the last touch point, the window position when the
            // drag began, and tag, which is 1 once a move has happened.
            float lastX, lastY;
            int oldOffsetX, oldOffsetY;
            int tag = 0;// 悬浮球 所需成员变量

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                float x = event.getX();
                float y = event.getY();
                // The starting window position is recorded only while no drag is in progress, so
                // the tap check below measures from where the gesture began.
                if (tag == 0) {
                    oldOffsetX = params.x; // 偏移量
                    oldOffsetY = params.y; // 偏移量
                }
                if (action == MotionEvent.ACTION_DOWN) {
                    lastX = x;
                    lastY = y;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // The cast applies before the integer division, which damps the movement; e.g.
                    // a delta of 7.9 px becomes 7 and then moves the window 2 px.
                    params.x += (int) (x - lastX) / 3; // 减小偏移量,防止过度抖动
                    params.y += (int) (y - lastY) / 3; // 减小偏移量,防止过度抖动
                    tag = 1;
                    wm.updateViewLayout(view, params); // 刷新显示
                } else if (action == MotionEvent.ACTION_UP) {
                    int newOffsetX = params.x;
                    int newOffsetY = params.y;
                    // If the window moved no more than 20 px on either axis, the gesture counts as
                    // a tap and opens the popup; otherwise tag is cleared for the next drag.
                    if (Math.abs(oldOffsetX - newOffsetX) <= 20 && Math.abs(oldOffsetY - newOffsetY) <= 20) {
                        onFloatViewClick();
                    } else {
                        tag = 0;
                    }
                }
                // Always consumes the event so that the move and up events keep arriving at this
                // listener.
                return true;
            }
        });
        wm.addView(view, params);
    }

    /**
     * getPopupWindow either builds a new popup or dismisses the existing one, and the popup is
     * then shown again at the right side.
     */
    protected void onFloatViewClick() {
        getPopupWindow();
        popupWindow.showAtLocation(view, Gravity.RIGHT, 0, 0);
    }

    /**
     * Nulls both references after removal, so a second call does nothing and the hide and show
     * methods stop acting.
     */
    protected void removeFloatView() {
        if (wm != null && view != null) {
            wm.removeViewImmediate(view);
            view = null;
            wm = null;
        }
    }

    protected void hideFloatView() {
        if (wm != null && view != null && view.isShown()) {
            view.setVisibility(View.GONE);
        }
    }

    protected void showFloatView() {
        if (wm != null && view != null && !view.isShown()) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The popup is created focusable, so a touch outside it dismisses it. Touching its own content
     * view dismisses it and nulls the field, so the next float click builds a fresh one.
     */
    protected void initPopuptWindow() {
        // 获取自定义布局文件的视图
        View popupWindow_view = getLayoutInflater().inflate(R.layout.item_qushangcheng, null, false);
        popupWindow = new PopupWindow(popupWindow_view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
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

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                // Returns false so that this listener does not consume the event.
                return false;
            }
        });
    }

    /**
     * Reuses the existing popup after dismissing it, so that showAtLocation is not called on a
     * popup that is already showing.
     */
    private void getPopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        } else {
            initPopuptWindow();
        }
    }

    /**
     * Passes the title and url as extras, which DefaultWebActivity receives for the page to open.
     */
    private void startWebActivity(String title, String url) {
        Intent intent = new Intent(this, DefaultWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

}
