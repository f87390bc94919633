/*
 * Writable date-time data object whose LocalDateTime value lives in a JavaFX ObjectProperty, with
 * a direct setter.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.time.LocalDateTime;

import javafx.beans.property.ObjectProperty;

public interface VarDateTimeDataObject extends VarDataObject<LocalDateTime>, DateTimeDataObject
{
    @Override
    public ObjectProperty<LocalDateTime> valueProperty();

    public void setValue(LocalDateTime value);
}
