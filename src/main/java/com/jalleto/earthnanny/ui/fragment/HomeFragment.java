/*
 * Builds a screen with a grid of menu buttons, each opening a fixed Activity, and a banner slider
 * filled from an ad request made with Ion. onViewCreated looks up the views and then runs the grid
 * setup and the slider request. The request completes asynchronously and only then adds slides,
 * each carrying a bundle with a url and title that is handed to DefaultWebActivity when tapped.
 * The slider's automatic cycling is stopped when the view is destroyed.
 */
package com.jalleto.earthnanny.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.data.model.Ads;
import com.jalleto.earthnanny.data.model.DataResult;
import com.jalleto.earthnanny.ui.activity.DefaultWebActivity;
import com.jalleto.earthnanny.ui.activity.HuiNongActivity;
import com.jalleto.earthnanny.ui.activity.NearbyMessageActivity;
import com.jalleto.earthnanny.ui.activity.NewsActivity;
import com.jalleto.earthnanny.ui.activity.ReleaseActivity;
import com.jalleto.earthnanny.ui.activity.RobActivity;
import com.jalleto.earthnanny.ui.activity.test.Test3Activity;
import com.jalleto.earthnanny.ui.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {
    private SliderLayout mSliderLayout;
    private GridView mGridView;
    private TextView mTextNotify;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSliderLayout = (SliderLayout) view.findViewById(R.id.slider);
        mGridView = (GridView) view.findViewById(R.id.gridView);
        mTextNotify = (TextView) view.findViewById(R.id.text_notify);
        initGridView();
        initSlider();
    }

    @Override
    public void onDestroyView() {
        // Stops the slider's automatic cycling before the view is torn down, so it does not keep
        // advancing a layout that is going away.
        mSliderLayout.stopAutoCycle();
        super.onDestroyView();
    }

    private void initGridView() {
        // The order of additions fixes each button's grid position, and the click handler maps
        // that position back to the button, so reordering here reorders both labels and targets.
        // Several entries share Test3Activity as their target.
        List<MenuButton> menuButtons = new ArrayList<>();
        menuButtons.add(new MenuButton(R.mipmap.huinong, "惠农信息港", HuiNongActivity.class));
        menuButtons.add(new MenuButton(R.mipmap.fadan, "我要发单", ReleaseActivity.class));
        menuButtons.add(new MenuButton(R.mipmap.jiedan, "我要接单", RobActivity.class));
        menuButtons.add(new MenuButton(R.mipmap.shangcheng, "商城", Test3Activity.class));
        menuButtons.add(new MenuButton(R.mipmap.gongying, "供应信息", Test3Activity.class));
        menuButtons.add(new MenuButton(R.mipmap.fujin, "附近", NearbyMessageActivity.class));
        menuButtons.add(new MenuButton(R.mipmap.licai, "理财", Test3Activity.class));
        menuButtons.add(new MenuButton(R.mipmap.xinwen, "新闻动态", NewsActivity.class));
        menuButtons.add(new MenuButton(R.mipmap.kefu, "在线客服", Test3Activity.class));

        mGridView.setAdapter(new GridAdapter(getActivity(), menuButtons));

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem(position) returns the MenuButton at the tapped cell, and its aClass is
                // used directly as the Intent target.
                MenuButton menuButton = (MenuButton) mGridView.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), menuButton.aClass);
                startActivity(intent);
            }
        });
    }


    private void initSlider() {
        // The apiGetAds template is filled with the integers 1 and 5 through String.format, and
        // Ion parses the response as a DataResult of Ads via the TypeToken.
        Ion.with(getActivity()).load(String.format(APIs.apiGetAds, 1, 5))
                .as(new TypeToken<DataResult<Ads>>() {
                }).setCallback(new FutureCallback<DataResult<Ads>>() {
            @Override
            public void onCompleted(Exception e, DataResult<Ads> result) {
                // Slides are added only when there is no error and both the result and its list
                // are non-null; an empty list also leaves the slider untouched.
                if (e == null && result != null && result.result != null) {
                    List<Ads> banners = result.result;
                    if (!banners.isEmpty()) {
                        setupBanner(banners);
                    }
                }
            }
        });


    }

    private void setupBanner(List<Ads> banners) {
        for (int i = 0; i < banners.size(); i++) {
            Ads banner = banners.get(i);
            // The parts are joined with no separator, so picFolder and picUrl must already carry
            // any slashes the final address needs.
            String imageUrl = APIs.HOST + banner.picFolder + banner.picUrl;
            TextSliderView item = new TextSliderView(getActivity());
            item.description(banner.Title).image(imageUrl).setScaleType(BaseSliderView.ScaleType.Fit).setOnSliderClickListener(
                    new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            // The bundle is read from the clicked slider at tap time, so it
                            // already holds the url and title set below even though this listener
                            // is attached first.
                            startActivity(new Intent(getActivity(), DefaultWebActivity.class).putExtras(slider.getBundle()));
                        }
                    });
            item.bundle(new Bundle());
            // url is HOST followed by GoUrl and title is the ad's Title; DefaultWebActivity
            // receives both as extras.
            item.getBundle().putString("url", APIs.HOST + banner.GoUrl);
            item.getBundle().putString("title", banner.Title);
            mSliderLayout.addSlider(item);
        }
        // The indicator and the description animation are set once, after all slides have been
        // added.
        mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mSliderLayout.setCustomAnimation(new DescriptionAnimation());
    }

    /**
     * Pairs an icon resource and a label for one grid cell with the Activity class that is opened
     * on tap.
     */
    private class MenuButton {
        public int iconRes;
        public String text;
        public Class<?> aClass;

        public MenuButton(int iconRes, String text, Class<?> aClass) {
            this.iconRes = iconRes;
            this.text = text;
            this.aClass = aClass;
        }
    }

    /**
     * Passes 0 as the layout to the superclass because getView inflates item_grid_button itself
     * and fills the text and icon views from the MenuButton.
     */
    private class GridAdapter extends ArrayAdapter<MenuButton> {
        int resourceId = R.layout.item_grid_button;
        int textResId = R.id.text;
        int iconResId = R.id.icon;
        Context mContext;

        public GridAdapter(Context context, List<MenuButton> objects) {
            super(context, 0, objects);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // A recycled convertView is reused as is, since every call resets both its text and
            // its icon.
            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(resourceId, parent, false);
            } else {
                view = convertView;
            }
            TextView text = (TextView) view.findViewById(textResId);
            ImageView icon = (ImageView) view.findViewById(iconResId);
            MenuButton item = getItem(position);
            text.setText(item.text);
            icon.setImageResource(item.iconRes);
            return view;
        }
    }
}
