/*
 * Empty interface with no methods; implementers take on no obligations from it.
 */
package com.taldevo.nimbusnote.material.v4.common;

public interface Presenter {
}
