package oracle.dmt.dataminer.workflow.xmlschema;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for KMeansAlgoType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "KMeansAlgoType", propOrder = {
    "clusnumclusters",
    "kmnsblockgrowth",
    "kmnsconvtolerance",
    "kmnsdistance",
    "kmnsiterations",
    "kmnsminpctattrsupport",
    "kmnsnumbins",
    "kmnssplitcriterion"
})
public class KMeansAlgoType {

    // defaultValue applies only when JAXB reads an empty element; when the element is absent the
    // field stays null, because it is a BigInteger.
    @XmlElement(name = "CLUS_NUM_CLUSTERS", required = true, defaultValue = "10")
    protected BigInteger clusnumclusters;
    // A primitive int can never be null, so a missing element reads as 0 rather than the schema
    // default of 2, and it is always written out.
    @XmlElement(name = "KMNS_BLOCK_GROWTH", defaultValue = "2")
    protected int kmnsblockgrowth;
    // Primitive double: a missing element gives 0.0, not 0.01.
    @XmlElement(name = "KMNS_CONV_TOLERANCE", defaultValue = "0.01")
    protected double kmnsconvtolerance;
    @XmlElement(name = "KMNS_DISTANCE", required = true, defaultValue = "KMNS_EUCLIDEAN")
    protected String kmnsdistance;
    // A missing element gives 0, not the schema default of 3.
    @XmlElement(name = "KMNS_ITERATIONS", defaultValue = "3")
    protected int kmnsiterations;
    // A missing element gives 0.0, not 0.1.
    @XmlElement(name = "KMNS_MIN_PCT_ATTR_SUPPORT", defaultValue = "0.1")
    protected double kmnsminpctattrsupport;
    // BigInteger keeps null apart from a value, so unlike the int fields an unset value is simply
    // not written.
    @XmlElement(name = "KMNS_NUM_BINS", required = true, defaultValue = "10")
    protected BigInteger kmnsnumbins;
    // Free string with no enum check here; any text round-trips unchanged.
    @XmlElement(name = "KMNS_SPLIT_CRITERION", required = true, defaultValue = "KMNS_VARIANCE")
    protected String kmnssplitcriterion;

    /**
     * Gets the value of the clusnumclusters property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getCLUSNUMCLUSTERS() {
        return clusnumclusters;
    }

    /**
     * Sets the value of the clusnumclusters property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setCLUSNUMCLUSTERS(BigInteger value) {
        this.clusnumclusters = value;
    }

    /**
     * Gets the value of the kmnsblockgrowth property.
     * 
     */
    public int getKMNSBLOCKGROWTH() {
        return kmnsblockgrowth;
    }

    /**
     * Sets the value of the kmnsblockgrowth property.
     * 
     */
    public void setKMNSBLOCKGROWTH(int value) {
        this.kmnsblockgrowth = value;
    }

    /**
     * Gets the value of the kmnsconvtolerance property.
     * 
     */
    public double getKMNSCONVTOLERANCE() {
        return kmnsconvtolerance;
    }

    /**
     * Sets the value of the kmnsconvtolerance property.
     * 
     */
    public void setKMNSCONVTOLERANCE(double value) {
        this.kmnsconvtolerance = value;
    }

    /**
     * Gets the value of the kmnsdistance property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKMNSDISTANCE() {
        return kmnsdistance;
    }

    /**
     * Sets the value of the kmnsdistance property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKMNSDISTANCE(String value) {
        this.kmnsdistance = value;
    }

    /**
     * Gets the value of the kmnsiterations property.
     * 
     */
    public int getKMNSITERATIONS() {
        return kmnsiterations;
    }

    /**
     * Sets the value of the kmnsiterations property.
     * 
     */
    public void setKMNSITERATIONS(int value) {
        this.kmnsiterations = value;
    }

    /**
     * Gets the value of the kmnsminpctattrsupport property.
     * 
     */
    public double getKMNSMINPCTATTRSUPPORT() {
        return kmnsminpctattrsupport;
    }

    /**
     * Sets the value of the kmnsminpctattrsupport property.
     * 
     */
    public void setKMNSMINPCTATTRSUPPORT(double value) {
        this.kmnsminpctattrsupport = value;
    }

    /**
     * Gets the value of the kmnsnumbins property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getKMNSNUMBINS() {
        return kmnsnumbins;
    }

    /**
     * Sets the value of the kmnsnumbins property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setKMNSNUMBINS(BigInteger value) {
        this.kmnsnumbins = value;
    }

    /**
     * Gets the value of the kmnssplitcriterion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKMNSSPLITCRITERION() {
        return kmnssplitcriterion;
    }

    /**
     * Sets the value of the kmnssplitcriterion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKMNSSPLITCRITERION(String value) {
        this.kmnssplitcriterion = value;
    }

}
