/*
 * Fills a frame's map with a marker, an escaped marker and a variable, then reads them back
 * through getValue and getValueAsString. A name absent from the map, or a marker read before any
 * marker values are set, raises IllegalArgumentException.
 */
package area.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import oracle.dbtools.raptor.metrics.dataobject.Frame;
import oracle.dbtools.raptor.metrics.dataobject.IntegerVar;
import oracle.dbtools.raptor.metrics.dataobject.MarkerValues;

import org.junit.jupiter.api.Test;

/**
 * Named parameter values: "?name" is a marker resolved through the marker values, a leading
 * backslash escapes, variables give their own value.
 */
class FrameTest {

    @Test
    void markersEscapesAndVariables() {
        Frame frame = new Frame();
        IntegerVar sid = new IntegerVar();
        sid.setValue(42);
        frame.get().put("owner", "?schema");
        // The Java literal is a backslash followed by ?schema; getValue drops the backslash and
        // returns the rest without resolving it.
        frame.get().put("literal", "\\?schema");
        frame.get().put("sid", sid);
        frame.setMarkerValues(new MarkerValues(Map.of("schema", "HR")));

        assertEquals("HR", frame.getValue("owner"));
        assertEquals("?schema", frame.getValue("literal"));
        // A variable comes back as the same object, not as its value; getValueAsString gives that
        // value as text, 42 here.
        assertSame(sid, frame.getValue("sid"));
        assertEquals("42", frame.getValueAsString("sid"));
    }

    @Test
    void unknownNameAndMissingMarkerValuesFail() {
        Frame frame = new Frame();
        frame.get().put("owner", "?schema");
        assertThrows(IllegalArgumentException.class, () -> frame.getValue("table"));
        // No marker values were set on this frame, so resolving ?schema throws instead of yielding
        // a value.
        assertThrows(IllegalArgumentException.class, () -> frame.getValue("owner"));
    }
}
