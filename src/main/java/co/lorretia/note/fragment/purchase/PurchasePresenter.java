package co.lorretia.note.fragment.purchase;

import co.lorretia.note.fragment.BasePanelPresenter;

/**
 * The premium offer list, and telling the server of a purchase Google Play has made.
 */
public abstract class PurchasePresenter extends BasePanelPresenter<PurchaseView> {

    abstract void loadList();

    abstract void handleBillingError(int errorId);

    abstract void unlockPremium(String sku, String orderId);

    abstract void updatePremium(String sku, String orderId);
}
