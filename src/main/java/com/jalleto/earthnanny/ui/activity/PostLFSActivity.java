/*
 * Hosts an LFSReleaseFragment in R.id.content under a toolbar titled from the intent's title
 * extra.
 */
package com.jalleto.earthnanny.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.ui.activity.base.BaseActivity;
import com.jalleto.earthnanny.ui.fragment.LFSReleaseFragment;

public class PostLFSActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_defaultweb);

        // This must follow setContentView, which installs the toolbar that getSupportActionBar
        // returns.
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        getSupportFragmentManager().beginTransaction().replace(R.id.content, new LFSReleaseFragment()).commit();
    }
}
