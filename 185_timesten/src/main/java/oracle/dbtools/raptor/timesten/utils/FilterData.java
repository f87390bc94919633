package oracle.dbtools.raptor.timesten.utils;

import oracle.dbtools.raptor.timesten.grid.loginspector.LogFilter;

/** A filter of navigator nodes by name: the text and how it is matched; kept per grid in the settings. */
public class FilterData {
    private String text;
    private LogFilter.FilterMode type = LogFilter.FilterMode.LIKE;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public LogFilter.FilterMode getType() {
        return type;
    }

    public void setType(LogFilter.FilterMode type) {
        this.type = type;
    }

    /** The mode of this name (as stored); an unknown one leaves the mode as it is. */
    public void setType(String name) {
        for (LogFilter.FilterMode m : LogFilter.FilterMode.values()) {
            if (m.name().equals(name)) {
                type = m;
            }
        }
    }

    /** Whether there is a filter: some text to match. */
    public boolean isValid() {
        return text != null && text.length() > 0 && type != null;
    }

    public void clear() {
        text = null;
        type = LogFilter.FilterMode.LIKE;
    }
}
