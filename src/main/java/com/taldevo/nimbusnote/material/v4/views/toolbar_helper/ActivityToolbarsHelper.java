/*
 * Declares an empty public class with no fields or methods.
 */
package com.taldevo.nimbusnote.material.v4.views.toolbar_helper;

public class ActivityToolbarsHelper {}
