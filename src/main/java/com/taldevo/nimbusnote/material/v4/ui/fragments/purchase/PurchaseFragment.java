/*
 * Shows the premium offer screen and runs Google Play subscription purchases through a
 * BillingProcessor created in onCreate with this fragment as its handler. Once
 * onBillingInitialized fires, the buy buttons become active, prices are filled in, and any
 * existing subscription is checked against the current user id. A click starts the subscription
 * flow with that id as payload, and onProductPurchased passes the purchase token to the presenter,
 * choosing updatePremium or unlockPremium by isCanceledSubs. The presenter replies through the
 * PurchaseView callbacks, which close the progress dialog and leave the screen.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.purchase;

import ablack13.blackhole_core.utils.Logger;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.lorretia.nimbusnote.interactions.PurchaseResultInteraction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.PurchaseAdapter;
import com.taldevo.nimbusnote.material.v4.ui.dialogs.BaseDialogCompat;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BaseFragment;
import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;
import com.taldevo.nimbusnote.material.v4.utils.HandlerUtils;
import com.taldevo.nimbusnote.utils.factories.PurchaseListItemFactory;
import com.norneno.nimbussdk.net.NimbusSDK;

import java.util.ArrayList;
import java.util.List;

public class PurchaseFragment extends BaseFragment<PurchaseView, PurchasePresenter> implements PurchaseView,
        BillingProcessor.IBillingHandler, PurchaseResultInteraction {

    /**
     * License key handed to BillingProcessor in onCreate, which the billing library uses to check
     * purchase signatures.
     */
    private static final String NOTE_BASE_64_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
    /**
     * Subscription product ids, used both for the price and subscription queries in
     * onBillingInitialized and for the subscribe calls of the two buttons.
     */
    private static final String PURCHASE_ID_MONTHLY = "com.nimbusnote.upgrade.monthly";
    private static final String PURCHASE_ID_YEARLY = "com.nimbusnote.upgrade.yearly";

    private ToolbarLayoutView toolbar;
    private TextView tvBuyMonthly;
    private TextView tvBuyYearly;
    private LinearLayout btnBuyMonthly;
    private LinearLayout btnBuyYearly;
    private RecyclerView recyclerView;

    private PurchaseAdapter adapter;
    private BillingProcessor bp;
    /**
     * Set only in onBillingInitialized; until then taps on the buy buttons do nothing.
     */
    private boolean isBillingReady;
    /**
     * Progress dialog kept from a completed purchase until the presenter reports back, so the
     * error callbacks and onDestroyView can dismiss it.
     */
    private MaterialDialog afterPurchaseDialog;
    /**
     * Written in onBillingInitialized as "the found subscription is not auto-renewing";
     * onProductPurchased reads it to pick updatePremium over unlockPremium.
     */
    private boolean isCanceledSubs;
    /**
     * Whether the found subscription's developer payload contains the current user id; written and
     * read only in onBillingInitialized.
     */
    private boolean isCurrentUser;

    @Override
    public PurchasePresenter createPresenter() {return new PurchasePresenterimpl();}

    public static PurchaseFragment newInstance(){
        PurchaseFragment fragment = new PurchaseFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new PurchaseAdapter();
        // Built once per fragment with this as IBillingHandler, so every billing callback below
        // lands here; released in onDestroy.
        bp = new BillingProcessor(getContext(), NOTE_BASE_64_KEY, this);
    }

    @Override
    public void onDestroy() {
        if(bp != null){
            // Lets the processor drop its billing service connection before the fragment goes
            // away.
            bp.release();
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutRes() {return R.layout.v4_fragment_purchase_account;}

    @Override
    public void initUI(View rootView) {
        toolbar = (ToolbarLayoutView) rootView.findViewById(R.id.toolbar1);
        tvBuyMonthly = (TextView) rootView.findViewById(R.id.tv_buy_monthly);
        tvBuyYearly = (TextView) rootView.findViewById(R.id.tv_buy_yearly);
        btnBuyMonthly = (LinearLayout) rootView.findViewById(R.id.ll_buy_499_activity_purchase_account);
        btnBuyYearly = (LinearLayout) rootView.findViewById(R.id.ll_buy_4699_activity_purchase_account);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter comes from onCreate and starts empty; rows arrive later through
        // onListDataLoaded.
        recyclerView.setAdapter(adapter);

        initListeners();

    }

    private void initListeners() {
        btnBuyMonthly.setOnClickListener(onClickListener);
        btnBuyYearly.setOnClickListener(onClickListener);
    }

    // The user id is passed as developer payload to bind the subscription to the account
    private View.OnClickListener onClickListener = view -> {
        // Taps before billing initialization are dropped silently, with no message to the user.
        if (isBillingReady) {
            String userId = String.valueOf(NimbusSDK.getAccountManager().getUserId());
            // Any view id other than the two buttons falls through and does nothing.
            switch (view.getId()) {
                case R.id.ll_buy_499_activity_purchase_account:
                    bp.subscribe(getActivity(), PURCHASE_ID_MONTHLY, userId);
                    break;
                case R.id.ll_buy_4699_activity_purchase_account:
                    bp.subscribe(getActivity(), PURCHASE_ID_YEARLY, userId);
                    break;
            }
        }
    };

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();
        toolbar.setTitle(R.string.text_upgrade);
        toolbar.setNavigation(R.drawable.ic_arrow_back_light_24px,
                () -> getActivity().onBackPressed());
        toolbar.clearMenu();
    }

    @Override
    public void loadContentData() {
        super.loadContentData();

        // The presenter builds the feature rows and returns them through onListDataLoaded.
        getPresenter().loadList();
    }

    @Override
    public void onListDataLoaded(List<PurchaseListItemFactory.PurchaseItem> items) {
        adapter.setItems(items);
    }

    @Override
    public void onPurchaseSuccesful() {
        Toast.makeText(getContext(), R.string.text_thanks_for_subscription, Toast.LENGTH_LONG).show();
        // -1 is Activity.RESULT_OK, set before leaving so the caller can see the upgrade
        // succeeded.
        getActivity().setResult(-1);
        getActivity().onBackPressed();
    }

    private void showAfterPurchaseDialog() {
        // An earlier dialog is dismissed first so the field never loses track of one still on
        // screen.
        if(afterPurchaseDialog != null && afterPurchaseDialog.isShowing()) {
            afterPurchaseDialog.dismiss();
        }

        // Non-cancelable indeterminate progress: the user cannot close it while the server call
        // runs, so only hideAfterPurchaseDialog removes it.
        afterPurchaseDialog = BaseDialogCompat.getIntance(getContext())
                .title(R.string.text_please_wait)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .progress(true, 0)
                .show();
    }

    private void hideAfterPurchaseDialog() {
        if(afterPurchaseDialog != null && afterPurchaseDialog.isShowing()) {
            afterPurchaseDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Prevents the progress dialog from outliving the view it was shown over.
        hideAfterPurchaseDialog();
        super.onDestroyView();
    }

    @Override
    public void onPurchaseError(int messageResId) {
        hideAfterPurchaseDialog();
        Toast.makeText(getContext(), messageResId,
                Toast.LENGTH_LONG).show();
        // Back navigation is delayed 500 ms after the toast, and the activity is checked again
        // because the fragment may be detached by then.
        HandlerUtils.postDelayed(() -> {
            if (getActivity() != null)
                getActivity().onBackPressed();
        }, 500L);
    }

    @Override
    public void onPurchaseError() {
        hideAfterPurchaseDialog();
        // Unlike the overload above, a detached fragment gets neither the toast nor the delayed
        // back navigation.
        if (getActivity() != null) {
            Toast.makeText(getContext(), "Error",
                    Toast.LENGTH_LONG).show();
            HandlerUtils.postDelayed(() -> {
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }, 500L);
        }
    }

    @Override
    protected boolean isNeedRetainInstance() {return true;}

    @Override
    public void onProductPurchased(String productId, TransactionDetails transactionDetails) {
        // The blocking dialog stays up until the presenter calls onPurchaseSuccesful or
        // onPurchaseError; the purchase token, not the order id, is what goes to the server.
        showAfterPurchaseDialog();
        // isCanceledSubs comes from onBillingInitialized, so a purchase made while a non-renewing
        // subscription exists is sent as updatePremium.
        if (isCanceledSubs) {
            getPresenter().updatePremium(productId, transactionDetails.purchaseInfo.purchaseData.purchaseToken);
        } else {
            getPresenter().unlockPremium(productId, transactionDetails.purchaseInfo.purchaseData.purchaseToken);
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Logger.d("purchaseHistoryRestored", "onPurchaseHistoryRestored");
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // The presenter maps the code to a message; codes that map to 0 leave the screen
        // unchanged.
        getPresenter().handleBillingError(errorCode);
    }

    @Override
    public void onBillingInitialized() {
        isBillingReady = true;
        // Both product ids are queried together; only returned entries whose id matches one of
        // them update a price label.
        ArrayList<String> purchaseIds = new ArrayList<>();
        purchaseIds.add(PURCHASE_ID_MONTHLY);
        purchaseIds.add(PURCHASE_ID_YEARLY);
        List<SkuDetails> purchasesDetails = bp.getPurchaseListingDetails(purchaseIds);
        // A null or empty result leaves both price labels as they are in the layout.
        if ((purchasesDetails != null) && (purchasesDetails.size() > 0)) {
            for (SkuDetails skuDets : purchasesDetails) {
                if (skuDets.productId.equals(PURCHASE_ID_MONTHLY)) {
                    tvBuyMonthly.setText(skuDets.priceText);
                } else if (skuDets.productId.equals(PURCHASE_ID_YEARLY)) {
                    tvBuyYearly.setText(skuDets.priceText);
                }
            }
        }

        boolean needToClose = false;
        TransactionDetails subInfo499 = bp.getSubscriptionTransactionDetails(PURCHASE_ID_MONTHLY);
        TransactionDetails subInfo4699 = bp.getSubscriptionTransactionDetails(PURCHASE_ID_YEARLY);
        String userId = String.valueOf(NimbusSDK.getAccountManager().getUserId());

        // The monthly subscription takes precedence; the yearly one is examined only when no
        // monthly transaction exists.
        if (subInfo499 != null) {
            // Example: monthly found, autoRenewing false, payload contains the user id, so
            // isCanceledSubs is true, needToClose stays false, and the screen stays open with the
            // renewal toast.
            isCanceledSubs = !subInfo499.purchaseInfo.purchaseData.autoRenewing;
            isCurrentUser = subInfo499.purchaseInfo.purchaseData.developerPayload.contains(userId);
            if (!isCurrentUser)
                needToClose = true;
        } else if (subInfo4699 != null) {
            // For the yearly subscription the flags change only when it is both non-renewing and
            // its payload lacks the user id; then isCanceledSubs is true, isCurrentUser false and
            // needToClose true, otherwise both flags stay false.
            if (!subInfo4699.purchaseInfo.purchaseData.autoRenewing &&
                    !subInfo4699.purchaseInfo.purchaseData.developerPayload.contains(userId)) {
                isCanceledSubs = !subInfo4699.purchaseInfo.purchaseData.autoRenewing;
                isCurrentUser = subInfo4699.purchaseInfo.purchaseData.developerPayload.contains(userId);
                if (!isCurrentUser)
                    needToClose = true;
            }
        }

        // A subscription tied to another account closes the screen with an error toast; a
        // non-renewing one of this user only shows a toast.
        if (needToClose) {
            Toast.makeText(getContext(), R.string.purchase_again_error, Toast.LENGTH_LONG).show();
            getActivity().onBackPressed();
        } else if (isCanceledSubs) {
            Toast.makeText(getContext(), "Возобновление подписки", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean handlePurchaseResult(int requestCode, int resultCode, Intent data) {
        Logger.d("handlePurchaseResult", "data is e");
        // Returns true only when a processor exists and its handleActivityResult returned false.
        return bp != null && !bp.handleActivityResult(requestCode, resultCode, data);
    }
}
