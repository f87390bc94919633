package oracle.dbtools.raptor.schemabrowser.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;

/**
 * Reads the objects of a type: all of them, or with names given, fetches those objects and adds
 * them to the ones read before. The result is all the type's objects.
 */
public class ObjectsTask extends DatabaseQueryTask<List<DatabaseNode>> implements Task<DatabaseNode> {
  private final SBType m_type;
  private final String m_connName;
  private final String[] m_names;

  public ObjectsTask(SBType type, String connName, String[] names) {
    super("Objects Load", IRaptorTaskRunMode.MODAL, false, true); //$NON-NLS-1$
    m_type = type;
    m_connName = connName;
    m_names = names;
  }

  @Override
  protected List<DatabaseNode> doWork() throws TaskException {
    List<DatabaseNode> objects = m_type.getObjects();
    if (m_names != null) {
      List<String> added = new ArrayList<String>(Arrays.asList(m_names));
      for (DatabaseNode n : objects) {
        added.remove(n.getObjectName());
      }
      if (!added.isEmpty()) {
        m_type.addObjects(added.toArray(new String[0]));
      }
    }
    return new ArrayList<DatabaseNode>(m_type.getObjects());
  }

  @Override
  public String getConnectionName() {
    return m_connName;
  }

  @Override
  public String getQuery() {
    return null;
  }
}
