/*
 * Placeholder screen that shows the activity_building layout, with the back arrow from
 * BaseActivity.
 */
package com.jalleto.earthnanny.ui.activity.test;

import android.os.Bundle;

import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.ui.activity.base.BaseActivity;

/**
 * A function that is not built yet.
 */
public class Test2Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_building);
    }
}
