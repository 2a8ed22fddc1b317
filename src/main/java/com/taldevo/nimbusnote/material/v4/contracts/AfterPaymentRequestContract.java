/*
 * Empty viewer contract; it adds no methods to BH_FragmentViewer.
 */
package com.taldevo.nimbusnote.material.v4.contracts;

import ablack13.blackhole_core.BH_FragmentViewer;

public interface AfterPaymentRequestContract extends BH_FragmentViewer{
}
