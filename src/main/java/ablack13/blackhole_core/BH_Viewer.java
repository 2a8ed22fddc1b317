package ablack13.blackhole_core;

/**
 * The view side of the older blackhole MVP pieces: what a presenter or an interactor talks to.
 */
public interface BH_Viewer {
}
