/*
 * Callbacks a purchase screen receives: the loaded offer items, a successful purchase, or a
 * failure with or without a message resource id.
 */
package co.lorretia.note.fragment.purchase;

import co.lorretia.core.mvp.BaseView;
import co.lorretia.note.utils.factories.PurchaseListItemFactory;

import java.util.List;

public interface PurchaseView extends BaseView {

    void onListDataLoaded(List<PurchaseListItemFactory.PurchaseItem> items);

    void onPurchaseSuccesful();

    void onPurchaseError(int messageResId);

    void onPurchaseError();
}
