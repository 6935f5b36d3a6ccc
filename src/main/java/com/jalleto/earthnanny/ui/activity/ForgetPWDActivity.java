/*
 * Runs a two-step forgot-password screen within one activity by swapping layouts. The next button
 * replaces the first layout with the second, retitles the new toolbar and wires the commit button.
 * The commit button sends no request and only shows a toast.
 */
package com.jalleto.earthnanny.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.ui.activity.base.BaseActivity;

public class ForgetPWDActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd1);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("忘记密码");

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setContentView discards the first layout's views, so the toolbar and button must
                // be looked up again in the new one.
                setContentView(R.layout.activity_forgetpwd2);
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                toolbar.setTitle("设置新密码");

                findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(ForgetPWDActivity.this, "此功能因特殊原因暂未开放，下个版本开放...", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
