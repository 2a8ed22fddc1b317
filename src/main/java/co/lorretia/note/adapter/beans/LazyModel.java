/*
 * Marks a Realm model that also supplies selection info to lists.
 */
package co.lorretia.note.adapter.beans;

import co.lorretia.note.adapter.base.SelectionViewHolder;

import io.realm.RealmModel;

public interface LazyModel extends RealmModel, SelectionViewHolder.SelectionInfo {
}
