/*
 * Builds the list of premium features for the purchase screen and reports purchase results to the
 * attached view. loadList assembles nine feature items on the thread that calls it, because no
 * scheduler is set before the map, and delivers them on the main thread. Its subscription is kept
 * so that a repeat load or detachView can cancel it. unlockPremium and updatePremium send the SKU
 * and order id to the Nimbus API, start a sync on success and report success or failure.
 * handleBillingError turns a billing error code into a message resource for the view.
 */
package co.lorretia.note.fragment.purchase;

import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.note.app.App;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.utils.billing.BillingErrorHandler;
import co.lorretia.note.utils.factories.PurchaseListItemFactory;
import co.lorretia.note.utils.sync.SyncManager;
import co.lorretia.note.utils.validation.SizeFormat;

import com.bvblogic.nimbusnote.R;
import com.norneno.nimbussdk.net.NimbusSDK;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class PurchasePresenterimpl extends PurchasePresenter {

    /**
     * Subscription of the latest list load. It is disposed before a new load starts and in
     * detachView, so a stale list is not delivered.
     */
    private Disposable loadListDisposable;

    @Override
    void loadList() {

        // Cancels a load that is still running, so an earlier call cannot deliver its list after
        // this one starts.
        if(loadListDisposable != null && !loadListDisposable.isDisposed()){
            loadListDisposable.dispose();
        }

        loadListDisposable = Observable.just(true)
                .map(aBoolean -> {

                    // The default workspace is read only to get its attachment size limit for the
                    // second item.
                    IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().getDefault();

                    List<PurchaseListItemFactory.PurchaseItem> data = new ArrayList<>();

                    // Items are added in display order. Each holds an icon and a title resource,
                    // plus either a text resource or a ready string.
                    data.add(new PurchaseListItemFactory.PurchaseItem(R.drawable.ic_pro_notes_44_px, com.selvotro.cropper.R.string.unlimited_notes_label, com.selvotro.cropper.R.string.unlimited_notes_text));
                    // Unlike the other items, this subtitle is a finished String. The workspace
                    // limit in bytes is turned into a readable size and put into the
                    // attachments_limit_free text.
                    data.add(new PurchaseListItemFactory.PurchaseItem(com.selvotro.cropper.R.drawable.pro_attachments_44px, com.selvotro.cropper.R.string.text_large_attachments_label, App.getGlobalAppContext().getString(com.selvotro.cropper.R.string.attachments_limit_free, SizeFormat.humanReadableTrafficByteCount(workSpace.getLimitAttachmentSize()))));
                    data.add(new PurchaseListItemFactory.PurchaseItem(com.selvotro.cropper.R.drawable.ic_pro_workspaces, com.selvotro.cropper.R.string.pro_workspace_label, com.selvotro.cropper.R.string.pro_workspace_text));
                    data.add(new PurchaseListItemFactory.PurchaseItem(com.selvotro.cropper.R.drawable.ic_pro_members, com.selvotro.cropper.R.string.pro_members_label, com.selvotro.cropper.R.string.pro_members_text));
                    data.add(new PurchaseListItemFactory.PurchaseItem(com.selvotro.cropper.R.drawable.ic_image_search_44px, com.selvotro.cropper.R.string.purchase_search_text_item_title, com.selvotro.cropper.R.string.purchase_search_text_item_subtext));
                    data.add(new PurchaseListItemFactory.PurchaseItem(com.selvotro.cropper.R.drawable.ic_image_text_44px, com.selvotro.cropper.R.string.purchase_search_image_item_title, com.selvotro.cropper.R.string.purchase_search_image_item_subtext));
                    data.add(new PurchaseListItemFactory.PurchaseItem(com.selvotro.cropper.R.drawable.pro_docs_search_44px, com.selvotro.cropper.R.string.purchase_search_docs_item_title, com.selvotro.cropper.R.string.purchase_search_docs_item_subtext));
                    data.add(new PurchaseListItemFactory.PurchaseItem(com.selvotro.cropper.R.drawable.ic_pro_bcards_44px, com.selvotro.cropper.R.string.text_bcr_label, com.selvotro.cropper.R.string.text_bcr_text));
                    data.add(new PurchaseListItemFactory.PurchaseItem(com.selvotro.cropper.R.drawable.pro_support, com.selvotro.cropper.R.string.text_priority_support_label, com.selvotro.cropper.R.string.text_priority_support_text));

                    return data;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // The list reaches the view only through ifViewAttachedWithLockCheck, and only
                    // on the main thread because of the observeOn above.
                    ifViewAttachedWithLockCheck(view -> view.onListDataLoaded(list));
                });

    }

    @Override
    void handleBillingError(int errorId) {
        // Zero means the handler has no message for this code, and in that case nothing is shown.
        int errorMessageByErrorId = BillingErrorHandler.getErrorMessageResByErrorId(errorId);
        if(errorMessageByErrorId != 0){
            ifViewAttachedWithLockCheck(view -> view.onPurchaseError(errorMessageByErrorId));
        }
    }

    @Override
    void unlockPremium(String sku, String orderId) {
        // The server call runs inside the ObservableCompat stream, and the result is handled on
        // the main thread. This subscription is not stored, so detachView does not dispose it.
        ObservableCompat.getAsync()
                .flatMap(aBoolean -> NimbusSDK.getApi().unlockPremium(sku, orderId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    // The sync starts once the server accepts the purchase, and only then is the
                    // view told it succeeded.
                    SyncManager.sync();
                    ifViewAttachedWithLockCheck(PurchaseView::onPurchaseSuccesful);
                }, throwable -> {
                    throwable.printStackTrace();
                    // Any error from the call goes to the no-argument onPurchaseError, not the
                    // message-resource overload used by handleBillingError.
                    ifViewAttachedWithLockCheck(PurchaseView::onPurchaseError);
                });
    }

    @Override
    void updatePremium(String sku, String orderId) {
        // Same flow as unlockPremium, but it calls the API's updatePremium with the same SKU and
        // order id.
        ObservableCompat.getAsync()
                .flatMap(aBoolean -> NimbusSDK.getApi().updatePremium(sku, orderId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    SyncManager.sync();
                    ifViewAttachedWithLockCheck(PurchaseView::onPurchaseSuccesful);
                }, throwable -> {
                    throwable.printStackTrace();
                    ifViewAttachedWithLockCheck(PurchaseView::onPurchaseError);
                });
    }

    @Override
    public void detachView() {
        // After the view is detached, any pending list load is disposed so its result is dropped.
        super.detachView();
        if(loadListDisposable != null && !loadListDisposable.isDisposed())
            loadListDisposable.dispose();
    }

}
