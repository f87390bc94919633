package oracle.dmt.dataminer.workflow.xmlschema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="percentdistinct" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
 *       &lt;attribute name="percentnull" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
 *       &lt;attribute name="max" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
 *       &lt;attribute name="min" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
 *       &lt;attribute name="avg" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
 *       &lt;attribute name="std" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
 *       &lt;attribute name="var" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
 *       &lt;attribute name="kurtosis" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
 *       &lt;attribute name="median" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
 *       &lt;attribute name="skewness" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
 *       &lt;attribute name="mode" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
 *       &lt;attribute name="modesampled" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
 *       &lt;attribute name="modeall" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "StatsSelection")
public class StatsSelection {

    /**
     * Boxed Boolean so that "unset" (null) differs from false; null means the attribute is left
     * out when written.
     */
    @XmlAttribute(name = "percentdistinct")
    protected Boolean percentdistinct;
    @XmlAttribute(name = "percentnull")
    protected Boolean percentnull;
    @XmlAttribute(name = "max")
    protected Boolean max;
    @XmlAttribute(name = "min")
    protected Boolean min;
    @XmlAttribute(name = "avg")
    protected Boolean avg;
    @XmlAttribute(name = "std")
    protected Boolean std;
    @XmlAttribute(name = "var")
    protected Boolean var;
    @XmlAttribute(name = "kurtosis")
    protected Boolean kurtosis;
    @XmlAttribute(name = "median")
    protected Boolean median;
    @XmlAttribute(name = "skewness")
    protected Boolean skewness;
    @XmlAttribute(name = "mode")
    protected Boolean mode;
    @XmlAttribute(name = "modesampled")
    protected Boolean modesampled;
    @XmlAttribute(name = "modeall")
    protected Boolean modeall;

    /**
     * Gets the value of the percentdistinct property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isPercentdistinct() {
        // Null falls back to the schema default of true, so a StatsSelection with no attributes
        // asks for this statistic.
        if (percentdistinct == null) {
            return true;
        } else {
            return percentdistinct;
        }
    }

    /**
     * Sets the value of the percentdistinct property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setPercentdistinct(Boolean value) {
        // Passing null clears the value, so the getter goes back to the default instead of storing
        // false.
        this.percentdistinct = value;
    }

    /**
     * Gets the value of the percentnull property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isPercentnull() {
        // Null falls back to the schema default of true.
        if (percentnull == null) {
            return true;
        } else {
            return percentnull;
        }
    }

    /**
     * Sets the value of the percentnull property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setPercentnull(Boolean value) {
        this.percentnull = value;
    }

    /**
     * Gets the value of the max property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isMax() {
        // Null falls back to the schema default of true.
        if (max == null) {
            return true;
        } else {
            return max;
        }
    }

    /**
     * Sets the value of the max property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setMax(Boolean value) {
        this.max = value;
    }

    /**
     * Gets the value of the min property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isMin() {
        // Null falls back to the schema default of true.
        if (min == null) {
            return true;
        } else {
            return min;
        }
    }

    /**
     * Sets the value of the min property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setMin(Boolean value) {
        this.min = value;
    }

    /**
     * Gets the value of the avg property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isAvg() {
        // Null falls back to the schema default of true.
        if (avg == null) {
            return true;
        } else {
            return avg;
        }
    }

    /**
     * Sets the value of the avg property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAvg(Boolean value) {
        this.avg = value;
    }

    /**
     * Gets the value of the std property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isStd() {
        // Null falls back to the schema default of true.
        if (std == null) {
            return true;
        } else {
            return std;
        }
    }

    /**
     * Sets the value of the std property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setStd(Boolean value) {
        this.std = value;
    }

    /**
     * Gets the value of the var property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isVar() {
        // Null falls back to the schema default of true.
        if (var == null) {
            return true;
        } else {
            return var;
        }
    }

    /**
     * Sets the value of the var property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setVar(Boolean value) {
        this.var = value;
    }

    /**
     * Gets the value of the kurtosis property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isKurtosis() {
        // Unlike the basic statistics, null here falls back to false, so kurtosis must be turned
        // on explicitly.
        if (kurtosis == null) {
            return false;
        } else {
            return kurtosis;
        }
    }

    /**
     * Sets the value of the kurtosis property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setKurtosis(Boolean value) {
        // Setting false writes the attribute out explicitly; null leaves it off, yet both read
        // back as false.
        this.kurtosis = value;
    }

    /**
     * Gets the value of the median property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isMedian() {
        // Null falls back to false, matching the schema default.
        if (median == null) {
            return false;
        } else {
            return median;
        }
    }

    /**
     * Sets the value of the median property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setMedian(Boolean value) {
        this.median = value;
    }

    /**
     * Gets the value of the skewness property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isSkewness() {
        // Null falls back to false, matching the schema default.
        if (skewness == null) {
            return false;
        } else {
            return skewness;
        }
    }

    /**
     * Sets the value of the skewness property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setSkewness(Boolean value) {
        this.skewness = value;
    }

    /**
     * Gets the value of the mode property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isMode() {
        // Null falls back to the schema default of true.
        if (mode == null) {
            return true;
        } else {
            return mode;
        }
    }

    /**
     * Sets the value of the mode property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setMode(Boolean value) {
        this.mode = value;
    }

    /**
     * Gets the value of the modesampled property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isModesampled() {
        // Null falls back to true; both this and modeall may be on at once, and no check here
        // keeps them apart.
        if (modesampled == null) {
            return true;
        } else {
            return modesampled;
        }
    }

    /**
     * Sets the value of the modesampled property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setModesampled(Boolean value) {
        this.modesampled = value;
    }

    /**
     * Gets the value of the modeall property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isModeall() {
        // Null falls back to false, matching the schema default.
        if (modeall == null) {
            return false;
        } else {
            return modeall;
        }
    }

    /**
     * Sets the value of the modeall property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setModeall(Boolean value) {
        this.modeall = value;
    }

}
