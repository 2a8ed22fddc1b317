package ablack13.blackhole_core;

/**
 * One piece of work done for a viewer. BH_InteractorManager runs it through call(); the work lets
 * go of its viewer with onDetachViewer() when it is done with it.
 */
public abstract class BH_Interactor<V extends BH_Viewer> {
    private V viewer;

    public BH_Interactor(V viewer) {
        this.viewer = viewer;
    }

    protected abstract void call();

    protected V getViewer() {
        return viewer;
    }

    protected void onDetachViewer() {
        viewer = null;
    }
}
