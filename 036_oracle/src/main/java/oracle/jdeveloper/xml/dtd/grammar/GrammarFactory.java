package oracle.jdeveloper.xml.dtd.grammar;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.SimpleType;

/**
 * Shared cache of built-in simple types and per-namespace complex types.
 */
public class GrammarFactory
{
  public static SimpleType getBuiltInType(int builtInTypeId)
  {
    return _getBuiltInType(builtInTypeId);
  }

  public static ComplexType getWildcardType(final String namespace)
  {
    return _getWildcardType(namespace);
  }

  public static ComplexType getEmptyType(final String namespace)
  {
    return _getEmptyType(namespace);
  }

  public static ComplexType getTextType(final String namespace)
  {
    return _getTextType(namespace);
  }

  /**
   * Ids outside 0 to 14 give null. Each type is created on first request and then reused; list
   * types 6 to 8 first obtain their item types (1, 2 and 5) recursively. The lazy array and its
   * slots are guarded by the class lock.
   */
  static synchronized AbstractBuiltInSimpleType _getBuiltInType(int builtInTypeId)
  {
    if ((builtInTypeId < 0) || (builtInTypeId >= 15))
    {
      return null;
    }
    else
    {
      if (builtInTypes == null)
      {
        builtInTypes = new AbstractBuiltInSimpleType[15];
      }

      if (builtInTypes[builtInTypeId] == null)
      {
        AbstractBuiltInSimpleType builtInType = null;

        switch (builtInTypeId)
        {
          case 0:
            {
              builtInType = new SgmlIDSimpleType();
              break;
            }
          case 1:
            {
              builtInType = new IDRefSimpleType();
              break;
            }
          case 2:
            {
              builtInType = new EntitySimpleType();
              break;
            }
          case 3:
            {
              builtInType = new CDataSimpleType();
              break;
            }
          case 4:
            {
              builtInType = new NameSimpleType();
              break;
            }
          case 5:
            {
              builtInType = new NameTokenSimpleType();
              break;
            }
          case 6:
            {
              builtInType = new BuiltInSimpleListType("IDREFS", _getBuiltInType(1));
              break;
            }
          case 7:
            {
              builtInType = new BuiltInSimpleListType("ENTITIES", _getBuiltInType(2));
              break;
            }
          case 8:
            {
              builtInType = new BuiltInSimpleListType("NMTOKENS", _getBuiltInType(5));
              break;
            }
          case 9:
            {
              builtInType = new NotationSimpleType();
              break;
            }
          case 10:

            {
              builtInType = new NumberSimpleType();
              break;
            }
          case 11:
            {
              builtInType = new StringSimpleType();
              break;
            }
          case 12:
            {
              builtInType = new TokenSimpleType();
              break;
            }
          case 13:
            {
              builtInType = new QNameSimpleType();
              break;
            }
          case 14:
            {
              builtInType = new XmlIDSimpleType();
              break;
            }
          default:
          {
          }
        }

        builtInTypes[builtInTypeId] = builtInType;
      }

      return builtInTypes[builtInTypeId];
    }
  }

  /**
   * One instance per namespace, created under the map's lock so concurrent callers get the same
   * object; a null namespace is a valid key for HashMap.
   */
  private static ComplexTypeAny _getWildcardType(final String namespace)
  {
    synchronized (_wildcardTypes)
    {
      ComplexTypeAny anyType = _wildcardTypes.get(namespace);

      if (anyType == null)
      {
        anyType = new ComplexTypeAny(namespace);
        _wildcardTypes.put(namespace, anyType);
      }

      return anyType;
    }
  }

  private static final Map<String, ComplexTypeAny> _wildcardTypes =
    new HashMap<>();

  private static ComplexTypeEmpty _getEmptyType(final String namespace)
  {
    synchronized (_emptyTypes)
    {
      ComplexTypeEmpty emptyType = _emptyTypes.get(namespace);

      if (emptyType == null)
      {
        emptyType = new ComplexTypeEmpty(namespace);
        _emptyTypes.put(namespace, emptyType);
      }

      return emptyType;
    }
  }

  private static final Map<String, ComplexTypeEmpty> _emptyTypes =
    new HashMap<>();

