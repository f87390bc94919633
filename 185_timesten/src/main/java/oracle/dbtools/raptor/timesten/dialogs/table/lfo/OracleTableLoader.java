/*
 * Loads a list of tables from an Oracle database into TimesTen by running the ttLoadFromOracle
 * procedure. loadData starts a MainLoaderThread that works through the rows one at a time. For
 * each row it creates the TimesTen table unless it already exists, starts one or more
 * LoadFromOracleThread workers that each load one hash slice of the rows, and has a QueryForUpdate
 * worker poll the TimesTen row count every three seconds. It then copies indexes from Oracle,
 * commits and refreshes optimizer statistics for that table. LoadProgressMonitor is the modal
 * dialog shared by all of these threads; its message methods hand every text update to the Swing
 * event thread, and its cancel button sets a flag on the main loader that is checked between
 * steps.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

import java.awt.Component;
import java.awt.Dimension;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TTSQLExceptionScrubber;
import oracle.dbtools.raptor.timesten.TimesTenPassthrough;
import oracle.dbtools.raptor.timesten.grid.TTGridTextPane;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.dialogs.progress.IndeterminateProgressMonitor;
import oracle.javatools.dialogs.progress.ProgressPanel;
import oracle.jdeveloper.db.ConnectionException;

/**
 * Each call to loadData runs one independent load, with its own progress dialog and its own main
 * thread; the only state kept between calls is the DBObject whose connection is used.
 */
public class OracleTableLoader implements MultipleOracleLoadable{
    /**
     * A single logger for the whole package, used by every thread here to record failures that do
     * not stop the load.
     */
    private static Logger _logger = Logger.getLogger(OracleTableLoader.class.getPackage().getName());
    /**
     * Source of the TimesTen connection that the main loader uses, and of the connection name from
     * which the poller and the load workers each open their own connection.
     */
    private DBObject _dbObject;
    /**
     * Matches a whole statement of the form ALTER TABLE ... ADD CONSTRAINT. The leading and
     * trailing .* allow any text around it, and line breaks are flattened to spaces before
     * matching so that .* can cross them.
     */
    private static final String CONSTRAINT_REGX = ".*alter\\s+table\\s+.*\\s+add\\s+constraint.*";
    private static final Pattern constraintPattern = Pattern.compile(CONSTRAINT_REGX, Pattern.CASE_INSENSITIVE);  
    /**
     * Matches a whole statement of the form ALTER TABLE ... DISTRIBUTE BY, in any letter case.
     * Statements matching this pattern or the constraint pattern are removed from a row's grid
     * create script in obtainConstraints.
     */
    private static final String DISTRIBUTE_REGX = ".*alter\\s+table\\s+.*\\s+distribute\\s+by.*";
    private static final Pattern distributePattern = Pattern.compile(DISTRIBUTE_REGX, Pattern.CASE_INSENSITIVE);  

    public OracleTableLoader(DBObject dbObject) {
        _dbObject = dbObject;
    }

    /**
     * Returns at once. The dialog must know the thread before the thread starts, because pressing
     * cancel calls setCancelled and interrupt on that thread through stateChanged.
     */
    @Override
    public void loadData(LoadTablesTable table, LoaderPanel panel) {
        LoadProgressMonitor progress = new LoadProgressMonitor(panel.getLoadComponent(), Messages.getString("LoadTablesFromOracle.loadTablesTitle"), Messages.getString("TimesTen.common.pleaseWait"));
        TimesTenPassthrough passthrough = new TimesTenPassthrough(_dbObject);
        MainLoaderThread loadThread = new MainLoaderThread(progress, table, passthrough, panel);
        progress.setThread(loadThread);
        loadThread.start();
    }
    
