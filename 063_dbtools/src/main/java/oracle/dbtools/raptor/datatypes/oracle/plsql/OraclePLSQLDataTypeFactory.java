/*
 * Defines a data type provider for PL/SQL types from one static table that maps each type name to
 * a NamedValue, which pairs the name of the type an entry builds on (or null for a root entry)
 * with that entry's attribute overrides. A client calls builder(uri), sets the extension access
 * and the super provider URI on the Builder, and then calls build(). build() resolves the super
 * provider through the extension access and hands the shared table to the superclass constructor.
 * It returns the factory's access object rather than the factory. Two overridden hooks then narrow
 * which types this provider accepts: customSupportedType and customFilterExpandedTypeMetadata.
 */
package oracle.dbtools.raptor.datatypes.oracle.plsql;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.raptor.datatypes.DataTypeFactory;
import oracle.dbtools.raptor.datatypes.DataTypeFactoryExtension;
import oracle.dbtools.raptor.datatypes.DataTypeFactoryExtension.ExtensionAccess;
import oracle.dbtools.raptor.datatypes.DataTypeProvider;
import oracle.dbtools.raptor.datatypes.DataTypeProvider.DataTypeProviderAccess;
import oracle.dbtools.raptor.datatypes.NamedValue;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.TypeMetadata.Attribute;
import oracle.dbtools.raptor.datatypes.impl.AbstractDataTypeProviderImpl;

/**
 * <p>
 * Data type provider for PL/SQL specific types, built from a fixed table of type metadata properties.
 * </p>
 */
public final class OraclePLSQLDataTypeFactory extends AbstractDataTypeProviderImpl
{
  /**
   * One access object per factory, created with the instance; getDataTypeProviderAccess and
   * build() hand out this same object every time, never a fresh one.
   */
  private final PLSQLDataTypeProviderAccess providerAccess = new PLSQLDataTypeProviderAccess();
  
  /**
   * These two names serve both as keys in the table below and as the values customSupportedType
   * compares base types against. A change here changes both uses at once, so they stay in step.
   */
  private static final String PLSQL_RECORD = "PL/SQL RECORD";
  private static final String PLSQL_TABLE  = "PL/SQL TABLE";

  /**
   * Non-static inner class, so each instance is bound to the factory that created it. Every method
   * answers by delegating to that enclosing factory or to its extension access.
   */
  public class PLSQLDataTypeProviderAccess implements DataTypeProviderAccess
  {
    /**
     * Protected, so the access object is created by the factory's field initializer rather than by
     * arbitrary callers.
     */
    protected PLSQLDataTypeProviderAccess()
    {
    }
    
    /**
     * Returns the enclosing factory instance itself, which gives holders of the access object a
     * route back to the provider.
     */
    public DataTypeProvider getDataTypeProvider()
    {
      return OraclePLSQLDataTypeFactory.this;
    }
    
    public ExtensionAccess getExtensionAccess()
    {
      return OraclePLSQLDataTypeFactory.this.getExtensionAccess();
    }
    
    /**
     * Goes through the extension access, so this works only once the factory has been given a
     * usable extension access.
     */
    public DataTypeFactory getDataTypeFactory()
    {
      return this.getExtensionAccess().getDataTypeFactory();
    }
  }
  
  /**
   * Returns the field rather than building a new object, so repeated calls give identical
   * references.
   */
  protected PLSQLDataTypeProviderAccess getDataTypeProviderAccess()
  {
    return this.providerAccess;
  }
  
  /**
   * The only way to get a Builder from outside, because the Builder constructor is private.
   */
  public static Builder builder(URI dataTypeProviderURI)
  {
    return new Builder(dataTypeProviderURI);
  }
  
  public final static class Builder extends AbstractDataTypeProviderImpl.Builder
  {
    /**
     * Computed once in the static block below; other code can compare a provider URI against this
     * constant.
     */
    public static final URI ID;
    
    /**
     * The URI constructor throws a checked URISyntaxException, which a plain field initializer
     * cannot handle. If parsing ever failed, the catch would leave tmpURI null, and ID would then
     * be null too.
     */
    static
    {
      URI tmpURI = null;
      try
      {
        tmpURI = new URI("http://www.oracle.com/raptor/datatypes/providers/plsql/");
      }
      catch (URISyntaxException e)
      {
      }
      ID = tmpURI;
    }
    
