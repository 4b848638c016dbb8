/*
 * Hosts the main tabs in one container. onCreate sets up the image loader, then wires the bottom
 * navigation so each tapped item calls showFragment, which builds a fresh fragment for that item
 * and replaces whatever sits in R.id.container. The first tab is placed only on a fresh start;
 * after recreation the fragment manager restores the one that was shown.
 */
package com.pelrirel.screens.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.pelrirel.R;
import com.pelrirel.customcomponents.BaseActivity;
import com.pelrirel.customcomponents.BottomNavigationViewHelper;
import com.pelrirel.screens.fragment.AccountFragment;
import com.pelrirel.screens.fragment.FeedsFragment;
import com.pelrirel.screens.fragment.HomeFragment;
import com.pelrirel.screens.fragment.NotificationFragment;
import com.pelrirel.screens.fragment.SearchFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The logged-in home: a bottom navigation that swaps the Home, Feeds, Search, Notifications and
 * Account fragments. Home shows first.
 */
public class DashboardActivity extends BaseActivity {

    /**
     * Public so other code, the tests included, can switch tabs with setSelectedItemId, which goes
     * through the same listener.
     */
    public BottomNavigationView navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // The fragments display images, which needs the loader set up first.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        navigation = findViewById(R.id.navigation);
        BottomNavigationViewHelper.disableShiftMode(navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                showFragment(item.getItemId());
                // Returning true marks the tapped item as selected.
                return true;
            }
        });
        // Skipped on recreation so the restored fragment is not replaced by a new Home.
        if (savedInstanceState == null) {
            showFragment(R.id.navigation_home);
        }
    }

    private void showFragment(int itemId) {
        Fragment fragment;
        switch (itemId) {
            case R.id.navigation_feeds:
                fragment = FeedsFragment.newInstance();
                break;
            case R.id.navigation_search:
                fragment = SearchFragment.newInstance();
                break;
            case R.id.navigation_notifications:
                fragment = NotificationFragment.newInstance();
                break;
            case R.id.navigation_account:
                fragment = AccountFragment.newInstance();
                break;
            // Also covers navigation_home and any unknown id.
            default:
                fragment = HomeFragment.newInstance();
        }
        // No back-stack entry is added, so Back leaves the activity instead of stepping through
        // tabs; each switch discards the old fragment instance.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