    /**
     * Reads the Oracle indexes of the row's Oracle table and builds them on the TimesTen table.
     * Failures and empty results are recorded with setIdxImportError and shown in the details
     * pane, and do not throw. COPY_UNIQUE_IDXS keeps only indexes that are unique or that back a
     * primary-key or unique constraint. Any other policy that reaches this method keeps every
     * index.
     */
    private void createTTIndexes(Connection conn, TimesTenPassthrough passthrough, LoadTableRow row, LoadOptions.IndexCreationPolicy policy, LoadProgressMonitor progress) {

        boolean uniqueIndexesOnly = false;
        String oracleTableName = row.getOracleTable();
        List<IndexInfo> indexes;
        if(policy == LoadOptions.IndexCreationPolicy.COPY_UNIQUE_IDXS) {
            uniqueIndexesOnly = true;    
        }
        try {
            progress.updateMessage(MessageFormat.format(Messages.getString("LoadTablesFromOracle.indexCreationIdxImportMsg"), oracleTableName), true, MessageType.MESSAGE);
            // The index owner is the user name of the TimesTen connection's metadata, so the
            // Oracle lookup runs through the passthrough under that name.
            indexes = IndexUtil.getIndexesFromOracle(passthrough, conn.getMetaData().getUserName(), oracleTableName);
            // Rewriting and filtering happen only when the row skips columns. Otherwise every
            // index read from Oracle is kept as it is, before the optional filter for unique
            // indexes.
            if(row.hasSkippedColumns()) {
                for(IndexInfo indexInfo: indexes) {
                    // A function-based index whose only expressions are SYS_EXTRACT_UTC of a
                    // column can be rebuilt as a plain index on that column. For example, the
                    // expression SYS_EXTRACT_UTC("TS") becomes column "TS"; the name keeps its
                    // double quotes because group 1 includes them.
                    if(indexInfo.getType().contains("FUNCTION-BASED")) {
                        boolean isFunctionIdx = false;
                        for(IndexInfo.ColumnInfo colInfo: indexInfo.getColumns()) {
                            Matcher m = Pattern.compile("SYS_EXTRACT_UTC\\((\".*\")\\)").matcher(colInfo.getExpression());
                            // if this is a function index of the form SYS_EXTRACT_UTC("COLUMN")
                            // replace the column expression with just the column name
                            if(m.matches()) {
                                colInfo.setExpression("");
                                colInfo.name = m.group(1);
                            } else if(!colInfo.expression.equals("")){
                                // Any other non-empty expression keeps the index function-based,
                                // so its type is left unchanged.
                                isFunctionIdx = true;
                            }
                        }
                        if(!isFunctionIdx) {
                            indexInfo.setType("NORMAL");
                        }   
                    }
                }
                // Runs after the rewrite so that columns recovered from SYS_EXTRACT_UTC are
                // checked by name. An index is dropped if any one of its columns is skipped on
                // this row.
                indexes.removeIf(e -> e.getColumns().stream().anyMatch(c-> row.isColumnSkipped(c.getName())));
            }
            if(uniqueIndexesOnly){
                List<IndexInfo> uniqueIndexes = new ArrayList<>();
                for(IndexInfo info: indexes) {
                    IndexInfo.ConstraintType constraint = info.getConstraintType();
                    if((info.isUnique())||(constraint == IndexInfo.ConstraintType.PRIMARY)||(constraint == IndexInfo.ConstraintType.UNIQUE)) {
                        uniqueIndexes.add(info);
                    }
                }
                row.setIndexes(uniqueIndexes);
            } else {
                row.setIndexes(indexes);
            }
        } catch(SQLException e) {
            StringBuilder errorMsg = new StringBuilder(MessageFormat.format(Messages.getString("LoadTablesFromOracle.indexCreationIdxImportError"), oracleTableName));
            errorMsg.append("");
            errorMsg.append(e.getMessage());
            row.setIdxImportError(errorMsg.toString());
            progress.updateDetails(errorMsg.toString(), MessageType.ERROR);
            return;
        }
        // Reads the list back from the row so that the empty check and the creation loop work on
        // exactly what was stored.
        indexes = row.getIndexes();
        // An empty list is reported as an error, with a different message when only unique indexes
        // were asked for, and nothing is created.
        if(indexes.isEmpty()) {
            String msg = null;
            if(uniqueIndexesOnly) {
                msg = MessageFormat.format(Messages.getString("LoadTablesFromOracle.indexCreationNoUniqueIndexes"), oracleTableName);
            }
            else {
                msg = MessageFormat.format(Messages.getString("LoadTablesFromOracle.indexCreationNoIndexes"), oracleTableName);
            }
            row.setIdxImportError(msg);
            progress.updateDetails(msg, MessageType.ERROR);
            return;
        }
        
        // Counts only indexes whose status is CREATED after createTTIndex, so a failed index shows
        // as "n of size" with n not increased. For example, with three indexes where the second
        // fails, the messages read 1 of 3, 1 of 3, then 2 of 3.
        int count = 0;
        for(IndexInfo index:indexes) {
            StringBuilder statusMsg = new StringBuilder(MessageFormat.format(Messages.getString("LoadTablesFromOracle.indexCreationCreatedIndexCount"),count, indexes.size()));
            statusMsg.append(" " + MessageFormat.format(Messages.getString("LoadTablesFromOracle.indexCreationCreatingIdxMsg"), index.getTTName()));
            progress.updateMessage(statusMsg.toString(), true, MessageType.MESSAGE);
            IndexUtil.createTTIndex(conn, index, row.getTimesTenTable(), row.getTimesTenUser());
            if(index.getIndexStatus() == IndexInfo.IndexStatus.CREATED) {
                count ++;
            }
            StringBuilder countStatus = new StringBuilder(MessageFormat.format(Messages.getString("LoadTablesFromOracle.indexCreationCreatedIndexCount"),count, indexes.size()));
            countStatus.append(" " + index.getStatusMsg());
            progress.updateMessage(countStatus.toString(), true, MessageType.MESSAGE);
        }
    }
    
    /**
     * Index copying is skipped when the policy is NO_COPY_IDXS, or when Common.validQuery rejects
     * the row's select query, from which the Oracle table name is taken.
     */
    private boolean canCreateIndexes(LoadOptions.IndexCreationPolicy policy, String query) {
        if((policy == LoadOptions.IndexCreationPolicy.NO_COPY_IDXS)||(!Common.validQuery(query))){
            return false;
        }
        return true;
    }
   
    /**
     * The modal progress dialog. It has a read-only text pane for the running log, and a bar
     * message that is replaced on every update. It stays open after finishing until
     * MainLoaderThread closes it, and it acts as its own cancel listener.
     */
    private class LoadProgressMonitor extends IndeterminateProgressMonitor implements ChangeListener{
    
        private MainLoaderThread thread;
        /**
         * Total rows expected for the row being loaded. MainLoaderThread sets it before the poller
         * starts, and updateRowsLoaded divides by it.
         */
        private Long currentTotalRowCount;
        private TTGridTextPane _textPane;
        private JScrollPane _scrollPane;
        /**
         * Assigned when the object is built, after the superclass constructor has returned, so it
         * holds the panel the superclass built.
         */
        private ProgressPanel _progressPanel = getPanel();
        private static final int HEIGHT = 300;
        private static final int WIDTH = 500;
        
