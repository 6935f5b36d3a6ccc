/*
 * Main screen with a home tab and a user tab, built on FragmentManagerActivity. A user who is not
 * logged in is sent to LoginActivity instead.
 */
package com.jalleto.earthnanny.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.AccountData;
import com.jalleto.earthnanny.ui.activity.base.FragmentManagerActivity;
import com.jalleto.earthnanny.ui.fragment.HomeFragment;
import com.jalleto.earthnanny.ui.fragment.UserFragment;

public class HomeActivity extends FragmentManagerActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calling finish and returning before setContentView means the tab layout is never built
        // for a logged-out user, and this screen leaves the back stack.
        if (!AccountData.isLogin(this)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_tabs);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        initTabs("首页", "我的");
    }

    @Override
    public Fragment createFragment(int position) {
        // Position 0, the first title, gets HomeFragment; every other position gets UserFragment.
        return position == 0 ? new HomeFragment() : new UserFragment();
    }
}
