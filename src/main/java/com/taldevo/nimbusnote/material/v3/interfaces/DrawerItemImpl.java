/*
 * Empty interface with no methods; implementing it only gives types a shared type.
 */
package com.taldevo.nimbusnote.material.v3.interfaces;

public interface DrawerItemImpl {
}