        public LoadProgressMonitor(Component parent, String windowTitle, String buttonLabel) {
            super(parent,windowTitle,buttonLabel,null);
            setCancellable(true);
            setCloseOnFinish(false);
            addCancellationListener(this);
            setMillisToPopup(0);
            setModal(true);
            setBarVisible(true);
            // Must run before the next two calls, because they use the text pane and scroll pane
            // that this call creates.
            setDetailsTextAreaActivated(true);
            setEditableTextArea(false);
            setTextAreaPreferredSize(WIDTH,HEIGHT);
        }
        
        public void setThread(MainLoaderThread table) {
            this.thread = table;
        }
        
        public void setEditableTextArea(boolean flag) {
            _textPane.setEditable(flag);
        }
        
        protected void setTextAreaPreferredSize(int width, int height)
        {
            _scrollPane.setPreferredSize(new Dimension(width, height));
        }
        
        /**
         * Builds the scroll pane only when no detail content is installed yet. It is attached on
         * the event thread, either at once or through invokeLater, while the pane fields are set
         * at once on the calling thread. Passing false removes the detail content and clears both
         * fields.
         */
        public void setDetailsTextAreaActivated(boolean textAreaActivated) {
            if(textAreaActivated)
            {
                if(getDetailContent() == null)
                {
                    _textPane = new TTGridTextPane();
                    _scrollPane = new JScrollPane(_textPane);
                    _scrollPane.setPreferredSize(new Dimension(300, 100));
                    if(SwingUtilities.isEventDispatchThread()) {
                        setDetailContent(_scrollPane);
                    }
                    else {
                        SwingUtilities.invokeLater(new Runnable() {
                            
                            @Override
                            public void run() {
                                setDetailContent(_scrollPane);
                            }
                        });
                    }
                    
                }
            }
            else
            {
                setDetailContent(null);
                _textPane = null;
                _scrollPane = null;
            }
        }
        
