package oracle.dbtools.raptor.controls.display;

import java.util.Map;

/**
 * The settings panel of a display style (a chart's axes, colours, ...): it shows a report's extra
 * values ({@link DisplayModel#getExtValues()}) and gives back what the user set.
 */
public interface IDisplayDetail {
    Map<String, String> getValues();

    void setValues(Map<String, String> values);
}
