/*
 * Supplies the Estonian texts of the grid view to java.util.ResourceBundle: one static table of
 * key and message pairs is handed to ListResourceBundle through getContents, and the base class
 * builds its lookup map from it when a key is first requested.
 */
package oracle.dss.gridView.resource;

import java.util.ListResourceBundle;

public class GridViewBundle_et extends ListResourceBundle
{
  /**
   * Prefix values end in a space so text appended to them stays apart, while Sheet has no gap
   * before its placeholder, so under MessageFormat argument 2 gives Tööleht2; there each doubled
   * apostrophe in fm_InvalidBoolean prints as a single one.
   */
  static final Object[][] resources =
  {
    {"Graphic Image", "{0} sisaldab graafilist kujutist"},
    {"Bar 1", "{0} ja graafikariba"},
    {"Bar 2", "{0} sisaldab graafikariba"},
    {"horiz break", "{0} Sellele reale järgneb horisontaalne lehepiir"},

    {"annotation 1", "{0} ja märkus"},
    {"annotation 2", "{0} sisaldab märkust"},

    {"HeaderFormat",        "Päise vorming {0}"},
    {"ConditionalFormat",           "Tingimusvorming {0}"},
    {"SelectionFormat",        "Valikuvorming {0}"},
    {"StoplightFormat",        "Foorivorming {0}"},
    {"HeaderFormatPrefix",        "Päise vorming "},
    {"ConditionalFormatPrefix",           "Tingimusvorming "},
    {"SelectionFormatPrefix",        "Valikuvorming "},
    {"StoplightFormatPrefix",        "Foorivorming "},
    {"AnyDimension",        "Mis tahes {0}"},
    {"TOC",        "Sisu"},
    {"TOContents",        "Sisukord"},
    {"pageFrames", "See lehel kasutatakse paneele, kuid teie brauser neid ei toeta."},
    {"generator", "Oracle BI Beans Excel/HTML Generator 1.0"},
    {"Sheet", "Tööleht{0}"},
    {"Unknown", "Tundmatu"},
    {"Worksheet", "Tööleht"},
    {"Crosstab", "Risttabel"},
    {"Table", "Tabel"},
    {"Graph", "Graafik"},
    {"fm_InvalidBoolean", "Sisestage ''{0}'' või ''{1}''."},
    {"fm_InvalidNumber", "Sisestage arv. Ärge kasutage sümboleid"},
    {"fm_InvalidDate", "Sisestage kuupäev pp-kkk-aaaa vormingus (nt 15-Veebr-2003)."}
  };

@Override
protected Object[][] getContents() { return resources; }
} // class
