/*
 * Generates TimesTen DDL from a properties bundle, reusing the Oracle DDL support's global token
 * generators and its syntax for packages, functions and procedures. The overrides decide which
 * property changes may be written as an alter: TimesTen table properties and sequence changes are
 * alterable, a table whose primary key is not present in otherObject is not, and foreign-key
 * delete actions are limited to two choices.
 */
package oracle.dbtools.raptor.timesten.ddlgen;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.javatools.db.Constraint;
import oracle.javatools.db.DBObject;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.FKConstraint;
import oracle.javatools.db.PKConstraint;
import oracle.javatools.db.Sequence;
import oracle.javatools.db.SystemObject;
import oracle.javatools.db.Table;
import oracle.javatools.db.ddl.BundleDDLGenerator;
import oracle.javatools.db.ddl.TokenGenerator;
import oracle.javatools.db.ora.ddl.OracleDDLSupport;

public class TimesTenBundleGenerator extends BundleDDLGenerator<TimesTenDDLType>
{

  private static String[] theBundles =
  {
    "/oracle/dbtools/raptor/timesten/ddlgen/TimesTenDDL.properties"};

  public TimesTenBundleGenerator(DBObjectProvider inDatabase)
  {
    super(inDatabase, theBundles);
    // Each global token generator of the Oracle support is registered on this generator under the
    // same key.
    OracleDDLSupport theDDLSupport = OracleDDLSupport.getInstance();
    for(Map.Entry<String, TokenGenerator> theToken : theDDLSupport.getGlobalTokenGenerators()
        .entrySet())
      registerTokenGenerator(theToken.getKey(), theToken.getValue());

    theDDLSupport.includeOracleSyntax(this, "PACKAGE", false);
    theDDLSupport.includeOracleSyntax(this, "FUNCTION", false);
    theDDLSupport.includeOracleSyntax(this, "PROCEDURE", false);

  }

  @Override
  protected TimesTenDDLType getDDLType(String inProperty)
  {
    return TimesTenDDLType.getDDLType(inProperty);
  }

  @Override
  protected boolean canChangeWithAlter(SystemObject object, SystemObject otherObject, String inProperty)
  {
 
    // This is checked before the primary-key test, so TimesTen table properties stay alterable
    // even when that test would refuse. Matching is by substring, so any property name that
    // contains either marker qualifies.
    if(object instanceof Table && (inProperty.contains("TIMESTENELEMENT") || inProperty.contains("TTPrimaryKeyIndexType")))
       return true;
    
    // This is reached when object has a primary key and otherObject has none. otherObject is cast
    // to Table without a check, so it must be a Table whenever object is.
    if(object instanceof Table && hasPK((Table)object) && !hasPK((Table)otherObject))
      return false;

    
    if (object instanceof Sequence)
      return true;
    return super.canChangeWithAlter(object, otherObject, inProperty);
  }
  
  @Override
  public boolean supportsProperty(Class<? extends DBObject> inObjectClass, String inProperty)
  {
    if(inObjectClass.equals(Table.class) && ( inProperty.contains("TIMESTENELEMENT") || inProperty.contains("TTPrimaryKeyIndexType")))
        return true;

    // For sequences, only property names that contain batchValue are added here; every other name
    // falls through to the base support.
    if (inObjectClass.equals(Sequence.class))
      if (inProperty.contains( "batchValue"))
        return true;

    
    return super.supportsProperty(inObjectClass, inProperty);
  }
  
  /**
   * Returns true on the first PKConstraint found; an empty constraint list gives false.
   */
  private boolean hasPK(Table table) {
    for(Constraint con : table.getConstraints())
      if(con instanceof PKConstraint)
        return true;
    return false;
  }
  @Override
  public Collection getAllowedPropertyValues( DBObject inObject, DBObject inReference, String inProperty )
  {
    Object theValue = null;
    // For a foreign key, the delete actions offered are narrowed to RESTRICT and CASCADE, in that
    // order; every other property uses the base list.
    if ( inProperty.equals( "onDeleteAction" ) ) {
      List<FKConstraint.ReferentialAction> theAllowedActions = Arrays.asList( new FKConstraint.ReferentialAction[] { FKConstraint.ReferentialAction.RESTRICT,
          FKConstraint.ReferentialAction.CASCADE });

      return theAllowedActions;
    }
    return super.getAllowedPropertyValues( inObject, inReference, inProperty );
  }
  


}
