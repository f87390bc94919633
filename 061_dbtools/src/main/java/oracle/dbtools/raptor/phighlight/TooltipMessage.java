package oracle.dbtools.raptor.phighlight;

/**
 * A highlighter that tells what it marked: the tool tip of an editor's text at an offset (null where it marked nothing).
 */
public interface TooltipMessage {
    String getToolTipText(int offset);
}
