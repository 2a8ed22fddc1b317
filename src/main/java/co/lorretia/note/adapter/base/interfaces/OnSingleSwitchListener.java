package co.lorretia.note.adapter.base.interfaces;

/**
 * A tap listener that also hears the switch of a row toggled on its own. Without it, a toggled
 * switch is reported as a tap.
 */
public interface OnSingleSwitchListener<T> extends OnSingleTapListener<T> {

    void onItemSwitchListener(T item);
}
