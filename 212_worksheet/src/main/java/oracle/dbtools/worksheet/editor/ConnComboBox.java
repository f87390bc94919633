/*
 * Shows the application's database connection names in a Swing combo box and keeps the list in
 * step with the shared Connections registry, whose events add, remove and rename entries. init
 * builds the model and the combo box, colours the text with the selected connection's colour,
 * fills the list (filtered by subtypes when given) and attaches the shared popup and arrow-key
 * handler. After addConnectionOpenListener supplies a callback, choosing an entry other than by
 * typing starts a ConnectionOpener background task for the current name. ConnectionTaskListener
 * passes that task's scheduled, finished, failed and cancelled events to the callback on the event
 * thread. dispose removes the registry listener.
 */
package oracle.dbtools.worksheet.editor;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import javax.accessibility.AccessibleContext;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import oracle.dbtools.raptor.ConnectionArb;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskViewer;
import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.raptor.connections.ConnectionListener;
import oracle.dbtools.raptor.controls.ConnectionSelectorUI;
import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.dbtools.raptor.controls.DBConnectionNameCellRenderer;
import oracle.dbtools.raptor.controls.IDBConnectionComboBoxListener;
import oracle.dbtools.raptor.editors.EditorUtils;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.javatools.db.DBException;
import oracle.javatools.util.ModelUtil;

