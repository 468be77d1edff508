/*
 * Builds and runs the app's side drawer. The constructor inflates a NavigationView into the host's
 * DrawerLayout and hides entries according to build flags and user rights. It then attaches an
 * ActionBarDrawerToggle. A tap only records the item id and closes the drawer; the toggle's
 * onDrawerClosed then launches the matching screen and clears the id, so navigation happens after
 * the close animation. The host activity must forward syncState, onConfigurationChanged and
 * onOptionsItemSelected to keep the toggle in step. It calls updateNavigationMenu to refresh the
 * header name and the sync entry's title from shared preferences and the stored user.
 */
package com.meltavex.meltavex2.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.authorization.BYAuthorityManager;
import com.meltavex.meltavex2.model.BYFeatureType;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;
import com.meltavex.meltavex2.ui.game.BYJoinLobbyActivity;
import com.meltavex.meltavex2.ui.game.BrainBattleActivity;
import com.meltavex.meltavex2.ui.rnocr.RNOCRActivity;
import com.google.android.material.navigation.NavigationView;

/**
 * Takes care of the navigation menu.
 */
public class BYNavigationMenu implements NavigationView.OnNavigationItemSelectedListener{

    public static final String TAG = "BYNavigationMenu";

    /**
     * The host activity supplies the menu resource via getMenu() and is the context for every
     * launched Intent.
     */
    private final BYAbstractMenuActivity activity;
    private final ActionBarDrawerToggle actionBarDrawerToggle;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;

    /**
     * Loaded in the constructor and reloaded on each updateNavigationMenu, so it reflects the
     * stored user at the last refresh.
     */
    private BYUser user;

    /**
     * Id of the item tapped but not yet handled; 0 means nothing is pending.
     */
    private int menuItemId;

    public BYNavigationMenu(final BYAbstractMenuActivity activity) {

        this.activity = activity;

        // The drawer layout must be found first, because setNavigationView inflates against it and
        // adds the new view to it.
        setDrawerLayout(activity);
        setNavigationView(activity);

        navigationView.setNavigationItemSelectedListener(this);

        this.user = MeltaVex2.dataManager().getUserDAO().loadUser();



        // The toggle drives the action bar drawer icon and, through onDrawerClosed, the actual
        // navigation.
        actionBarDrawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, R.string.open_drawer,
                R.string.close_drawer) {

            /** Called when drawer has been closed */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);


