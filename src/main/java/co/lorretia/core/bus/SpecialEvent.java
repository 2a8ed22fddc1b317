package co.lorretia.core.bus;

/**
 * Tells every attached presenter's view that the given class has finished something.
 */
public class SpecialEvent {
    private final Class sourceClass;

    public SpecialEvent(Class sourceClass) {
        this.sourceClass = sourceClass;
    }

    public Class getSourceClass() {
        return sourceClass;
    }
}
