/*
 * Disposes only when the Disposable is not already disposed.
 */
package com.norrero.colabotareeditor.ext

import io.reactivex.disposables.Disposable

fun Disposable.tryToDispose(){
    if (!isDisposed) dispose()
}