                // Only a close that follows a tap has a non-zero id; the id is cleared afterwards,
                // so closing the drawer by swipe or back launches nothing.
                switch (menuItemId) {

                    case R.id.dictionary:
                        // The dictionary needs both its own right and CREATE_VOCAB_CARDS; lacking
                        // either shows the not-premium dialog instead.
                        if (BYAuthorityManager.getInstance().hasUserRightOf(BYFeatureType.DICTIONARY) && BYAuthorityManager.getInstance().hasUserRightOf(BYFeatureType.CREATE_VOCAB_CARDS)) {
                            Intent dicIntent = new Intent(activity,RNOCRActivity.class);
                            Bundle extras = new Bundle();
                            extras.putBoolean("isDicMode", true);
                            dicIntent.putExtras(extras);
                            activity.startActivity(dicIntent);
                        } else {
                            BYDialogCreator.getInstance(activity).createNotPremium();
                        }
                        break;

                    case R.id.menu_catalog:
                        Intent catalogIntent = new Intent(activity, BYListActivity.class);
                        // CLEAR_TOP returns to an existing catalog instance, removing the
                        // activities above it instead of stacking a new copy.
                        catalogIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(catalogIntent);
                        break;

                    case R.id.menu_catalog_lesson_learn:
                        Intent learnIntent;

                        if(BuildConfig.SHOW_LEARNMODE_SELECTION) {
                            learnIntent = new Intent(activity, BYLearnSelectionActivity.class);
                            activity.startActivity(learnIntent);
                        } else {
                            learnIntent = new Intent(activity, BYListActivity.class);
                            // NO_HISTORY keeps this list out of the back stack once the user
                            // leaves it, and NO_ANIMATION skips the transition.
                            learnIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            activity.startActivity(learnIntent);
                        }

                        break;



                    case R.id.menu_catalog_lesson_statistics:
                        Intent statistics = new Intent(activity, BYListActivity.class);
                        // Statistics and sync both open BYListActivity; only the "start" extra
                        // ("statistics" or "sync") tells them apart.
                        statistics.putExtra("start", "statistics");
                        activity.startActivity(statistics);
                        break;

                    case R.id.navmenu_synchronize:
                        Intent intent = new Intent(activity, BYListActivity.class);
                        intent.putExtra("start", "sync");
                        activity.startActivity(intent);
                        break;

                    case R.id.menu_settings:
                        Intent settings = new Intent(activity, BYConfigActivity.class);
                        activity.startActivity(settings);
                        break;

                    case R.id.menu_todos:
                        Intent todos = new Intent(activity, BYTodosActivity.class);
                        activity.startActivity(todos);
                        break;

                    case R.id.menu_info:
                        Intent info = new Intent(activity, BYInfoActivity.class);
                        activity.startActivity(info);
                        break;

                    case R.id.menu_game:
                        Intent game;
                        // The build flag chooses between the lobby flow and BrainBattleActivity
                        // for the same menu entry.
                        if (BuildConfig.ENABLE_LEGACY_GAMIFICATION) {
                            game = new Intent(activity, BYJoinLobbyActivity.class);
                        } else {
                            game = new Intent(activity, BrainBattleActivity.class);
                        }
                        activity.startActivity(game);
                        break;

                    case R.id.menu_help:
                        Intent helpactivity = new Intent(activity, BYHelpActivity.class);
                        activity.startActivity(helpactivity);
                        break;

                   case R.id.menu_home:
                       Intent home;

                        // The build flag picks which home screen variant opens.
                        if(BuildConfig.PIE_CHART_HOME_SCREEN){
                            home = new Intent(activity, BYHomePieChartActivity.class);
                        }else{
                            home = new Intent(activity, BYHomeActivity.class);
                        }
                       activity.startActivity(home);
                        break;

                    case R.id.ocr:
                        // Scan-translate requires SCAN_TRANSLATE plus CREATE_VOCAB_CARDS, as the
                        // dictionary entry does, but opens RNOCRActivity without a mode extra.
                        if ((BYAuthorityManager.getInstance().hasUserRightOf(BYFeatureType.SCAN_TRANSLATE)) && BYAuthorityManager.getInstance().hasUserRightOf(BYFeatureType.CREATE_VOCAB_CARDS)) {
                            Intent ocrIntent = new Intent(activity, RNOCRActivity.class);
                            activity.startActivity(ocrIntent);
                        } else {
                            BYDialogCreator.getInstance(activity).createNotPremium();
                        }
                        break;


                    case R.id.voclist:
                        // Same rights pattern, with the "isVoclistMode" extra putting
                        // RNOCRActivity into list mode.
                        if ((BYAuthorityManager.getInstance().hasUserRightOf(BYFeatureType.VOC_LIST)) && BYAuthorityManager.getInstance().hasUserRightOf(BYFeatureType.CREATE_VOCAB_CARDS)) {
                            Intent ocrIntent = new Intent(activity, RNOCRActivity.class);
                            Bundle extras = new Bundle();
                            extras.putBoolean("isVoclistMode", true);
                            ocrIntent.putExtras(extras);
                            activity.startActivity(ocrIntent);
                        } else {
                            BYDialogCreator.getInstance(activity).createNotPremium();
                        }
                        break;

                    case R.id.menu_products:
                        Intent shop = new Intent(activity, BYShopActivity.class);
                        activity.startActivity(shop);
                        break;


                    default:
                        break;

                }

