/*
 * Two tabs of MyOrderNowFragment that differ only in the type argument each fragment receives.
 */
package com.jalleto.earthnanny.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.ui.activity.base.FragmentManagerActivity;
import com.jalleto.earthnanny.ui.fragment.MyOrderNowFragment;

public class MyOrderActivity extends FragmentManagerActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        // type 0: orders I grabbed, type 1: orders on my posts
        initTabs("我的接单", "我的发单");
    }

    @Override
    public Fragment createFragment(int position) {
        // This runs once per tab, because addFragment reuses the fragment tagged with the position
        // on later selections.
        MyOrderNowFragment fragment = new MyOrderNowFragment();
        Bundle bundle = new Bundle();
        // The tab position is passed as a string, so tab 0 gives "0" and tab 1 gives "1".
        bundle.putString("type", String.valueOf(position));
        fragment.setArguments(bundle);
        return fragment;
    }
}
