/*
 * Supplies the French Canadian strings for data view labels and messages through the standard
 * resource bundle lookup. getContents hands the key/value table to ListResourceBundle, which
 * resolves a key such as "Row" to its translated text.
 */
package oracle.dss.dataView.resource;

import java.util.ListResourceBundle;

public class DataviewBundle_fr_CA extends ListResourceBundle
{
  /**
   * Each key must match the key used by the other locale bundles, since lookup is by key. Values
   * with {0} or {1} are patterns filled in by the caller. The doubled apostrophe becomes a single
   * one when formatted with java.text.MessageFormat.
   */
  static final Object[][] resources = {
    // French Canadian
    { "Print", "Imprimer"},
    { "Dimension", "Dimension"},
    { "Member", "Membre"},
    { "DimensionMember", "Membre de la dimension"},
    { "&Dimension", "&Dimension"},
    { "&Member", "&Membre"},
    { "&DimMem", "&Membre de la dimension"},
    { "Page", "Page"},
    { "Row", "Rang\u00e9e"},
    { "Column", "Colonne"},
    { "Page Items", "\u00c9l\u00e9ments de page"},
    { "&Page", "&Page"},
    { "&Time", "&Heure"},
    { "&Date", "&Date"},
    { "Time", "Heure"},
    { "Date", "Date"},
    { "LDSPage", "Page {0}"},
    { "LDSRow", "Rang\u00e9e {0}"},
    { "LDSColumn", "Colonne {0}"},
    { "LDSCell", "Cellule {0}"},
    { "LDSEdgeDim", "Dimension {0} {1}"},
    { "LDSDim", "Dimension {0}"},
    { "LDSPageMem", "Valeur n\u00b0 {0}"},
    {"Threshold {0} exceeds boundary {1}", "Le seuil {0} d\u00e9passe la limite {1}"},
    {"FlashPlayerDownload", "La version obligatoire de Flash Player n''est pas disponible. T\u00e9l\u00e9chargez Flash Player {0} ou sup\u00e9rieur \u00e0 partir du site Web Adobe ({1})."}
  };
  
  @Override
protected Object[][] getContents()
  {
    return resources;
  }

}
