/*
 * Runs a multithreaded data move into one target connection and reports its progress to listeners.
 * The constructor opens the source and target connections, keeps the target one as a master
 * connection, and builds one drone per thread from the target's migration plugin, each with its
 * own cloned connection pair. doWork disables constraints and triggers on the master connection,
 * opens the shared table iterator, starts every drone on its own thread, then polls every 200 ms,
 * firing progress events until all drones report finished. Drones pull tables one at a time
 * through the synchronized getDescriptor, which reads the iterator that doWork opens, so doWork
 * must run before any descriptor is requested. Afterwards it re-enables constraints and triggers
 * and resets identity columns, while signalCancel can stop the drones at any time.
 */
package oracle.dbtools.migration.datamove.online;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MgvAllTablesRec;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.core.Cancelable;
import oracle.dbtools.migration.datamove.DataMoveDescriptor;
import oracle.dbtools.migration.datamove.DataMoveException;
import oracle.dbtools.migration.datamove.DataMoveMarshal;
import oracle.dbtools.migration.datamove.DataMoveUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;
import oracle.jdeveloper.cm.CMException;
import oracle.jdeveloper.db.ConnectionException;

/****************************************************************************
 * The worker fixtures the resources out as work to the worker threads or drones.
 * It also is responsible for firing events to the interested listeners.
 ****************************************************************************/
public class DataMoveWorker implements DataMoveMarshal, Cancelable {

  public static final String MY_ID = "DataMoveWorker";
  private PersistenceManager m_persistenceManager;
  private PersistenceUtility m_persistenceUtility;
  private String m_sourceConnectionName;
  private String m_targetConnectionName;
  private DBObjectId m_targetConnectionId;
  private DataMoveDrone[] m_drones;
  /**
   * Shared by all drone threads and read only inside the synchronized getDescriptor; it stays null
   * until doWork opens it.
   */
  private CloseableIterator<MgvAllTablesRec> m_tables;
  /**
   * Volatile because signalCancel is called on another thread than the one polling in doWork.
   */
  private volatile boolean m_cancelled = false;
  private boolean _truncTable;

  private DataMoveAudience m_audience;
  private boolean m_getCounts;
  private ConstraintHandler m_constraintHandler;
  private TriggerHandler m_triggerHandler;
  private IdentityHandler m_identityHandler;

  private boolean m_qualifyNames;