                // erase menuItem
                menuItemId = 0;
            }
        };

        // Without this registration the drawer would never call onDrawerClosed, and taps would
        // never launch anything.
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
    }

    private void setDrawerLayout(AppCompatActivity activity) {
        drawerLayout = activity.findViewById(R.id.drawer_layout);
    }

    private void setNavigationView(BYAbstractMenuActivity activity) {
        // Inflating with the drawer as parent but attachToRoot false gives the view drawer layout
        // params; it is attached explicitly at the end of this method.
        navigationView = (NavigationView) LayoutInflater.from(activity).inflate(R.layout.navmenu, drawerLayout, false);
        navigationView.inflateMenu(activity.getMenu());

        // Each findItem may return null because host activities supply different menus, so every
        // hide is guarded.
        if (!BuildConfig.ENABLE_GAMIFICATION || !BuildConfig.ENABLE_RN) {
            MenuItem toHide = navigationView.getMenu().findItem(R.id.menu_game);
            if (toHide != null) {
                toHide.setVisible(false);
            }
        }

        if (!BuildConfig.ENABLE_TWIST_CARDS) {
            MenuItem toHide = navigationView.getMenu().findItem(R.id.menu_learning_twisted);
            if (toHide != null) {
                toHide.setVisible(false);
            }
        }

        // The shop is hidden when purchases are off in the build or the user already holds
        // NO_IN_APP_PURCHASES.
        if (!BuildConfig.ENABLE_IN_APP_PURCHASE || BYAuthorityManager.getInstance().hasUserRightOf(BYFeatureType.NO_IN_APP_PURCHASES)) {
            MenuItem toHide = navigationView.getMenu().findItem(R.id.menu_products);
            if (toHide != null) {
                toHide.setVisible(false);
            }
        }

        // The three OCR entries share one rule: hidden if their build flag or ENABLE_RN is off, or
        // if the user has SAFE_SYNC. Visibility is decided once here, so rights gained later do
        // not show items until a new menu is built.
        if (!BuildConfig.ENABLE_OCR || BYAuthorityManager.getInstance().hasUserRightOf(BYFeatureType.SAFE_SYNC) || !BuildConfig.ENABLE_RN) {
            MenuItem toHide = navigationView.getMenu().findItem(R.id.ocr);
            if (toHide != null) {
                toHide.setVisible(false);
            }
        }

        if (!BuildConfig.ENABLE_OCR_VOC_LIST || BYAuthorityManager.getInstance().hasUserRightOf(BYFeatureType.SAFE_SYNC) || !BuildConfig.ENABLE_RN) {
            MenuItem toHide = navigationView.getMenu().findItem(R.id.voclist);
            if (toHide != null) {
                toHide.setVisible(false);
            }
        }

        if (!BuildConfig.ENABLE_OCR_DICTIONARY || BYAuthorityManager.getInstance().hasUserRightOf(BYFeatureType.SAFE_SYNC) || !BuildConfig.ENABLE_RN) {
            MenuItem toHide = navigationView.getMenu().findItem(R.id.dictionary);
            if (toHide != null) {
                toHide.setVisible(false);
            }
        }

        // Attaching only after all hiding is done means the drawer never shows entries that are
        // about to be hidden.
        drawerLayout.addView(navigationView);
    }

    public void allowSidemenu(boolean allow) {
        // LOCKED_CLOSED keeps the drawer shut and ignores swipe gestures; UNLOCKED restores both.
        if(!allow)
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        else
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void syncState() {
        actionBarDrawerToggle.syncState();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        actionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    public void updateNavigationMenu() {

        // "initialSyncSucceeded" in the package-named preferences tells whether the first sync
        // finished; it is false if never written.
        SharedPreferences preferences = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);

        boolean syncFinished = preferences.getBoolean("initialSyncSucceeded", false);

        MenuItem navSyncMenuItem = navigationView.getMenu().findItem(R.id.navmenu_synchronize);
        String username = activity.getResources().getString(R.string.anonymous_user);

        user = MeltaVex2.dataManager().getUserDAO()
                .loadUser(); // loading user is required always

        if (user != null) {

            // Anonymous after sync: with the register button disabled, the sync entry is hidden
            // and disabled. With the button enabled (next branch), it is retitled "register". A
            // named user gets their username and "synchronize". An anonymous user before sync, or
            // a null user, changes nothing and keeps the anonymous label.
            if (syncFinished && !BuildConfig.SHOW_REGISTER_BUTTON && user.isAnonymous()) {
                if (navSyncMenuItem != null) {
                    navSyncMenuItem.setEnabled(false); // not possible to synchronize, until anonymous
                    navSyncMenuItem.setVisible(false);
                    navSyncMenuItem.setTitle(activity.getResources().getString(R.string.synchronize));
                }
            } else if (user.isAnonymous() && syncFinished) { // Anonymous and INITIAL SYNC done
                if (navSyncMenuItem != null) {
                    navSyncMenuItem.setTitle(activity.getResources().getString(R.string.register));
                }
            } else if (!user.isAnonymous()) {
                username = user.getUsername();

                if (navSyncMenuItem != null) {
                    navSyncMenuItem.setTitle(activity.getResources().getString(R.string.synchronize));
                }
            }
        }

        // Header view 0 of the navmenu layout must contain R.id.emailAddress; the username or
        // anonymous label goes there.
        TextView view = navigationView.getHeaderView(0).findViewById(R.id.emailAddress);
        view.setText(username);

    }


    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toggle consumes taps on the action bar drawer icon; false lets the host handle every
        // other item.
        if (actionBarDrawerToggle.onOptionsItemSelected(menuItem)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        // Checking marks the entry as current; the launch itself waits for onDrawerClosed, driven
        // by the closeDrawers call below.
        menuItem.setChecked(true);
        this.menuItemId = menuItem.getItemId();

        drawerLayout.closeDrawers();
        return true;
    }


    public void closeDrawers() {
        drawerLayout.closeDrawers();
    }

    /**
     * View.isShown is true only while the navigation view and all its ancestors are visible.
     */
    public boolean isShown() {
        return navigationView.isShown();
    }
}
