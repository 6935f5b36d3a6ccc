/*
 * Shows a paged, filterable list of products loaded from the server, lets the user grab an item,
 * and can read the loaded titles aloud with a speech synthesizer. The filters live in fields
 * (category, key, order, code) along with the page number index, and every change funnels through
 * getData. getData first stops any speech, then requests a page of seven items and appends the
 * reply to the shared products list that the inner adapter renders. The five category tabs toggle
 * through setupBarBackG, while the search button and setADD reset paging and clear the list. The
 * pull list's refresh and load-more callbacks reset or advance index, and after each page the
 * speech text is rebuilt from every loaded title.
 */
package com.jalleto.earthnanny.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.koushikdutta.ion.Ion;
import com.markmao.pulltorefresh.widget.XListView;
import com.socks.library.KLog;
import com.squareup.picasso.Picasso;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.AccountData;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.data.model.Category;
import com.jalleto.earthnanny.data.model.DataResult;
import com.jalleto.earthnanny.data.model.Product;
import com.jalleto.earthnanny.ui.activity.ProductItemActivity;
import com.jalleto.earthnanny.ui.activity.RobActivity;
import com.jalleto.earthnanny.ui.activity.ShowMapActivity;
import com.jalleto.earthnanny.ui.fragment.base.BaseFragment;
import com.jalleto.earthnanny.util.SimpleIon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RobActivity.ADDCALLB so the host activity can push an address code through setADD,
 * which reloads the list filtered by that code.
 */
public class RobFragment extends BaseFragment implements RobActivity.ADDCALLB {

    private XListView mListView;
    private RobListAdpater robListAdpater;

    /**
     * Category ids for the five tabs, in order: cat1 belongs to text1 and cat5 to text5.
     * setupBarBackG copies the selected one into category, which getData sends as categoryId.
     */
    private String cat1 = "33b2ee4c-fb9d-403a-9d6c-05b9730806f6";
    private String cat2 = "f79db37e-7f7e-4453-948f-4c71f951f6bf";
    private String cat3 = "5d0b155e-d094-47b6-bb86-8a357098b450";
    private String cat4 = "30238b7b-c460-4cbb-bf1a-ee1d4c8e2778";
    private String cat5 = "35d21061-5dee-4197-8e99-300eeb736172";

    /**
     * Single backing list shared by the adapter, the request callback and the speech text. Every
     * reload clears it and every page is appended to it, so the adapter must be notified after
     * each change.
     */
    private List<Product> products = new ArrayList();

    //分页索引
    private int index = 0;

    //分类
    private List<Category> categoryList = new ArrayList<>();

    private TextView textView1, textView2, textView3, textView4, textView5;
    private EditText searchEdit;
    private ImageView searchBtn;

    private ProgressDialog progressDialog;

    //参数
    private String category = "";
    private String order = "";
    //关键字
    private String key = "";

    private boolean flag = false;

    //语音朗读
    private CheckBox checkBox;
    private ImageView imageView;
    /**
     * Text the synthesizer reads; getData's callback rebuilds it from all loaded titles after each
     * page arrives.
     */
    private StringBuilder stringBuilder = new StringBuilder();

    /**
     * Number of the highlighted tab, 1 to 5, or 0 when none is selected; setupBarBackG compares
     * against it to decide between selecting a tab and toggling it off.
     */
    private int textstate = 0;

    /**
     * Only read in getData; while it is null, lat and lon go out as null query values.
     */
    private AMapLocation mapLocation;

    //TTS模块
    private SpeechSynthesizer mTts;

