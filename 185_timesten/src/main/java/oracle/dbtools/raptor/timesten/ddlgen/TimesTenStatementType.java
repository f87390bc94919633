/*
 * Lists the kinds of DDL statement and gives each one the text that ends it in a generated script.
 * needsTerminator builds a shared set of the kinds that take a terminator on its first call, then
 * answers membership in that set. getTerminator picks a slash line for block-style kinds, a
 * semicolon for the rest of that set, and an empty string for every other kind.
 */
package oracle.dbtools.raptor.timesten.ddlgen;

import java.util.Collection;
import java.util.HashSet;

public enum TimesTenStatementType
{
  SPOOLON,
  DROPCON,
  DROPMVL,
  DROP,
  INCOMPLETE_TYPE,
  DATABASELINK,
  XMLSCHEMA,

  TAB,
  ACO,
  MODCO,
  LOBP,
  OET,
  IOT,
  TP,
  VW,
  RENTAB,
  MVW,
  CMT,
  CMC,
  MVL,
  IND,
  SEQ,
  SYN,
  SPEC,
  
  EVOLVED_TYPE_ALTER,
  BODY,
  TRG,
  TRG_DIS,
  SCHEMA,
  GRANT, 
  
  FLASHBACK,
  SPOOLOFF,
  DROPCOL,
  CONUK,
  CONFK,
  CONCC,
  /**
   * This gets a semicolon terminator from the set, while TIMESTENELEMENT below gets none.
   */
  TTPrimaryKeyIndexType,
  TIMESTENELEMENT; 
  
  /**
   * Filled lazily on the first call, under the class lock, so only one thread builds the set.
   */
  private static Collection<TimesTenStatementType> s_ddlTerminatorRequired = null;
  
  /**
   * The null check and the lazy fill sit in one synchronized block with the lookup, so no caller
   * ever reads a half-filled set.
   */
  boolean needsTerminator()
  {
    synchronized( TimesTenStatementType.class )
    {
    if(s_ddlTerminatorRequired==null)
    {
      // Six kinds are left out and so get no terminator: SPOOLON, DROPMVL, EVOLVED_TYPE_ALTER,
      // FLASHBACK, SPOOLOFF and TIMESTENELEMENT. A new constant also gets none until it is added
      // here.
      s_ddlTerminatorRequired = new HashSet();
      s_ddlTerminatorRequired.add( TimesTenStatementType.DROPCON );
      s_ddlTerminatorRequired.add( TimesTenStatementType.DROP );
      s_ddlTerminatorRequired.add( TimesTenStatementType.DATABASELINK );
      s_ddlTerminatorRequired.add( TimesTenStatementType.XMLSCHEMA );
      s_ddlTerminatorRequired.add( TimesTenStatementType.TAB );
      s_ddlTerminatorRequired.add( TimesTenStatementType.VW );
      s_ddlTerminatorRequired.add( TimesTenStatementType.MVW );
      s_ddlTerminatorRequired.add( TimesTenStatementType.MVL );
      s_ddlTerminatorRequired.add( TimesTenStatementType.ACO );
      s_ddlTerminatorRequired.add( TimesTenStatementType.DROPCOL );
      s_ddlTerminatorRequired.add( TimesTenStatementType.LOBP );
      s_ddlTerminatorRequired.add( TimesTenStatementType.CONUK );
      s_ddlTerminatorRequired.add( TimesTenStatementType.CONFK );
      s_ddlTerminatorRequired.add( TimesTenStatementType.CONCC );
      s_ddlTerminatorRequired.add( TimesTenStatementType.OET );
      s_ddlTerminatorRequired.add( TimesTenStatementType.IOT );
      s_ddlTerminatorRequired.add( TimesTenStatementType.TP );
      s_ddlTerminatorRequired.add( TimesTenStatementType.CMT );
      s_ddlTerminatorRequired.add( TimesTenStatementType.CMC );
      s_ddlTerminatorRequired.add( TimesTenStatementType.RENTAB );
      s_ddlTerminatorRequired.add( TimesTenStatementType.IND );
      s_ddlTerminatorRequired.add( TimesTenStatementType.SEQ );
      s_ddlTerminatorRequired.add( TimesTenStatementType.SYN );
      s_ddlTerminatorRequired.add( TimesTenStatementType.TRG_DIS );
      s_ddlTerminatorRequired.add( TimesTenStatementType.SCHEMA );
      s_ddlTerminatorRequired.add( TimesTenStatementType.GRANT );      
      s_ddlTerminatorRequired.add( TimesTenStatementType.MODCO);      
      s_ddlTerminatorRequired.add( TimesTenStatementType.INCOMPLETE_TYPE );
      s_ddlTerminatorRequired.add( TimesTenStatementType.SPEC );
      s_ddlTerminatorRequired.add( TimesTenStatementType.BODY );
      s_ddlTerminatorRequired.add( TimesTenStatementType.TRG );
      s_ddlTerminatorRequired.add( TimesTenStatementType.TTPrimaryKeyIndexType );
    }
    return s_ddlTerminatorRequired.contains( this );
    }
  }
  /**
   * Example: TRG is both in the set and in the switch, giving a slash line; SEQ is only in the
   * set, giving a semicolon; SPOOLON is in neither, giving an empty string.
   */
  String getTerminator()
  {
    if(needsTerminator())
    {
      switch( this )
      {
        // These four kinds end with a slash line. A kind that is added to this switch but not to
        // the set still gets an empty string, because the set is checked first.
        case INCOMPLETE_TYPE:
        case SPEC:
        case BODY:
        case TRG:
          return "/\n";
        default:
          break;
      }
      return ";\n";
    }
    return "";
  }
}
