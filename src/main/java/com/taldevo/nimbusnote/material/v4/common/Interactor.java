/*
 * Empty interface that declares no methods, so implementing it requires nothing.
 */
package com.taldevo.nimbusnote.material.v4.common;

public interface Interactor {
}
