/*
 * Runs a subscription upgrade screen on the anjlab BillingProcessor, which is created in onCreate
 * and released in onDestroy. onBillingInitialized marks billing ready, fills in the monthly and
 * yearly prices, and checks existing subscription transactions against the current user id. The
 * buy buttons start a subscription only after that, passing the user id as developer payload. A
 * finished purchase shows a blocking progress dialog and hands the purchase token to the
 * presenter, which answers through onPurchaseSuccesful or one of the onPurchaseError variants. The
 * list content comes from the presenter's loadList into the adapter.
 */
package co.lorretia.note.fragment.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.core.ui.base.fragment.BaseFragment;
import co.lorretia.core.ui.dialog.BaseDialogCompat;
import co.lorretia.core.ui.view.ToolbarLayoutView;
import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.core.utils.Logger;
import co.lorretia.nimbusnote.interactions.PurchaseResultInteraction;
import co.lorretia.note.adapter.PurchaseAdapter;
import co.lorretia.note.utils.factories.PurchaseListItemFactory;

import com.afollestad.materialdialogs.MaterialDialog;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bvblogic.nimbusnote.R;
import com.norneno.nimbussdk.net.NimbusSDK;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

public class PurchaseFragment extends BaseFragment<PurchaseView, PurchasePresenter>
        implements PurchaseView, BillingProcessor.IBillingHandler, PurchaseResultInteraction {

    private PurchaseAdapter adapter;
    private ToolbarLayoutView toolbar;

    private RecyclerView recyclerView;
    private TextView tvBuyMonthly, tvBuyYearly;
    private LinearLayout btnBuyMonthly, btnBuyYearly;

    /**
     * isBillingReady gates the buy buttons. isCanceledSubs decides between updating and unlocking
     * premium. isCurrentUser is set only from an existing subscription transaction.
     */
    private boolean isBillingReady, isCanceledSubs, isCurrentUser;

    @Override
    public PurchasePresenter createPresenter() {
        return new PurchasePresenterimpl();
    }

    public static PurchaseFragment newInstance() {
        return new PurchaseFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new PurchaseAdapter();
        // Registers this fragment as the billing handler, so onBillingInitialized,
        // onProductPurchased and onBillingError all arrive here.
        bp = new BillingProcessor(getContext(), "YOUR_GOOGLE_PLAY_LICENSE_KEY", this);
    }

    @Override
    public void onDestroy() {
        // Releases the processor created in onCreate before the fragment goes away.
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    private BillingProcessor bp;

    @Override
    public void initUI(View view) {
        toolbar = view.findViewById(com.selvotro.cropper.R.id.toolbar1);
        tvBuyMonthly = view.findViewById(R.id.tv_payment_monthly_val);
        tvBuyYearly = view.findViewById(R.id.tv_payment_yearly_val);
        btnBuyMonthly = view.findViewById(R.id.ll_buy_month_account);
        btnBuyYearly = view.findViewById(R.id.ll_buy_year_account);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        initListeners();
    }

    private void initListeners() {
        btnBuyMonthly.setOnClickListener(onClickListener);
        btnBuyYearly.setOnClickListener(onClickListener);
    }

    private MaterialDialog afterPurchaseDialog;

    /**
     * Taps before onBillingInitialized are silently ignored. The user id is sent as its
     * String.valueOf text, the same form that onBillingInitialized looks for in existing payloads.
     */
    private View.OnClickListener onClickListener = v -> {
        if (isBillingReady) {
            String userId = String.valueOf(NimbusSDK.getAccountManager().getUserId());
            switch (v.getId()) {
                case R.id.ll_buy_month_account:
                    bp.subscribe(getActivity(), "co.nimbusnote.upgrade.month.second", userId);
                    break;
                case R.id.ll_buy_year_account:
                    bp.subscribe(getActivity(), "co.nimbusnote.upgrade.year.second", userId);
                    break;
            }
        }
    };

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();
        toolbar.setTitle(com.selvotro.cropper.R.string.text_upgrade);
        toolbar.setNavigation(co.lorretia.core.R.drawable.ic_back_arrow, () -> {
            getActivity().onBackPressed();
        });
        toolbar.clearMenu();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_purchase_account;
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        getPresenter().loadList();
    }

    @Override
    public void onListDataLoaded(List<PurchaseListItemFactory.PurchaseItem> Data) {
        adapter.setItems(Data);
    }

    @Override
    public void onPurchaseSuccesful() {
        Toast.makeText(getContext(), com.selvotro.cropper.R.string.text_thanks_for_subscription, Toast.LENGTH_LONG).show();
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().onBackPressed();
    }

    private void showAfterPurchaseDialog() {
        // Dismisses any dialog still showing before replacing it, so the field never loses track
        // of a visible dialog.
        if (afterPurchaseDialog != null && afterPurchaseDialog.isShowing()) {
            afterPurchaseDialog.dismiss();
        }
        // The dialog is indeterminate and cannot be dismissed by the user. It closes only through
        // hideAfterPurchaseDialog, which the error paths and onDestroyView call.
        afterPurchaseDialog = BaseDialogCompat.getIntance(getContext())
                .title(co.lorretia.core.R.string.text_please_wait)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .progress(true, 0)
                .show();
    }

    private void hideAfterPurchaseDialog() {
        if (afterPurchaseDialog != null && afterPurchaseDialog.isShowing()) {
            afterPurchaseDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Closes the progress dialog before the view is torn down, so it does not stay on screen
        // after the view is gone.
        hideAfterPurchaseDialog();
        super.onDestroyView();
    }

    @Override
    public void onPurchaseError(int messageRes) {
        hideAfterPurchaseDialog();
        Toast.makeText(getContext(), messageRes, Toast.LENGTH_LONG).show();
        // The back press runs 500 ms later, so the toast gets posted first, and it is skipped if
        // the fragment has lost its activity by then.
        HandlerUtils.postDelayed(() -> {
            if (getActivity() != null){
                getActivity().onBackPressed();
            }
        }, 500);
    }

    @Override
    public void onPurchaseError() {
        hideAfterPurchaseDialog();
        // Unlike the message-resource variant, this one shows a fixed "Error" text, and only while
        // attached to an activity.
        if (getActivity() != null) {
            Toast.makeText(getContext(), "Error", Toast.LENGTH_LONG).show();
            HandlerUtils.postDelayed(() -> {
                if (getActivity() != null){
                    getActivity().onBackPressed();
                }
            }, 500);
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        showAfterPurchaseDialog();
        // isCanceledSubs comes from onBillingInitialized. A matching subscription that is not
        // auto-renewing takes the update path, and any other purchase takes the unlock path.
        if (isCanceledSubs) {
            getPresenter().updatePremium(productId, details.purchaseInfo.purchaseData.purchaseToken);
        } else {
            getPresenter().unlockPremium(productId, details.purchaseInfo.purchaseData.purchaseToken);
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Logger.d("purchaseHistoryRestored", "onPurchaseHistoryRestored");
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Only the numeric code reaches the presenter, and the Throwable is dropped.
        getPresenter().handleBillingError(errorCode);
    }

    @Override
    public void onBillingInitialized() {
        isBillingReady = true;
        // Listing details can be null, and in that case the price labels keep their layout text.
        SkuDetails monthlyListingDetails = bp.getSubscriptionListingDetails("co.nimbusnote.upgrade.month.second");
        SkuDetails yearlyListingDetails = bp.getSubscriptionListingDetails("co.nimbusnote.upgrade.year.second");

        if (monthlyListingDetails != null) {
            tvBuyMonthly.setText(getCurrencyPriceText(monthlyListingDetails));
        }

        if (yearlyListingDetails != null) {
            tvBuyYearly.setText(getCurrencyPriceText(yearlyListingDetails));
        }

        TransactionDetails monthlyTransactionDetails = bp.getSubscriptionTransactionDetails("co.nimbusnote.upgrade.month.second");
        TransactionDetails yearlyTransactionDetails = bp.getSubscriptionTransactionDetails("co.nimbusnote.upgrade.year.second");
        String userId = String.valueOf(NimbusSDK.getAccountManager().getUserId());

        boolean showPurchaseAgainError = false;

        // The monthly transaction takes precedence. The yearly one is used only without a monthly
        // one, and only when it is not auto-renewing and its payload lacks the user id. That
        // branch therefore always ends with isCanceledSubs true, isCurrentUser false and
        // showPurchaseAgainError true.
        if (monthlyTransactionDetails != null) {
            isCanceledSubs = !monthlyTransactionDetails.purchaseInfo.purchaseData.autoRenewing;
            // Matching is a substring test. For example, user id 42 matches a payload of "42", and
            // it would also match "1420".
            isCurrentUser = monthlyTransactionDetails.purchaseInfo.purchaseData.developerPayload.contains(userId);
            showPurchaseAgainError = !isCurrentUser;
        } else if (yearlyTransactionDetails != null && !yearlyTransactionDetails.purchaseInfo.purchaseData.autoRenewing &&
                !yearlyTransactionDetails.purchaseInfo.purchaseData.developerPayload.contains(userId)) {
            isCanceledSubs = !yearlyTransactionDetails.purchaseInfo.purchaseData.autoRenewing;
            isCurrentUser = yearlyTransactionDetails.purchaseInfo.purchaseData.developerPayload.contains(userId);
            showPurchaseAgainError = !isCurrentUser;
        }

        // A subscription held by another user shows an error and closes the screen. The user's own
        // canceled subscription stays open with a fixed notice, and the next purchase then goes
        // through updatePremium.
        if (showPurchaseAgainError) {
            Toast.makeText(getContext(), com.selvotro.cropper.R.string.purchase_again_error, Toast.LENGTH_LONG).show();
            getActivity().onBackPressed();
        } else if (isCanceledSubs && getContext() != null) {
            Toast.makeText(getContext(), "Возобновление подписки", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public boolean handlePurchaseResult(int requestCode, int resultCode, Intent data) {
        Logger.d("handlePurchaseResult", "data is e");
        // Returns true only when the processor exists and its handleActivityResult returned false
        // for this result.
        return bp != null && !bp.handleActivityResult(requestCode, resultCode, data);
    }

    private String getCurrencyPriceText(SkuDetails skuDetails) {
        if (skuDetails == null) {
            return "";
        }
        // The numeric priceValue supplies the amount, and priceText is used only to pull out the
        // currency marker.
        double billedAmount = skuDetails.priceValue;
        String currency = getPriceCurrencyText(skuDetails.priceText);
        // A one-character symbol is placed before the amount and anything longer after it. For
        // example, "$4.99" gives "$4.99", while "USD 4.99" gives "4.99 USD".
        if (currency.length() == 1)
            return currency + getMoneyFormat(billedAmount);
        else
            return getMoneyFormat(billedAmount) + " " + currency;
    }

    private String getPriceCurrencyText(String currency) {
        // Strips digits, whitespace, commas and periods, leaving only the currency symbol or
        // letters.
        String currencyText = currency.replaceAll("[\\d\\s\\,\\.]", "");
        try {
            // If nothing is left, charAt throws, the catch swallows it, and the empty text
            // returns. getCurrencyPriceText then takes the suffix branch, giving the amount
            // followed by a trailing space.
            if (Character.UnicodeBlock.of(currencyText.charAt(0)).equals(Character.UnicodeBlock.CYRILLIC)) {
                currencyText += ".";
            }
        } catch (Exception e) {
        }
        return currencyText;
    }

    /**
     * Groups thousands with a space and uses a dot for decimals, truncating to at most two
     * decimals without trailing zeros. For example, 1234.567 gives "1 234.56" and 5.0 gives "5".
     */
    public String getMoneyFormat(double amount) {
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setGroupingSeparator(' ');
        decimalFormatSymbols.setDecimalSeparator('.');
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.##", decimalFormatSymbols);
        decimalFormat.setRoundingMode(RoundingMode.DOWN);
        decimalFormat.setGroupingSize(3);
        return decimalFormat.format(amount);
    }

}
