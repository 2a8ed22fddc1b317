/*
 * Signals that a widget action has no matching handler; the message embeds the action's name.
 */
package com.taldevo.nimbusnote.widgets;

public class NotFoundWidgetItemActionException extends Exception {
    public NotFoundWidgetItemActionException(String errorAction){
        super("Not found " + errorAction + " at supported action's list");
    }
}
