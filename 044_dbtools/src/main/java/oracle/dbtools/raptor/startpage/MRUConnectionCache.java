/*
 * Keeps a persisted list of up to ten recently opened connection names in the IDE preferences,
 * stored as a list structure inside a hash that is found or created under DATA_KEY. As a
 * connection listener, it moves a name to the front when that connection opens. It also replaces
 * or drops entries when connections are renamed, modified or removed. The object is created on the
 * first getInstance call and reused after that, and reads return a fresh copy of the names.
 */
package oracle.dbtools.raptor.startpage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.raptor.connections.ConnectionListener;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.RaptorHashStructureAdapter;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.config.Preferences;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.ListStructure;

public class MRUConnectionCache extends RaptorHashStructureAdapter
    implements ConnectionListener
{
  private static final String DATA_KEY = "MRUConnectionCache";

  private static final String CONNECTIONS_KEY = "Connections";

  private static final String MRU_LIST_KEY = "MostRecentlyUsed";

  /**
   * The limit is enforced by trimListStructure after each add, which drops names from the end, so
   * the oldest go first.
   */
  private static final int MRU_LIST_LENGTH = 10;

  private static MRUConnectionCache INSTANCE;

  public static MRUConnectionCache getInstance()
  {
    if (null == INSTANCE)
      INSTANCE = new MRUConnectionCache(findOrCreate(Preferences.getPreferences(), DATA_KEY));

    return INSTANCE;
  }

  private MRUConnectionCache(HashStructure hashStructure)
  {
    super(hashStructure);
  }

  public List<String> getMRUConnections()
  {
    // This is null until a name has ever been added, in which case the method falls through to the
    // empty list.
    ListStructure listStructure =
        getRootHash().getListStructure(encode(MRU_LIST_KEY));

    if (listStructure != null)
    {
      List /*String*/ retVal = new ArrayList<>();

      // The copy is built while holding the structure's iterator lock, so the names come out in
      // stored order, most recent first.
      synchronized (listStructure.iteratorLock())
      {
        for (Iterator it = listStructure.iterator(); it.hasNext();)
        {
          String encoded = (String) it.next();
          String connectionName = decode(encoded);
          retVal.add(connectionName);
        }
      }

      return retVal;
    }

    return Collections.emptyList();
  }

  public void addMRUConnection(String connectionName)
  {
    // private and temporary connections are not tracked
    if (Connections.isPrivateConnection(connectionName) ||
        Connections.isTemporaryConnection(connectionName))
      return;

    ListStructure orCreateListStructure =
        getRootHash().getOrCreateListStructure(encode(MRU_LIST_KEY));

    // Removing an existing name first keeps each name at most once, so reopening moves it to the
    // front: [B, A, C] plus A becomes [A, B, C].
    if (orCreateListStructure.contains(connectionName))
      orCreateListStructure.remove(connectionName);

    orCreateListStructure.add(0, connectionName);
    trimListStructure(orCreateListStructure);
  }

  private void trimListStructure(ListStructure listStructure)
  {
    // ensure that list never exceeds max length
    while (listStructure.size() > MRU_LIST_LENGTH)
      listStructure.remove(listStructure.size() - 1);
  }

  /**
   * Shared by remove, rename and modify events. The old name's entry is replaced at the same index
   * by the new name, or just removed when newName is null. Names not in the list are ignored.
   */
  private void handleConnectionRenamed(String oldName, String newName)
  {
    ListStructure listStructure =
        getRootHash().getListStructure(encode(MRU_LIST_KEY));

    if (listStructure != null)
    {
      int indexOf = listStructure.indexOf(oldName);

      if (indexOf >= 0)
      {
        listStructure.remove(indexOf);

        if (newName != null)
          listStructure.add(indexOf, newName);

        try
        {
          // Preferences are saved here only while the IDE is quitting, and a failed save is logged
          // as a warning.
          if (Ide.isQuitting())
            Preferences.getPreferences().save();
        }
        catch (IOException e)
        {
          Logger.warn(getClass(), e);
        }
      }
    }
  }

  /**
   * Key that the base adapter uses for the root hash holding the MRU list.
   */
  @Override
  protected String getRootKey()
  {
    return CONNECTIONS_KEY;
  }

  // implementation of ConnectionListener

  public void connectionAdded(ConnectionEvent event)
  {

  }

  public void connectionRemoved(ConnectionEvent event)
  {
    handleConnectionRenamed(event.getConnectionName(), null);
  }

  public void connectionRenamed(ConnectionEvent event)
  {
    handleConnectionRenamed(event.getOldName(), event.getConnectionName());
  }

  public void connectionModified(ConnectionEvent event)
  {
    handleConnectionRenamed(event.getOldName(), event.getConnectionName());
  }

  /**
   * Opening a connection is the only event that adds to the list.
   */
  public void connectionOpened(ConnectionEvent event)
  {
    addMRUConnection(event.getConnectionName());
  }

  public void connectionClosed(ConnectionEvent event)
  {

  }
}
