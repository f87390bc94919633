package oracle.dbtools.raptor.metrics.panel;

/**
 * A static helper for the panel builder connection name attribute.
 *
 */
public class ConnectionNameAttribute {

    public static final String KEY = "ConnectionName";

    /**
     * Returns the named connection to use for the panel builder, or null if none.
     *
     * @param context a panel context; never null
     * @return the connection name; may be null
     */
    public static String get(Context context) {
        // Returns null both when the attribute is missing and when it is not a String; both cases
        // are logged by the namespace.
        return context.getAttributes().get(String.class, KEY);
    }

}
