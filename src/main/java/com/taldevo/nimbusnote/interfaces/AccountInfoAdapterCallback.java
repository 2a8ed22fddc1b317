/*
 * Two no-argument callbacks, logout and purchase, that an implementer supplies.
 */
package com.taldevo.nimbusnote.interfaces;

public interface AccountInfoAdapterCallback {
	void logout();
	void purchase();
}
