/*
 * Holds one boolean item's current value for a URI, inheriting change detection from
 * PrimitiveItemInstance and reporting the BooleanItemType that created it.
 */
package oracle.dbtools.raptor.metrics.item;

import java.net.URI;

class BooleanItemInstance extends PrimitiveItemInstance<Boolean> {

    private final BooleanItemType itemType;

    BooleanItemInstance(BooleanItemType itemType, URI uri) {
        super(uri);
        this.itemType = itemType;
    }

    @Override
    public BooleanItemType getItemType() {
        return itemType;
    }

}
