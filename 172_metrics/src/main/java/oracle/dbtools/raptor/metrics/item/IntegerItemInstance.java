/*
 * Holds one integer item's current Long value for a URI, inheriting change detection from
 * PrimitiveItemInstance and reporting its IntegerItemType.
 */
package oracle.dbtools.raptor.metrics.item;

import java.net.URI;

class IntegerItemInstance extends PrimitiveItemInstance<Long> {

    private final IntegerItemType itemType;

    IntegerItemInstance(IntegerItemType itemType, URI uri) {
        super(uri);
        this.itemType = itemType;
    }

    @Override
    public IntegerItemType getItemType() {
        return itemType;
    }
  
}
