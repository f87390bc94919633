package oracle.jdeveloper.xml.dtd.grammar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.SimpleType;

/**
 * Simple type derived from a built-in base type, narrowed by constraining facets stored by facet
 * id.
 */
public class DtdSimpleType
  implements SimpleType
{
  /**
   * Create a simple type for the DTD-derived simple type.
   *
   * @param builtInBaseType    The built-in simple type that is the basis of
   *   this derived simple type.  Must be in the XML Schema namespace.
   */
  DtdSimpleType(SimpleType builtInBaseType)
  {
    assert "http://www.w3.org/2001/XMLSchema".equals(builtInBaseType.getTargetNamespace());

    this.variety = builtInBaseType.getVariety();
    this.builtInBaseType = builtInBaseType;

    this.builtInBaseTypeId = DtdFactory.nameToType(getBuiltInBaseType().getName());
  }


  public final Annotation getAnnotation()
  {
    return null;
  }

  public final String getName()
  {
    return name;
  }

  public final String getTargetNamespace()
  {
    return namespace;
  }

  public SimpleType getBuiltInBaseType()
  {
    return builtInBaseType;
  }

  public SimpleType getPrimitiveType()
  {
    //take the primitive type as the xml schema one.
    return getBuiltInBaseType().getPrimitiveType();
  }

  public final int getVariety()
  {
    return variety;
  }

  public final Collection getConstrainingFacets()
  {
    return _getConstrainingFacets();
  }

  /**
   * Atomic values are checked by the base type and then each stored facet; list values are checked
   * for item count and then per item. Any failure, including a non-numeric value for type 10, is
   * wrapped in a GrammarException.
   */
  public void validateValue(String value)
    throws GrammarException
  {
    try
    {
      switch (variety)
      {
      case VARIETY_ATOMIC:
        {
          getBuiltInBaseType().validateValue(value);

          //check the value against the facets
          _getConstrainingFacets();

          if (constraints != null)
          {
            // Parsed once up front so every numeric facet compares against the same int.
            int intValue = 0;

            if (getBuiltInTypeId() == 10)
              //need to do this only once
            {
              intValue = Integer.parseInt(value);
            }

            // Walks the collected facets; the case chosen depends on each facet's id.
            int constraintID = 1;

            for (Iterator iter = constraints.iterator(); iter.hasNext();)
            {
              DtdConstrainingFacet facet = (DtdConstrainingFacet)iter.next();

              switch (facet.getFacetID())
              {
              case 1:
              case 2:
              case 3:
              case 4:

                if (getBuiltInTypeId() == 10)
                {
                  facet.validateValue(intValue);
                }
                else
                {
                  facet.validateValue(value);
                }

                break;

              case 7:
              case 8:
              case 9:
                facet.validateLength(value.length());
                break;

              case 10:
                facet.validateValue(value);
                break;
              }

              ++constraintID;
            }
          }

          return;
        }

      case VARIETY_LIST:
        {
          //first stage, check the number of items..
          StringTokenizer tokenizer = new StringTokenizer(value);

          int numberOfItems = tokenizer.countTokens();

          // Ensures the facet collection is built before it is read.
          _getConstrainingFacets();

          if (constraints != null)
          {
            for (Iterator iter = constraints.iterator(); iter.hasNext();)
            {
              DtdConstrainingFacet facet = (DtdConstrainingFacet)iter.next();
              facet.validateLength(numberOfItems);
            }
          }

          while (tokenizer.hasMoreTokens())
          {
            getListItemType().validateValue(tokenizer.nextToken());
          }

          return;
        }
      }

      // Reached only for varieties other than atomic or list, and turned into a GrammarException
      // by the catch below.
      throw new Exception("");
    }
    catch (Exception e)
    {
      throw new GrammarException("DTDSimpleType Validation Failed", e);
    }
  }

  public List getUnionMemberTypes()
  {
    return getBuiltInBaseType().getUnionMemberTypes();
  }

  public SimpleType getListItemType()
  {
    return getBuiltInBaseType().getListItemType();
  }

  public Object convertToJavaType(String value)
    throws GrammarException
  {
    return null;
  }

  /**
   * Attempt to add the constraining facet to this simple type.  Test
   *                           applicability of the facet to this type's
   *                           variety and built-in base type, and test for
   *                           legal type/value.
   * @return                   True if facet is applicable and its values are
   *                           valid; false otherwise.
   */
  public boolean addConstrainingFacet(DtdConstrainingFacet constrainingFacet)
  {
    switch (variety)
    {
      case VARIETY_ATOMIC:

        switch (constrainingFacet.getFacetID())
        {
          case 1:
          case 2:
          case 3:
          case 4:

            switch (getBuiltInTypeId())
            {
              case 10:
                break;

              default:
                return false;
            }

            break;

          case 7:
          case 8:
          case 9:

            switch (getBuiltInTypeId())
            {
              case 0:
              case 1:
              case 2:
              case 11:
              case 13:
                break;

              default:
                return false;
            }

            break;


          case 10:

            switch (getBuiltInTypeId())
            {
              case 3:
              case 4:
              case 5:
              case 11:
              case 12:
                break;

              default:
                return false;
            }

            break;


          case 12:
            break;

          default:

            return false;
        }

        break;


      case VARIETY_LIST:

        switch (constrainingFacet.getFacetID())
        {
          case 7:
          case 8:
          case 9:
            break;

          default:
            return false;
        }

        break;

      default:
        return false;
    }

    try
    {
      // The facet's own values must pass the built-in base type's validation, so a facet that could
      // never match is rejected; facets added earlier are not applied to them.
      if (constrainingFacet.getFacetID() == 10)
      {
        for (Iterator values = constrainingFacet.getEnumerationValues().iterator(); values.hasNext();)
        {
          getBuiltInBaseType().validateValue((String)values.next());
        }
      }
      else
      {
        getBuiltInBaseType().validateValue(constrainingFacet.getConstraintValue());
      }
    }
    catch (Exception e)
    {
      return false;
    }

    // Facet ids start at 1, so id 12 maps to the last slot of the 12-element array.
    int facetIndex = constrainingFacet.getFacetID() - 1;

    constraints = null;

    DtdConstrainingFacet oldFacet = constraintArray[facetIndex];

    if (oldFacet == null)
    {
      constraintArray[facetIndex] = constrainingFacet;
    }
    else
    {
      switch (constrainingFacet.getFacetID())
      {
        case 7:
        case 11:
        case 12:
          constraintArray[facetIndex] = constrainingFacet;
          break;

        // A repeated enumeration merges its values into the existing facet instead of replacing
        // it.
        case 10:

          for (Iterator enumValues = constrainingFacet.getEnumerationValues().iterator(); enumValues.hasNext();)
          {
            try
            {
              oldFacet.addEnumeration((String)enumValues.next());
            }
            catch (Exception e)
            {
              return false;
            }
          }

          break;

        default:

          // For other ids the stricter facet wins; a looser one is dropped but still reported as
          // accepted.
          if (!constrainingFacet.isMoreRestrictive(oldFacet))
          {
            return true;
          }

          constraintArray[facetIndex] = constrainingFacet;
      }
    }

    return true;
  }

  /**
   * Snapshot of the non-null slots in id order, cached until a facet is added.
   */
  protected synchronized Collection _getConstrainingFacets()
  {
    if (constraints == null)
    {
      constraints = new ArrayList();

      for (int i = 0; i < 12; i++)
      {
        //select non null facets
        if (constraintArray[i] != null)
        {
          constraints.add(constraintArray[i]);
        }
      }
    }

    return constraints;
  }

  private int getBuiltInTypeId()
  {
    return builtInBaseTypeId;
  }

  protected DtdConstrainingFacet[] constraintArray = new DtdConstrainingFacet[12];

  protected Collection constraints;

  /**
   * Overwritten by the constructor with the base type's variety.
   */
  protected int variety = 10;

  protected SimpleType builtInBaseType;

  protected String name;

  protected String namespace;

  private final int builtInBaseTypeId;
}