    /**
     * Private, so instances come only from OraclePLSQLDataTypeFactory.builder(uri).
     */
    private Builder(URI dataTypeProviderURI)
    {
      super(dataTypeProviderURI);
    }
    
    /**
     * Set the extension access before calling this. build() calls getExtensionAccess() twice, once
     * to pass it along and once to resolve the super provider URI into the next provider in the
     * chain.
     */
    public PLSQLDataTypeProviderAccess build()
    {
      // Every factory built this way receives the same static typeMetadataProps map, alongside the
      // URI and the resolved super provider.
      OraclePLSQLDataTypeFactory datatypeFactory = new OraclePLSQLDataTypeFactory(this.getExtensionAccess(),
                                                                                  this.getDataTypeProviderURI(),
                                                                                  this.getExtensionAccess().resolveDataTypeProvider(this.getSuperDataTypeProviderURI()),
                                                                                  typeMetadataProps);
      // Callers get the access object, not the factory; the factory is reachable again through
      // getDataTypeProvider().
      return datatypeFactory.getDataTypeProviderAccess();
    }
    
    /**
     * Narrows the return type to this Builder so that chained calls can go on to build(), which
     * returns the PL/SQL access type.
     */
    @Override
    public Builder setExtensionAccess(ExtensionAccess extensionAccess)
    {
      super.setExtensionAccess(extensionAccess);
      return this;
    }

    /**
     * Same chaining purpose as setExtensionAccess. The URI stored here is read in build(), so set
     * it before build() is called.
     */
    public Builder setSuperDataTypeProviderURI(URI superDataTypeProvider)
    {
      super.setSuperDataTypeProviderURI(superDataTypeProvider);
      return this;
    }
  }
  
  /**
   * The class name is cached so customFilterExpandedTypeMetadata can match it against
   * get_impl_class_name() with a plain string comparison.
   */
  private static final String CURSOR_FOR_NAME = CURSOR_FOR.class.getName();
  
