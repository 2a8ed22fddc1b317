/*
 * Extends RecyclerView with a settable SwipeListener. The private onRightToLeftSwipe forwards to
 * the listener when one is set, while setup and the other three direction handlers have empty
 * bodies.
 */
package com.taldevo.nimbusnote.material.v3.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class SwipeRecyclerView extends RecyclerView {

    private float downX, downY, upX, upY;

    private SwipeListener swipeListener;

    public SwipeRecyclerView(Context context) {
        super(context);
        setup(context);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(Context context) {

    }

    public SwipeListener getSwipeListener() {
        return swipeListener;
    }

    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    /**
     * The only direction wired to the listener; with no listener set, the swipe is ignored.
     */
    private void onRightToLeftSwipe(){
        if(swipeListener != null){
            swipeListener.onRightToLeftSwipe();
        }
    }

    private void onLeftToRightSwipe(){

    }

    private void onTopToBottomSwipe(){

    }

    private void onBottomToTopSwipe(){

    }

    /**
     * Receives right-to-left swipes only.
     */
    public interface SwipeListener{
        void onRightToLeftSwipe();
    }
}
