package com.meltavex.meltavex2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYUser;

/**
 * Home screen after login: greets the user and opens the catalog; the drawer leads to the other
 * screens.
 */
public class BYHomeActivity extends BYAbstractMenuActivity {

    @Override
    protected int getLayout() {
        return R.layout.contentview_home;
    }

    @Override
    protected int getMenu() {
        return R.menu.navmenu_catalog;
    }

    @Override
    protected void onResume() {
        super.onResume();

        final BYUser user = MeltaVex2.dataManager().getUserDAO().loadUser();
        final TextView userName = findViewById(R.id.home_user_name);
        if (user == null || user.isAnonymous()) {
            userName.setText(R.string.anonymous_user);
        } else {
            userName.setText(user.getUsername());
        }
    }

    /**
     * Opens the catalog. Also called with null once a sync has finished.
     */
    public void gotoCatalog(View view) {
        startActivity(new Intent(this, BYListActivity.class));
    }
}
