package co.lorretia.core.ui.view;

/**
 * A toolbar that can slide away with the list scrolled under it.
 */
public interface ISlideToolbar {
    void setSlideEnabled(boolean enable);
}
