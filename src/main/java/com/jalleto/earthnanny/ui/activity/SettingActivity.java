/*
 * Shows a fixed five-row settings menu and runs one action per row: version check, share, leave a
 * message, clear cache, log out. Rows are matched to actions only by list position, so the order
 * of the data entries and the switch cases must stay in step. The share and message rows finish
 * this screen after opening the next one. Logout finishes it once the logout request completes,
 * after reporting UserFragment.KILLME to the caller.
 */
package com.jalleto.earthnanny.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.socks.library.KLog;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.ui.activity.base.BaseActivity;
import com.jalleto.earthnanny.ui.fragment.UserFragment;
import com.jalleto.earthnanny.util.DataCleanManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wang.jack.update.library.HandyUpdate;
import wang.jack.update.library.UpdateParam;

public class SettingActivity extends BaseActivity {

    private ListView listView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        listView = (ListView)findViewById(R.id.listview);
        // Five empty maps are made first and then filled by index; SimpleAdapter shows each map's
        // "content" value in android.R.id.text1.
        List<Map<String,String>> data=new ArrayList<Map<String, String>>();
        for (int i = 0;i<5;i++){
            data.add(new HashMap<String, String>());//添加数据
        }
        data.get(0).put("content","版本检查（软件升级）");
        data.get(1).put("content","分享有礼");
        data.get(2).put("content","在线留言");
        data.get(3).put("content","清除缓存");
        data.get(4).put("content","退出登录");
        listView.setAdapter(new SimpleAdapter(this,data,android.R.layout.simple_list_item_1,new String[]{"content"},new int[]{android.R.id.text1}));//适配器关联数据源
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Case numbers are the indices of the data list built above; reordering or adding
                // a row means changing the matching case.
                switch (position){
                    case 0:
                        // Version checking is delegated to HandyUpdate using the apiCheckVersion
                        // endpoint, with setUpdatePrompt enabled.
                        HandyUpdate.update(SettingActivity.this,APIs.apiCheckVersion,new UpdateParam.Builder(SettingActivity.this).setUpdatePrompt(true).build());
                        break;
                    case 1:
                        startActivity(new Intent(SettingActivity.this,ShareSActivity.class));
                        finish();
                        break;
                    case 2:
                        startActivity(new Intent(SettingActivity.this, LeaveMSGActivity.class));
                        finish();
                        break;
                    case 3:
                        // Clearing the cache runs in doInBackground off the main thread; the toast
                        // is shown from onPostExecute, which runs back on the main thread after
                        // the clearing returns.
                        new AsyncTask<Void,Void,Void>(){

                            @Override
                            protected Void doInBackground(Void... params) {
                                DataCleanManager.clearAllCache(SettingActivity.this);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                Toast.makeText(SettingActivity.this,"清除完成...",Toast.LENGTH_LONG).show();
                            }
                        }.execute();
                        break;
                    case 4:
                        // The callback takes the same steps whether or not the request failed. On
                        // a network error e is set and result is null, which is what gets logged,
                        // and the user is still sent to the login screen.
                        Ion.with(SettingActivity.this)
                                .load(APIs.apiLoginOut)
                                .asString()
                                .setCallback(new FutureCallback<String>() {
                                    @Override
                                    public void onCompleted(Exception e, String result) {
                                        KLog.d(result);
                                        // The result is set before finish so the calling screen
                                        // receives KILLME.
                                        setResult(UserFragment.KILLME);
                                        startActivity(new Intent(SettingActivity.this,LoginActivity.class));
                                        finish();
                                    }
                                });
                        break;
                }
            }
        });
    }
}
