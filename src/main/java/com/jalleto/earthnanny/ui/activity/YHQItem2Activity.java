/*
 * Shows one item passed in the "item" extra, with its title and update date, and then fetches that
 * item's price records into a two-tab pager. onCreate fills the views only when the extra is
 * present. initView looks up the views and then starts getData. The asynchronous callback is the
 * only place where the pager gets an adapter. Page 0 receives the item itself and page 1 receives
 * the fetched price list. An empty result shows a toast and leaves the pager without pages.
 */
package com.jalleto.earthnanny.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.data.model.DataResult;
import com.jalleto.earthnanny.data.model.YHQItem;
import com.jalleto.earthnanny.data.model.YHQPrice;
import com.jalleto.earthnanny.ui.activity.base.BaseActivity;
import com.jalleto.earthnanny.ui.fragment.YHQItem0Fragment;
import com.jalleto.earthnanny.ui.fragment.YHQItem1Fragment;
import com.jalleto.earthnanny.ui.fragment.base.BaseFragment;
import com.jalleto.earthnanny.util.SimpleIon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class YHQItem2Activity extends BaseActivity {

    /**
     * When this is null after onCreate, no view is filled and no request is made.
     */
    private YHQItem yhqItem;
    /**
     * The callback replaces this list, and the adapter reads the field when it builds page 1, so
     * that page sees the fetched list.
     */
    private List<YHQPrice> yhqPriceList = new ArrayList<>();

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        yhqItem = (YHQItem) getIntent().getSerializableExtra("item");
        setContentView(R.layout.activity_yhq_item);
        if (yhqItem != null) {
            initView();
        }
    }

    // item 界面处理
    private void initView() {

        ((TextView) findViewById(R.id.title)).setText(yhqItem.iTitle);
        ((TextView) findViewById(R.id.time)).setText("更新时间：" + yhqItem.iModDt.substring(0, 10));

        // These are kept in fields because the request callback uses them after initView has
        // returned.
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // This must follow the view lookups, because the callback dereferences viewPager and
        // tabLayout.
        getData();

    }


    private void getData() {

        Builders.Any.B builder = Ion.with(this).load(APIs.yhqpriceGet + yhqItem.iProId);
        // The callback casts the Object it gets to List<YHQPrice>, so any other type would throw
        // ClassCastException at that cast.
        SimpleIon.createRequestFuture(this, builder
                .as(new TypeToken<DataResult<YHQPrice>>() {
                }), new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object object) {

                yhqPriceList = (List<YHQPrice>) object;

                // An empty list sets no adapter, so the pager and tabs stay blank apart from the
                // toast.
                if (yhqPriceList.isEmpty()) {
                    Toast.makeText(YHQItem2Activity.this, "当前暂无相关数据", Toast.LENGTH_SHORT).show();
                } else {

                    // FragmentPagerAdapter keeps the fragments it makes in the FragmentManager, so
                    // getItem runs only for a page whose fragment is not already there.
                    viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                        @Override
                        public Fragment getItem(int position) {
                            // The fragment stays null for any position other than 0 or 1, and
                            // getCount keeps positions inside that range.
                            BaseFragment fragment = null;
                            switch (position) {
                                // Position 0 uses YHQItem1Fragment with the item, and position 1
                                // uses YHQItem0Fragment with the prices, so the class suffix does
                                // not match the position.
                                case 0:
                                    Bundle bundle1 = new Bundle();
                                    YHQItem1Fragment fragment1 = new YHQItem1Fragment();
                                    bundle1.putSerializable("item",yhqItem);
                                    fragment1.setArguments(bundle1);
                                    fragment = fragment1;
                                    break;

                                case 1:
                                    Bundle bundle = new Bundle();
                                    YHQItem0Fragment fragment0 = new YHQItem0Fragment();
                                    bundle.putSerializable("price", (Serializable) yhqPriceList);
                                    fragment0.setArguments(bundle);
                                    fragment = fragment0;
                                    break;

                            }
                            return fragment;
                        }

                        @Override
                        public int getCount() {
                            // This must match the cases in getItem and getPageTitle.
                            return 2;
                        }

                        @Override
                        public CharSequence getPageTitle(int position) {
                            CharSequence title = null;
                            switch (position) {
                                case 0:
                                    title = "价格分析";
                                    break;

                                case 1:
                                    title = "价格走势";
                                    break;
                                default:
                                    // With a count of 2 this branch is not reached, and
                                    // PagerAdapter's default title is null.
                                    title = super.getPageTitle(position);
                                    break;
                            }
                            return title;
                        }
                    });

                    // This is called after setAdapter because the tabs are built from
                    // getPageTitle.
                    tabLayout.setupWithViewPager(viewPager);
                    viewPager.setCurrentItem(0);

                }
            }
        });

    }


}
