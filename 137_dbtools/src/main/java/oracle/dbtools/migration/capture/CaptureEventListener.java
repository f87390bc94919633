package oracle.dbtools.migration.capture;

/** Told of the events of a capture. */
public interface CaptureEventListener {
    void raiseEvent(CaptureEvent event);
}
