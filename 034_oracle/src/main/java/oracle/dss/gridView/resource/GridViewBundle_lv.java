/*
 * Supplies the Latvian texts of the grid view to java.util.ResourceBundle; ListResourceBundle
 * takes the static pair table from getContents and answers getString from it, throwing
 * MissingResourceException when neither this bundle nor a parent holds the key.
 */
package oracle.dss.gridView.resource;

import java.util.ListResourceBundle;

public class GridViewBundle_lv extends ListResourceBundle
{
  /**
   * Every key occurs once; a repeated key would silently replace the earlier pair in the lookup
   * map. Prefix values have no trailing space, and Sheet has no gap before its placeholder, so
   * argument 1 gives Lapa1 under MessageFormat.
   */
  static final Object[][] resources =
  {
    {"Graphic Image", "{0} satur grafisku attēlu"},
    {"Bar 1", "{0} un grafikas joslas"},
    {"Bar 2", "{0} satur grafikas joslu"},
    {"horiz break", "{0} Šai rindai seko horizontāls lappuses pārtraukums"},

    {"annotation 1", "{0} un anotācija"},
    {"annotation 2", "{0} satur anotāciju"},

    {"HeaderFormat",        "Galvenes formāts {0}"},
    {"ConditionalFormat",           "Nosacījuma formāts {0}"},
    {"SelectionFormat",        "Atlases formāts {0}"},
    {"StoplightFormat",        "Stopsignāla formāts {0}"},
    {"HeaderFormatPrefix",        "Galvenes formāts"},
    {"ConditionalFormatPrefix",           "Nosacījuma formāts"},
    {"SelectionFormatPrefix",        "Atlases formāts"},
    {"StoplightFormatPrefix",        "Stopsignāla formāts"},
    {"AnyDimension",        "Jebkurš {0}"},
    {"TOC",        "Saturs"},
    {"TOContents",        "Satura rādītājs"},
    {"pageFrames", "Šī lapa izmanto rāmjus, bet jūsu pārlūks tos neatbalsta."},
    {"generator", "Oracle BI Beans Excel/HTML Generator 1.0"},
    {"Sheet", "Lapa{0}"},
    {"Unknown", "Nezināms"},
    {"Worksheet", "Darblapa"},
    {"Crosstab", "Šķērstabula"},
    {"Table", "Tabula"},
    {"Graph", "Diagramma"},
    {"fm_InvalidBoolean", "Ievadiet ''{0}'' vai ''{1}''"},
    {"fm_InvalidNumber", "Ievadiet skaitli. Neizmantojiet simbolus"},
    {"fm_InvalidDate", "Ievadiet datumu formātā dd-mon-gggg (piemērs: 15-Feb-2003)."}
  };

@Override
protected Object[][] getContents() { return resources; }
} // class
