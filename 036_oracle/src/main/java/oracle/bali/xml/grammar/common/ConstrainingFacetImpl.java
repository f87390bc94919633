/*
 * Holds one constraining facet: the constructor stores its name, numeric id, constraint value and
 * enumeration values in final fields, and each getter returns its field unchanged.
 */
package oracle.bali.xml.grammar.common;

import java.util.Collection;

import oracle.bali.xml.grammar.ConstrainingFacet;

public class ConstrainingFacetImpl implements ConstrainingFacet {
  public ConstrainingFacetImpl(String name,
                               int id,
                               String value, 
                               Collection enumValues) 
  {
    _name = name;
    _id = id;
    _value = value;
    // The collection reference is stored as passed, so later changes the caller makes to it show
    // through getEnumerationValues.
    _enumValues = enumValues;
  }

  public String getName() {
    return _name;
  }

  public int getFacetID() {
    return _id;
  }

  public String getConstraintValue() {
    return _value;
  }

  public Collection getEnumerationValues() {
    return _enumValues;
  }
  
  // Values returned by the ConstrainingFacet interface methods
  private final Collection _enumValues;
  private final String _value;
  private final int _id;
  private final String _name;
}
