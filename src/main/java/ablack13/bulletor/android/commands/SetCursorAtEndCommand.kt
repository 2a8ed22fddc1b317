/*
 * Supplies Command with the fixed script string that calls Bulletor.setFocusAndCursorAtEnd().
 */
package ablack13.bulletor.android.commands

class SetCursorAtEndCommand : Command("Bulletor.setFocusAndCursorAtEnd();")
