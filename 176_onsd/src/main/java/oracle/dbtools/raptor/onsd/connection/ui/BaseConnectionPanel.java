package oracle.dbtools.raptor.onsd.connection.ui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JTextField;

import oracle.dbtools.raptor.onsd.OnsdBrowserResources;
import oracle.dbtools.raptor.onsd.connection.NSConnectionInfo;
import oracle.dbtools.raptor.onsd.connection.NSConnections;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.Namespace;
import oracle.javatools.util.ModelUtil;

/**
 * The page of a connection type's create and edit dialogs. It holds the connection's name; the
 * subclass lays out its own fields around it ({@link #createComponent}), reads and writes them in
 * the dialog's namespace, and makes the connection's info from the namespace when the page is left.
 */
public abstract class BaseConnectionPanel extends DefaultTraversablePanel
{
  protected static final String CONNECTION_NAME = "Onsd.ConnectionName";

  protected final JTextField m_name = new JTextField(20);

  private boolean m_built;

  /** The name the connection had when the page was entered (null for a new one). */
  private String m_original;

  public abstract String getCreateTitle();

  public abstract String getEditTitle();

  public abstract String getHelpID();

  /** The page's fields, the name field among them. */
  protected abstract Component createComponent();

  /** The connection's info from the values the page left in the namespace. */
  protected abstract NSConnectionInfo createConnectionInfo(Namespace aNamespace);

  /** The namespace the page is shown with: the values of the connection's info, or none for a new one. */
  protected Namespace createNamespace(NSConnectionInfo aInfo, String[] someLabels)
  {
    Namespace nsp = new Namespace();
    if (aInfo != null)
    {
      nsp.put(CONNECTION_NAME, aInfo.getName());
      nsp.put("Onsd.Hosts", aInfo.getHosts());
      nsp.put("Onsd.StoreName", aInfo.getStoreName());
      nsp.put("Onsd.Username", aInfo.getUsername());
      nsp.put("Onsd.Password", aInfo.getPassword());
    }
    return nsp;
  }

  @Override
  public void addNotify()
  {
    build();
    super.addNotify();
  }

  private void build()
  {
    if (!m_built)
    {
      m_built = true;
      setLayout(new BorderLayout());
      add(createComponent(), BorderLayout.CENTER);
    }
  }

  @Override
  public void onEntry(TraversableContext aNamespace)
  {
    build();
    String name = (String)aNamespace.get(CONNECTION_NAME);
    m_original = name;
    m_name.setText(name != null ? name : "");
  }

  @Override
  public void onExit(TraversableContext aNamespace) throws TraversalException
  {
    String name = m_name.getText().trim();
    if (!ModelUtil.hasLength(name))
    {
      throw new TraversalException(OnsdBrowserResources.getString("NEW_CONN_MISSING_NAME"));
    }
    if (!name.equals(m_original) && NSConnections.getInstance().getConnectionInfo(name) != null)
    {
      throw new TraversalException(OnsdBrowserResources.getString(OnsdBrowserResources.NEW_CONN_DUPLICATE_NAME));
    }
    aNamespace.put(CONNECTION_NAME, name);
  }
}
