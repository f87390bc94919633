/*
 * Holds one date-time item's current LocalDateTime value for a URI, inheriting change detection
 * from PrimitiveItemInstance and reporting the DateTimeItemType that created it.
 */
package oracle.dbtools.raptor.metrics.item;

import java.net.URI;
import java.time.LocalDateTime;

class DateTimeItemInstance extends PrimitiveItemInstance<LocalDateTime> {

    private final DateTimeItemType itemType;

    DateTimeItemInstance(DateTimeItemType itemType, URI uri) {
        super(uri);
        this.itemType = itemType;
    }

    @Override
    public DateTimeItemType getItemType() {
        return itemType;
    }

}