public class ConnComboBox implements ItemListener
  {

    /**
     * A ConnSelectSameItemComboBox clears its remembered selection before each setSelectedItem, so
     * choosing the entry that is already selected still fires selection events.
     */
    private ConnSelectSameItemComboBox m_dbConns;
    protected Connections m_conns;
    private DefaultComboBoxModel m_model; // connections list model
    /**
     * Null means every connection name. Otherwise populate and connectionAdded admit only the
     * names the registry returns for these subtypes.
     */
    private String[] m_subTypes;
    /**
     * Stays null until addConnectionOpenListener sets it. While it is null, itemStateChanged and
     * every task event relay do nothing.
     */
    private IDBConnectionComboBoxListener iDBCCBL = null;
    /**
     * Holds the most recent opener. The task listener relays events only once this is non-null.
     */
    private ConnectionOpener task = null;
    private ConnectionTaskListener taskListener = new ConnectionTaskListener();
    /**
     * Selects the run mode of the opener: null runs it modally, otherwise it runs in this viewer.
     */
    private ITaskViewer taskViewer = null;

    public ConnComboBox(String[] subTypes)
    {
        // Must be set before init, because init calls populate, which reads the subtypes.
        m_subTypes = subTypes;
        init();
    }
    
    public ConnComboBox()
      {
        init();
      }
    
    public ConnComboBox(Container c)
      {
        init();
        // Has to follow init, because init creates the combo box that is added to the container.
        add(c);
      }

    public ConnComboBox(Container c, String[] subTypes)
    {
          m_subTypes = subTypes;
          init();
          add(c);
    }
    
    public void init()
      {
        this.m_conns = Connections.getInstance();
        this.m_model      = new DefaultComboBoxModel();
        m_dbConns    = new ConnSelectSameItemComboBox(m_model);
        m_dbConns.setToolTipText(ControlsArb.getString("DB_CONNECTIONS_TIP"));
        m_dbConns.setRenderer(new DBConnectionNameCellRenderer());
        // Color the combo box text with the color of the selected connection.
        m_dbConns.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    // Only SELECTED events are handled, so the colour stays as it is until the
                    // next selection.
                    if (e.getStateChange () == ItemEvent.SELECTED)
                    {
                        Color connColor = null;
                        Object selectedItem = e.getItem();
                        if (selectedItem != null)
                          connColor = this.getColor(selectedItem.toString());
                        //
                        // fall back to the regular color when the connection has none
                        //
                        if (connColor != null)
                            m_dbConns.setForeground(connColor);
                        else
                            m_dbConns.setForeground(UIManager.getColor("ComboBox.foreground"));
                    }
                }
                
                private Color getColor(String connName)
                {
                    return ((connName != null)? m_conns.getConnectionColor (connName): null);
                }
            }
        );
        
        //  Listen for connections  being added and removed so that we can keep ourselves
        //  up-to-date WRT the list of connections for the popup.
        m_conns.addConnectionListener(m_connListener);
   
        populate();
    
        // The same singleton serves every combo box. It marks the box as a table cell editor while
        // the popup is open, so arrow keys move through entries without committing them.
        m_dbConns.addActionListener(ConnComboBoxArrowKeyFix.INSTANCE);
        m_dbConns.addPopupMenuListener(ConnComboBoxArrowKeyFix.INSTANCE);
      }
    /**
     *  When this connection combo box is no longer used it is important to clean
     *  up to be sure we get removed as a listener on  the connections object.
     */
    public void dispose()
    {
        m_conns.removeConnectionListener(m_connListener);
    }

    public void addActionListener(ActionListener l)
      {
        m_dbConns.addActionListener(l);
      }
  
    public void setCurrentConnection(String newCurName)
      {
        if (newCurName != null)
          {
            // A name that is not in the list is still set as the model's selected object.
            m_model.setSelectedItem(newCurName);
          }
        else
          {
            m_dbConns.setSelectedIndex(-1);
          }
        
        // Private connections lock the combo box. Any other name, or null, enables it again.
        if (newCurName != null && Connections.isPrivateConnection(newCurName) == true)
          m_dbConns.setEnabled(false);
        else
          m_dbConns.setEnabled(true);
      }
  
    public JComboBox getJComboBox() {
      return m_dbConns;
    }
    
    public void add(Container c)
      {
        c.add(m_dbConns);
      }
  
    public AccessibleContext getAccessibleContext()
      {
        return m_dbConns.getAccessibleContext();
      }
  
    public String getCurrentConnectionName()
      {
        String curConnName = null;
        
        // Returns null when the list is empty, and also when reading the selection throws, for
        // example if the selected item is not a String.
        try { curConnName = ((m_dbConns.getItemCount()>0))?(String)m_dbConns.getSelectedItem():null;  }            
        catch(Exception e){}
        
        return curConnName;
      }
    
    private void resize()
      {
        // Fixes the current and maximum size to the preferred size, which depends on the longest
        // name. It is therefore rerun after every add and remove.
        this.m_dbConns.setSize(m_dbConns.getPreferredSize());
        this.m_dbConns.setMaximumSize(m_dbConns.getPreferredSize());
      }
    
    /**
     *  Adds the connection names to the JComboBox, restricted to the
     *  sub types if any were given.
     */
    protected void populate()
    {
        String[] connNames;
        if(m_subTypes != null) {
        	connNames = m_conns.getConnNames (m_subTypes);
        } else {
        	connNames = m_conns.getConnNames ();
        }
        for (String connName : connNames) {
            addConnection( connName );
        }
    }
    public String[] getConnNames() {
        return m_conns.getConnNames ();
    }
    public void addConnection(String newConnName)
    {   
        // Temporary connections are skipped unless the two-argument form is called with mv set to
        // true.
        addConnection(newConnName,false);
    }

    public void addConnection(String newConnName,boolean mv)
    {           
        if (!mv && Connections.isTemporaryConnection(newConnName))
        	return;
                      
        // Read before inserting, because adding to an empty model can make the new entry selected.
        // For example, adding "hr" to an empty box finds curConnName null, and the last step sets
        // the index back to -1.
        String curConnName = this.getCurrentConnectionName();
       
        // look to see if we already have this name
        boolean alreadyExists = false;
        // A linear equals check keeps each name from appearing twice, so adding a duplicate only
        // triggers the selection check at the end.
        for (int i=0; i<m_dbConns.getItemCount(); i++)
        	if (m_dbConns.getItemAt(i).equals(newConnName))
        		alreadyExists = true;
        
        if (!alreadyExists)
          {
            if(m_dbConns.getItemCount() == 0)
              m_dbConns.insertItemAt(newConnName, 0);
            else
              m_dbConns.addItem(newConnName);
            this.resize();
          }
        
        if (curConnName == null)
          m_dbConns.setSelectedIndex(-1);
      }
    
    /** Puts up a dialog to make a new connection */
    public void makeNewConnection()
      {
        // Whatever the dialog returns is applied, and a null result clears the selection.
        String newConnName = ConnectionSelectorUI.getConnection(ConnectionArb.getString ("SQL_VIEWER_CONNECTION_CHOICE_TITLE"),
                                                                ConnectionArb.getString ("SQL_VIEWER_CONNECTION_CHOICE_LABEL"),
                                                                null,
                                                                true);
        setCurrentConnection(newConnName);                        
      }
      
    public void removeConnection(String oldConnName)
      {
        // Removing a name that is not in the model leaves the model unchanged.
        m_model.removeElement(oldConnName);
        this.resize();            
      }
        
    private ConnectionListener m_connListener= new ConnectionListener() 
      {    
        @Override
        public void connectionClosed(ConnectionEvent event)
          {      
          }      
        @Override
        public void connectionModified(ConnectionEvent event)
          {
            String oldName = event.getOldName();
            String newName = event.getConnectionName();
            // A modification counts as a rename only when the old and new names differ.
            if ((ModelUtil.areDifferent(oldName, newName)) == true)
              {
                processConnectionRename (oldName, newName);
              }  
          }
        @Override
        public void connectionOpened(ConnectionEvent event)
          {
          }
        @Override
        public void connectionRenamed(ConnectionEvent event)
          {
            String oldName = event.getOldName();
            String newName = event.getConnectionName();
            processConnectionRename (oldName, newName);        
          }
        private void processConnectionRename(String oldConnName, String newConnName)
          {
            // The order matters: the new name is added first, the selection moves to it if the old
            // name was current, and only then is the old name removed. For example, renaming the
            // current "dev" to "dev2" ends with "dev2" selected, not with no selection.
            String curConnName  = getCurrentConnectionName();
            addConnection(newConnName);
            if (ModelUtil.areEqual(oldConnName, curConnName) == true)
              setCurrentConnection (newConnName);
            removeConnection(oldConnName);
          }
        @Override
        public void connectionAdded(ConnectionEvent event)
          {
            String connName = event.getConnectionName();
            // With subtypes, the registry is queried again so that only connections of those
            // subtypes are added.
            if (m_subTypes == null || java.util.Arrays.asList(m_conns.getConnNames(m_subTypes)).contains(connName))
              addConnection(connName);
          }        
        @Override          
        public void connectionRemoved(ConnectionEvent event)
          {
            String connName = event.getConnectionName();
            // Removal is not filtered, because absent names are ignored by the model.
            removeConnection(connName);
          } 
      };

    //
    // ConnectionOpener
    // inner class that handles connection on a separate thread
    //
    private class ConnectionOpener extends RaptorTask<Connection>
    {
        public ConnectionOpener(IRaptorTaskRunMode mode)
        {
            // The task can be cancelled but not paused, and the caller chooses the run mode.
            super("Connection Opener", true, mode);
            this.setCancellable(true);
            this.setPausable(false);
        }

        @Override
        protected Connection doWork() throws TaskException
        {
            Connection jConn = null;
            try {
                // Reads the selected name when the task runs, not the name carried by the event. A
                // DBException is rethrown wrapped in a TaskException.
                jConn = m_conns.getConnection(getCurrentConnectionName());
            } catch (DBException ex) {
                TaskException tex = new TaskException(ex);
                throw tex;
            }
            return jConn;
        }
    }
    //
    // ConnectionTaskListener
    // inner class that listens for task events and notifies listeners
    //
    private class ConnectionTaskListener extends RaptorTaskAdapter
    {
        /**
         * The opener this listener reads its result from. The no-argument constructor leaves it
         * null, and taskFinished then uses whatever task is current.
         */
        private final ConnectionOpener opener;

        ConnectionTaskListener() { this(null); }

        ConnectionTaskListener(ConnectionOpener opener) { this.opener = opener; }

        @Override
        public void taskScheduled(RaptorTaskEvent e)
        {
            if (iDBCCBL != null)
            {
                if (task != null)
                {
                    // Callbacks are posted with invokeLater so that they run on the Swing event
                    // thread.
                    SwingUtilities.invokeLater(new Runnable() {public void run() { iDBCCBL.connectionOpening(); }});
                }
            }
        }

        @Override
        public void taskFinished(RaptorTaskEvent e)
        {
            if (iDBCCBL != null)
            {
                if (task != null)
                {
                    // Preferring the listener's own opener means a newer task started in the
                    // meantime cannot supply this task's result.
                    final ConnectionOpener finished = (opener != null) ? opener : task;
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            Connection jConn = null;
                            try
                            {
                                // Any exception from getResult or connectionOpened is stored on
                                // the event and reported through connectionFailed instead.
                                jConn = finished.getResult();
                                iDBCCBL.connectionOpened(jConn);
                            }
                            catch (Exception ex)
                            {
                                e.setThrowable(ex);
                                iDBCCBL.connectionFailed(e);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void taskFailed(RaptorTaskEvent e)
        {
            if (iDBCCBL != null)
            {
                if (task != null)
                {
                    SwingUtilities.invokeLater(new Runnable() {public void run() { iDBCCBL.connectionFailed(e); }});
                }
            }
        }
        
        @Override
        public void taskCancelled(final RaptorTaskEvent e)
        {
            // A CancellationException is wrapped in a ConnectionCanceledException, with the
            // original as its cause, before any callback sees the event. This happens even when no
            // callback is set.
            final Throwable t = e.getThrowable();
            if (t instanceof CancellationException)
            {
                Throwable m = new ConnectionCanceledException();
                m.initCause(t);
                e.setThrowable(m);
            }

            if (iDBCCBL != null)
            {
                if (task != null)
                {
                    SwingUtilities.invokeLater(new Runnable() {public void run() { iDBCCBL.connectionCanceled(e); }});
                }
            }
        }
    }

    //
    // itemStateChanged
    // opens the selected connection in a background task, unless the
    // selection came from a key press
    //
    public void itemStateChanged(ItemEvent e)
    {
        if (iDBCCBL != null)
        {
            switch(e.getStateChange())
            {
            	case ItemEvent.SELECTED:
            		// A task starts only when the key selection manager is a
            		// ConnKeySelectionManager and no key press made the selection. Typing through
            		// the names therefore does not open each one, and with any other manager
            		// nothing is opened.
            		if ((this.getJComboBox().getKeySelectionManager () instanceof ConnKeySelectionManager) && !((ConnKeySelectionManager)(this.getJComboBox().getKeySelectionManager())).isKeyPress()) {
	                    String connName = (String) e.getItem();
	
	                    if (taskViewer == null)
	                    {
	                        // Each task gets its own listener bound to it, so its result is read
	                        // from that task.
	                        task = new ConnectionOpener(IRaptorTaskRunMode.MODAL);
	                        task.getDescriptor().addListener(new ConnectionTaskListener(task));
	                        RaptorTaskManager.getInstance().addTask(task);
	                    }
	                    else
	                    {
	                        task = new ConnectionOpener(IRaptorTaskRunMode.TASKVIEWER);
	                        task.getDescriptor().addListener(new ConnectionTaskListener(task));
	                        ArrayList<ITaskViewer> viewers = new ArrayList<ITaskViewer>();
	                        viewers.add(taskViewer);
	                        RaptorTaskManager.getInstance().addTask(task, viewers);
	                    }
            		}
            		// The current editor's view colour is refreshed on every SELECTED event while
            		// a callback is set, including selections made by typing.
            		Editor ed = EditorManager.getEditorManager().getCurrentEditor();
            		if (ed != null)
            		{
            			EditorUtils.setDBViewColor(ed);
            		}
                   break;
                    
            }
        }
    }

    /**
     * Replaces any earlier callback and viewer. Each call with a non-null callback registers this
     * object as an item listener again.
     */
    public void addConnectionOpenListener(IDBConnectionComboBoxListener iDBCCBL, ITaskViewer taskViewer)
    {
        this.iDBCCBL = iDBCCBL;
        this.taskViewer = taskViewer;
        if (this.iDBCCBL != null)
            m_dbConns.addItemListener(this);
    }

    public void removeConnectionOpenListener()
    {
        // Only the item listener is removed; the callback and viewer fields keep their values.
        if (this.iDBCCBL != null)
            m_dbConns.removeItemListener(this);
    }
  } // end class ConnComboBox
