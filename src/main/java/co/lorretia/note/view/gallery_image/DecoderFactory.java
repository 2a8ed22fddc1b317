/*
 * Creates instances of T; make declares the reflective-instantiation exceptions it may throw.
 */
package co.lorretia.note.view.gallery_image;

public interface DecoderFactory<T> {
    T make() throws IllegalAccessException, InstantiationException;
}
