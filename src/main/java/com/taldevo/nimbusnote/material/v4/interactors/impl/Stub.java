/*
 * Deprecated empty class: it declares no fields or methods of its own.
 */
package com.taldevo.nimbusnote.material.v4.interactors.impl;

@Deprecated
public class Stub {
}
