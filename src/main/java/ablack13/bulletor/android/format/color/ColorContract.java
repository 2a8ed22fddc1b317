/*
 * Callback through which a selected color is delivered as an int value.
 */
package ablack13.bulletor.android.format.color;

public interface ColorContract {
    void onColorSelected(int color);
}
