package ablack13.blackhole_core;

/**
 * A presenter of the older blackhole MVP pieces: it is handed its viewer, answers it back and lets
 * it go when the view is gone.
 */
public interface BH_Presenter<T extends BH_Viewer> {
    void setViewer(T viewer);

    T getViewer();

    void onDetachViewer();
}
