package oracle.dbtools.raptor.metrics.panel;

/**
 * Retrieves the 'Snapshot' flag from the given Context context, which is used by services to determine if the
 * service will operate in snapshot mode. In snapshot mode, the service should only stream a single event for
 * each piece of data. 
 */
public class SnapshotAttribute {
    
    /**
     * Attribute key checked for snapshot mode.
     */
    public static final String KEY = "Snapshot";

    /**
     * Returns a boolean, so a missing attribute would need a non-null value from the lookup to
     * avoid unboxing failure.
     */
    public static boolean get(Context context) {
        // TODO: add GridPreferences and check parent attributes 
        return context.getAttributes().get(Boolean.class, SnapshotAttribute.KEY);
    }

}
