/*
 * Contract for collapsing, toggling and querying a drawer, plus a nested immutable Event carrying
 * an EXPANDED or COLLAPSED state.
 */
package com.taldevo.nimbusnote.material.v4.interactions;

public interface DrawerStateChangeInteraction {
    void collapseDrawer();
    void changeDrawerLayoutState();
    boolean isDrawerOpen();
    class Event {
        public enum STATE {
            EXPANDED, COLLAPSED
        }

        private STATE state;

        public Event(STATE state) {
            this.state = state;
        }

        public STATE getState() {
            return state;
        }
    }
}
