package co.lorretia.note.adapter.base.interfaces;

/**
 * A tap on a list row.
 */
public interface OnSingleTapListener<T> {

    void onShortTapListener(T item);
}
