/*
 * Stand-in for androidx.viewbinding (viewbinding runtime) written for this build: Maven Central
 * does not serve it here. The type every generated binding class implements.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {

    /** The outermost view of the bound layout. */
    View getRoot();
}
