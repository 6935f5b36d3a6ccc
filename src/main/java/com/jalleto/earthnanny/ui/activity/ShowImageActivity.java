/*
 * Shows the image at the intent's url extra in R.id.imageview, with BaseActivity's back arrow.
 */
package com.jalleto.earthnanny.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.ui.activity.base.BaseActivity;

public class ShowImageActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showimage);
        // Picasso loads the image off the main thread and sets it on the view when the load
        // finishes.
        Picasso.with(this).load(getIntent().getStringExtra("url")).into((ImageView) findViewById(R.id.imageview));
    }
}
