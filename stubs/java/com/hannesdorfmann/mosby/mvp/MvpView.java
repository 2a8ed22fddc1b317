// Stand-in: Mosby 2's MvpView. The served Mosby 2.0.1 is built on the support library, while the
// app's screens run on androidx; these few classes are the Mosby API the app calls, on androidx.
package com.hannesdorfmann.mosby.mvp;

/**
 * Marks the view half of a view and presenter pair.
 */
public interface MvpView {
}
