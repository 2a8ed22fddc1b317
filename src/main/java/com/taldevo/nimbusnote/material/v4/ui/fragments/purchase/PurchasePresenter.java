package com.taldevo.nimbusnote.material.v4.ui.fragments.purchase;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;

/**
 * unlockPremium serves new subscriptions, updatePremium non-renewing ones. Both take the store
 * token.
 */
public abstract class PurchasePresenter extends BasePanelPresenter<PurchaseView> {

    abstract void loadList();
    abstract void handleBillingError(int errorCode);

    abstract void unlockPremium(String productId, String token);

    abstract void updatePremium(String productId, String token);
}
