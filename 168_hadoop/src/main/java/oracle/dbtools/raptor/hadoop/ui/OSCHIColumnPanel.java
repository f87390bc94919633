/*
 * Column definition page of the OSCH import wizard. When a new table is created (the `DBOBJECT`
 * has no object name) from a Hive source, the type list is narrowed to `DATATYPES_HIVE` and column
 * names are locked. The null, default and comment fields are always hidden. The panel listens to
 * its own column edits to show or hide precision and scale. It picks the next step key from the
 * source type and partition flag.
 */
package oracle.dbtools.raptor.hadoop.ui;

import oracle.dbtools.data.model.Column;
import oracle.dbtools.importer.core.DataType;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ColumnChangeEvent;
import oracle.dbtools.raptor.data.ui.ColumnPanel;
import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopProperties;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.panels.TraversableContext;

public class OSCHIColumnPanel extends ColumnPanel {
  private static final long serialVersionUID = 1L;
  /**
   * Types offered for a new table built from a Hive source; other cases use the base class's own
   * list.
   */
  private DataType[] DATATYPES_HIVE =
    {
      DataType.VARCHAR2,
      DataType.NUMBER,
      DataType.INTEGER,
      DataType.FLOAT,
      DataType.CHAR,
      DataType.DATE,
      DataType.TIMESTAMP,
      DataType.NCHAR,
      DataType.NVARCHAR2
    };

  private HadoopProperties _hProps;
  TraversableContext _ctx;

  @Override
  protected void setupColumnDetails(TraversableContext ctx) {
    _ctx = ctx;
    _hProps = (HadoopProperties)ctx.get("HADOOP_PROPERTIES");
    
    // Reads `DBOBJECT` from `_iProps` here, while `onEntry` reads it from `_hProps`.
    if (((DBObject)_iProps.get(ImportKeys.DBOBJECT)).getObjectName() == null && ((String)_hProps.get(HadoopKeys.SOURCE_TYPE)).equals(HadoopWizArb.getString("HIVE_TABLE")))
      super.setupColumnDetails(ctx, DATATYPES_HIVE);
    else 
      super.setupColumnDetails(ctx);
    
    super.setNullVisible(false);
    super.setDefaultVisible(false);
    super.setCommentVisible(false);
    
    if (((DBObject)_iProps.get(ImportKeys.DBOBJECT)).getObjectName() == null && ((String)_hProps.get(HadoopKeys.SOURCE_TYPE)).equals(HadoopWizArb.getString("HIVE_TABLE")))
      super.setNameEnabled(false);
    
    // The panel registers itself, so its own `columnChanged` below receives every edit.
    addColumnChangeListener(this);
  }

  /**
   * Both this and `updateExpectedTransition` use `getTransition`, so the step the wizard announces
   * matches the step it takes.
   */
  public Object getExitTransition() {
    return getTransition();
  }

  public void onEntry(TraversableContext ctx) {
    _ctx = ctx;
    _hProps = (HadoopProperties)ctx.get("HADOOP_PROPERTIES");
    // Only the third flag differs between the two profiles. It is set before `super.onEntry` so
    // the base page enters with it in place.
    if (((DBObject)_hProps.get(ImportKeys.DBOBJECT)).getObjectName() == null && ((String)_hProps.get(HadoopKeys.SOURCE_TYPE)).equals(HadoopWizArb.getString("HIVE_TABLE")))
      super.setPrecisionProfile(true, false, false);
    else
      super.setPrecisionProfile(true, false, true);
    super.onEntry(ctx);
  }

  @Override
  protected void updateExpectedTransition() {
    getContext().getWizardCallbacks().wizardUpdateExpectedTransition(getTransition());
  }

  private Object getTransition() {
    // Example: a Hive source with `IS_SOURCE_PARTITIONED` true gives "E"; a text source gives "F"
    // whatever the partition flag says.
    if (((String)_hProps.get(HadoopKeys.SOURCE_TYPE)).equals(HadoopWizArb.getString("HIVE_TABLE")) && _hProps.getValueBoolean(HadoopKeys.IS_SOURCE_PARTITIONED))
      return "E";
    else 
    return "F";
  }

  @Override
  public void columnChanged(ColumnChangeEvent e) {
    // The base class handles the event first; only the visibility of precision and scale is
    // adjusted here.
    super.columnChanged(e);

    Column col = e.getColumn();
    ColumnChangeEvent.Type eType = e.getType();
    String dt;

    switch (eType) {
    case DATATYPE: {
      dt = col.getType();
      // `col.getType()` must not be null. For example, `NUMBER` hides precision and scale, while
      // `VARCHAR2` shows them.
      if (dt.equals("DOUBLE") || 
          dt.equals("FLOAT") || 
          dt.equals("NUMBER") || 
          dt.equals("TIMESTAMP") ||
          dt.equals("TIMESTAMPTZ") ||
          dt.equals("TIMESTAMPLTZ"))
        super.setPrecisionScaleVisible(false);
      else 
        super.setPrecisionScaleVisible(true);
      break;
    }
    // Other event types need nothing beyond the base handling.
    default:
      break;
    }
  }
}
