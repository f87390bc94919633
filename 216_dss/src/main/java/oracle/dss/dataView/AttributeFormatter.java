package oracle.dss.dataView;

import oracle.javatools.annotations.Concealed;

/**
 * This interface provides a method to format data values for label and value
 * display in the data hierarchy, and the axis.
 * An implementation of this interface will generally contain knowledge about
 * a specific data type defined in a data provider.
 */
@Concealed
public  interface AttributeFormatter
{

    /**
     * This method is used to determine whether or not an attribute formatter
     * class provides formatting support for the specified format object.
     * @param format The format object of interest
     * @return Returns true if the attribute formatter class provides
     * formatting support for the specified format object; false 
     * otherwise.
     */
    @Concealed
    public boolean hasAttributeFormatter(Object format);

    /**
     * This method is used to convert a data object of a specified type to
     * a formatted String value.
     * @param valueObject The data object whose value is to be formatted
     * @param formatObject The format object to be used for the conversion
     * @return The string value of the specified data object.
     */
    @Concealed
    public String formatAsString(Object valueObject, Object formatObject);

};
