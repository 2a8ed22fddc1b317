/*
 * Presenter for the purchase screen: builds the fixed feature list and sends completed purchases
 * to the Nimbus server API. Each result is observed on the Android main thread and reaches the
 * view only through ifViewAttachedWithLockCheck. Only the list subscription is kept, and it is
 * disposed on reload and in detachView; the unlock and update requests are not stored.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.purchase;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;
import com.taldevo.nimbusnote.material.v4.utils.billing.BillingErrorHandler;
import com.taldevo.nimbusnote.utils.factories.PurchaseListItemFactory;
import com.norneno.nimbussdk.net.NimbusSDK;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class PurchasePresenterimpl extends PurchasePresenter {

    /**
     * Held so a repeated loadList or detachView can cancel a list emission still pending on the
     * main thread.
     */
    private Disposable loadListDisposable;

    @Override
    void loadList() {
        if(loadListDisposable != null && !loadListDisposable.isDisposed())
            loadListDisposable.dispose();
        // No subscribeOn is set, so the map runs on the calling thread; observeOn moves only the
        // delivery to the main thread.
        loadListDisposable = Observable.just(true)
                .map(i -> {
                    ArrayList<PurchaseListItemFactory.PurchaseItem> items = new ArrayList<>();
                    // Seven rows in display order, each an icon drawable plus title and
                    // description string resources.
                    items.add(new PurchaseListItemFactory.PurchaseItem(R.drawable.ic_traffic_44px, R.string.text_more_notes_label, R.string.text_more_notes_text));
                    items.add(new PurchaseListItemFactory.PurchaseItem(R.drawable.pro_attachments_44px, R.string.text_large_attachments_label, R.string.text_large_attachments_text));
                    items.add(new PurchaseListItemFactory.PurchaseItem(R.drawable.ic_note_size_44px, R.string.text_more_info_in_every_note_label, R.string.text_more_info_in_every_note_text));
                    items.add(new PurchaseListItemFactory.PurchaseItem(R.drawable.ic_image_search_44px, R.string.purchase_search_text_item_title, R.string.purchase_search_text_item_subtext));
                    items.add(new PurchaseListItemFactory.PurchaseItem(R.drawable.ic_image_text_44px, R.string.purchase_search_image_item_title, R.string.purchase_search_image_item_subtext));
                    items.add(new PurchaseListItemFactory.PurchaseItem(R.drawable.pro_docs_search_44px, R.string.purchase_search_docs_item_title, R.string.purchase_search_docs_item_subtext));
                    items.add(new PurchaseListItemFactory.PurchaseItem(R.drawable.support, R.string.text_priority_support_label, R.string.text_priority_support_text));
                    return items;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> ifViewAttachedWithLockCheck(view -> view.onListDataLoaded(items)));
    }

    @Override
    void handleBillingError(int errorCode) {
        // A result of 0 means no message for this code, so the error is dropped and the screen
        // stays open.
        int messageResId = BillingErrorHandler.getErrorMessageResByErrorId(errorCode);
        if(messageResId != 0) {
            ifViewAttachedWithLockCheck(view -> view.onPurchaseError(messageResId));
        }
    }

    @Override
    void unlockPremium(String productId, String token) {
        // ObservableCompat.getAsync provides the upstream item; flatMap replaces it with the
        // server call that records the purchase token for the product.
        ObservableCompat.getAsync()
                .flatMap(i -> NimbusSDK.getApi().unlockPremium(productId, token))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> ifViewAttachedWithLockCheck(
                        PurchaseView::onPurchaseSuccesful), throwable -> {
                    // Any failure ends in the parameterless onPurchaseError, which closes the
                    // progress dialog and leaves the screen.
                    throwable.printStackTrace();
                    ifViewAttachedWithLockCheck(PurchaseView::onPurchaseError);
                });
    }

    @Override
    void updatePremium(String productId, String token) {
        // Same chain as unlockPremium but calls updatePremium, which the fragment chooses when the
        // found subscription was not auto-renewing.
        ObservableCompat.getAsync()
                .flatMap(i -> NimbusSDK.getApi().updatePremium(productId, token))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> ifViewAttachedWithLockCheck(
                        PurchaseView::onPurchaseSuccesful), throwable -> {
                    throwable.printStackTrace();
                    ifViewAttachedWithLockCheck(PurchaseView::onPurchaseError);
                });
    }

    @Override
    public void detachView() {
        super.detachView();
        // The list subscription is disposed after detaching, so a list not yet delivered is
        // cancelled.
        if(loadListDisposable != null && !loadListDisposable.isDisposed())
            loadListDisposable.dispose();
    }
}
