/*
 * Event carrying one boolean, fixed at construction and read through isShow.
 */
package co.lorretia.note.utils.event_bus;

public class TutorialStateEvent {
    private boolean isShow;

    public TutorialStateEvent(boolean isShow) {
        this.isShow = isShow;
    }

    public boolean isShow() {
        return isShow;
    }
}
