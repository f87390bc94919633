/*
 * Collects the bind values for one query by parameter position. Each setter first rejects models
 * that cannot take bind values. It then records the position's type, refusing a later value of a
 * different type, builds an OraBindValue with its strings escaped when the storage form is "ESC",
 * and adds the value's lexical form to the URI or literal set. resolveValueIds looks both sets up
 * in the database, copies the IDs it finds into the bind values and then empties the sets, so it
 * should run after all setters have been called.
 */
package oracle.spatial.rdf.server;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.spatial.rdf.server.OraBindValue.BvType;

/**
 * Provides information about all bind variables.
 */

public class OraBindValueInfo {
  private static final String IMVC_NOT_SUPPORTED_ERROR =
      "Bind variables are not supported for in-memory virtual columns";

  private static final String RDFVIEW_NOT_SUPPORTED_ERROR =
      "Bind variables are not supported for RDF View queries";

  private static final String BIND_VALUE_TYPE_ERROR =
      "Bind value type %s at position %d does not match original type %s";

  /**
   * Keyed by the string OraBindValueProcessor builds from the position. The value map is keyed by
   * the plain integer position instead.
   */
  private Map<String, OraBindValue.BvType> bvTypeMap = null;
  private Map<Integer, OraBindValue> bvValueMap;

  private URIset uriSet;
  private LiteralSet literalSet;

  private String networkStorageForm;
  private String modelType;
  private boolean usesIMVC;

  public OraBindValueInfo(String networkStorageForm,
      String modelType, boolean usesIMVC) {
    this.bvTypeMap = new HashMap<String, OraBindValue.BvType>();
    this.bvValueMap = new HashMap<Integer, OraBindValue>();

    this.uriSet = new URIset();
    this.literalSet = new LiteralSet();

    this.networkStorageForm = networkStorageForm;
    this.modelType = modelType;
    this.usesIMVC = usesIMVC;
  }

  public BvType getBvType(int index) {
    return bvTypeMap.get(OraBindValueProcessor.buildBvKeyString(index));
  }

  /**
   * Read-only view, so callers cannot record types that bypass the mismatch check.
   */
  public Map<String, OraBindValue.BvType> getBvTypeMap() {
    return Collections.unmodifiableMap(this.bvTypeMap);
  }

  public OraBindValue getBvValue(int index) {
    return bvValueMap.get(index);
  }

  /**
   * The sets are cleared only after updateBvValueIds has read from them, since it needs the
   * resolved IDs they hold.
   */
  public void resolveValueIds(Connection conn, String owner) throws SQLException {
    this.uriSet.resolve(conn, owner);
    this.literalSet.resolve(conn, owner);

    updateBvValueIds();

    this.uriSet.clear();
    this.literalSet.clear();
  }

  private void updateBvValueIds() {
    for (OraBindValue bv : bvValueMap.values()) {
      String valueIdStr = null;

      if (bv.getType() == BvType.URI) {
        // Builds the same key that setBvValue put into the URI set, treating a null suffix as
        // empty, so the lookup matches.
        valueIdStr = this.uriSet.get(bv.getVnamePrefix()
            + (bv.getVnameSuffix() == null ? "" : bv.getVnameSuffix()));
      } else {
        valueIdStr = this.literalSet.get(bv.toTripleAtom());
      }

      // A value with no match keeps a null ID. A non-numeric ID string would make Long.parseLong
      // throw NumberFormatException.
      if (valueIdStr != null) {
        bv.setValueId(Long.parseLong(valueIdStr));
      }
    }
  }

  public boolean isEmpty() {
    return bvTypeMap.isEmpty();
  }

  public void setURI(int index, String value) throws RDFException {
    checkOraBindCompatibility();

    setBvType(index, BvType.URI);
    setBvValue(index, OraBindValue.createURI(encodeForStorageForm(value)));
  }

  public void setFloat(int index, float value) throws RDFException {
    checkOraBindCompatibility();

    setBvType(index, BvType.FLOAT);
    setBvValue(index, OraBindValue.createFloat(value));
  }

