package com.taldevo.nimbusnote.material.v3.utils.eventbus;

/**
 * Event raised when currently app is using only wifi connection
 */
public class OnlyWifiConnectionEvent {
}
