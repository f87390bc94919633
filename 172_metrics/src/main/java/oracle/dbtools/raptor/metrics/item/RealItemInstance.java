/*
 * Holds one real item's current Double value for a URI, with change detection inherited from
 * PrimitiveItemInstance.
 */
package oracle.dbtools.raptor.metrics.item;

import java.net.URI;

class RealItemInstance extends PrimitiveItemInstance<Double> {

    private final RealItemType itemType;

    RealItemInstance(RealItemType itemType, URI uri) {
        super(uri);
        this.itemType = itemType;
    }

    @Override
    public RealItemType getItemType() {
        return itemType;
    }

}
