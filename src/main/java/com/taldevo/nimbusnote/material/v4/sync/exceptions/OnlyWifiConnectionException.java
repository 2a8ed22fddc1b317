/*
 * Checked; canConnect throws it when sync is Wi-Fi-only off Wi-Fi.
 */
package com.taldevo.nimbusnote.material.v4.sync.exceptions;

public class OnlyWifiConnectionException extends Exception {
}
