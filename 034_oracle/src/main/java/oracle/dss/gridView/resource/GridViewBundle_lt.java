/*
 * Supplies the Lithuanian texts of the grid view to java.util.ResourceBundle as a static key and
 * message table, returned by getContents and read by ListResourceBundle when the first key is
 * requested; a key missing here goes to a parent bundle if one is chained in.
 */
package oracle.dss.gridView.resource;

import java.util.ListResourceBundle;

public class GridViewBundle_lt extends ListResourceBundle
{
  /**
   * The generator text is translated here, and fm_InvalidBoolean wraps its placeholders in „ and “
   * marks instead of doubled apostrophes, so no MessageFormat quote escaping is involved. Prefix
   * values have no trailing space, and Sheet has no gap before its placeholder, so argument 4
   * gives Lapas4.
   */
  static final Object[][] resources =
  {
    {"Graphic Image", "{0} yra grafinis vaizdas"},
    {"Bar 1", "{0} ir stulpelinė diagrama"},
    {"Bar 2", "{0} yra stulpelinė diagrama"},
    {"horiz break", "{0} Šios eilutės pabaigoje pateiktas horizontalus puslapio lūžis"},

    {"annotation 1", "{0} ir komentaras"},
    {"annotation 2", "{0} yra komentaras"},

    {"HeaderFormat",        "Antraštės formatas {0}"},
    {"ConditionalFormat",           "Sąlyginis formatas {0}"},
    {"SelectionFormat",        "Pasirinkimo formatas {0}"},
    {"StoplightFormat",        "Šviesoforo formatas {0}"},
    {"HeaderFormatPrefix",        "Antraštės formatas"},
    {"ConditionalFormatPrefix",           "Sąlyginis formatas"},
    {"SelectionFormatPrefix",        "Pasirinkimo formatas"},
    {"StoplightFormatPrefix",        "Šviesoforo formatas"},
    {"AnyDimension",        "Bet kuris {0}"},
    {"TOC",        "Turinys"},
    {"TOContents",        "Turinys"},
    {"pageFrames", "Šiame puslapyje naudojami rėmeliai, bet naršyklė jų nepalaiko."},
    {"generator", "„Oracle“ BI pakartotinai naudojamų komponentų „Excel“ / HTML 1.0 versijos generatorius"},
    {"Sheet", "Lapas{0}"},
    {"Unknown", "Nežinoma"},
    {"Worksheet", "Biudžetalapis"},
    {"Crosstab", "Kryžminė lentelė"},
    {"Table", "Lentelė"},
    {"Graph", "Diagrama"},
    {"fm_InvalidBoolean", "Įveskite „{0}“ arba „{1}“"},
    {"fm_InvalidNumber", "Įveskite skaičių. Nenaudokite simbolių"},
    {"fm_InvalidDate", "Įveskite datą dd-mėn.-mmmm formatu (pavyzdys: 15-Vas.-2003)."}
  };

@Override
protected Object[][] getContents() { return resources; }
} // class
