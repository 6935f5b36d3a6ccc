/*
 * Builds an invitation text from the app name and the saved account's UserName, shows it, and lets
 * the user send it through the system share chooser.
 */
package com.jalleto.earthnanny.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.AccountData;
import com.jalleto.earthnanny.ui.activity.base.BaseActivity;

public class ShareSActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // the user's phone number is the referrer code
        final String text = "我正在使用" + getString(R.string.app_name) + "，注册时填写推荐码"
                + AccountData.loadAccount(this).UserName + "，一起来吧！";
        ((TextView) findViewById(R.id.text_share)).setText(text);
        // The click shares the same final text that is displayed, so the shown words and the sent
        // words always match.
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND with type text/plain reaches any app that accepts plain text in
                // EXTRA_TEXT. createChooser asks every time instead of using a remembered default.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(intent, "分享"));
            }
        });
    }
}
