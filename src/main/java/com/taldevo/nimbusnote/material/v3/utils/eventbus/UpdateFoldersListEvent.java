package com.taldevo.nimbusnote.material.v3.utils.eventbus;

/**
 * Event raised when we need to refresh folders list in navigation drawer
 */
public class UpdateFoldersListEvent {
}
