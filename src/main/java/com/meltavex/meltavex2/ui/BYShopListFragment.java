/*
 * Shows a navigable tree of shop categories in a grid and loads categories, and a leaf category's
 * products, from the user service in background tasks. Purchases start through
 * BYBillingClientHandler. onCreateView binds the views, builds the grid and billing handler, and
 * restores saved state. It then opens the premium entry, loads categories, or rebuilds the
 * previous list. Category clicks either swap in an adapter for the children or fetch products, and
 * back presses climb to the parent until the root is reached, then defer to the activity. Every
 * server load shows a progress dialog that onPostExecute, or onDestroy, dismisses.
 */
package com.meltavex.meltavex2.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.meltavex.meltavex2.BYApplication;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.authorization.PreCallServiceCheck;
import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.cloud.BYSynchronizerService;
import com.meltavex.meltavex2.cloud.util.AsyncTaskResult;
import com.meltavex.meltavex2.exceptions.BYMaintenanceModeException;
import com.meltavex.meltavex2.iap.BYBillingClientHandler;
import com.meltavex.meltavex2.model.BYShopCategory;
import com.meltavex.meltavex2.model.BYShopProduct;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;
import com.meltavex.meltavex2.ui.dialog.BYProgressDialog;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * This class displays the available shop categories or products and lets the user choose one.
 * Clicking a product opens its detail fragment.
 * <p/>
 * It also handles billing through {@link BYBillingClientHandler}.
 */
public class BYShopListFragment extends BYShopFragment implements BYBillingClientHandler.PurchaseProductCallback {

    private static final String TAG = BYShopListFragment.class.getSimpleName();

    /**
     * A category with this id is not navigated into; clicking it starts BYSubShopActivity instead.
     */
    private static final int PREMIUM_CATEGORY_ID = 313;
    /**
     * Minimum item width in dp; rebuildGrid divides the screen width by it to get the column
     * count.
     */
    private static final int MIN_LISTITEM_WIDTH = 350;
    private static final String ALREADY_LOADED = "ALREADY_LOADED";
    private static final String CURRENT_CATEGORY = "CURRENT_CATEGORY";
    private static final String PRODUCTS = "PRODUCTS";

    @BindView(R.id.recycler_view_products)
    RecyclerView mRecyclerView;

    private BYBillingClientHandler mBillingHandler;
    BYProgressDialog mProgressDialog;
    /**
     * Saved in the bundle, so a recreated fragment rebuilds from state instead of loading from the
     * server again.
     */
    private boolean mAlreadyLoaded = false;
    private BYAbstractAdapter mAdapter;
    /**
     * Starts at the shared root object, whose isRoot decides whether back is handled here or by
     * the activity.
     */
    private BYShopCategory mCurrentCategory = BYShopCategory.SHOP_CATEGORY_ROOT;
    /**
     * Non-empty only while a leaf category's products are shown; onBackPressed clears it, and
     * onSaveInstanceState stores it only when filled.
     */
    private List<BYShopProduct> mProducts = new ArrayList<>();
    private boolean mShowOnlyPremium;

    public BYShopListFragment() {
    }

    /**
     * When Android recreates a fragment it uses the no-argument constructor, so after recreation
     * this flag comes from the saved bundle instead.
     */
    public BYShopListFragment(boolean showOnlyPremium) {
        this.mShowOnlyPremium = showOnlyPremium;
    }

    public static BYShopListFragment newInstance(boolean showOnlyPremium) {
        return new BYShopListFragment(showOnlyPremium);
    }

    // region Android Methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_shop_list, container, false);
        // Binding has to come first because setUpRecyclerView uses mRecyclerView, which the
        // binding sets.
        ButterKnife.bind(this, root);

        setUpRecyclerView();

        mBillingHandler = new BYBillingClientHandler(this, getActivity());

        // State is restored before the branch below, because mAlreadyLoaded and mShowOnlyPremium
        // from the bundle decide which path runs.
        if (savedInstanceState != null) {
            recoverSavedInstance(savedInstanceState);
        }

