/*
 * Supplies the Vietnamese texts of the grid view to java.util.ResourceBundle as a static key and
 * message table that getContents hands to ListResourceBundle.
 */
package oracle.dss.gridView.resource;

import java.util.ListResourceBundle;

public class GridViewBundle_vi extends ListResourceBundle
{
  /**
   * Many escapes here are combining marks from the U+0300 block placed after their base letter, so
   * one shown letter can take two chars, and a search with precomposed text fails unless both
   * sides are normalized with java.text.Normalizer. HeaderFormatPrefix and ConditionalFormatPrefix
   * end in a space but SelectionFormatPrefix and StoplightFormatPrefix do not, so callers
   * appending text get different spacing. Doubled apostrophes in fm_InvalidBoolean print as single
   * ones under MessageFormat.
   */
  static final Object[][] resources =
  {
    {"Graphic Image", "{0} ch\u01b0\u0301a hi\u0300nh a\u0309nh \u0111\u00f4\u0300 ho\u0323a"},
    {"Bar 1", "{0} va\u0300 thanh \u0111\u00f4\u0300 ho\u0323a"},
    {"Bar 2", "{0} ch\u01b0\u0301a thanh \u0111\u00f4\u0300 ho\u0323a"},
    {"horiz break", "{0} Theo sau ha\u0300ng na\u0300y la\u0300 ng\u0103\u0301t trang ngang"},

    {"annotation 1", "{0} va\u0300 chu\u0301 thi\u0301ch"},
    {"annotation 2", "{0} ch\u01b0\u0301a chu\u0301 thi\u0301ch"},

    {"HeaderFormat",        "\u0110i\u0323nh da\u0323ng ti\u00eau \u0111\u00ea\u0300 {0}"},
    {"ConditionalFormat",           "\u0110i\u0323nh da\u0323ng \u0111i\u00ea\u0300u ki\u00ea\u0323n {0}"},
    {"SelectionFormat",        "\u0110i\u0323nh da\u0323ng l\u01b0\u0323a cho\u0323n {0}"},
    {"StoplightFormat",        "\u0110i\u0323nh da\u0323ng \u0111e\u0300n ti\u0301n hi\u00ea\u0323u {0}"},
    {"HeaderFormatPrefix",        "\u0110i\u0323nh da\u0323ng ti\u00eau \u0111\u00ea\u0300 "},
    {"ConditionalFormatPrefix",           "\u0110i\u0323nh da\u0323ng \u0111i\u00ea\u0300u ki\u00ea\u0323n "},
    {"SelectionFormatPrefix",        "\u0110i\u0323nh da\u0323ng l\u01b0\u0323a cho\u0323n"},
    {"StoplightFormatPrefix",        "\u0110i\u0323nh da\u0323ng \u0111e\u0300n ti\u0301n hi\u00ea\u0323u"},
    {"AnyDimension",        "B\u00e2\u0301t ky\u0300 {0}"},
    {"TOC",        "Mu\u0323c lu\u0323c"},
    {"TOContents",        "Mu\u0323c lu\u0323c"},
    {"pageFrames", "Trang na\u0300y s\u01b0\u0309 du\u0323ng khung nh\u01b0ng tri\u0300nh duy\u00ea\u0323t cu\u0309a ba\u0323n kh\u00f4ng h\u00f4\u0303 tr\u01a1\u0323 khung."},
    {"generator", "Tri\u0300nh ta\u0323o Excel/HTML Oracle BI Beans 1.0"},
    {"Sheet", "Trang ti\u0301nh {0}"},
    {"Unknown", "Kh\u00f4ng xa\u0301c \u0111i\u0323nh"},
    {"Worksheet", "Ba\u0309ng ti\u0301nh"},
    {"Crosstab", "Ba\u0309ng che\u0301o"},
    {"Table", "Ba\u0309ng"},
    {"Graph", "\u0110\u00f4\u0300 thi\u0323"},
    {"fm_InvalidBoolean", "Nh\u00e2\u0323p ''{0}'' ho\u0103\u0323c ''{1}''"},
    {"fm_InvalidNumber", "Nh\u00e2\u0323p m\u00f4\u0323t s\u00f4\u0301. Kh\u00f4ng s\u01b0\u0309 du\u0323ng ky\u0301 hi\u00ea\u0323u"},
    {"fm_InvalidDate", "Nh\u00e2\u0323p nga\u0300y theo \u0111i\u0323nh da\u0323ng dd-mon-yyyy (vi\u0301 du\u0323: 15-tha\u0301ng 2-2003)."}
  };

/**
 * Returns the shared array without copying; ListResourceBundle builds its map from it once, on the
 * first lookup.
 */
@Override
protected Object[][] getContents() { return resources; }
} // class
