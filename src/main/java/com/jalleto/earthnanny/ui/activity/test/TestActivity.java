/*
 * Opens HomeActivity and finishes itself at once, yet the rest of onCreate still runs. It enables
 * the push agent and shows the registration id and the package's requested permissions in test
 * text views. It also registers an alias on a background task and wires the three text views to
 * open Test2Activity, Test3Activity or HomeActivity.
 */
package com.jalleto.earthnanny.ui.activity.test;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.socks.library.KLog;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.ui.activity.HomeActivity;
import com.jalleto.earthnanny.ui.activity.base.BaseActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

public class TestActivity extends BaseActivity {
    TextView textView;
    TextView textView2;
    TextView textView3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() only marks the activity for closing and does not return from onCreate, so every
        // step below still executes after HomeActivity is started.
        startActivity(new Intent(this, HomeActivity.class));
        finish();
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        String device_token = UmengRegistrar.getRegistrationId(this);

        setContentView(R.layout.activity_test);
        textView = (TextView) findViewById(R.id.textview_test);
        textView2 = (TextView) findViewById(R.id.textview_test2);
        textView3 = (TextView) findViewById(R.id.textview_test3);
        // Concatenating with an empty string turns a null id into the text "null" instead of
        // passing null to setText.
        textView3.setText("" + device_token);

        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo pack = packageManager.getPackageInfo("com.jalleto.earthnanny", PackageManager.GET_PERMISSIONS);

            String[] permissionStrings = pack.requestedPermissions;

            // Builds one line per requested permission, each name followed by a newline, so the
            // text ends with a trailing newline.
            String str = "";
            for (int i = 0; i < permissionStrings.length; i++)
                str += permissionStrings[i] + "\n";
            textView2.setText(str);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d("dev", "" + device_token);
        // addAlias runs inside doInBackground so it stays off the main thread; any exception it
        // throws is printed and otherwise ignored, and the task returns null.
        AsyncTask asynctask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    mPushAgent.addAlias("demo_user", "I_D_");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };

        asynctask.execute();
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TestActivity.this, Test2Activity.class));
            }
        });

        KLog.d(device_token);

        findViewById(R.id.textview_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(TestActivity.this, Test3Activity.class));
            }
        });

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TestActivity.this, HomeActivity.class));
                finish();

            }
        });

    }
}
