/*
 * Declares one method that returns a fragment's index.
 */
package com.taldevo.nimbusnote.material.v3.interfaces;

public interface IFragmentIndex {
    int getFragmentIndex();
}
