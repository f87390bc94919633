package oracle.dbtools.migration.capture;

/** Captures a source database over a connection to it. */
public interface OnlineCapturer extends Capturer {
}
