/*
 * Vietnamese (vi) strings for the dimension member list and its find dialog, served as a fixed
 * key/value table through ListResourceBundle.
 */
package oracle.adfdtinternal.model.dvt.util.dimensionList.resource;

import java.util.ListResourceBundle;

/**
 * Selected by ResourceBundle.getBundle through the _vi suffix for a Vietnamese locale. Its keys
 * match the Romanian bundle one for one, so callers can look up the same names in either locale.
 */
public class DimensionListBundle_vi extends ListResourceBundle {
  public DimensionListBundle_vi() {
  }
  /**
   * Rows are {key, value} pairs, and values keep their own escapes and & marks as they stand. In
   * countLabel the {0} and {1} markers come in a different order in the text than in other
   * locales, so callers must pass arguments by position, never by where they appear in the string.
   */
  static final Object resources[][] = {
    {"itemsNbr"                 , "s\u00f4\u0301 tha\u0300nh ph\u00e2\u0300n"},
    {"countLabel"               , "\u0110a\u0303 cho\u0323n {0}/{1}"},
    {"membersLabel"             , "&Tha\u0300nh ph\u00e2\u0300n:"},
    {"dimensionMembersLabel"    , "''{0}'' Tha\u0300nh ph\u00e2\u0300n ki\u0301&ch th\u01b0\u01a1\u0301c:"},
    {"collapseAllTip"           , "Thu go\u0323n t\u00e2\u0301t ca\u0309"},
    {"expandAllTip"             , "M\u01a1\u0309 r\u00f4\u0323ng t\u00e2\u0301t ca\u0309"},
    {"findTip"                  , "Ti\u0300m"},
    {"findDlgTitle"             , "Ti\u0300m tha\u0300nh ph\u00e2\u0300n"},
    {"lblFind"                  , "&V\u0103n ba\u0309n: "},
    {"txtMatchCase"             , "&Ph\u00e2n bi\u00ea\u0323t ch\u01b0\u0303 hoa/ch\u01b0\u0303 th\u01b0\u01a1\u0300ng"},
    {"txtSearchDescendants"     , "Ti\u0300m ki\u00ea\u0301m \u0111\u00f4\u0301i t\u01b0\u01a1\u0323ng c\u00e2\u0301p d\u01b0\u01a1\u0301i"},  
    {"btnClose"                 , "\u0110o\u0301&ng"},
    {"btnNext"                  , "&Ti\u0300m mu\u0323c ti\u00ea\u0301p theo"},
    {"btnHelp"                  , "&Tr\u01a1\u0323 giu\u0301p"},
    {"lblFindMembersThat"       , "Ti\u0300m &tha\u0300nh ph\u00e2\u0300n: "},
    {"findmemContain"           , "Co\u0301 ch\u01b0\u0301a"},
    {"findmemExactlyMatch"      , "Kh\u01a1\u0301p chi\u0301nh xa\u0301c"},
    {"findmemStartWith"         , "B\u0103\u0301t \u0111\u00e2\u0300u b\u0103\u0300ng"},
    {"findmemEndWith"           , "K\u00ea\u0301t thu\u0301c b\u0103\u0300ng"},
    {"foundText"                , " \u0110a\u0303 ti\u0300m th\u00e2\u0301y"},
    {"notFoundText"             , " Kh\u00f4ng ti\u0300m th\u00e2\u0301y"},
    {"fontName"                 , "H\u00f4\u0323p thoa\u0323i"},
    {"selectMember"             , "Cho\u0323n tha\u0300nh ph\u00e2\u0300n"},
    {"selectMembers"            , "Cho\u0323n tha\u0300nh ph\u00e2\u0300n"},
    {"level"                    , "C\u00e2\u0301p \u0111\u00f4\u0323"}
  };

  /**
   * Called by ListResourceBundle when it first builds its lookup table. That table then answers
   * every getString on this bundle.
   */
  public Object[][] getContents() {
    return resources;
  }
}
