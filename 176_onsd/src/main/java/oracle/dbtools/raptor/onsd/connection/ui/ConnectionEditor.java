package oracle.dbtools.raptor.onsd.connection.ui;

import java.awt.Window;

import javax.swing.JOptionPane;

import oracle.dbtools.raptor.onsd.connection.NSConnectionException;
import oracle.dbtools.raptor.onsd.connection.NSConnectionInfo;
import oracle.dbtools.raptor.onsd.connection.NSConnectionType;
import oracle.dbtools.raptor.onsd.connection.NSConnections;
import oracle.ide.Ide;
import oracle.ide.panels.TDialogLauncher;
import oracle.ide.util.Namespace;

/**
 * The dialog that creates or edits a NoSQL store connection of a type: the type's page
 * ({@link NSConnectionType#getConnectionEditorClass}) over the connection's values, kept by the
 * type's {@link NSConnections} when the dialog is OKed.
 */
public final class ConnectionEditor
{
  private final Window m_parent;

  private ConnectionEditor(Window parent)
  {
    m_parent = parent;
  }

  public static ConnectionEditor getInstance()
  {
    return new ConnectionEditor(Ide.getMainWindow());
  }

  /**
   * @return the new connection's name, or null when the dialog is cancelled
   */
  public String createConnection(NSConnectionType type)
  {
    return edit(null, type);
  }

  /**
   * @return the connection's name after the edit (it may be renamed), or null when cancelled
   */
  public String editConnection(String name, NSConnectionType type)
  {
    return edit(name, type);
  }

  private String edit(String name, NSConnectionType type)
  {
    NSConnections conns = NSConnections.getInstance(type);
    BaseConnectionPanel page;
    try
    {
      page = type.getConnectionEditorClass().getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException(e);
    }
    NSConnectionInfo old = name != null ? conns.getConnectionInfo(name) : null;
    Namespace namespace = page.createNamespace(old, null);
    TDialogLauncher launcher = new TDialogLauncher(m_parent, name != null ? page.getEditTitle() : page.getCreateTitle(),
                                                   page, namespace);
    launcher.setPackDialog(true);
    if (!launcher.showDialog())
    {
      return null;
    }
    NSConnectionInfo info = page.createConnectionInfo(namespace);
    try
    {
      if (name == null)
      {
        conns.addConnection(info.getName(), info);
      }
      else if (name.equals(info.getName()))
      {
        conns.modifyConnection(name, info);
      }
      else
      {
        conns.addConnection(info.getName(), info);
        conns.removeConnection(name);
      }
    }
    catch (NSConnectionException e)
    {
      JOptionPane.showMessageDialog(m_parent, e.getCause() != null ? e.getCause().getMessage() : e.getMessage(),
                                    page.getCreateTitle(), JOptionPane.ERROR_MESSAGE);
      return null;
    }
    return info.getName();
  }
}