        /**
         * The first argument is the current TimesTen row count, not a percentage. The percent is
         * that count times 100 divided by the expected total, using integer division; for example,
         * 500 of 2000 gives 25. It stays 0 when the total is 0, which avoids dividing by zero. The
         * work is posted to the event thread when called from the poller.
         */
        public void updateRowsLoaded(final Long percentage, final String table) {
            if(SwingUtilities.isEventDispatchThread()) {
                long percent = 0;
                if(currentTotalRowCount > 0) {
                    percent =  (percentage*100)/currentTotalRowCount;
                }
                updateMessage(MessageFormat.format(Messages.getString("LoadTablesFromOracle.insertMessage"), percentage, table, percent), false, MessageType.MESSAGE);
            }else {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        long percent = 0;
                        if(currentTotalRowCount > 0) {
                            percent =  (percentage*100)/currentTotalRowCount;
                        }
                        updateMessage(MessageFormat.format(Messages.getString("LoadTablesFromOracle.insertMessage"), percentage, table, percent), false, MessageType.MESSAGE);
                    }
                });
            }
        }
        
        public void setCurrentRowCount(Long count) {
            this.currentTotalRowCount = count;
        }

        /**
         * Triggered by the cancel button. It sets the loader's flag so the next check throws,
         * interrupts the loader, and blocks a second cancel.
         */
        @Override
        public void stateChanged(ChangeEvent e ) {
            thread.setCancelled();   
            thread.interrupt();
            setCancellable(false);
        }
        
        /**
         * Sets the bar message and, if updateDetails is true, also appends the text to the log,
         * always on the event thread. Calls from worker threads are queued with invokeLater, so
         * they arrive later but in the order they were made.
         */
        public void updateMessage(final String newMessage ,final boolean updateDetails,final MessageType type) {
            if(SwingUtilities.isEventDispatchThread()) {
                if (updateDetails) {
                    updateDetails(newMessage,type);
                }
                _progressPanel.setMessage(newMessage);
            }
            else {
                SwingUtilities.invokeLater(new Runnable() {
                
                    public void run() {
                        if (updateDetails) {
                            updateDetails(newMessage,type);
                        }
                        _progressPanel.setMessage(newMessage);
                    }
                });
            }
        }
        
        /**
         * MESSAGE text is appended as it is, and ERROR text is appended with an "Error: " prefix.
         * Any other type, in use FINISH, shows the completed message and calls finish() instead,
         * so the message text may be null in that case.
         */
        public void updateDetails(final String message, MessageType type) {
            if((type != MessageType.MESSAGE)&&(type != MessageType.ERROR)) {
                updateMessage(Messages.getString("IndexAdvisor.completed"), false, MessageType.MESSAGE);
                finish();   
                return;
            }
            String formattedMessage = null;
            if(type == MessageType.ERROR) {
                formattedMessage = "Error: " + message;
            } else { 
                formattedMessage = message;
            }
            _textPane.updateText(formattedMessage);
        }
    }
    
    /**
     * Polls the TimesTen row count of one row every three seconds on its own connection while the
     * load workers run, and feeds each count to the dialog. It stops when the count reaches the
     * expected total or when it is cancelled. MainLoaderThread cancels it with interruption after
     * the workers have been joined, which also wakes it from its sleep.
     */
    private class QueryForUpdate extends SwingWorker<Void,Void> {
        
        private LoadTableRow row;
        /**
         * Last count polled; the loop ends once it reaches the row's expected total.
         */
        private long currentRowsLoaded;
        private LoadProgressMonitor monitor;
        
        public QueryForUpdate(LoadTableRow row, LoadProgressMonitor monitor) {
            this.row = row;
            this.monitor = monitor;
        }
        
        @Override
        protected Void doInBackground() throws Exception {
            Connection conn = null;
            Statement statement = null;
            try {
                conn = Connections.getInstance().getUniqueConnection(_dbObject.getConnectionName());
                statement = conn.createStatement();
                // The connection is locked for the worker's whole life and unlocked in the finally
                // block, whether the loop ends normally, through cancel, or through an error.
                Connections.getInstance().lock(conn);
                // Cancellation is checked both before the query and after it, so a cancel that
                // arrives during a query skips the three-second wait.
                while(true) {
                    if(isCancelled()) {
                        break;
                    }
                    if(currentRowsLoaded >= row.getRowCount()) {
                        break;
                    }
                    ResultSet rs = statement.executeQuery(row.getTimestenTableCountSQL());
                    while(rs.next()) {
                        long count = rs.getLong(1);
                        monitor.updateRowsLoaded(count, row.getTimesTenTable());
                        currentRowsLoaded = count;
                    }
                    if(rs != null) {
                        rs.close();
                    }
                    if(isCancelled()) {
                        break;
                    }
                    // three seconds sleep
                    Thread.sleep(3000);
                }
            }catch(InterruptedException e) {
                // cancel(true) interrupts the worker during its sleep and ends up here. That is
                // the normal way the poller stops, so it is logged only at info level.
                _logger.info("Interrupted while executing query to update row count: " + e.getMessage());
            }catch(Exception e) {
                _logger.severe("Error when executing query for updating row count: " + e.getMessage());
            }finally {
                // Records a final TimesTen count when the worker ends, whether it finished or was
                // cancelled. A failure of this query is logged, and the connection is still
                // unlocked and closed.
                if(statement != null) {
                    try {
                        ResultSet rs = statement.executeQuery(row.getTimestenTableCountSQL());
                        if(rs.next())
                        {
                            long count = rs.getLong(1);
                            row.setTimestenRowCount(count);
                        }
                        rs.close();
                        statement.close();
                    } catch(SQLException e) {
                        _logger.log(Level.SEVERE, "Error when executing final row count query", e);
                    }
                }
                Connections.getInstance().unlock(conn);
                if(conn != null) {
                    try {
                        conn.close();
                    } catch(SQLException e) {
                        _logger.log(Level.SEVERE, "Can't close connection", e);
                    }
                }
            }
            return null;
            
        }
    }   
   
    /**
     * Drives the whole load on one TimesTen connection with autocommit off, processing the rows in
     * list order. Cancellation is signalled both by the volatile cancelled flag and by
     * interruption. The flag is the one that survives, because a join that is interrupted clears
     * the thread's interrupt status. Each check throws InterruptedException, which ends the loop
     * and goes through the cleanup in run.
     */
    private class MainLoaderThread extends Thread {

        private LoadProgressMonitor waitDialog;
        private TimesTenPassthrough passthrough;
        private List<LoadTableRow> data;
        private LoaderPanel panel;
        /**
         * Replaced with a new array for every row that is loaded, so getThreads returns only the
         * workers of the most recent row. Those are the ones cancelled on error.
         */
        private LoadFromOracleThread threads []; 
        private volatile boolean cancelled;
        private LoadTablesTable table;
        
        public MainLoaderThread(LoadProgressMonitor waitDialog, LoadTablesTable table, TimesTenPassthrough passthrough, LoaderPanel panel) {
            this.waitDialog = waitDialog;
            this.data = table.getData();
            this.passthrough = passthrough;
            this.panel = panel;
            this.table = table;
        }

        public LoadFromOracleThread[] getThreads() {
            return threads;
        }

        /**
         * Sorts the rows by LoadTableRow's natural ordering, which sets the order in which the
         * main loop will load them, and then redraws the whole table in the panel.
         */
        private void rearrangeTables() {
            Collections.sort(data);
            ((TableRefresher)panel).refreshTheCompleteTable();  
        }
        
        /**
         * Only rows that are WAITING or IN_PROGRESS become CANCELLED. Rows that already ended as
         * created, loaded or failed keep their status.
         */
        void setCancelledStatus() {
            for(LoadTableRow row : data) {
                if(row.getStatus() != Common.LoadStatus.WAITING && row.getStatus() != Common.LoadStatus.IN_PROGRESS) {
                    continue;
                }
                row.setStatus(Common.LoadStatus.CANCELLED);
            }
        }

        void setCancelled() {
            this.cancelled = true;
        }
        
        /**
         * Looks up constraints only for rows that have none yet, then resolves references across
         * the whole table.
         */
        void loadConstraints() {
            for (LoadTableRow row : data) {
                if (row.getConstraints() == null) {
                    obtainConstraints(row);
                }
            }
            LoadSelectedTraversablePanel p = new LoadSelectedTraversablePanel();
            p.loadReferences(table);
        }
        
        /**
         * Fetches the row's constraints, then rebuilds its script from the grid create text split
         * on semicolons. It keeps every non-empty statement except ALTER TABLE ... ADD CONSTRAINT
         * and ALTER TABLE ... DISTRIBUTE BY, and stores the result with setCreateTableStatement. A
         * failure is logged and leaves the row's statement unchanged.
         */
        public void obtainConstraints(LoadTableRow table) {
            StringBuilder newStatements = new StringBuilder();

            Connection oracleConn = null;
            Connection grid = null;
            Statement statement = null;
            
            LoadSelectedTraversablePanel p = new LoadSelectedTraversablePanel();
            p.setPassthrough(passthrough);
            try {
                p.obtainTableConstraints(table);
                String[] createStatements = table.getCreateGridTableStatement().split(";");
                for (int i = 0; i < createStatements.length; i++) {
                    if (createStatements[i].length() > 0) {
                        // Only the copy used for matching is flattened. The statement kept in the
                        // output keeps its line breaks, and each statement gets its semicolon back
                        // after it.
                        String trimmedStatement = createStatements[i].replaceAll("(\\n|\\r)"," ");
                        if (!(constraintPattern.matcher(trimmedStatement).matches() ||
                                distributePattern.matcher(trimmedStatement).matches())) {
                            newStatements.append(createStatements[i]);
                            newStatements.append(";");
                        }
                    }
                }
                table.setCreateTableStatement(newStatements.toString());
            } catch (SQLException e) {
                _logger.log(Level.SEVERE, "Couldn't get table constraints", e);
            }
        }
        
        public void run() {
            
            // Opens the progress dialog from this background thread before any work begins.
            waitDialog.start();
            Statement statement = null;
            Connection conn = null;
            QueryForUpdate q = null;
            
            LoadOptions.IndexCreationPolicy indexPolicy = panel.getLoadOptions().getIndexCreationtPolicy();
            
            try {
                conn = _dbObject.getConnection();
                conn.setAutoCommit(false);
                statement = conn.createStatement();
                Connections.getInstance().lock(conn);
                
                // In grid mode, constraints are loaded and the rows sorted before the first table
                // is created.
                if (Common.isGrid()) {
                    waitDialog.updateMessage(Messages.getString("LoadTablesFromOracle.loadingConstraints"), true, MessageType.MESSAGE);
                    loadConstraints();
                    rearrangeTables();
                }
                
                // The steps for each row are: check cancel, count the Oracle rows if unknown,
                // create the table or detect that it exists, load it in parallel, copy indexes,
                // commit, and update statistics.
                for(LoadTableRow table : data)
                {
                    if(this.isInterrupted() || this.cancelled) {
                        throw new InterruptedException();
                    }
                    table.setStatus(Common.LoadStatus.IN_PROGRESS);
                    // The Oracle count is fetched only once, when the row has none yet. It becomes
                    // the dialog's total for the percent shown.
                    Long count = table.getRowCount();
                    if(count == null) {
                        count = passthrough.executeTableCountOnOracle(table.getSelectCountSQL());
                        table.setRowCount(count);
                    }
                    waitDialog.setCurrentRowCount(count);
                    
                    if(this.isInterrupted() || this.cancelled) {
                        throw new InterruptedException();
                    }
                    
                    // At most 16 load workers per row. For example, a row asking for 24 runs 16
                    // slices.
                    int parallel = table.getParallelLoads();
                    if(parallel > 16) {
                        parallel = 16; 
                    }
                    
                    waitDialog.updateMessage(MessageFormat.format(Messages.getString("LoadTablesFromOracle.creatingTable"), table.getTimesTenTable()), true, MessageType.MESSAGE);
                    try {
                        table.setAlreadyExist(_dbObject);
                        // For a table that already exists, the current TimesTen count is saved
                        // both as the initial count and as the live count. If the row is
                        // create-only, the row is marked SQL_EXCEPTION and skipped, since there is
                        // nothing to create.
                        if(table.alreadyExist()) {
                           waitDialog.updateDetails(MessageFormat.format(Messages.getString("LoadTablesFromOracle.tableAlreadyExists"), table.getTimesTenTable()), MessageType.MESSAGE);
                           ResultSet rs = statement.executeQuery(table.getTimestenTableCountSQL());
                           if(rs.next()) {
                               table.setInitialTTRowCount(rs.getLong(1));
                               table.setTimestenRowCount(rs.getLong(1));
                           }
                           if(table.getCreateTableOnly()) {
                               table.setStatus(Common.LoadStatus.SQL_EXCEPTION);
                               table.setError(MessageFormat.format(Messages.getString("LoadTablesFromOracle.tableAlreadyExists"), table.getTimesTenTable()));
                               waitDialog.updateDetails(MessageFormat.format(Messages.getString("LoadTablesFromOracle.tableAlreadyExists"), table.getTimesTenTable()), MessageType.ERROR);
                               continue;
                           }
                        }
                        else {
                            if (Common.isGrid()) {
                              // In grid mode the stored create text is split on semicolons and
                              // each non-empty part is run in order. Otherwise the single create
                              // statement is run as is.
                              String statements[] = table.getCreateGridTableStatement().split(";");
                              for (int j = 0; j < statements.length; j++) {
                                  if (statements[j].length() > 0) {
                                      statement.execute(statements[j]);
                                  }
                              }
                            }
                            else {
                                statement.execute(table.getCreateTableStatement());
                            }
                            table.setTimestenRowCount(0L);
                        }
                    }catch(SQLException e) {
                        // When the error code equals 2207 the exception is ignored, and the row
                        // goes on to CREATED and the load like any other row. Any other SQL error
                        // marks the row, logs it in the dialog and moves to the next row.
                        if(2207 == e.getErrorCode()) {          //  A table with same name already exists in TimesTen
                        }
                        else {
                            table.setStatus(Common.LoadStatus.SQL_EXCEPTION);
                            table.setError(TTSQLExceptionScrubber.getInstance().getMessage(_dbObject.getConnectionName(), e));
                            waitDialog.updateDetails(TTSQLExceptionScrubber.getInstance().getMessage(_dbObject.getConnectionName(), e), MessageType.ERROR);
                            continue;
                        }
                    }
                    
                    table.setStatus(Common.LoadStatus.CREATED);
                    if(this.isInterrupted() || this.cancelled) {
                        throw new InterruptedException();
                    }
                    // Create-only rows may still get indexes when the policy and query allow it,
                    // but never load data or start a poller.
                    if(table.getCreateTableOnly()) {
                        if(canCreateIndexes(indexPolicy, table.getSelectQuery())) {
                            table.setOracleTable(Common.getOracleTableFromQuery(table.getSelectQuery()));
                            createTTIndexes(conn, panel.getPassthrough(), table, indexPolicy, waitDialog);
                        }
                        continue;
                    }
                    
                    // A fresh poller for each row, started before the workers so that it reports
                    // progress while they run.
                    q = new QueryForUpdate(table, waitDialog);
                    q.execute();
                    
                    waitDialog.updateMessage(MessageFormat.format(Messages.getString("LoadTablesFromOracle.loadingTable"), table.getTimesTenTable()), true, MessageType.MESSAGE);
                    this.threads = new LoadFromOracleThread[parallel];
                    for(int i=0; i<parallel;i++)
                    {
                        LoadFromOracleThread t;
                        if(Common.isParallelLoadEnabled(table.getParallelLoads())) 
                        {
                            String query = table.getSelectQuery();
                            String parallelQuery = null;
                            // For parallel loads each worker i of n gets the rows where
                            // ORA_HASH(ROWID, n-1) equals i. The hash gives buckets 0 to n-1, so
                            // together the workers cover each row once. For example, with n = 4,
                            // worker 2 gets bucket 2 of 0 to 3.
                            if(query.toUpperCase().indexOf("WHERE")!=(-1))
                            {
                                parallelQuery = " WHERE ORA_HASH(ROWID,#SEED#)=#SEEDCOUNT#";
                                parallelQuery = parallelQuery.replaceAll("#SEED#", Integer.toString(parallel-1));
                                parallelQuery = parallelQuery.replaceAll("#SEEDCOUNT#", Integer.toString(i));
                                // The query is read as a derived table and the hash filter put on
                                // its rows, so the filter holds whatever its own WHERE holds (an
                                // OR, a subquery's WHERE) and the query's text is kept as it is.
                                parallelQuery = "SELECT * FROM (" + query + ")" + parallelQuery;
                            }
                            else
                            {
                                // A query without WHERE gets the hash filter appended directly to
                                // its own text.
                                parallelQuery = " WHERE ORA_HASH(ROWID,#SEED#)=#SEEDCOUNT#";
                                parallelQuery = parallelQuery.replaceAll("#SEED#", Integer.toString(parallel-1));
                                parallelQuery = parallelQuery.replaceAll("#SEEDCOUNT#", Integer.toString(i));
                                parallelQuery = query + parallelQuery;
                            } 
                            // Worker numbers start at 1, while hash buckets start at 0.
                            t = new LoadFromOracleThread(table, parallelQuery, i+1, panel.getLoadOptions());
                        }
                        else {
                             t = new LoadFromOracleThread(table, table.getSelectQuery(), i+1, panel.getLoadOptions());
                        }
                        
                        this.threads[i] = t;
                        t.start();
                        if(this.isInterrupted() || this.cancelled) {
                            throw new InterruptedException();
                        }
                    }
                    
                    // Waits for every worker. If a cancel interrupts one join, the loop moves on
                    // to the next, and the cancelled flag is picked up by the check after index
                    // creation.
                    for (LoadFromOracleThread thread : this.threads) {
                        try {
                            thread.join();
                        } catch (InterruptedException e) {
                            continue;
                        }
                    }
                    
                    // Any worker error marks the row SQL_EXCEPTION and rolls back the main
                    // connection. Error code 802 is rethrown, which ends the whole run through the
                    // SQLException handler. Other codes let the loop go on to index handling and
                    // to the next row.
                    for (LoadFromOracleThread thread : this.threads) {
                        if(thread.getException() != null) {
                            SQLException exception = thread.getException();
                            table.setStatus(Common.LoadStatus.SQL_EXCEPTION);
                            table.setError(TTSQLExceptionScrubber.getInstance().getMessage(_dbObject.getConnectionName(), exception));
                            conn.rollback();
                            if (exception.getErrorCode() == 802) {
                                throw exception;
                            }
                        }
                    }
                    
                    // Stops the poller once the workers are done. Its finally block then records
                    // the final TimesTen count.
                    q.cancel(true);
                    // In Acadia mode the createIndexesIfNoErrors option allows only LOADED rows,
                    // and without it LOADED_ERROR rows are allowed too. In the other mode any
                    // status except SQL_EXCEPTION allows indexes, as long as the policy and query
                    // pass canCreateIndexes.
                    if (Common.isAcadia()) {
                        boolean canCreateIndex = false;
                        if(panel.getLoadOptions().createIndexesIfNoErrors()) {
                            if(table.getStatus() == Common.LoadStatus.LOADED) {
                                canCreateIndex = true;
                            }
                        }
                        else if((table.getStatus() == Common.LoadStatus.LOADED)||(table.getStatus() == Common.LoadStatus.LOADED_ERROR)) {
                               canCreateIndex = true;
                        }
                        if(canCreateIndex&&canCreateIndexes(indexPolicy, table.getSelectQuery())) {
                            table.setOracleTable(Common.getOracleTableFromQuery(table.getSelectQuery()));
                            createTTIndexes(conn, panel.getPassthrough(), table, indexPolicy, waitDialog);
                        }
                    } else if ((table.getStatus() != Common.LoadStatus.SQL_EXCEPTION) && canCreateIndexes(indexPolicy, table.getSelectQuery())) {
                        table.setOracleTable(Common.getOracleTableFromQuery(table.getSelectQuery()));
                        createTTIndexes(conn, panel.getPassthrough(), table, indexPolicy, waitDialog);
                    }

                    // Commits only rows whose load succeeded, fully or with errors. Failed rows
                    // were already rolled back.
                    if ((table.getStatus() == Common.LoadStatus.LOADED)||(table.getStatus() == Common.LoadStatus.LOADED_ERROR)) {
                        statement.execute("commit;");
                    }
                    if(this.isInterrupted() || this.cancelled) {
                        throw new InterruptedException();
                    }
                    
                    waitDialog.updateMessage(MessageFormat.format(Messages.getString("LoadTablesFromOracle.updatingTableStats"), table.getTimesTenTable()), true, MessageType.MESSAGE);
                    // Owner and table are passed through Common.doubleSingleQuotedString before
                    // being put into the quoted 'owner.table' argument.
                    String updateStats = "call ttOptUpdateStats('#owner#.#table#', 1, 0);".replace("#table#", Common.doubleSingleQuotedString(table.getTimesTenTable(), true)).replace("#owner#", Common.doubleSingleQuotedString(table.getTimesTenUser(), true));
                    statement.execute(updateStats);
                }
                
                // Redraws the grid table once more after the loop, to show the final status of
                // every row.
                if(Common.isGrid()){
                    ((TableRefresher)panel).refreshTheCompleteTable();
                }

                // FINISH makes updateDetails show the completed message and call finish().
                waitDialog.updateDetails(null, MessageType.FINISH);

            } catch(SQLException e) {
                _logger.log(Level.SEVERE, "Error while loading table from Oracle DB", e);
                if(q != null && !q.isCancelled()) {
                     q.cancel(true);
                }
                LoadFromOracleThread[] threads = getThreads();
                if (threads != null) {
                    for (LoadFromOracleThread a : threads) {
                        if (a != null) {
                            a.cancelThreadExecution();
                        }
                    }
                }
                setCancelledStatus();
                MessageDialog.error(null, 
                        TTSQLExceptionScrubber.getInstance().getMessage(conn, statement != null ? statement.toString() : "", e), 
                        Messages.getString("TimesTen.common.error"), null);
            } catch (InterruptedException e) {
                if(q != null && !q.isCancelled()) {
                     q.cancel(true);
                }
                LoadFromOracleThread[] threads = getThreads();
                if (threads != null) {
                    for (LoadFromOracleThread a : threads) {
                        if (a != null) {
                            a.cancelThreadExecution();
                        }
                    }
                }
            } finally {

                // Runs on every exit, so a cancel that happened after the last check still marks
                // the remaining rows.
                if(this.cancelled) {
                    setCancelledStatus();
                }

                // Closing and the panel's finish update are both posted to the event thread, in
                // that order, after this thread has released the statement and unlocked the
                // connection.
                SwingUtilities.invokeLater(new Runnable() {
                    
                    @Override
                    public void run() {
                        waitDialog.close();
                    }
                });
                if(statement != null)
                {
                    try {
                        statement.close();
                    } catch (SQLException e) {
                        _logger.log(Level.SEVERE, "Couldn't  close statement", e);
                    }
                }
                if(conn != null) {
                    Connections.getInstance().unlock(conn);
                }
                SwingUtilities.invokeLater(panel::updateOnFinish);
                
            }
        }
    }
    
    /**
     * Runs one ttLoadFromOracle call for one slice of one row, on its own connection with
     * autocommit off and the network timeout set to 0. The outcome is written into the shared
     * LoadTableRow. Any SQL or connection error is kept in exception for MainLoaderThread to read
     * after join.
     */
    private class LoadFromOracleThread extends Thread{
        private String sql;
        private String loadSql;
        private Statement statement;
        private LoadTableRow table;
        private Connection conn;
        private SQLException exception;
        private int parallelLoadIndex;
        
        public LoadFromOracleThread(LoadTableRow table, String selectQuery, int parallelLoadIndex, LoadOptions options)
        {
            this.table = table;
            this.sql = selectQuery;
            this.parallelLoadIndex = parallelLoadIndex; 
            String optionStr = getLoadOptionsStr(table, options);
            // The call is owner, table, query and worker count. In Acadia mode it also gets a
            // fifth argument: the options text in single quotes after a comma. Otherwise the
            // options text is empty, so the call has four arguments. The worker count is the
            // options' thread count, not the number of slices.
            this.loadSql = ("call ttLoadFromOracle('#tblOwner#', '#tblName#', '#Query#', #numThreads# #options#);").replace("#tblOwner#", Common.doubleSingleQuotedString(table.getTimesTenUser(),true)).replace("#tblName#", Common.doubleSingleQuotedString(table.getTimesTenTable(),true)).replace("#Query#", Common.doubleSingleQuotedString(selectQuery,false)).replace("#numThreads#", String.valueOf(options.getNumberOfThreads())).replace("#options#", Common.isAcadia()?", '" + optionStr + "'":optionStr);
        }
        
        /**
         * When the row has an Oracle SCN, the shared options object briefly takes that SCN as its
         * resume point so that toString renders it, and then gets its own value back. Outside
         * Acadia no options are passed.
         */
        private String getLoadOptionsStr(LoadTableRow table, LoadOptions options) {
            if(Common.isAcadia()) {
                if (table.getOracleSCN() != null) {
                    Long flashBackSCN = options.getResumeFromSCN();
                    options.setResumeFromSCN(table.getOracleSCN());
                    String optionStr =  options.toString();
                    options.setResumeFromSCN(flashBackSCN);
                    return optionStr;
                }
                else {
                    return options.toString();
                }
            } else {
                return "";
            }
        }
        
        @Override
        public void run() {
            // -1 means no timeout was saved. It is restored in finally only when the driver
            // supports network timeouts.
            int originalTimeout=-1;
            try {
                
                conn = Connections.getInstance().getUniqueConnection(_dbObject.getConnectionName());
                if(Common.isNetworkTiomeoutSupported(conn)) {
                    originalTimeout = conn.getNetworkTimeout();
                    // A timeout of 0 lets a long load wait on the network without limit.
                    conn.setNetworkTimeout(Executors.newFixedThreadPool(1), 0);
                }
                conn.setAutoCommit(false);
                Connections.getInstance().lock(conn);
                statement = conn.createStatement();
                // Returns before the call if cancel already interrupted this worker. The finally
                // block still closes and unlocks.
                if(isInterrupted()) {
                    return;
                }
                ResultSet rs = statement.executeQuery(loadSql);
                if(rs != null) {
                    if(Common.isAcadia()) {
                        // In Acadia mode the first result row is the slice summary, built from
                        // columns 1 to 4, and sets the row's status through
                        // getStatusFromLoadResult. Each later row is one load error, read from
                        // columns 3 and 4.
                        if(rs.next()) {
                            LoadTableRow.LoadDataResult result = new LoadTableRow.LoadDataResult(sql, parallelLoadIndex, rs.getLong(1), rs.getLong(2), rs.getInt(3), rs.getString(4));
                            table.setLoadDataResult(result);
                            table.setStatus(table.getStatusFromLoadResult());
                            List<LoadTableRow.LFOError> errors = new ArrayList<>();
                            while(rs.next()) {
                                LoadTableRow.LFOError error = new LoadTableRow.LFOError(rs.getInt(3), rs.getString(4));
                                errors.add(error);
                            }
                            result.setErrors(errors);
                        }
                    }
                    else {
                        // Outside Acadia any returned row counts as LOADED; no other status is set
                        // on success.
                        if(rs.next()) {
                            table.setStatus(Common.LoadStatus.LOADED);
                        }
                    }
                } else {
                    _logger.log(Level.SEVERE, "Null result set in query: " + loadSql);
                }
            }catch(SQLException e) {
                // In Acadia mode a failed call is also recorded as a result for this slice,
                // holding a single error with the SQL code and message.
                if(Common.isAcadia()) {
                    LoadTableRow.LoadDataResult result = new LoadTableRow.LoadDataResult(sql, parallelLoadIndex, e.getMessage());
                    List<LoadTableRow.LFOError> errors = new ArrayList<>();
                    errors.add(new LoadTableRow.LFOError(e.getErrorCode(), e.getMessage()));
                    result.setErrors(errors);
                    table.setLoadDataResult(result);
                }
                exception = e;
            }catch(ConnectionException e) {
                _logger.log(Level.SEVERE, "Can't get new connection", e);
                // Wrapped as SQLException so that MainLoaderThread handles a failure to connect
                // the same way as a failed call.
                exception = new SQLException(e.getMessage(), e);
            }finally {
                if(statement != null) {
                    try {
                        statement.close();
                    } catch (SQLException e) {
                        _logger.log(Level.WARNING, "Error while closing statement: ", e);
                    }
                }
                if(conn != null) {
                    try {
                        if(Common.isNetworkTiomeoutSupported(conn)) {
                            conn.setNetworkTimeout(Executors.newFixedThreadPool(1), originalTimeout);
                        }
                        Connections.getInstance().unlock(conn);
                        conn.close();
                    } catch (SQLException e) {
                        _logger.log(Level.SEVERE, "Can't close connection", e);
                    }
                }
            }
        }
        
        public SQLException getException(){
            return this.exception;
        }

        /**
         * Cancels the running statement on the server when one exists, then interrupts the thread
         * if it is still alive. It is used on both the error path and the cancel path.
         */
        public void cancelThreadExecution() {
            try {
                if (this.statement != null) {
                    this.statement.cancel();
                }
            } catch (SQLException e) {
                _logger.log(Level.SEVERE, "Can't cancel statement", e);
            }
            if(this.isAlive()) {
                this.interrupt();
            }
        }
    }
    
    /**
     * MESSAGE is plain log text, ERROR is log text shown with an "Error: " prefix, and FINISH ends
     * the dialog.
     */
    enum MessageType{
        ERROR, MESSAGE, FINISH;
    }
}