  /* master target connection */
  private Connection m_targetMaster = null;
	/**
	 * @param manager
	 * @param sourceConnectionName
	 * @param targetConnectionName
	 * @param targetConnectionId
	 * @param threadCount
	 * @param getCounts
	 * @param commitInterval
	 * @param qualifyNames
	 * @param truncateTable
	 * @throws DataMoveException 
	 */
	public DataMoveWorker(PersistenceManager manager,
			String sourceConnectionName, String targetConnectionName,
			DBObjectId targetConnectionId, int threadCount, boolean getCounts,
			int commitInterval, boolean qualifyNames, boolean truncateTable) throws DataMoveException {
		super();
		// A commit interval of 0 or below is rejected before any connection is opened.
		if (commitInterval < 1)
			throw new IllegalArgumentException("Commit interval must be at least 1");
		// Only exactly zero is replaced by a single thread; the count is otherwise used as given.
		if (threadCount == 0) {
			Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").log(
					Level.FINE, "DataMove.WONG_NUMBER_OF_THREADS");
			threadCount = 1;
		}
		m_qualifyNames = qualifyNames;
		// The names, target id, audience, count flag and truncate flag must all be set before
		// createDrones, which reads every one of them.
		setPersistenceManager(manager);
		setPersistenceUtility(PersistenceUtility.getInstance(manager));
		setSourceConnectionName(sourceConnectionName);
		setTargetConnectionName(targetConnectionName);
		setTargetConnectionId(targetConnectionId);
		m_audience = new DataMoveAudience();
		m_getCounts = getCounts;
		_truncTable = truncateTable;
		try {
			createDrones(threadCount, commitInterval, qualifyNames);
		} catch (CMException e) {							
			// A failure while cloning connections is logged and rethrown wrapped, so no half-built
			// worker is returned.
			Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").log(
					Level.SEVERE, "DataMove.CLONE_CONNECTION_FAILED",
					e.getLocalizedMessage());
			throw new DataMoveException(e);
		}
	}
	public boolean isTruncateTable() {
		return _truncTable;
	}
	/*
	 * @param manager
	 * @param sourceConnectionName
	 * @param targetConnectionName
	 * @param targetConnectionId
	 * @param threadCount
	 * @param commitInterval
	 * @param qualifyNames
	 * @param truncTable
	 * @throws DataMoveException
	 */
	public DataMoveWorker(PersistenceManager manager, String sourceConnectionName,
	        String targetConnectionName, DBObjectId targetConnectionId, int threadCount,
	        int commitInterval, boolean qualifyNames, boolean truncTable) 
	        throws DataMoveException {
		// Delegates with getCounts set to true.
		this(manager, sourceConnectionName, targetConnectionName, targetConnectionId, threadCount, true, commitInterval, qualifyNames, truncTable);
	}
	
	/**
	 * Adds to the listener list
	 * @param listener
	 */
	public void addListener(DataMoveListener listener) {
		m_audience.addListener(listener);
	}

	protected void createDrones(int drones, int commitInterval, boolean qualifyNames) throws CMException, DataMoveException {
		// The plugin used for the target connection supplies the drones, the quoter and the
		// statement provider; without it no drone can be built.
		MigrationPlugin tp = DataMoveUtils.findPluginUsed(m_targetConnectionId, m_persistenceManager);
		if (tp == null) {
			throw new DataMoveException(
					new IllegalStateException(MigrationAddinArb.getString("DataMove_PLUGIN_NOT_FOUND")));
		}
		Connections connections = Connections.getInstance();
		Connection sourceAdmin = null;
		Connection targetAdmin = null;
		try {
			sourceAdmin = connections.getConnection(m_sourceConnectionName);
			// The target connection is also kept as the master, which doWork alone uses for
			// constraint, trigger and identity statements while drones use clones.
			targetAdmin = m_targetMaster = connections.getConnection(m_targetConnectionName);
		} catch (DBException ce) {
			throw new DataMoveException(ce);
		}
		// All three handlers work from the target connection id through the persistence manager
		// and are driven later by doWork.
		m_constraintHandler = new ConstraintHandler(m_targetConnectionId, getPersistenceManager());
		m_triggerHandler = new TriggerHandler(m_targetConnectionId, getPersistenceManager());
		m_identityHandler = new IdentityHandler(m_targetConnectionId, getPersistenceManager());

		m_drones = new DataMoveDrone[drones];
		Connection sourceAdministrator = null;
		Connection targetAdministrator = null;
		for (int targetDroneIndex = 0; targetDroneIndex < drones; targetDroneIndex++) {
			try {
				// Each drone gets its own clone of both connections, so no two threads share a
				// connection.
				sourceAdministrator = connections.cloneConnection(sourceAdmin);
				targetAdministrator = connections.cloneConnection(targetAdmin);
			} catch (ConnectionException ce) {
				Logger.getLogger(getClass().getName()).log(Level.WARNING,
						ce.getStackTrace()[0].toString(), ce);
				throw new DataMoveException(ce);
			}
			// The drone name comes from a message pattern with the index, and the drone gets this
			// worker as the source of its descriptors plus the shared audience for events.
			DataMoveDrone drone = tp.getDataMoveDrone(
					MessageFormat.format(
							Messages.getString("DataMoveWorker.4"),
							Integer.valueOf(targetDroneIndex)), this,
					sourceAdministrator, targetAdministrator, tp.getQuoter(),
					tp.getStatementProviderForDataMove(), m_getCounts,
					commitInterval, m_audience, qualifyNames);
			// Every drone gets the same truncate setting that isTruncateTable reports.
			drone.setTruncTable(_truncTable);
			m_drones[targetDroneIndex] = drone;
		}
	}

	/**
	 * Start all drones, wait for all to be finished, and issue final report.
	 * 
	 * @throws PersistenceException
	 */
	public void doWork() throws PersistenceException {
		boolean allFinished = false;
		try {
			// If disabling fails, whatever was disabled is re-enabled and the method returns
			// before triggers are touched or any drone starts.
			m_constraintHandler.disableConstraints(m_targetMaster,m_qualifyNames);
		} catch (SQLException e) {
			/* If something went wrong disabling break out of functions */
			m_constraintHandler.reenableConstraints(m_targetMaster,m_qualifyNames);
			return;
		}
		m_triggerHandler.disableTriggers(m_targetMaster, m_qualifyNames);
		/* Start up each drone, asynchronously */
		m_tables = this.getPersistenceUtility().getTablesForConnectionId(m_targetConnectionId);
		for (DataMoveDrone drone : m_drones) {
			new Thread(drone, drone.getId()).start();
		}
		while (!allFinished) {
			try {
				// An interruption only shortens the wait; the loop keeps polling.
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			// After a cancel the loop keeps waiting, without progress reports, until the drones
			// have finished.
			if (m_cancelled) {
				allFinished = dronesFinished();
				continue;
			}
			// Event type 1 carries the current state of every drone and yields true once all are
			// finished.
			allFinished = reportState(1);
		}
		/*
		 * All done, whether successful or cancelled, update drone values for
		 * last report
		 */
		reportState(2);
		try {
			// A failure to close the iterator is only logged, so constraints and triggers are
			// still restored.
			m_tables.close();
		} catch (Exception e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getLocalizedMessage(), e);
		}
		// After this, signalCancel and reportState skip their drone loops through their null
		// checks.
		m_drones = null; // Garbage Collect
		/* Finally reenable constraints and triggers. */
		m_constraintHandler.reenableConstraints(m_targetMaster, m_qualifyNames);
		m_triggerHandler.enableTriggers(m_targetMaster, m_qualifyNames);
		/* and the identity columns numbered on after the rows moved */
		m_identityHandler.enableIdentity(m_targetMaster, m_qualifyNames);
	}

	/**
	 * Returns true only when every drone's process state equals STATE_FINISHED; an empty array
	 * also yields true.
	 */
	private boolean dronesFinished() {
		for (DataMoveDrone d : m_drones) {
			if (!d.getState().getProcessState().equals(DataMoveDrone.STATE_FINISHED))
				return false;
		}
		return true;
	}

  /**
   * client requesting current status
   * 
   * @param eventType
   * @return true if all drones are finished
   */
	private boolean reportState(int eventType) {
		DroneState[] states;
		// Stays true when there are no drones, so a cleared array counts as finished.
		boolean isDone = true;
		if (this.m_drones != null) {
			states = new DroneState[this.m_drones.length];
			int row = 0;
			for (int ndx = 0; ndx < this.m_drones.length; ndx++) {
				// row always equals ndx, so each drone's state lands at the drone's own index.
				states[row] = this.m_drones[ndx].getState();
				if (!states[row].getProcessState().equals(DataMoveDrone.STATE_FINISHED))
					isDone = false;
				row++;
			}
			DataMoveEvent dme = new DataMoveEvent(eventType, MY_ID, states);
			m_audience.fireListeners(dme);
		}
		return isDone;
	}
  
  //----------------------------------------------------------------------
  // Accessing and Updating the various ivars
  //----------------------------------------------------------------------
  protected void setPersistenceManager(PersistenceManager manager) {
    m_persistenceManager = manager;
  }
  protected void setSourceConnectionName(String name) {
    m_sourceConnectionName = name;
  }
  protected  void setTargetConnectionName(String name) {
    m_targetConnectionName = name;
  }
  protected void setTargetConnectionId(DBObjectId newId) {
    m_targetConnectionId = newId;
  }
  
  /**
   * return the next in the list
   * 
   * @see oracle.dbtools.migration.datamove.DataMoveMarshal#getDescriptor()
   */
	@Override
  public synchronized DataMoveDescriptor getDescriptor() {
		// Returns null both when no tables remain and when loading a descriptor fails, the latter
		// after logging the failure.
		DataMoveDescriptor dmd = null;
		// Synchronized so that hasNext and next run as one step, and two drones never receive the
		// same table.
		if (m_tables.hasNext()) {
			MgvAllTablesRec table = m_tables.next();
			try {
				dmd = DataMoveUtils.loadDescriptor(m_persistenceManager, table.getTableId(), m_targetConnectionId);
			} catch (PersistenceException e) {
				Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").log(
						Level.SEVERE, "DataMove.RETRIEVE_DESCRIPTOR_FAILED",
						e.getLocalizedMessage());
			}
		}
		return dmd;
	}
  protected PersistenceManager getPersistenceManager() {
    return m_persistenceManager;
  }

  protected PersistenceUtility getPersistenceUtility() {
    return m_persistenceUtility;
  }

  protected void setPersistenceUtility(PersistenceUtility persistenceUtility) {
    m_persistenceUtility = persistenceUtility;
	}

	/**
	 * Cancel directive received from parent.
	 */
	@Override
	public void signalCancel() {
		// Setting the flag first makes the polling loop in doWork stop reporting and wait only for
		// the drones.
		this.m_cancelled = true;
		if (this.m_drones != null) {
			for (DataMoveDrone c : this.m_drones) {
				c.signalCancel();
			}
		}
		// The cancel event uses type -1 and carries no drone states.
		DataMoveEvent dme = new DataMoveEvent(-1, MY_ID, null);
		m_audience.fireListeners(dme);
	  
	}
	
	public DataMoveAudience getAudience() {
		
		return m_audience;
	}
}
