/*
 * Event with two shapes chosen by constructor: either a single visibility value, or a current/max
 * progress pair, with getState telling a receiver which shape it holds.
 */
package com.taldevo.nimbusnote.material.v3.utils.eventbus;

@Deprecated
public class FullSyncUpdateProgressEvent {

    private int max = 0;
    private int current = 0;
    /**
     * Defaults to VISIBILITY so the one-int constructor needn't set it, and the progress
     * constructor overwrites it.
     */
    private STATE state = STATE.VISIBILITY;
    private final int visibility;

    /**
     * Leaves max and current at their default of 0.
     */
    public FullSyncUpdateProgressEvent(int visibility){
        this.visibility = visibility;
    }

    public FullSyncUpdateProgressEvent(int current, int max){
        this.current = current;
        this.max = max;
        this.state = STATE.UPDARE_PROGRESS;
        // visibility is final and must be assigned on every constructor path, so this constructor
        // gives it 0.
        visibility=0;
    }

    public int getMax() {
        return max;
    }

    public int getCurrent() {
        return current;
    }

    public STATE getState(){
        return state;
    }

    public int getVisibility(){
        return visibility;
    }

    public enum STATE{
        UPDARE_PROGRESS,
        VISIBILITY
    }
}