  public void setDouble(int index, double value) throws RDFException {
    checkOraBindCompatibility();

    setBvType(index, BvType.DOUBLE);
    setBvValue(index, OraBindValue.createDouble(value));
  }

  public void setInt(int index, int value) throws RDFException {
    checkOraBindCompatibility();

    setBvType(index, BvType.INTEGER);
    setBvValue(index, OraBindValue.createInt(value));
  }

  public void setLong(int index, long value) throws RDFException {
    checkOraBindCompatibility();

    setBvType(index, BvType.LONG);
    setBvValue(index, OraBindValue.createLong(value));
  }

  public void setPlainLiteral(int index, String value) throws RDFException {
    checkOraBindCompatibility();

    setBvType(index, BvType.PLAIN_LIT);
    setBvValue(index, OraBindValue.createPlainLiteral(encodeForStorageForm(value)));
  }

  public void setLangLiteral(int index, String value, String language) throws RDFException {
    checkOraBindCompatibility();

    setBvType(index, BvType.LANG_LIT);
    setBvValue(index, OraBindValue.createLangLiteral(encodeForStorageForm(value),
        encodeForStorageForm(language)));
  }

  public void setTypedLiteral(int index, String value, String datatype) throws RDFException {
    checkOraBindCompatibility();

    setBvType(index, BvType.TYPED_LIT);
    setBvValue(index, OraBindValue.createTypedLiteral(encodeForStorageForm(value),
        encodeForStorageForm(datatype)));
  }

  /**
   * The first call for a position fixes its type, and later calls with the same type simply
   * overwrite it. For example, setInt(1, 5) followed by setLong(1, 5L) throws "Bind value type
   * LONG at position 1 does not match original type INTEGER".
   */
  private void setBvType(int index, BvType bvType) throws RDFException {
    BvType origBvType = getBvType(index);

    if (origBvType != null && origBvType != bvType) {
      throw new RDFException(String.format(BIND_VALUE_TYPE_ERROR,
          bvType, index, origBvType));
    }

    bvTypeMap.put(OraBindValueProcessor.buildBvKeyString(index),
        bvType);
  }

  /**
   * The type check runs against the type setBvType has just recorded. Registering the value in a
   * set is what lets resolveValueIds find its ID later.
   */
  private void setBvValue(int index, OraBindValue bv) throws RDFException {
    if (bv.getType() != getBvType(index)) {
      throw new RDFException(String.format(BIND_VALUE_TYPE_ERROR,
          bv.getType(), index, getBvType(index)));
    }

    this.bvValueMap.put(index, bv);

    if (bv.getType() == BvType.URI) {
      this.uriSet.put(bv.getVnamePrefix()
          + (bv.getVnameSuffix() == null ? "" : bv.getVnameSuffix()));
    } else {
      this.literalSet.put(bv.toTripleAtom());
    }
  }

  private String encodeForStorageForm(String value) throws RDFException {
    String encodedValue = value;

    // Special characters are escaped first, and Unicode escaping is then applied to that result.
    // For any other storage form the value is returned as given.
    if (this.networkStorageForm.equals("ESC")) {
      encodedValue = QueryUtils.escapeUnicode(
          QueryUtils.escapeSpecialChars(encodedValue));
    }

    return encodedValue;
  }

  private void checkOraBindCompatibility() throws RDFException {
    // The in-memory virtual column check comes first, so its message is the one reported when both
    // conditions hold.
    if (this.usesIMVC) {
      throw new RDFException(IMVC_NOT_SUPPORTED_ERROR);
    }

    if (this.modelType.equals("D")) {
      throw new RDFException(RDFVIEW_NOT_SUPPORTED_ERROR);
    }
  }

  public String toString() {
    StringBuffer sb = new StringBuffer("");

    sb.append("\n========== OraBindValueProcessor ===========");
    sb.append("\n---------- bvTypeMap -------------\n");
    sb.append(bvTypeMap.toString());
    sb.append("\n---------- bvValueMap -------------\n");
    sb.append(bvValueMap.toString());
    sb.append("\n============================================\n");

    return sb.toString();
  }
}