  private static ComplexTypeText _getTextType(final String namespace)
  {
    synchronized (_textTypes)
    {
      ComplexTypeText textType = _textTypes.get(namespace);

      if (textType == null)
      {
        textType = new ComplexTypeText(namespace);
        _textTypes.put(namespace, textType);
      }

      return textType;
    }
  }

  private static final Map<String, ComplexTypeText> _textTypes =
    new HashMap<>();

  /**
   * This is an abstract base class from which all built in simple types of
   * this package are derived.
   */
  protected static abstract class AbstractBuiltInSimpleType
    implements SimpleType
  {
    /**
     * Creates a built-in simple type given the name of the type. The variety
     * will be VARIETY_ATOMIC, and the primitive type will be "this".
     *
     * @param name the name of the built-in type.
     */
    protected AbstractBuiltInSimpleType(final String name)
    {
      _name = name;
      _variety = VARIETY_ATOMIC;
      _primitiveType = this;
    }

    /**
     * Creates a built-in simple type given the name of the type and its base
     * type. The variety will be the one used by the built-in base type.
     *
     * @param name the name of the built-in type, i.e. the built in simple type
     * @param baseType the built-in base i.e. base built in simple type
     */
    protected AbstractBuiltInSimpleType(
      final String name,
      final SimpleType baseType)
    {
      this(name, baseType, baseType.getVariety());
    }

    /**
     * Creates a built-in simple type given the name of the type, the derivation
     * method and its base type.
     *
     * @param name the name of the built-in type, i.e. the built in simple type
     * @param baseType the built-in base i.e. base built in simple type
     * @param variety the method of derivation
     */
    protected AbstractBuiltInSimpleType(
      final String name,
      final SimpleType baseType,
      final int variety)
    {
      _name = name;
      _variety = variety;
      _baseType = baseType;

      switch (_variety)
      {
        case VARIETY_ATOMIC:
          _primitiveType = baseType.getPrimitiveType();
          break;
        case VARIETY_LIST:
          _primitiveType = baseType.getPrimitiveType();
          _itemType = baseType;
          break;
        case VARIETY_NONE:
        case VARIETY_UNION:
        default:
          _variety = baseType.getVariety();
          _primitiveType = baseType.getPrimitiveType();
      }
    }

    /**
     * Returns null, as no annotation applies to built-in simple types.
     *
     * @return null.
     */
    public final Annotation getAnnotation()
    {
      return null;
    }

    /**
     * Returns null, as no application data provides constraining facets for
     * built-in simple types.
     *
     * @return null.
     */
    public final Collection getConstrainingFacets()
    {
      return null;
    }

    /**
     * Returns the name of this built-in simple type.
     */
    public final String getName()
    {
      return _name;
    }

    /**
     * Returns the XML Schema namespace. This is the required value since we are
     * describing built-in types in relation to an XML Schema environ.
     */
    public String getTargetNamespace()
    {
      return "http://www.w3.org/2001/XMLSchema";
    }

    /**
     * Returns the simple type that is the base of this derived simple type.
     */
    public final SimpleType getBuiltInBaseType()
    {
      return _baseType;
    }

    /**
     * Returns this built in simple type's primitive type.
     */
    public final SimpleType getPrimitiveType()
    {
      return _primitiveType;
    }

    /**
     * Returns the variety of this simple type.
     */
    public final int getVariety()
    {
      return _variety;
    }

    /**
     * Returns the list of union member types; always an empty list for
     * built-in simple types.
     */
    public List getUnionMemberTypes()
    {
      return Collections.EMPTY_LIST;
    }

    /**
     * Returns the simple type that is the item type of this simple type if it
     * is a list simple type, otherwise returns null.
     */
    public SimpleType getListItemType()
    {
      return _itemType;
    }

    /**
     * Used for debugging.
     */
    public final String toString()
    {
      return getName();
    }

    public Object convertToJavaType(String value)
      throws GrammarException
    {
      return null;
    }

    private String _name;
    private int _variety;
    protected SimpleType _primitiveType;
    protected SimpleType _baseType;
    protected SimpleType _itemType;
  }

  private static AbstractBuiltInSimpleType[] builtInTypes;
}
