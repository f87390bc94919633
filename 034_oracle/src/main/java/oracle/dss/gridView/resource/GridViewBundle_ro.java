/*
 * Supplies the Romanian texts of the grid view to java.util.ResourceBundle, which loads this class
 * for the ro language by its name suffix and reads the static table through getContents.
 */
package oracle.dss.gridView.resource;

import java.util.ListResourceBundle;

public class GridViewBundle_ro extends ListResourceBundle
{
  /**
   * Prefix values end in a space so appended names stay apart, and Crosstab keeps the English
   * word. Under MessageFormat the doubled apostrophes in fm_InvalidBoolean become single ones, so
   * arguments da and nu give Introduceţi fie 'da', fie 'nu'. A null key or value in any pair would
   * make the first lookup throw NullPointerException.
   */
  static final Object[][] resources =
  {
    {"Graphic Image", "{0} conţine imagine grafică"},
    {"Bar 1", "{0} şi bară grafică"},
    {"Bar 2", "{0} conţine bară grafică"},
    {"horiz break", "{0} Acest rând este urmat de o întrerupere orizontală de pagină"},

    {"annotation 1", "{0} şi adnotare"},
    {"annotation 2", "{0} conţine adnotare"},

    {"HeaderFormat",        "Format antet {0}"},
    {"ConditionalFormat",           "Format condiţionat {0}"},
    {"SelectionFormat",        "Format selecţie {0}"},
    {"StoplightFormat",        "Format indicator de tip semafor {0}"},
    {"HeaderFormatPrefix",        "Format antet "},
    {"ConditionalFormatPrefix",           "Format condiţionat "},
    {"SelectionFormatPrefix",        "Format selecţie "},
    {"StoplightFormatPrefix",        "Format indicator de tip semafor "},
    {"AnyDimension",        "Orice {0}"},
    {"TOC",       "Cuprins"},
    {"TOContents",       "Cuprins"},
    {"pageFrames", "Această pagină utilizează cadre pe care browserul nu le acceptă."},
    {"generator", "Oracle BI Beans Excel/HTML Generator 1.0"},
    {"Sheet", "Foaie{0}"},
    {"Unknown", "Necunoscut"},
    {"Worksheet", "Foaie de lucru"},
    {"Crosstab", "Crosstab"},
    {"Table", "Tabel"},
    {"Graph", "Grafic"},
    {"fm_InvalidBoolean", "Introduceţi fie ''{0}'', fie ''{1}''"},
    {"fm_InvalidNumber", "Introduceţi un număr. Nu utilizaţi simboluri."},
    {"fm_InvalidDate", "Introduceţi o dată în formatul zz-lll-aaaa (exemplu: 15-Feb-2003)."}
  };

@Override
protected Object[][] getContents() { return resources; }
} // class
