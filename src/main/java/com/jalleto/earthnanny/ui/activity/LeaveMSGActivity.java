/*
 * Lets the user submit a message of a chosen kind, with a dial shortcut and a link to the message
 * list. The spinner writes its selected position into optInt. Submit posts the text and optInt as
 * multipart fields only when the text is non-empty and optInt is not 0, the prompt entry. The
 * reply is parsed as a DataResult, and its code chooses between a success toast and the server's
 * message.
 */
package com.jalleto.earthnanny.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.koushikdutta.ion.Ion;
import com.socks.library.KLog;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.data.model.DataResult;
import com.jalleto.earthnanny.ui.activity.base.BaseActivity;
import com.jalleto.earthnanny.util.CookieUtils;
import com.jalleto.earthnanny.util.SimpleIon;

import java.util.ArrayList;
import java.util.List;

public class LeaveMSGActivity extends BaseActivity {
    private Spinner spinner1;
    /**
     * Spinner position: 0 is the prompt entry, 1 to 3 the message kinds; the value is sent as the
     * type parameter.
     */
    private int optInt = 0;
    private EditText editText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leavemsg);
        initSinner();
        editText = (EditText) findViewById(R.id.edit);
        findViewById(R.id.tel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and places no call
                // itself.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4005550100"));
                // 启动
                startActivity(intent);
            }
        });
        // The right-hand text is looked up inside the toolbar view rather than the whole layout.
        findViewById(R.id.toolbar).findViewById(R.id.text_toolbar_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LeaveMSGActivity.this, ListMSGActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = editText.getText().toString();
                // Empty text is checked first, so with both missing the user is only asked for the
                // message.
                if (TextUtils.isEmpty(str)) {
                    Toast.makeText(LeaveMSGActivity.this, "请输入留言...", Toast.LENGTH_SHORT).show();
                } else if (optInt == 0) {
                    Toast.makeText(LeaveMSGActivity.this, "请选择留言类型...", Toast.LENGTH_SHORT).show();
                } else {
                    CookieUtils.clearCookie(LeaveMSGActivity.this);
                    // optInt is sent as text, e.g. picking "建议" at position 2 sends type "2".
                    SimpleIon.createRequestFuture(LeaveMSGActivity.this, Ion.with(LeaveMSGActivity.this).load(APIs.postSuggest)
                                    .setMultipartContentType("multipart/form-data")
                                    .setMultipartParameter("content", str)
                                    .setMultipartParameter("type", optInt + "")
                                    .asString()
                            , new SimpleIon.RequestCallback() {
                                @Override
                                public void onRequestComplete(Object object) {
                                    KLog.d(object);
                                    // The raw string reply is parsed with Gson into an untyped
                                    // DataResult; code 0 counts as success, any other value toasts
                                    // message, and a null message shows as "null".
                                    DataResult result = new Gson().fromJson((String) object, DataResult.class);
                                    if (result.code == 0) {
                                        Toast.makeText(LeaveMSGActivity.this, "留言成功...", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(LeaveMSGActivity.this, result.message + "", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            }
        });
    }

    private void initSinner() {
        List<String> mItems1 = new ArrayList<>();
        mItems1.add("请选择");
        mItems1.add("投诉");
        mItems1.add("建议");
        mItems1.add("提问");
        spinner1 = (Spinner) findViewById(R.id.spinner);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, mItems1);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(adapter1);
        // Starts on the prompt entry, so optInt stays 0 and submit is refused until the user picks
        // a kind.
        spinner1.setSelection(0, true);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the raw position, so the order of mItems1 defines the type values sent to
                // the server.
                optInt = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

}