    /**
     * Address filter received through setADD and sent to the server as the addr query.
     */
    private String code = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching, because the fragment manager adds the returned
        // view to the container itself.
        return inflater.inflate(R.layout.fragment_rob, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TTSCALL) {
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The dialog only spans the synchronous setup below and is dismissed at the end of this
        // method, before any network reply arrives.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("正在加载中...");
        progressDialog.show();

        //语音初始化
        SpeechUtility.createUtility(getActivity(), "appid=YOUR_IFLYTEK_APPID");
        //语音朗读
        mTts = SpeechSynthesizer.createSynthesizer(getActivity(), null);

        checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        imageView = (ImageView) view.findViewById(R.id.imageView);

        // Checking reads the list aloud and unchecking stops it. getData, onHiddenChanged and the
        // synthesizer's completion callback uncheck the box in code, and that also fires this
        // listener, which calls stopVoice.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    startVoice();
                } else {
                    stopVoice();
                }
            }
        });

        // The fragment needs arguments: "bar" preselects a tab (0 means none) and "key" prefills
        // the search keyword.
        textstate = getArguments().getInt("bar");
        key = getArguments().getString("key");

        // initBar runs before initListView, so the adapter is still null while initBar starts the
        // first load. The reply is handled only after this method returns, by which time
        // initListView has created the adapter.
        initBar();
        initListView();

        progressDialog.dismiss();
    }

    private void initBar() {

        searchEdit = (EditText) getView().findViewById(R.id.search_edit);
        searchEdit.setText(key);

        searchBtn = (ImageView) getView().findViewById(R.id.imageView);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A search drops the loaded rows, takes the typed keyword and restarts at page 0,
                // keeping the current category and address code.
                products.clear();
                robListAdpater.notifyDataSetChanged();
                key = searchEdit.getText().toString();
                index = 0;
                getData(index, category, key, order, code);
            }
        });

        textView1 = (TextView) getView().findViewById(R.id.text1);
        textView2 = (TextView) getView().findViewById(R.id.text2);
        textView3 = (TextView) getView().findViewById(R.id.text3);
        textView4 = (TextView) getView().findViewById(R.id.text4);
        textView5 = (TextView) getView().findViewById(R.id.text5);

        // textstate is zeroed before calling setupBarBackG so the preselected tab counts as not
        // yet selected and gets highlighted instead of toggled off. For example, bar=3 gives state
        // 3 with textstate 0, so case 3 selects cat3 and loads. Without a preselected tab, an
        // unfiltered first page is loaded directly.
        if (textstate != 0) {
            int state = textstate;
            textstate = 0;
            setupBarBackG(state);
        } else {
            getData(index, category, key, order, code);
        }

        // Each tab calls setupBarBackG with its own number; tapping the selected tab again clears
        // the category filter.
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
        textView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupBarBackG(5);
            }
        });
    }

    /**
     * Resets all five tabs to the unselected look, then toggles the one at position. If it was not
     * the current tab, it is highlighted and its id becomes category; if it was current, textstate
     * drops to 0 and category stays empty. Either way the list restarts at page 0. Example:
     * tapping tab 2 while textstate is 2 leaves every tab plain, category "" and textstate 0, and
     * reloads all categories.
     */
    private void setupBarBackG(int position) {
        Drawable drawable;

        textView1.setBackgroundResource(R.drawable.bg_rob_fenlei2);
        textView2.setBackgroundResource(R.drawable.bg_rob_fenlei2);
        textView3.setBackgroundResource(R.drawable.bg_rob_fenlei2);
        textView4.setBackgroundResource(R.drawable.bg_rob_fenlei2);
        textView5.setBackgroundResource(R.drawable.bg_rob_fenlei2);


        // The _p icons form the unselected set. setBounds is needed because setCompoundDrawables
        // draws a drawable only at the bounds already set on it.
        drawable = getActivity().getResources().getDrawable(R.mipmap.laowuxinxi2_p);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView1.setCompoundDrawables(drawable, null, null, null);
        drawable = getActivity().getResources().getDrawable(R.mipmap.nongjixinxi_p);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView2.setCompoundDrawables(drawable, null, null, null);
        drawable = getActivity().getResources().getDrawable(R.mipmap.wupinzhuanrang_p);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView3.setCompoundDrawables(drawable, null, null, null);
        drawable = getActivity().getResources().getDrawable(R.mipmap.tudizhuanrang_p);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView4.setCompoundDrawables(drawable, null, null, null);
        drawable = getActivity().getResources().getDrawable(R.mipmap.zhaijidizhuanrang_p);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView5.setCompoundDrawables(drawable, null, null, null);

        textView1.setTextColor(Color.BLACK);
        textView2.setTextColor(Color.BLACK);
        textView3.setTextColor(Color.BLACK);
        textView4.setTextColor(Color.BLACK);
        textView5.setTextColor(Color.BLACK);

        // Cleared before the switch so that toggling a tab off, or a position outside 1 to 5,
        // loads every category.
        category = "";

        // A position outside 1 to 5 matches no case, leaving all tabs unselected and textstate
        // unchanged.
        switch (position) {
            case 1:
                // Only the newly chosen tab gets the filled icon, the highlighted background and
                // white text.
                if (textstate != 1) {
                    drawable = getActivity().getResources().getDrawable(R.mipmap.laowuxinxi2);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    textView1.setCompoundDrawables(drawable, null, null, null);
                    textView1.setBackgroundResource(R.drawable.bg_rob_fenlei);
                    textView1.setTextColor(Color.WHITE);
                    textstate = 1;
                    category = cat1;
                } else {
                    textstate = 0;
                }
                break;
            case 2:
                if (textstate != 2) {
                    drawable = getActivity().getResources().getDrawable(R.mipmap.nongjixinxi);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    textView2.setCompoundDrawables(drawable, null, null, null);
                    textView2.setBackgroundResource(R.drawable.bg_rob_fenlei);
                    textView2.setTextColor(Color.WHITE);
                    textstate = 2;
                    category = cat2;
                } else {
                    textstate = 0;
                }
                break;
            case 3:
                if (textstate != 3) {
                    drawable = getActivity().getResources().getDrawable(R.mipmap.wupinzhuanrang);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    textView3.setCompoundDrawables(drawable, null, null, null);
                    textView3.setBackgroundResource(R.drawable.bg_rob_fenlei);
                    textView3.setTextColor(Color.WHITE);
                    textstate = 3;
                    category = cat3;
                } else {
                    textstate = 0;
                }
                break;
            case 4:
                if (textstate != 4) {
                    drawable = getActivity().getResources().getDrawable(R.mipmap.tudizhuanrang);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    textView4.setCompoundDrawables(drawable, null, null, null);
                    textView4.setBackgroundResource(R.drawable.bg_rob_fenlei);
                    textView4.setTextColor(Color.WHITE);
                    textstate = 4;
                    category = cat4;
                } else {
                    textstate = 0;
                }
                break;
            case 5:
                if (textstate != 5) {
                    drawable = getActivity().getResources().getDrawable(R.mipmap.zhaijidizhuanrang);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    textView5.setCompoundDrawables(drawable, null, null, null);
                    textView5.setBackgroundResource(R.drawable.bg_rob_fenlei);
                    textView5.setTextColor(Color.WHITE);
                    textstate = 5;
                    category = cat5;
                } else {
                    textstate = 0;
                }
                break;
        }

        // Any category change restarts paging from an empty list so rows from the previous filter
        // are not mixed in.
        index = 0;
        products.clear();
        // The first call comes from initBar, before initListView has made the adapter.
        if (robListAdpater != null) robListAdpater.notifyDataSetChanged();
        getData(index, category, key, order, code);
    }

    private void initCategory() {
    }

    private void initListView() {

        mListView = (XListView) getView().findViewById(R.id.list_view);
        // Enables both pull-to-refresh and load-more, and lets the list ask for the next page on
        // its own when scrolled to the end.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setAutoLoadEnable(true);
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                products.clear();
                robListAdpater.notifyDataSetChanged();
                index = 0;
                // The list was just cleared, so this check always holds and a refresh always drops
                // the keyword, even though searchEdit still shows it.
                if (products.size() == 0) {
                    key = "";
                }
                getData(index, category, key, order, code);
            }

            @Override
            public void onLoadMore() {
                // Pages are appended, so index only moves forward until a refresh, search, tab
                // change or setADD sets it back to 0.
                index++;
                getData(index, category, key, order, code);
            }
        });

        // Created last; earlier code that touches the adapter before this point checks for null.
        robListAdpater = new RobListAdpater();
        mListView.setAdapter(robListAdpater);
    }

    private void initSpinner() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment contributes to the options menu.
        setHasOptionsMenu(true);
    }

    public void startVoice() {
        // Does nothing while speech is already playing, so checking again does not restart
        // reading. The text is whatever the last loaded page left in stringBuilder.
        if( !mTts.isSpeaking() ){
            mTts.startSpeaking(stringBuilder.toString(), mSynListener);
        }
    }

    public void stopVoice() {
        // Stops only when speaking, so repeated unchecks are harmless.
        if (mTts.isSpeaking()) {
            mTts.stopSpeaking();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Runs on both hide and show, so switching to or away from this fragment always stops
        // reading and unchecks the box.
        if (mTts.isSpeaking()) {
            mTts.stopSpeaking();
        }

        checkBox.setChecked(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mTts.isSpeaking()) {
            mTts.stopSpeaking();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTts.isSpeaking()) {
            mTts.stopSpeaking();
        }
        // Releases the synthesizer; nothing may call mTts after this.
        mTts.destroy();
    }

    /**
     * The parameters shadow the fields of the same names, and addr carries the address code.
     * Speech is stopped and the box unchecked first, because the text being read is about to be
     * replaced.
     */
    private void getData(int index, String category, String key, String order, String addr) {

        String lat = null;
        String lon = null;
        if (mapLocation != null) {
            lat = mapLocation.getLatitude() + "";
            lon = mapLocation.getLongitude() + "";
        }

        stopVoice();
        checkBox.setChecked(false);

        // Asks for a fixed page of seven items at the given page index, filtered by category,
        // keyword, address code and order, plus the location when one is known.
        SimpleIon.createRequestFuture(getActivity(),
                Ion.with(getActivity())
                        .load("GET", APIs.apiGetProducts)
                        .addQuery("pageSize", "7")
                        .addQuery("pageIndex", index + "")
                        .addQuery("categoryId", category)
                        .addQuery("key", key)
                        .addQuery("addr", addr)
                        .addQuery("order", order)
                        .addQuery("lat", lat)
                        .addQuery("lon", lon)
                        .as(new TypeToken<DataResult<Product>>() {
                        }),
                new SimpleIon.RequestCallback() {
                    @Override
                    public void onRequestComplete(Object response) {
                        // The response is cast to a list of products and appended. onLoad then
                        // ends whichever refresh or load-more indicator is running.
                        products.addAll((List<Product>) response);
                        robListAdpater.notifyDataSetChanged();
                        onLoad();

                        // The speech text is rebuilt from every loaded title, numbered from 1.
                        // With titles A and B it becomes "    第1条    A    第2条    B".
                        stringBuilder.delete(0, stringBuilder.length());
                        for (int i = 0; i < products.size(); i++) {
                            stringBuilder.append("    第" + (i + 1) + "条    " + products.get(i).pTitle);
                        }
                    }
                }
        );
    }

    @Override
    public void setADD(String addResult) {
        // A new address code starts a fresh search: the list is cleared, paging restarts and the
        // keyword is dropped, while the category filter stays.
        this.code = addResult;
        products.clear();
        robListAdpater.notifyDataSetChanged();
        index = 0;
        key = "";
        getData(index, category, key, order, code);
    }

    /**
     * 合成回调监听。
     */
    private SynthesizerListener mSynListener = new SynthesizerListener() {
        //会话结束回调接口，没有错误时，error为null
        public void onCompleted(SpeechError error) {
            // Runs when reading ends, with or without an error; unchecking the box triggers
            // stopVoice, which does nothing since speech has already stopped.
            checkBox.setChecked(false);
        }

        //缓冲进度回调
        //percent为缓冲进度0~100，beginPos为缓冲音频在文本中开始位置，endPos表示缓冲音频在文本中结束位置，info为附加信息。
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
        }

        //开始播放
        public void onSpeakBegin() {
        }

        //暂停播放
        public void onSpeakPaused() {
        }

        //播放进度回调
        //percent为播放进度0~100,beginPos为播放音频在文本中开始位置，endPos表示播放音频在文本中结束位置.
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
        }

        //恢复播放回调接口
        public void onSpeakResumed() {
        }

        //会话事件回调接口
        public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
        }
    };

    /**
     * Only tested for in onAttach; nothing here calls stopTTS.
     */
    public interface TTSCALL {
        void stopTTS();
    }

    /**
     * Reads straight from products with no copy of its own, so every change to that list needs
     * notifyDataSetChanged before the list view redraws.
     */
    private class RobListAdpater extends BaseAdapter {

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows inflate the layout and cache their child views in a ViewHolder; recycled
            // rows reuse the cached holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_rob_list, null);
                viewHolder = new ViewHolder();

                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                viewHolder.add = (TextView) convertView.findViewById(R.id.add);

                viewHolder.tel = (ImageView) convertView.findViewById(R.id.img_tel);
                viewHolder.dingwei = (ImageView) convertView.findViewById(R.id.img_dingwei);

                viewHolder.rob = (TextView) convertView.findViewById(R.id.rob);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Captured as final for the click listeners below. All listeners are set on every
            // bind, so a recycled row never keeps the previous product's actions.
            final Product product = products.get(position);

            // The photo path is appended to APIs.HOST, and the same placeholder shows while
            // loading and on failure.
            Picasso.with(getActivity())
                    .load(APIs.HOST + product.pPhotos)
                    .placeholder(R.mipmap.test_1)
                    .error(R.mipmap.test_1)
                    .centerCrop()
                    .fit()
                    .into(viewHolder.imageView);
            viewHolder.title.setText(product.pTitle);
            viewHolder.time.setText(product.pStartDt);
            viewHolder.add.setText(product.pShengshi);
            viewHolder.tel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in and leaves placing
                    // the call to the user.
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:"+product.pTel));
                    startActivity(intent);
                }
            });
            viewHolder.dingwei.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ShowMapActivity.class);
                    intent.putExtra("title", product.pTitle);
                    intent.putExtra("lat", product.pLat);
                    intent.putExtra("lon", product.pLon);
                    startActivity(intent);
                }
            });

            viewHolder.rob.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A user cannot grab their own listing: the publisher id is compared with the
                    // stored account's UserId, so pPublisherId must be non-null.
                    if (product.pPublisherId.equals(AccountData.loadAccount(getActivity()).UserId)) {
                        Toast.makeText(getActivity(), "您不能抢自己的订单...", Toast.LENGTH_SHORT).show();
                    } else {
                        // Grabbing sends the product id in the request path and reports the
                        // outcome from the JSON reply.
                        SimpleIon.createRequestFuture(
                                getActivity(),
                                Ion.with(getActivity())
                                        .load(APIs.HOST + "api/Products/GrabGogo/" + product.pId)
                                        .asString(),
                                new SimpleIon.RequestCallback() {
                                    @Override
                                    public void onRequestComplete(Object response) {
                                        String result = (String) response;
                                        try {
                                            JSONObject json = new JSONObject(result);
                                            String message = json.optString("result");
                                            String code = json.optString("code");

                                            // A code of "1" shows the success layout with the
                                            // server's message. Any other non-empty code shows
                                            // that message as a warning. A missing code, like
                                            // unparsable JSON, falls back to a short error toast.
                                            if (!TextUtils.isEmpty(code) && code.equals("1")) {
                                                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_chenggong, null);
                                                TextView textView = (TextView) view.findViewById(R.id.text);
                                                textView.setText(message);
                                                new AlertDialog.Builder(getActivity())
                                                        .setView(view)
                                                        .setPositiveButton("确认", null)
                                                        .show();
                                            } else if (!TextUtils.isEmpty(code)){
                                                new AlertDialog.Builder(getActivity())
                                                        .setMessage(message)
                                                        .setTitle("警告！")
                                                        .setPositiveButton("确认", null)
                                                        .show();
                                            } else {
                                                Toast.makeText(getActivity(), "抢单错误...", Toast.LENGTH_SHORT).show();
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(getActivity(), "抢单错误...", Toast.LENGTH_SHORT).show();
                                        }

                                        // The raw reply is logged whatever the outcome.
                                        KLog.d(response);
                                    }
                                }
                        );
                    }
                }
            });

            // Products of type 2 have no grab button. Visibility is set in both branches because a
            // recycled row may have been hidden for an earlier product.
            if (product.pType == 2) {
                viewHolder.rob.setVisibility(View.GONE);
            } else {
                viewHolder.rob.setVisibility(View.VISIBLE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ProductItemActivity.class);
                    // Looks the product up again at click time and passes it as an intent extra,
                    // so Product must be serializable or parcelable.
                    intent.putExtra("p", products.get(position));
                    startActivity(intent);
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            TextView title;
            TextView time;
            TextView add;
            ImageView tel;
            ImageView dingwei;
            TextView rob;
        }
    }

    /**
     * Stops both the refresh and the load-more indicators, whichever one was running, and stamps
     * the header with the current time. The null check covers replies that arrive before the list
     * view is set up.
     */
    private void onLoad() {
        if (mListView != null) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
            mListView.setRefreshTime(getTime());
        }
    }

    private String getTime() {
        // Formats the current moment as month-day and 24-hour time for the refresh header.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
                Locale.CHINA);
        return format.format(new Date());
    }
}
