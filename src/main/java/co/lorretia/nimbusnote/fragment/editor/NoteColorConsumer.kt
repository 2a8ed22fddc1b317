/*
 * A single Consumer that ignores every Unit value it receives.
 */
package co.lorretia.nimbusnote.fragment.editor

import io.reactivex.functions.Consumer

object NoteColorConsumer : Consumer<Unit> {
    override fun accept(u: Unit) {

    }
}
