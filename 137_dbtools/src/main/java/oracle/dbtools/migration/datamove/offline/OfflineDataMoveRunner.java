/*
 * Shows offline data-move progress in a table. The constructor registers the runner as a listener
 * on the worker, and doWork runs that worker, so every event the worker fires reaches raiseEvent
 * on the thread doing the work. Event ids 1 to 3 each have their own counter and write a row for
 * their type label; other ids only refresh the table and the progress. doWork reports success as
 * TRUE, and when the worker throws it logs the error and returns FALSE.
 */
package oracle.dbtools.migration.datamove.offline;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.migration.datamove.online.DataMoveEvent;
import oracle.dbtools.migration.datamove.online.DataMoveListener;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.ui.AbstractCommonMigrationProgressRunnable;

public class OfflineDataMoveRunner extends AbstractCommonMigrationProgressRunnable implements DataMoveListener {
  private OfflineDataMoveWorker m_offlineDataMoveWorker;
  private int count = 0;
  private int scriptcount = 0;
  private int sqlcount = 0;

  private static String[] s_header = new String[] { "Object", "Type", "Count" };

  public OfflineDataMoveRunner(OfflineDataMoveWorker offlineDataMoveWorker) {
    super();
    m_offlineDataMoveWorker = offlineDataMoveWorker;
    // The runner registers here, before doWork runs, because the worker fires its events while
    // doWork runs.
    m_offlineDataMoveWorker.addListener(this);
    setTitle(MigrationAddinArb.getString("DATAMOVERUNNER_TITLE"));
    setMessage(MigrationAddinArb.getString("DATAMOVERUNNER_INITIAL_MESSAGE"));
    _jTableModel.setColumnIdentifiers(s_header);
    setupTable();
  }

  @SuppressWarnings("unchecked")
  private void createOrUpdateRow(String object, String type, int count, String data) {
    boolean exists = false;
    Object[] row = new Object[] { object, type, count };
    for (int x = 0; x < _jTableModel.getRowCount(); x++) {
      if (_jTableModel.getValueAt(x, 1) != null && _jTableModel.getValueAt(x, 1).toString().equals(type)) {
        for (int c = 0; c < row.length; c++) {
          _jTableModel.setValueAt(row[c], x, c);
        }
        exists = true;
      }
    }
    if (!exists) {
      _jTableModel.addRow(row);
    }
    _jTableModel.fireTableDataChanged();
  }

  @Override
  protected Object doWork() throws Exception {
    Boolean status;
    try {
      m_offlineDataMoveWorker.doWork();
      status = Boolean.TRUE;
    } catch (Exception e) {
      // Handle the Exception.
      String location = this.getClass().getName();
      // The text of the first stack frame becomes the log message, and the exception is attached
      // for its full trace.
      Logger.getLogger(location).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      status = Boolean.FALSE;
    }
    return status;
  }

  @Override
  public String[] getColumnNames() {
    return s_header;
  }

  @Override
  public String getEventString(Object object) {
    DataMoveEvent dataMoveEvent = (DataMoveEvent) object;
    if (object == null)
      return null;
    // Formats the event source into the OfflineDataMoveRunner.9 message; a null event gives null.
    return MessageFormat.format(Messages.getString("OfflineDataMoveRunner.9"), dataMoveEvent.getSource());
  }

  @Override
  public void raiseEvent(DataMoveEvent dataMoveEvent) {
    String data = (String) dataMoveEvent.getSupplementaryData();
    switch (dataMoveEvent.getEventId()) {
      case 1:
        // Counters are post-incremented, so the first id 1 event shows 0 in its row while count
        // becomes 1.
        createOrUpdateRow(dataMoveEvent.getSource().toString(),
            Messages.getString("OfflineDataMoveRunner.10"), count++, data);
        break;
      case 2:
        createOrUpdateRow(dataMoveEvent.getSource().toString(),
            Messages.getString("OfflineDataMoveRunner.11"), sqlcount++, data);
        break;
      case 3:
        createOrUpdateRow(dataMoveEvent.getSource().toString(),
            Messages.getString("OfflineDataMoveRunner.12"), scriptcount++, data);
        break;
      default:
        break;
    }
    _jTableModel.fireTableDataChanged();
    // Progress advances one step per event, and its text always ends with the id 1 counter: after
    // two id 1 events and one id 3 event it ends with 2.
    updateProgress(1, null, Messages.getString("OfflineDataMoveRunner.13") + count);
  }

  @Override
  public void setTableCellRenderer() {
  }

  @Override
  public void setToolTip() {
  }
  
  @SuppressWarnings("unchecked")
  private void setupTable(){
    // Three placeholder rows are added with types 1, 2 and 3 in column 1 and the count text 0 in
    // the last column.
    Object startTable[] = {
        "",
        1,
        "0"
          };
    Object batch[] = {
        "",
        2,
        "0"
          };
    Object exception[] = {
        "",
        3,
        "0"
          };
    
     _jTableModel.addRow(startTable);
    _jTableModel.addRow(batch);
    _jTableModel.addRow(exception);
    _jTableModel.fireTableDataChanged();
  }

}
