/*
 * Collects one model attribute's description in two stages. The constructor takes the name,
 * attribute type and data-type details, and setTransformation and setPartitionKey add the rest
 * afterwards. Until they are called, subName, expression and reverseExpression stay null and
 * partitionKey stays false.
 */
package oracle.dmt.dataminer.core.model.common.build;

/**
 * An attribute of a mining model, as ALL_MINING_MODEL_ATTRIBUTES describes it, with its
 * transformation (12.2 and later) and whether it is the partition key of the bound partition.
 */
public class MiningAttributeInfo {
    private String name;
    private String subName;
    private String attributeType;
    private String dataType;
    /**
     * Boxed Integer, as are precision and scale, so an absent value can be held as null rather
     * than zero.
     */
    private Integer dataLength;
    private Integer dataPrecision;
    private Integer dataScale;
    private String usageType;
    private boolean target;
    private String expression;
    private String reverseExpression;
    private boolean partitionKey;

    public MiningAttributeInfo(String name, String attributeType, String dataType, Integer dataLength,
                               Integer dataPrecision, Integer dataScale, String usageType, boolean target) {
        this.name = name;
        this.attributeType = attributeType;
        this.dataType = dataType;
        this.dataLength = dataLength;
        this.dataPrecision = dataPrecision;
        this.dataScale = dataScale;
        this.usageType = usageType;
        this.target = target;
    }

    /**
     * Sets all three transformation fields together; calling it again replaces them, and passing
     * nulls clears them.
     */
    public void setTransformation(String subName, String expression, String reverseExpression) {
        this.subName = subName;
        this.expression = expression;
        this.reverseExpression = reverseExpression;
    }

    public void setPartitionKey(boolean partitionKey) {
        this.partitionKey = partitionKey;
    }

    public String getName() {
        return name;
    }

    public String getAttributeType() {
        return attributeType;
    }

    public String getDataType() {
        return dataType;
    }

    public String getExpression() {
        return expression;
    }

}
