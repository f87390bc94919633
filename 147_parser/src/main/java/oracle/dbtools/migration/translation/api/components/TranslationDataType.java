package oracle.dbtools.migration.translation.api.components;

/**
 * A data type as the translators pass it around: its name and, where given, its precision and
 * scale as written in the source.
 */
public class TranslationDataType {
  private String _dataType;
  private String _precision;
  private String _scale;
  private String _schema;

  public TranslationDataType(String dataType) {
    _dataType = dataType;
  }

  public String getDataType() {
    return _dataType;
  }

  /** The schema of a user-defined type (null for a built-in type). */
  public String getSchema() {
    return _schema;
  }

  public void setSchema(String schema) {
    _schema = schema;
  }

  public String getPrecision() {
    return _precision;
  }

  public void setPrecision(String precision) {
    _precision = precision;
  }

  public String getScale() {
    return _scale;
  }

  public void setScale(String scale) {
    _scale = scale;
  }
}