  private static OraclePLSQLDataTypeFactory instance;
  /**
   * Filled by instance-initializer blocks of anonymous HashMap subclasses. Each key is a type
   * name. The NamedValue's first argument names the type the entry builds on; several of these,
   * such as INTEGER, NUMBER and TIMESTAMP, are not defined in this table. Its second argument is
   * the map of attributes this entry sets itself, or null when the entry only names another type.
   */
  private static final Map<String, NamedValue<Map<Attribute,Object>>> typeMetadataProps =
    new HashMap<String, NamedValue<Map<Attribute,Object>>>()
  {
    {
      // A root entry: its parent name is null, and it sets its own JDBC type code and
      // implementation class.
      put("PL/SQL BOOLEAN",    new NamedValue<Map<Attribute,Object>> (null, 
                                                                      new HashMap<Attribute,Object>() {
                                                                        {
                                                                          put(Attribute.TYPE_CODE, Types.BOOLEAN);
                                                                          put(Attribute.IMPL_CLASS, BOOLEAN.class);
                                                                        }
                                                                      }));
      // The attribute map is null and the only content is a pointer to "PL/SQL BOOLEAN", so the
      // plain name carries no attributes of its own.
      put("BOOLEAN",           new NamedValue<Map<Attribute,Object>> ("PL/SQL BOOLEAN", (Map<Attribute,Object>)null)); // alias
      // BASE_TYPE is set to the entry's own name. The name therefore appears in the attributes as
      // well as in the key, while the entry still builds on INTEGER.
      put("BINARY_INTEGER",    new NamedValue<Map<Attribute,Object>> ("INTEGER",
                                                                      new HashMap<Attribute,Object>() {
                                                                       {
                                                                         put(Attribute.BASE_TYPE, "BINARY_INTEGER");
                                                                         put(Attribute.IMPL_CLASS, BINARY_INTEGER.class);
                                                                       }
                                                                      }));
      // Builds on NUMBER but overrides the type code with Types.FLOAT and supplies its own
      // implementation class.
      put("FLOAT",             new NamedValue<Map<Attribute,Object>> ("NUMBER",
                                                                      new HashMap<Attribute,Object>() {
                                                                       {
                                                                         put(Attribute.TYPE_CODE, Types.FLOAT);
                                                                         put(Attribute.BASE_TYPE, "FLOAT");
                                                                         put(Attribute.IMPL_CLASS, FLOAT.class);
                                                                       }
                                                                      }));
      // Forms a chain DOUBLE PRECISION → FLOAT → NUMBER. This entry sets a type code and base type
      // but, unlike FLOAT, no IMPL_CLASS.
      put("DOUBLE PRECISION",  new NamedValue<Map<Attribute,Object>> ("FLOAT", 
                                                                      new HashMap<Attribute,Object>() {
                                                                       {
                                                                         put(Attribute.TYPE_CODE, Types.DOUBLE);
                                                                         put(Attribute.BASE_TYPE, "DOUBLE PRECISION");
                                                                       }
                                                                      }));
      // Same shape as DOUBLE PRECISION: builds on FLOAT and sets only Types.REAL and its base type
      // name.
      put("REAL",              new NamedValue<Map<Attribute,Object>> ("FLOAT", 
                                                                      new HashMap<Attribute,Object>() {
                                                                       {
                                                                         put(Attribute.TYPE_CODE, Types.REAL);
                                                                         put(Attribute.BASE_TYPE, "REAL");
                                                                       }
                                                                      }));
      // Builds on BINARY_INTEGER, and so two steps from INTEGER. Like REAL, it sets only a base
      // type name and no implementation class.
      put("PLS_INTEGER",       new NamedValue<Map<Attribute,Object>> ("BINARY_INTEGER", 
                                                                      new HashMap<Attribute,Object>() {
                                                                       {
                                                                         put(Attribute.BASE_TYPE, "PLS_INTEGER");
                                                                       }
                                                                      }));
      // This entry and the ones after it, down to SIGNTYPE, all build on BINARY_INTEGER. Each sets
      // both its own base type name and its own implementation class.
      put("NATURAL",           new NamedValue<Map<Attribute,Object>> ("BINARY_INTEGER", 
                                                                      new HashMap<Attribute,Object>() {
                                                                       {
                                                                         put(Attribute.BASE_TYPE, "NATURAL");
                                                                         put(Attribute.IMPL_CLASS, NATURAL.class);
                                                                       }
                                                                      }));
      put("NATURALN",           new NamedValue<Map<Attribute,Object>> ("BINARY_INTEGER", 
                                                                       new HashMap<Attribute,Object>() {
                                                                       {
                                                                         put(Attribute.BASE_TYPE, "NATURALN");
                                                                         put(Attribute.IMPL_CLASS, NATURALN.class);
                                                                       }
                                                                      }));
      put("POSITIVE",           new NamedValue<Map<Attribute,Object>> ("BINARY_INTEGER", 
                                                                       new HashMap<Attribute,Object>() {
                                                                       {
                                                                         put(Attribute.BASE_TYPE, "POSITIVE");
                                                                         put(Attribute.IMPL_CLASS, POSITIVE.class);
                                                                       }
                                                                      }));
      put("POSITIVEN",           new NamedValue<Map<Attribute,Object>> ("BINARY_INTEGER", 
                                                                        new HashMap<Attribute,Object>() {
                                                                          {
                                                                            put(Attribute.BASE_TYPE, "POSITIVEN");
                                                                            put(Attribute.IMPL_CLASS, POSITIVEN.class);
                                                                          }
                                                                        }));
      put("SIMPLE_INTEGER",           new NamedValue<Map<Attribute,Object>> ("BINARY_INTEGER", 
                                                                             new HashMap<Attribute,Object>() {
                                                                               {
                                                                                 put(Attribute.BASE_TYPE, "SIMPLE_INTEGER");
                                                                                 put(Attribute.IMPL_CLASS, SIMPLE_INTEGER.class);
                                                                               }
                                                                             }));
      put("SIGNTYPE",           new NamedValue<Map<Attribute,Object>> ("BINARY_INTEGER", 
                                                                       new HashMap<Attribute,Object>() {
                                                                         {
                                                                           put(Attribute.BASE_TYPE, "SIGNTYPE");
                                                                           put(Attribute.IMPL_CLASS, SIGNTYPE.class);
                                                                         }
                                                                       }));
      // A root entry whose type code is a fixed negative number, not a java.sql.Types constant.
      // TYPE_COMPONENTS is stored with a null value, which HashMap allows. The key is therefore
      // present, so containsKey is true even though get returns null.
      put(PLSQL_TABLE,         new NamedValue<Map<Attribute,Object>> (null, 
                                                                      new HashMap<Attribute,Object>() {
                                                                       {
                                                                         put(Attribute.TYPE_CODE, -14);
                                                                         put(Attribute.IMPL_CLASS, PLSQL_INDEX_TABLE.class);
                                                                         put(Attribute.TYPE_COMPONENTS, null);
                                                                       }
                                                                      }));
      // Same pattern as the table entry, with its own negative type code and implementation class.
      // The key is the PLSQL_RECORD constant that customSupportedType compares base types against.
      put(PLSQL_RECORD,        new NamedValue<Map<Attribute,Object>> (null, 
                                                                      new HashMap<Attribute,Object>() {
                                                                       {
                                                                         put(Attribute.TYPE_CODE, -333);
                                                                         put(Attribute.IMPL_CLASS, RECORD.class);
                                                                         put(Attribute.TYPE_COMPONENTS, null);
                                                                       }
                                                                      }));
      // Fixes the scale at 9 on top of TIMESTAMP. The UNCONSTRAINED entry below is a bare pointer
      // to it, so TIMESTAMP_UNCONSTRAINED → TIMESTAMP(9) → TIMESTAMP.
      put("TIMESTAMP(9)", new NamedValue<Map<Attribute,Object>> ("TIMESTAMP",
                                                                 new HashMap<Attribute,Object>() {
                                                                    {
                                                                      put(Attribute.DATA_SCALE, 9);
                                                                    }
                                                                 }));
      put("TIMESTAMP_UNCONSTRAINED", new NamedValue<Map<Attribute,Object>> ("TIMESTAMP(9)", (Map<Attribute,Object>)null));
      
      // Same pattern for the time-zone variant, giving TIMESTAMP_TZ_UNCONSTRAINED → TIMESTAMP(9)
      // WITH TIME ZONE → TIMESTAMP WITH TIME ZONE, with scale 9.
      put("TIMESTAMP(9) WITH TIME ZONE", new NamedValue<Map<Attribute,Object>> ("TIMESTAMP WITH TIME ZONE",
                                                                                new HashMap<Attribute,Object>() {
                                                                                     {
                                                                                       put(Attribute.DATA_SCALE, 9);
                                                                                     }
                                                                                }));
      put("TIMESTAMP_TZ_UNCONSTRAINED", new NamedValue<Map<Attribute,Object>> ("TIMESTAMP(9) WITH TIME ZONE", (Map<Attribute,Object>)null));
      
      // Same pattern again for the local-time-zone variant, with scale 9 and an UNCONSTRAINED
      // alias that points at it.
      put("TIMESTAMP(9) WITH LOCAL TIME ZONE", new NamedValue<Map<Attribute,Object>> ("TIMESTAMP WITH LOCAL TIME ZONE",
                                                                                      new HashMap<Attribute,Object>() {
                                                                                        {
                                                                                          put(Attribute.DATA_SCALE, 9);
                                                                                        }
                                                                                      }));
      put("TIMESTAMP_LTZ_UNCONSTRAINED", new NamedValue<Map<Attribute,Object>> ("TIMESTAMP(9) WITH LOCAL TIME ZONE", (Map<Attribute,Object>)null));
      
      // The day-to-second interval sets both precision and scale to 9, while the year-to-month
      // entry further down sets only precision.
      put("INTERVAL DAY(9) TO SECOND(9)", new NamedValue<Map<Attribute,Object>> ("INTERVAL DAY TO SECOND", 
                                                                                 new HashMap<Attribute,Object>() {
                                                                                     {
                                                                                       put(Attribute.DATA_PRECISION, 9);
                                                                                       put(Attribute.DATA_SCALE, 9);
                                                                                     }
                                                                                }));
      put("DSINTERVAL_UNCONSTRAINED", new NamedValue<Map<Attribute,Object>> ("INTERVAL DAY(9) TO SECOND(9)", (Map<Attribute,Object>)null));
      
      // Sets only DATA_PRECISION to 9; no scale is given for the year-to-month interval.
      put("INTERVAL YEAR(9) TO MONTH", new NamedValue<Map<Attribute,Object>> ("INTERVAL YEAR TO MONTH", 
                                                                              new HashMap<Attribute,Object>() {
                                                                                {
                                                                                  put(Attribute.DATA_PRECISION, 9);
                                                                                }
                                                                              }));
      put("YMINTERVAL_UNCONSTRAINED", new NamedValue<Map<Attribute,Object>> ("INTERVAL YEAR(9) TO MONTH", (Map<Attribute,Object>)null));
      
      // Root entry for the cursor type with its own fixed negative type code. Its implementation
      // class is the one customFilterExpandedTypeMetadata checks for.
      put("PL/SQL CURSOR_FOR",  new NamedValue<Map<Attribute,Object>> (null, 
                                                                       new HashMap<Attribute,Object>() {
                                                                         {
                                                                           put(Attribute.TYPE_CODE, -10);
                                                                           put(Attribute.IMPL_CLASS, CURSOR_FOR.class);
                                                                         }
                                                                       }));

      // Both CURSOR and REF CURSOR lead to this root, either directly or through one intermediate
      // name: REF CURSOR → CURSOR → PL/SQL CURSOR_FOR.
      put("CURSOR",        new NamedValue<Map<Attribute,Object>> ("PL/SQL CURSOR_FOR", (Map<Attribute,Object>)null)); // alias
      put("REF CURSOR",    new NamedValue<Map<Attribute,Object>> ("CURSOR", (Map<Attribute,Object>)null));           // alias
    }
  };


