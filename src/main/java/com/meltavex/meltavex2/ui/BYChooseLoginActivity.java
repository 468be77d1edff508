package com.meltavex.meltavex2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;

/**
 * Entry choice of the single sign-on builds: log in with e-mail (which also finds a school's
 * server by the e-mail's domain) or register a new account. Back leaves the app.
 */
public class BYChooseLoginActivity extends BYAbstractActivity {

    @Override
    protected int getLayout() {
        return R.layout.contentview_choose_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (BuildConfig.EMPTY_CHOOSELOGIN_ACTIONBAR && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        findViewById(R.id.choose_login_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BYChooseLoginActivity.this, BYLoginActivity.class));
                finish();
            }
        });

        final View register = findViewById(R.id.choose_login_register);
        register.setVisibility(BuildConfig.SHOW_REGISTER_BUTTON ? View.VISIBLE : View.GONE);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BYChooseLoginActivity.this, BYRegisterActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }
}
