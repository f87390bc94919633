/*
 * Holds one string item's current value for a URI, with change detection inherited from
 * PrimitiveItemInstance.
 */
package oracle.dbtools.raptor.metrics.item;

import java.net.URI;

class StringItemInstance extends PrimitiveItemInstance<String> {

    private final StringItemType itemType;

    StringItemInstance(StringItemType itemType, URI uri) {
        super(uri);
        this.itemType = itemType;
    }

    @Override
    public StringItemType getItemType() {
        return itemType;
    }

}