  /**
   * Public and forwards every argument unchanged to the superclass. The Builder always passes the
   * static table, but a direct caller may supply a different map.
   */
  public OraclePLSQLDataTypeFactory(DataTypeFactoryExtension.ExtensionAccess extensionAccess, URI dataTypeProviderURI, DataTypeProvider next, Map<String, NamedValue<Map<Attribute, Object>>> typeMetadataProps)
  {
    super(extensionAccess, dataTypeProviderURI, next, typeMetadataProps);
  }

  /**
   * <p>
   * Further filters the TypeMetadata instances supported by this implementation.
   * </p>
   * 
   * @param typeMetadata The TypeMetadata instance to filter.
   * 
   * @return
   *   True if the supplied TypeMetadata instance represents a supported type.
   */
  @Override
  protected boolean customSupportedType(TypeMetadata typeMetadata) {
    // The superclass check must pass first. After that, a type is accepted if it has neither a
    // type name nor a subname and its base type is not one of the two PL/SQL composite names, or
    // if both name and subname are set. For example, base type "PL/SQL RECORD" with no name is
    // rejected, the same base with name "PKG" and subname "REC" is accepted, and name "PKG" with a
    // null subname is rejected.
    return super.customSupportedType(typeMetadata) &&
      ((typeMetadata.get_type_name()    == null &&          // Built-in type: no type name or subname,
        typeMetadata.get_type_subname() == null &&          //   and not based on PL/SQL RECORD or
        (typeMetadata.get_base_type() == null ||            //   PL/SQL TABLE...
         (!typeMetadata.get_base_type().equals(PLSQL_RECORD) &&
          !typeMetadata.get_base_type().equals(PLSQL_TABLE)))) ||
       (typeMetadata.get_type_name()    != null &&          // ...or both type name and subname are set.
        typeMetadata.get_type_subname() != null));
  }

