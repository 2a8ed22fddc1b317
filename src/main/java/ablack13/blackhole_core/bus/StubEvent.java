package ablack13.blackhole_core.bus;

/**
 * An event that nothing posts: BlackHoleV2_Fragment subscribes to it so that every fragment has a
 * subscriber method for the bus.
 */
public class StubEvent {
}
