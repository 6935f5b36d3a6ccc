/*
 * Hosts DefaultWebFragment for the "url" extra and titles the action bar from the "title" extra.
 * Only for the titles "云农120" and "云行情" it adds a "我要发布" menu item. Selecting that item starts
 * PostActivity or PostLFSActivity, chosen by the same title.
 */
package com.jalleto.earthnanny.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;

import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.ui.activity.base.BaseActivity;
import com.jalleto.earthnanny.ui.fragment.DefaultWebFragment;

public class DefaultWebActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_defaultweb);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

        getSupportFragmentManager().beginTransaction().replace(R.id.content,
                DefaultWebFragment.newInstance(getIntent().getStringExtra("url"))).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Checking for null first stops equals from throwing when the intent carries no title.
        if (getIntent().getStringExtra("title")!= null) {

            if (getIntent().getStringExtra("title").equals("云农120")) {
                menu.add("我要发布");
            }

            if (getIntent().getStringExtra("title").equals("云行情")) {
                menu.add("我要发布");
            }

        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is added without an ID, so it is recognised by its title text.
        if (item.getTitle() != null && item.getTitle().equals("我要发布")) {
            // onCreate set this title from the intent, so it picks the same branch that added the
            // menu item.
            String title = getSupportActionBar().getTitle().toString();
            if (title.equals("云农120")) {
                Intent ny120 = new Intent(this, PostActivity.class);
                ny120.putExtra("title", "云农120");
                startActivity(ny120);
            }

            if (title.equals("云行情")) {
                Intent lfs = new Intent(this, PostLFSActivity.class);
                lfs.putExtra("title", "云行情");
                startActivity(lfs);
            }
        }


        return super.onOptionsItemSelected(item);
    }

}
