package oracle.dmt.dataminer.workflow.xmlschema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "roc",
    "areaUnderCurve"
})
@XmlRootElement(name = "ROCs")
public class ROCs {

    // ROC entries and AreaUnderCurve entries are separate lists, and nothing here ties one to the
    // other by index or target value.
    @XmlElement(name = "ROC")
    protected List<TargetResultType> roc;
    @XmlElement(name = "AreaUnderCurve")
    protected List<ROCs.AreaUnderCurve> areaUnderCurve;

    /**
     * Gets the value of the roc property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the roc property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getROC().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TargetResultType }
     * 
     * 
     */
    public List<TargetResultType> getROC() {
        // Created on first read, so an empty document and an empty list look the same to callers.
        if (roc == null) {
            roc = new ArrayList<TargetResultType>();
        }
        return this.roc;
    }

    /**
     * Gets the value of the areaUnderCurve property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the areaUnderCurve property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAreaUnderCurve().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ROCs.AreaUnderCurve }
     * 
     * 
     */
    public List<ROCs.AreaUnderCurve> getAreaUnderCurve() {
        // Same lazy creation as the ROC list; the returned list is live.
        if (areaUnderCurve == null) {
            areaUnderCurve = new ArrayList<ROCs.AreaUnderCurve>();
        }
        return this.areaUnderCurve;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class AreaUnderCurve {

        /**
         * Primitive double: if the attribute is missing, getArea returns 0.0, which cannot be told
         * apart from a real zero area.
         */
        @XmlAttribute(name = "Area", required = true)
        protected double area;
        /**
         * Kept as a String because the schema type is anySimpleType, so numeric and text target
         * values both fit.
         */
        @XmlAttribute(name = "TargetValue", required = true)
        @XmlSchemaType(name = "anySimpleType")
        protected String targetValue;

        /**
         * Gets the value of the area property.
         * 
         */
        public double getArea() {
            return area;
        }

        /**
         * Sets the value of the area property.
         * 
         */
        public void setArea(double value) {
            this.area = value;
        }

        /**
         * Gets the value of the targetValue property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTargetValue() {
            return targetValue;
        }

        /**
         * Sets the value of the targetValue property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTargetValue(String value) {
            this.targetValue = value;
        }

    }

}
