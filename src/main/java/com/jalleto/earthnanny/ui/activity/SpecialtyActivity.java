/*
 * Detail screen for one Specialty, received as the serializable "techan" extra from SearchActivity
 * or TeChanActivity. It fills the title, publish time, publisher, content and image from that
 * object. Without the extra the layout is shown unfilled.
 */
package com.jalleto.earthnanny.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.ui.activity.base.BaseActivity;

public class SpecialtyActivity extends BaseActivity {

    private HuiNongActivity.Specialty specialty;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specialty);
        if(getIntent().getSerializableExtra("techan")!=null){
            specialty = (HuiNongActivity.Specialty)getIntent().getSerializableExtra("techan");
        }
        // initView dereferences specialty, so it runs only when the extra was present.
        if(specialty!=null){
            initView();
        }

    }

    private void initView(){
        ((TextView)findViewById(R.id.title)).setText(specialty.iTitle);
        ((TextView)findViewById(R.id.time)).setText(specialty.iPubDt);
        ((TextView)findViewById(R.id.publisher)).setText(specialty.iPublisher);
        ((TextView)findViewById(R.id.content)).setText("\t\t"+ specialty.iContent);
        // iPic is relative to APIs.HOST; no placeholder is set, so the ImageView stays empty until
        // the load finishes.
        Picasso.with(this).load(APIs.HOST+ specialty.iPic).into(((ImageView) findViewById(R.id.img)));
    }
}
