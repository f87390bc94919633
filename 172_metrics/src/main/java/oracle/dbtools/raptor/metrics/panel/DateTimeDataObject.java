package oracle.dbtools.raptor.metrics.panel;

import java.time.LocalDateTime;

import javafx.beans.binding.ObjectExpression;

/**
 * An optionally-connected observable date-time data object.
 *
 */
public interface DateTimeDataObject extends DataObject<LocalDateTime> {

    /**
     * Returns the current value.
     *
     * @return the current value; may be null
     */
    LocalDateTime getValue();

    /**
     * Returns the date-time value property.
     *
     * @return the property; never null
     */
    @Override
    ObjectExpression<LocalDateTime> valueProperty();

}
