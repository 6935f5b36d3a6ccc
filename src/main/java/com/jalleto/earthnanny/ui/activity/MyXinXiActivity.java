/*
 * Hosts a single MyXinXiFragment in R.id.content, with BaseActivity's toolbar and back arrow.
 */
package com.jalleto.earthnanny.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.ui.activity.base.BaseActivity;
import com.jalleto.earthnanny.ui.fragment.MyXinXiFragment;

public class MyXinXiActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_defaultweb);
        MyXinXiFragment fragment = new MyXinXiFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sta", "");
        fragment.setArguments(bundle);
        // This runs on every onCreate, including after recreation, and replace swaps out any
        // restored fragment instead of stacking a second one.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }
}
