/*
 * Gives the schema's types as the result of a modal database task on the named connection. It runs
 * no query of its own, so getQuery returns null.
 */
package oracle.dbtools.raptor.schemabrowser.model;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;

/**
 * Reads the object types of a schema.
 */
public class TypesTask extends DatabaseQueryTask<List<SBType>> implements Task<SBType> {
  private final SBSchema m_schema;
  private final String m_connName;

  public TypesTask(SBSchema schema, String connName) {
    super("Types Load", IRaptorTaskRunMode.MODAL, false, true); //$NON-NLS-1$
    m_schema = schema;
    m_connName = connName;
  }

  @Override
  protected List<SBType> doWork() throws TaskException {
    // A new list, so changes to the result do not touch the collection getTypes returns.
    return new ArrayList<SBType>(m_schema.getTypes());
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
