/*
 * Romanian (ro) strings for the dimension member list and its find dialog, as a ListResourceBundle
 * whose only job is to hand back a fixed key/value table.
 */
package oracle.adfdtinternal.model.dvt.util.dimensionList.resource;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle picks this class by its _ro suffix when a Romanian locale is asked for,
 * and keys absent here fall back to the parent bundle in the chain.
 */
public class DimensionListBundle_ro extends ListResourceBundle {
  public DimensionListBundle_ro() {
  }
  
  /**
   * Each row is {key, value}; ListResourceBundle reads the rows into its own lookup table on first
   * use, and a null key or value there raises a NullPointerException. The {0} and {1} markers are
   * filled by the caller, and the doubled quote in dimensionMembersLabel turns into a single quote
   * only if the text goes through java.text.MessageFormat.
   */
  static final Object resources[][] = {
    {"itemsNbr"                 , "nr. membri"},
    {"countLabel"               , "{0} din {1} selectate"},
    {"membersLabel"             , "&Membri:"},
    {"dimensionMembersLabel"    , "Membri di&mensiune ''{0}'':"},
    {"collapseAllTip"           , "Restr\u00e2ngere global\u0103"},
    {"expandAllTip"             , "Expandare global\u0103"},
    {"findTip"                  , "C\u0103utare"},
    {"findDlgTitle"             , "C\u0103utare membri"},
    {"lblFind"                  , "Te&xt: "},
    {"txtMatchCase"             , "C&oncordan\u0163\u0103 litere mari/mici"},
    {"txtSearchDescendants"     , "C\u0103utare descenden\u0163i"},  
    {"btnClose"                 , "\u00cenc&hidere"},
    {"btnNext"                  , "C&\u0103utare \u00eenainte"},
    {"btnHelp"                  , "A&sisten\u0163\u0103"},
    {"lblFindMembersThat"       , "C\u0103utare membri &care: "},
    {"findmemContain"           , "Con\u0163in"},
    {"findmemExactlyMatch"      , "Sunt identici cu"},
    {"findmemStartWith"         , "Se \u00eencepe cu"},
    {"findmemEndWith"           , "Se termin\u0103 cu"},
    {"foundText"                , " G\u0103sit"},
    {"notFoundText"             , " De neg\u0103sit"},
    {"fontName"                 , "Dialog"},
    {"selectMember"             , "Selectare membru"},
    {"selectMembers"            , "Selectare membri"},
    {"level"                    , "Nivel"}
  };
  
  /**
   * ListResourceBundle calls this to build its lookup, not once per getString.
   */
  public Object[][] getContents() {
    return resources;
  }
}
