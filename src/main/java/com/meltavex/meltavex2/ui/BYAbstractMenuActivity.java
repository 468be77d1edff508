package com.meltavex.meltavex2.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.MenuRes;

/**
 * A screen with the navigation drawer: its layout holds R.id.drawer_layout and getMenu() names the
 * drawer's menu. The drawer is built once the subclasses have set their content.
 */
public abstract class BYAbstractMenuActivity extends BYAbstractActivity {

    protected BYNavigationMenu navigationMenu;

    @MenuRes
    protected abstract int getMenu();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        navigationMenu = new BYNavigationMenu(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        navigationMenu.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (navigationMenu != null) {
            navigationMenu.updateNavigationMenu();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        navigationMenu.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return navigationMenu.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
