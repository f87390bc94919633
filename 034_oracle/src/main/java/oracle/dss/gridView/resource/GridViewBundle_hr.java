/*
 * Supplies the Croatian texts of the grid view to java.util.ResourceBundle, which picks this class
 * for the hr language from its name suffix and calls getContents to build its key map.
 */
package oracle.dss.gridView.resource;

import java.util.ListResourceBundle;

public class GridViewBundle_hr extends ListResourceBundle
{
  /**
   * Keys must match the callers' strings exactly, spaces included, as in Bar 1. The Prefix values
   * carry no trailing space, so any gap before appended text has to come from the caller; if
   * fm_InvalidBoolean is run through MessageFormat, ''{0}'' with argument da yields 'da'.
   */
  static final Object[][] resources =
  {
    {"Graphic Image", "{0} sadrži grafičku sliku"},
    {"Bar 1", "{0} i grafička traka"},
    {"Bar 2", "{0} sadrži grafičku traku"},
    {"horiz break", "{0} Iza ovog retka slijedi vodoravni prekid stranice"},

    {"annotation 1", "{0} i opaska"},
    {"annotation 2", "{0} sadrži opasku"},

    {"HeaderFormat",        "Format zaglavlja {0}"},
    {"ConditionalFormat",           "Uvjetni format {0}"},
    {"SelectionFormat",        "Format odabira {0}"},
    {"StoplightFormat",        "Format semafora {0}"},
    {"HeaderFormatPrefix",        "Format zaglavlja"},
    {"ConditionalFormatPrefix",           "Uvjetni format"},
    {"SelectionFormatPrefix",        "Format odabira"},
    {"StoplightFormatPrefix",        "Format semafora"},
    {"AnyDimension",        "Bilo koji {0}"},
    {"TOC",        "Sadržaj"},
    {"TOContents",        "Sadržaj"},
    {"pageFrames", "Na ovoj stranici upotrebljavaju se okvir, no preglednik ih ne podržava."},
    {"generator", "Oracle BI Beans Excel/HTML Generator 1.0"},
    {"Sheet", "List {0}"},
    {"Unknown", "Nepoznato"},
    {"Worksheet", "Radni list"},
    {"Crosstab", "Unakrsna analiza"},
    {"Table", "Tablica"},
    {"Graph", "Grafikon"},
    {"fm_InvalidBoolean", "Ili ''{0}'' ili ''{1}''"},
    {"fm_InvalidNumber", "Unesite broj. Nemojte upotrebljavati simbole."},
    {"fm_InvalidDate", "Unesite datum u formatu dd-mon-gggg (na primjer: 15-velj-2003)."}
  };

@Override
protected Object[][] getContents() { return resources; }
} // class
