package oracle.jdeveloper.xml.dtd.grammar;

import java.util.Collection;

import oracle.bali.xml.grammar.ConstrainingFacet;
import oracle.xml.parser.schema.XSDTypeConstants;

/**
 * Implementation of the ConstrainingFacet class for dtd grammar.
 */
public class DtdConstrainingFacet implements ConstrainingFacet {
    private int facetID;
    private String name;

    private int intValue;
    private String strValue;

    private Collection enumeration;
    private Collection enumerationForCompare;
    private boolean caseSensitive;

    //
    // Constructor
    //
    DtdConstrainingFacet(int id) {
        this.facetID = id;
        // The id is mapped to the parser's facet numbering before looking up the name, so an id
        // unknown to that mapping fails here.
        this.name = XSDTypeConstants.sFacets[DtdFactory.schemaToParserFacetID(id)];
    }

    //
    // Public
    //
    /**
     * Add a constraint value to the enumeration.
     */
    public void addEnumeration(String enumValue) throws Exception {
        // Only the enumeration facet, id 10, accepts values; any other throws.
        if (facetID != 10)
            throw new Exception("");
        if (enumeration == null) {
            enumeration = new java.util.ArrayList();
            enumerationForCompare = new java.util.ArrayList();
        }
        enumeration.add(enumValue);
        // The compare list lowercases values when case-insensitive, so setCaseSensitive must be
        // called before values are added or they are kept in their original case.
        enumerationForCompare.add(caseSensitive ? enumValue : enumValue.toLowerCase());
    }

    /**
     * Sets a facet value.
     * For enumeration facet, this method should only be called once for each
     * enumeration value.
     */
    public void setValue(String value) throws Exception {
        switch (facetID) {
        case 7:
        case 8:
        case 9:
            this.intValue = Integer.parseInt(value);
            break;
        case 1:
        case 2:
        case 3:
        case 4:
            this.strValue = value;
            // Bound facets keep both the text and the parsed int; a non-numeric value throws
            // NumberFormatException.
            this.intValue = Integer.parseInt(value);
            break;
        case 12:
            // Interning lets the identity comparisons below match the literal strings.
            String whiteSpace = value.intern();
            if (whiteSpace != "preserve" &&
                whiteSpace != "replace" &&
                whiteSpace != "collapse")
                throw new Exception("");
            // A valid whitespace value is checked but not stored.
            break;
        case 10:
            if (enumeration == null) {
                enumeration = new java.util.ArrayList();
                enumerationForCompare = new java.util.ArrayList();
            }
            enumeration.add(value);
            enumerationForCompare.add(caseSensitive ? value : value.toLowerCase());
            break;
        default:
            // Facet ids not listed above are rejected.
            throw new Exception("");
        }
    }

    //
    // Package methods
    //
    /**
     * Validate value against enumeration constraint, if there is any.
     */
    void validateValue(String value) throws Exception {
        switch (facetID) {
        case 10:
            // With no enumeration values at all, every value is rejected.
            if (enumerationForCompare != null &&
                enumerationForCompare.contains(caseSensitive ? value : value.toLowerCase())) {
                        } else {
                    throw new Exception("");
                }
            break;
        case 12:
            // simply allow all whiteSpace values
            break;
        }
    }

    /**
     * Validate int value against the inclusive and exclusive bound facets
     */
    void validateValue(int value) throws Exception {
        switch(facetID) {
        // Ids 1 and 3 are inclusive bounds, 2 and 4 exclusive; with bound 5, id 2 rejects 5 while
        // id 1 accepts it.
        case 1: if (value < intValue) throw new Exception(""); break;
        case 3: if (value > intValue) throw new Exception(""); break;
        case 2: if (value <= intValue) throw new Exception(""); break;
        case 4: if (value >= intValue) throw new Exception(""); break;
        }
    }

    /**
     * Validate length against 'minLength', 'maxLength' and 'length' facet
     */
    void validateLength(int length) throws Exception {
        switch(facetID) {
        // Id 7 needs an exact length, 9 a minimum, 8 a maximum; other ids accept any length.
        case 7: if (length != intValue) throw new Exception(""); break;
        case 9: if (length < intValue) throw new Exception(""); break;
        case 8: if (length > intValue) throw new Exception(""); break;
        }
    }

    /**
     * Get the value for this constraint as an int.
     * Could be length, minLength, maxLength, minInclusive, maxInclusive, minExclusive or maxExclusive.
     */
    public int getIntConstraintValue() {
        return intValue;
    }

    /**
     * Decide if a certain facet is more restrictive than another facet of the same name.
     */
    boolean isMoreRestrictive(DtdConstrainingFacet otherFacet) {
        switch(facetID) {
        // For lower bounds the larger value is stricter, e.g. 10 beats 5; for upper bounds the
        // smaller value is.
        case 2:
        case 1:
            return intValue > otherFacet.intValue;
        case 4:
        case 3:
        case 5:
        case 6:
        case 8:
            return intValue < otherFacet.intValue;
        case 9:
            return intValue > otherFacet.intValue;
        // Facets without an ordering, such as enumeration, never count as more restrictive.
        default:
            return false;
        }
    }

    void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }
    
    //
    // Implementation of oracle.bali.xml.grammar.ConstrainingFacet interface
    //

    /**
     * Get the name of the constraining facet.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the facet ID.
     */
    public int getFacetID() {
        return facetID;
    }

    /**
     * Get the value for this constraint.
     */
    public String getConstraintValue() {
        // Set only for bound facets 1 to 4; null for the others.
        return strValue;
    }

    /**
     * Get the values of the enumeration facet.
     * @return a Collection of Strings, one for each allowable value
     *         represented by this constraining facet.
     */
    public Collection getEnumerationValues() {
        // Null until a value is added, and the live list rather than a copy.
        return enumeration;
    }
}