  /**
   * Rejects the CURSOR_FOR implementation unless the requested implementation data type is
   * "PL/SQL CURSOR_FOR".
   */
  @Override
  protected TypeMetadata customFilterExpandedTypeMetadata(TypeMetadata expandedTypeMetadata, TypeMetadata typeMetadata) {
    // A null expanded metadata skips the check and goes straight to the superclass.
    if (expandedTypeMetadata != null) {
      String implClassName = expandedTypeMetadata.get_impl_class_name();
      // The rule applies only when the expanded type uses the cursor implementation class and a
      // requested metadata is present. With a null typeMetadata, the cursor type falls through to
      // the superclass.
      if (CURSOR_FOR_NAME.equals(implClassName) && typeMetadata != null) {
        String implDataType = typeMetadata.get_impl_data_type();
        // String.equals is exact and case-sensitive, so "PL/SQL CURSOR_FOR" is required exactly. A
        // request whose implementation data type is null or "REF CURSOR" returns null here, and
        // the superclass is never consulted.
        if (implDataType == null ||
            !implDataType.equals("PL/SQL CURSOR_FOR")) {
          return null;
        }
      }
    }
    // Every case not rejected above is decided by the superclass.
    return super.customFilterExpandedTypeMetadata(expandedTypeMetadata, typeMetadata);
  }

  /**
   * Empty: nothing in this class holds resources that need releasing.
   */
  @Override
  public void close() throws IOException {
  }
}
