/*
 * Stand-in for Nachos (com.hootsuite.android:nachos) written for this build: Maven Central does not
 * serve it. One chip: its label and the object it stands for.
 */
package com.hootsuite.nachos.chip;

public interface Chip {

    CharSequence getText();

    Object getData();
}
