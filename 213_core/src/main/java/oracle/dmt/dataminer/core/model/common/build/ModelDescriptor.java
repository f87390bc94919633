/*
 * Identifies a model by schema and name, with an optional partition id whose presence alone
 * decides whether the model counts as partitioned.
 */
package oracle.dmt.dataminer.core.model.common.build;

/**
 * Names a mining model: its schema, its name and, for a partitioned model, the partition.
 */
public class ModelDescriptor {
    private final String schema;
    private final String modelName;
    private final String partitionId;

    /**
     * Leaves the partition id null, so isPartitioned returns false for descriptors made here.
     */
    public ModelDescriptor(String schema, String modelName) {
        this(schema, modelName, null);
    }

    public ModelDescriptor(String schema, String modelName, String partitionId) {
        this.schema = schema;
        this.modelName = modelName;
        this.partitionId = partitionId;
    }

    public String getSchema() {
        return schema;
    }

    public String getModelName() {
        return modelName;
    }

    public String getPartitionId() {
        return partitionId;
    }

    /**
     * Only a null id means no partition; any non-null id counts.
     */
    public boolean isPartitioned() {
        return partitionId != null;
    }
}
