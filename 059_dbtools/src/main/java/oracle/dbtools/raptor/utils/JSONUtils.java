package oracle.dbtools.raptor.utils;

import oracle.dbtools.json.objects.JSONObjectsProvider;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.plugin.api.json.objects.JSONObjects;

/**
 * Reading JSON documents into objects ({@link JSONObject}, {@code JSONArray}, strings, numbers,
 * booleans) and their properties.
 */
public final class JSONUtils {
    private static final JSONObjects OBJECTS = new JSONObjectsProvider();

    private JSONUtils() {
    }

    public static JSONObjects objects() {
        return OBJECTS;
    }

    /** The object's property of that name, or null. */
    public static Object getValue(JSONObject json, String name) {
        return json == null ? null : json.get(name);
    }
}
