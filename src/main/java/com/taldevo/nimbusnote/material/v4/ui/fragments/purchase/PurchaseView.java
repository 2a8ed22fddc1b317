package com.taldevo.nimbusnote.material.v4.ui.fragments.purchase;

import ablack13.blackhole_core.mvp.BaseView;

import com.taldevo.nimbusnote.utils.factories.PurchaseListItemFactory;

import java.util.List;

/**
 * Callbacks from PurchasePresenter. The no-argument onPurchaseError reports failed server calls.
 */
public interface PurchaseView extends BaseView {
    void onListDataLoaded(List<PurchaseListItemFactory.PurchaseItem> items);
    void onPurchaseSuccesful();
    void onPurchaseError(int messageResId);
    void onPurchaseError();
}
