/*
 * Subclasses set a layout holding R.id.tablayout and R.id.content, then call initTabs. Each tab
 * selection calls addFragment, which builds a position's fragment through createFragment the first
 * time. Later selections show that same fragment again, found by its position tag.
 */
package com.jalleto.earthnanny.ui.activity.base;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalleto.earthnanny.R;

/**
 * Keeps one fragment per position in R.id.content, showing one and hiding the others.
 */
public abstract class FragmentManagerActivity extends BaseActivity {

    /**
     * Called only when no fragment is tagged with the position yet, so each position's fragment is
     * normally built once.
     */
    public abstract Fragment createFragment(int position);

    public void addFragment(int position) {
        FragmentManager fm = getSupportFragmentManager();
        String tag = String.valueOf(position);
        // The tag is the position as text, such as "1", so a fragment shown before is found again
        // with its state.
        Fragment fragment = fm.findFragmentByTag(tag);
        FragmentTransaction ft = fm.beginTransaction();
        // Every other fragment is hidden rather than removed, which keeps its view and data when
        // the user switches back.
        for (Fragment f : fm.getFragments()) {
            if (f != fragment) ft.hide(f);
        }
        if (fragment == null) {
            ft.add(R.id.content, createFragment(position), tag);
        } else {
            ft.show(fragment);
        }
        ft.commit();
    }

    /**
     * One tab per title in R.id.tablayout, each showing its position's fragment; starts on the first.
     */
    protected void initTabs(String... titles) {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        for (String title : titles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                addFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Adding the first tab selects it before the listener is attached, so no callback fires,
        // and position 0 is shown explicitly here.
        addFragment(0);
    }
}
