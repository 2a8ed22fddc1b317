package com.taldevo.nimbusnote.material.v4.adapters.beans;

import com.taldevo.nimbusnote.material.v4.adapters.base.SelectionViewHolder;

import io.realm.RealmModel;

/**
 * Lets Realm model classes also be selected in lists, through getSelectionId and isSelectInList.
 */
public interface LazyModel extends RealmModel, SelectionViewHolder.SelectionInfo {
}
