/*
 * Keeps one JDBC connection of a fixed class behind a weak reference and returns it from every
 * get, peek, valid, lock and NLS accessor, all of which chain down to peekDataTypeConnection. Lock
 * and unlock only return the connection or do nothing. Subclasses replace the connection with
 * setDataTypeConnection or drop it with releaseDataTypeConnection, which can close it first. Each
 * replacement fires a "connection" property change carrying the old and new values to listeners
 * registered for that name.
 */
package oracle.dbtools.raptor.datatypes.impl;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.raptor.datatypes.DataTypeConnectionException;
import oracle.dbtools.raptor.datatypes.DataTypeConnectionProvider;
import oracle.dbtools.raptor.datatypes.DataTypeFactory;

public class DataTypeConnectionProviderImpl<C extends Connection> implements DataTypeConnectionProvider<C>
{

  protected final Class<C>                                 connectionClass;
  /**
   * Weak, so the connection can be garbage-collected once nothing else holds it; after that every
   * accessor returns null.
   */
  private   WeakReference<C>                               connection;
  private PropertyChangeSupport                            propertyChangeSupport = new PropertyChangeSupport(this);
  public static final String                               CONNECTION = "connection";

  public DataTypeConnectionProviderImpl(Class<C> connectionClass)
  {
      this(connectionClass, null);
  }

  public DataTypeConnectionProviderImpl(Class<C> connectionClass, C connection)
  {
      this.connectionClass = connectionClass;
      // The cast throws ClassCastException for a connection of another class; null passes and
      // leaves the reference empty.
      this.connection = new WeakReference<C>(connectionClass.cast(connection));
  }

  public DataTypeConnectionProviderImpl(C connection)
  {
      // The class is the argument's runtime class, so a null argument throws NullPointerException
      // here.
      this.connectionClass = (Class<C>)connection.getClass();
      this.connection = new WeakReference<C>(connection);
  }
  
  protected C setDataTypeConnection(C connection){
      C oldConnection = peekDataTypeConnection();
      this.connection = new WeakReference<C>(connectionClass.cast(connection));
      // PropertyChangeSupport fires nothing when old and new are equal and non-null, so setting
      // the same connection again notifies no one.
      firePropertyChange(CONNECTION, oldConnection, connection);
      return oldConnection;
  }

  protected C releaseDataTypeConnection(boolean close) throws DataTypeConnectionException{
      C oldConnection = peekDataTypeConnection();
      try{
          // Closes only when asked to, when a connection is still held and when it is not already
          // closed; an SQLException from isClosed or close is rethrown wrapped.
          if (close && (oldConnection != null) && !oldConnection.isClosed()){
              oldConnection.close();
          }
      }catch(SQLException e){
          throw new DataTypeConnectionException(e);
      }
      // Clears the reference, fires a change to null and returns the previous connection, which
      // may now be closed.
      return setDataTypeConnection(null);
  }
  @Override
  public C peekDataTypeConnection()
  {
      return connection.get();
  }
  
  @Override
  public C getDataTypeConnection()
  {
      return peekDataTypeConnection();
  }

  @Override
  public C getValidDataTypeConnection()
  {
      return getDataTypeConnection();
  }
  
  @Override
  public void unlockDataTypeConnection() throws DataTypeConnectionException
  {
  }

  @Override
  public C lockDataTypeConnection() throws DataTypeConnectionException
  {
      return lockDataTypeConnection(false);
  }

  @Override
  public C lockDataTypeConnection(boolean prompt) throws DataTypeConnectionException
  {
      return getValidDataTypeConnection();
  }

  @Override
  public C getNLSConnection()
  {
      return getDataTypeConnection();
  }

  @Override
  public C peekNLSConnection()
  {
      return peekDataTypeConnection();
  }

  @Override
  public C getValidNLSConnection() throws DataTypeConnectionException
  {
      return getValidDataTypeConnection();
  }
  
  @Override
  public void unlockNLSConnection() throws DataTypeConnectionException
  {
  }

  @Override
  public C lockNLSConnection() throws DataTypeConnectionException
  {
      return lockNLSConnection(false);
  }

  @Override
  public C lockNLSConnection(boolean prompt) throws DataTypeConnectionException
  {
      return getValidNLSConnection();
  }
  
  @Override
  public Class<C> getDataTypeConnnectionClass()
  {
      return connectionClass;
  }

  @Override
  public DataTypeFactory getDataTypeFactory()
  {
      return DataTypeFactory.getInstance();
  }
  
  private static boolean areEquals(Object obj1, Object obj2)
  {
      // Null-safe equality: true for the same reference, including both null, and otherwise true
      // only when equals says so.
      return (obj1 == obj2) || ((obj1 != null) && (obj2 != null) && obj1.equals(obj2));
  }

/**
 * Listeners hear only changes to the named property, such as CONNECTION.
 */
public void addPropertyChangeListener(String propertyName,
		PropertyChangeListener listener) {
	propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
}

public void firePropertyChange(String propertyName, Object oldValue,
		Object newValue) {
	propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
}

public void removePropertyChangeListener(String propertyName,
		PropertyChangeListener listener) {
	propertyChangeSupport.removePropertyChangeListener(propertyName, listener);  
}
}
