/*
 * Holds one frequent item set as a plain value. The constructor fixes its id, partition, support,
 * item count and rule type. The item list and the aggregate map start empty and have no setters,
 * so they are filled through the lists the getters return.
 */
package oracle.dmt.dataminer.core.model.ar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A frequent item set of an association model: its items, support, and per aggregate the values
 * of its items.
 */
public class ItemSet {
    public static class Item {
        private final String name;
        private final String subName;
        private final String value;

        public Item(String name, String subName, String value) {
            this.name = name;
            this.subName = subName;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    private final String id;
    private final String partition;
    private final double support;
    private final int numberOfItems;
    private final int associationRuleType;
    /**
     * Returned as is by getItems, so callers add items to this list directly, and it keeps the
     * order in which they were added.
     */
    private final List<Item> items = new ArrayList<Item>();
    /**
     * LinkedHashMap keeps the aggregate keys in the order they were first put, so readers iterate
     * them in insertion order.
     */
    private final Map<String, List<String>> aggregates = new LinkedHashMap<String, List<String>>();

    public ItemSet(String id, String partition, double support, int numberOfItems, int associationRuleType) {
        this.id = id;
        this.partition = partition;
        this.support = support;
        this.numberOfItems = numberOfItems;
        this.associationRuleType = associationRuleType;
    }

    public String getId() {
        return id;
    }

    public List<Item> getItems() {
        return items;
    }

    public Map<String, List<String>> getAggregates() {
        return aggregates;
    }
}
