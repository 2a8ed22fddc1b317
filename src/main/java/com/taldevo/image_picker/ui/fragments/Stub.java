/*
 * Declares an empty public class with no fields or methods.
 */
package com.taldevo.image_picker.ui.fragments;

public class Stub {
}