        if (mShowOnlyPremium && !mAlreadyLoaded) {
            // This does not create a new category; it renames the shared root object, gives it the
            // premium id and empties its children, and that object is what onCategoryClicked
            // receives.
            BYShopCategory premiumCategory = BYShopCategory.SHOP_CATEGORY_ROOT;
            premiumCategory.setName(getString(R.string.title_activity_shop));
            premiumCategory.setId(PREMIUM_CATEGORY_ID);
            premiumCategory.setChildren(new ArrayList<BYShopCategory>());

            // Set before the click so that a later recreation restores the list rather than
            // starting the sub shop again.
            mAlreadyLoaded = true;
            onCategoryClicked(premiumCategory);
        } else if (!mAlreadyLoaded) {
            mAlreadyLoaded = true;
            getCategoriesFromServer();
        } else {
            // Already loaded, so the adapter is rebuilt from the restored products or categories
            // without a server call.
            recoverRecyclerView();
        }

        return root;
    }

    @Override
    public void onDestroy() {
        // A load still running when the activity goes would leave its loading dialog's window
        // behind, since onPostExecute then has no activity and skips hideSpinner.
        hideSpinner();
        super.onDestroy();
    }

    /**
     * In this method the current state of {@link BYShopListFragment} is saved and later reused in {@link BYShopListFragment#recoverSavedInstance(Bundle)} to
     * restore the last state.
     *
     * @param outState The bundle that stores the old state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(ALREADY_LOADED, mAlreadyLoaded);
        outState.putBoolean(BYShopActivity.INTENT_SHOW_ONLY_PREMIUM, mShowOnlyPremium);
        outState.putSerializable(CURRENT_CATEGORY, mCurrentCategory);
        if (!mProducts.isEmpty()) {
            // The cast depends on the list's runtime class being serializable, as ArrayList is.
            outState.putSerializable(PRODUCTS, (Serializable) mProducts);
        }
    }

    /**
     * This methods restores the last saved state.
     *
     * @param savedInstanceState The bundle holding the saved state
     */
    private void recoverSavedInstance(Bundle savedInstanceState) {
        mAlreadyLoaded = savedInstanceState.getBoolean(ALREADY_LOADED);
        mCurrentCategory = (BYShopCategory) savedInstanceState.getSerializable(CURRENT_CATEGORY);
        mShowOnlyPremium = savedInstanceState.getBoolean(BYShopActivity.INTENT_SHOW_ONLY_PREMIUM, false);
        // The key is absent when no products were saved, and then the empty list from the field
        // initializer stays.
        if (savedInstanceState.containsKey(PRODUCTS)) {
            mProducts = (ArrayList<BYShopProduct>) savedInstanceState.getSerializable(PRODUCTS);
        }

        // The column count is recomputed because the screen width may have changed, for example
        // after a rotation.
        rebuildGrid();
    }

    @Override
    public boolean onBackPressed() {
        // Example: root → A → leaf B with products. Back from B sets the current category to A,
        // shows A's children and clears the products. The next back shows the root's children, and
        // back at the root returns false.
        if (mCurrentCategory.isRoot()) {
            return false;
        } else {
            //Reverse back to the parent category
            mCurrentCategory = mCurrentCategory.getParent();

            //Recreate the adapter with its children
            rebuildCategoryAdapter(mCurrentCategory.getChildren());
            getActivity().setTitle(mCurrentCategory.getName());

            mProducts.clear();

            return true;
        }
    }

    // region Handle interactivity
    public void onCategoryClicked(BYShopCategory clickedCategory) {
        // The premium id is handled before any navigation, so mCurrentCategory and the title stay
        // unchanged.
        if (clickedCategory.getId() == PREMIUM_CATEGORY_ID) {
            Intent intent = new Intent(getActivity(), BYSubShopActivity.class);
            getActivity().startActivity(intent);
        } else {
            mCurrentCategory = clickedCategory;
            // Leaf categories show products from the server; the others show their children
            // immediately, without a request.
            if (!mCurrentCategory.hasChildren()) {
                //Category has no children, get products instead
                getProductsFromServer(mCurrentCategory.getId());
            } else {
                //Inflate view with children of this category
                rebuildCategoryAdapter(mCurrentCategory.getChildren());
            }
            getActivity().setTitle(clickedCategory.getName());
        }
    }

    public void onProductClicked(BYShopProduct clickedProduct) {
        BYShopActivity shopActivity = (BYShopActivity) getActivity();
        shopActivity.showDetailFragment(clickedProduct);
    }

    public void onPurchaseClick(SkuDetails skuDetails) {
        // Anonymous users get a dialog that can lead to registration. Others have rotation locked
        // while billing runs, and onPurchaseSuccess or onPurchaseFailure releases the lock.
        if (!MeltaVex2.dataManager().getUserDAO().loadUser().isAnonymous()) {
            BYApplication.restrictOrientationChange((AppCompatActivity) getActivity());
            mBillingHandler.launchBillingFlow(getActivity(), skuDetails);
        } else {
            BYDialogCreator.getInstance(getActivity()).createFullAccountRequiredDialog(new Callable<Void>() {
                @Override
                public Void call() {
                    Intent intent = new Intent(getActivity(), BYRegisterActivity.class);
                    // Tells the register screen to upgrade the anonymous account rather than
                    // create an unrelated one.
                    intent.putExtra("anonymous_to_regular_registration", true);
                    startActivity(intent);
                    return null;
                }
            });
        }
    }
    //endregion

    // region Handle adapter/view

    /**
     * This method initiates the {@link RecyclerView}
     */
    private void setUpRecyclerView() {
        //The size of the RecyclerView does not depend on its content
        mRecyclerView.setHasFixedSize(true);
        rebuildGrid();

        // Starts with an empty category adapter; the loads or the restore path replace it with
        // filled adapters.
        mAdapter = new BYShopCategoryAdapter(new CategoryClickHandler());
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * This method resets the {@link RecyclerView} to enable the automatic column matching.
     */
    private void rebuildGrid() {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Width is converted from pixels to dp. Example: 1080 px at density 3.0 is 360 dp, and
        // 360/350 gives 1 column; 2560 px at density 2.0 is 1280 dp, giving 3 columns.
        float width = (displayMetrics.widthPixels / displayMetrics.density);
        // A screen narrower than 350 dp would give 0 columns, which the max raises to 1, since
        // GridLayoutManager needs at least one span.
        int columns = Math.max((int) (width / MIN_LISTITEM_WIDTH), 1);

        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), columns));
    }

    /**
     * This method refreshes the content and data of the {@link RecyclerView}'s adapter
     */
    private void rebuildCategoryAdapter(List<BYShopCategory> categories) {
        // A new adapter is built and set each time instead of updating the old one, which also
        // switches back from a product adapter.
        mAdapter = new BYShopCategoryAdapter(new CategoryClickHandler());
        mAdapter.setData(categories);
        mRecyclerView.setAdapter(mAdapter);

        rebuildGrid();
    }

    private void rebuildProductAdapter(List<BYShopProduct> products) {
        mAdapter = new BYShopProductAdapter(getContext(), new ProductClickHandler());
        mAdapter.setData(products);
        mRecyclerView.setAdapter(mAdapter);

        rebuildGrid();
    }

    /**
     * This method recovers the previous content of the RecyclerView, loading the categories again if nothing is left to show.
     */
    private void recoverRecyclerView() {
        // getActivity can be null if the fragment is detached, so the title is only set when both
        // it and the category exist.
        if (mCurrentCategory != null && getActivity() != null) {
            getActivity().setTitle(mCurrentCategory.getName());
        }
        // Order matters: saved products take precedence over categories, and with neither the
        // categories are loaded again, unless the list shows only premium content, which has
        // no regular categories.
        if (!mProducts.isEmpty()) {
            rebuildProductAdapter(mProducts);
        } else if (mCurrentCategory != null && mCurrentCategory.hasChildren()) {
            rebuildCategoryAdapter(mCurrentCategory.getChildren());
        } else if (!mShowOnlyPremium) {
            getCategoriesFromServer();
        }

        // Covers the case where none of the branches rebuilt an adapter; the adapter rebuilds
        // already recompute the grid themselves.
        rebuildGrid();
    }

    private void getCategoriesFromServer() {
        // The dialog shown here is dismissed in the task's onPostExecute, or in onDestroy if the
        // activity is gone.
        showSpinner();
        new ShopCategoriesAsync().execute();
    }

    private void getProductsFromServer(int categoryId) {
        showSpinner();
        new ShopProductsAsync().execute(categoryId);
    }
    // endregion

    // region Internal classes loading the shop content
    private class ShopCategoriesAsync extends AsyncTask<Void, Void, AsyncTaskResult<List<BYShopCategory>>> {
        @Override
        protected AsyncTaskResult<List<BYShopCategory>> doInBackground(Void... params) {
            BYRESTConnector connector = BYRESTConnector.getInstance(MeltaVex2.applicationContext);
            try {
                // If the pre-call check does not grant the request, a maintenance exception is
                // thrown and caught below. Every failure therefore reaches onPostExecute as the
                // result's error instead of escaping the background thread.
                if (PreCallServiceCheck.getInstance(connector).serverRequestGranted(MeltaVex2.applicationContext)) {
                    String url = String.format("IAP/android/categories?packageName=%1$s", getContext().getPackageName());
                    connector.setDefaultUser(MeltaVex2.dataManager().getUserDAO().loadUser());
                    Type t = new TypeToken<ArrayList<BYShopCategory>>() {
                    }.getType();
                    List<BYShopCategory> loadedCategories = (List<BYShopCategory>) connector.requestResourceFromUserService(t, url, null, true, true);
                    return new AsyncTaskResult<>(loadedCategories);
                }
                throw new BYMaintenanceModeException(getString(R.string.error_precall_service_message));
            } catch (Exception e) {
                return new AsyncTaskResult<>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<List<BYShopCategory>> asyncTaskResult) {
            // When the fragment is detached the result is dropped entirely, including the dialog
            // dismissal, which onDestroy covers.
            if (getActivity() != null) {
                hideSpinner();
                if (asyncTaskResult.getError() != null) {
                    Exception e = asyncTaskResult.getError();
                    String errorMessage = getString(R.string.error_shop_categories_default);
                    // IOException maps to the unreachable-server message, a maintenance exception
                    // to the pre-call message, and anything else keeps the default; confirming the
                    // dialog closes the activity.
                    if (e instanceof IOException) {
                        errorMessage = getString(R.string.error_server_unreachable);
                    } else if (e instanceof BYMaintenanceModeException) {
                        errorMessage = getString(R.string.error_precall_service_message);
                    }

                    BYDialogCreator.getInstance(getActivity()).createServerUserMessageError(errorMessage, new Callable<Void>() {
                        @Override
                        public Void call() {
                            getActivity().finish();
                            return null;
                        }
                    });
                } else if (asyncTaskResult.getResult() != null) {
                    List<BYShopCategory> categories = asyncTaskResult.getResult();
                    //if we get only one category and it has children, we display them directly ...
                    if (categories.size() == 1 && categories.get(0).hasChildren()) {
                        categories = categories.get(0).getChildren();
                    }

                    // The loaded list is stored on the shared root, so onBackPressed and
                    // recoverRecyclerView can rebuild the root's children later.
                    BYShopCategory rootCategory = BYShopCategory.SHOP_CATEGORY_ROOT;
                    rootCategory.setChildren(categories);
                    rootCategory.setName(getString(R.string.title_activity_shop));

                    rebuildCategoryAdapter(categories);
                }
            }
        }
    }

    private class ShopProductsAsync extends AsyncTask<Integer, Void, AsyncTaskResult<List<BYShopProduct>>> {
        @Override
        protected AsyncTaskResult<List<BYShopProduct>> doInBackground(Integer... params) {
            // The category id passed to execute in getProductsFromServer.
            Integer categoryId = params[0];
            BYRESTConnector connector = BYRESTConnector.getInstance(MeltaVex2.applicationContext);

            try {
                if (PreCallServiceCheck.getInstance(connector).serverRequestGranted(MeltaVex2.applicationContext)) {
                    // The default locale only affects how %d renders the id, which is ASCII digits
                    // in most locales.
                    String url = String.format(Locale.getDefault(), "IAP/android/products?categoryId=%1$d&packageName=%2$s", categoryId, getContext().getPackageName());
                    connector.setDefaultUser(MeltaVex2.dataManager().getUserDAO().loadUser());
                    Type t = new TypeToken<ArrayList<BYShopProduct>>() {
                    }.getType();
                    List<BYShopProduct> loadedProducts = (List<BYShopProduct>) connector.requestResourceFromUserService(t, url, null, true, true);
                    return new AsyncTaskResult<>(loadedProducts);
                }
                throw new BYMaintenanceModeException(getString(R.string.error_precall_service_message));
            } catch (Exception e) {
                return new AsyncTaskResult<>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<List<BYShopProduct>> asyncTaskResult) {
            if (getActivity() != null) {
                hideSpinner();
                if (asyncTaskResult.getError() != null) {
                    Exception e = asyncTaskResult.getError();
                    String errorMessage = getString(R.string.error_shop_products_default);
                    if (e instanceof IOException) {
                        errorMessage = getString(R.string.error_server_unreachable);
                    } else if (e instanceof BYMaintenanceModeException) {
                        errorMessage = getString(R.string.error_precall_service_message);
                    }

                    BYDialogCreator.getInstance(getActivity()).createServerUserMessageError(errorMessage, new Callable<Void>() {
                        @Override
                        public Void call() {
                            getActivity().finish();
                            return null;
                        }
                    });
                } else if (asyncTaskResult.getResult() != null) {
                    // Kept in the field so onSaveInstanceState and recoverRecyclerView can bring
                    // the product list back without reloading it.
                    mProducts = asyncTaskResult.getResult();
                    rebuildProductAdapter(mProducts);
                }
            }
        }
    }
    // endregion

    //region spinner
    private void showSpinner() {
        String dialogBody = getString(R.string.shop_dialog_loading);
        // Each call replaces the stored reference, so hideSpinner dismisses only the most recently
        // shown dialog.
        mProgressDialog = new BYProgressDialog(getActivity(), dialogBody, false, ProgressDialog.STYLE_SPINNER);
        mProgressDialog.show();
    }

    private void hideSpinner() {
        // Null when no load was ever started, for example when a recreation restored the list from
        // state.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
    //endregion

    // region Callbacks from the billing handler
    @Override
    public void onPurchaseSuccess(Purchase purchase) {
        // Rotation was locked in onPurchaseClick and is released here before the synchronizer
        // service is sent command 1.
        BYApplication.allowOrientationChange((AppCompatActivity) getActivity());
        BYSynchronizerService.sendCommand(getContext(), 1);
    }

    @Override
    public void onPurchaseFailure(int errorCode) {
        // 1: purchase canceled by the user, 7: item already owned
        if (errorCode != 1 && getActivity() != null && isAdded()) {
            String message;
            if (errorCode == 7) {
                message = getString(R.string.error_product_already_owned);
            } else {
                System.out.println(errorCode);
                message = getString(R.string.error_while_purchasing);
            }

            BYDialogCreator.getInstance(getActivity()).createServerUserMessageError(message);
        }
        // Runs for every error code, including cancellation, so the orientation lock from
        // onPurchaseClick is always released.
        BYApplication.allowOrientationChange((AppCompatActivity) getActivity());
    }

    @Override
    public void onSetupError() {
    }

    @Override
    public void onOkResponse(SkuDetails purchase) {
    }

    @Override
    public void onEmptyResponse(String message) {

    }
    // endregion

    // region Adapter interface implementation

    public class CategoryClickHandler implements BYAbstractAdapter.AdapterClickListener<BYShopCategory> {

        @Override
        public void onItemClicked(BYShopCategory category) {
            onCategoryClicked(category);
        }
    }

    /**
     * Item clicks open the detail fragment through the activity, while purchase clicks go to the
     * fragment's billing flow.
     */
    public class ProductClickHandler implements BYShopProductAdapter.ShopProductClickListener {
        @Override
        public void onItemClicked(BYShopProduct product) {
            onProductClicked(product);
        }

        @Override
        public void onPurchaseClick(SkuDetails skuDetails) {
            BYShopListFragment.this.onPurchaseClick(skuDetails);
        }
    }
    // endregion
}
