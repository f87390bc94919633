/*
 * Loads a nested FXML panel into the context's Pane at load time. Both the FXML path and any
 * bundle base name go through the context's path resolver. The entries of the parameter frame are
 * copied into a plain map. An FXMLHelper then loads the file with the parent panel controller and
 * the inherit flag. When the loaded controller is an AbstractController, it is given the resolved
 * FXML URL and the context, and the loaded node is appended to the pane.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableMap;
import javafx.scene.Node;
import javafx.scene.layout.Pane;

import javax.ide.util.MetaResource;

import oracle.dbtools.raptor.metrics.dataobject.Frame;

public class Inclusion extends AbstractDecoratorObject
{
  private final StringProperty fxmlProperty = new SimpleStringProperty(this, "fxml");
  private final BooleanProperty inheritControllerProperty = new SimpleBooleanProperty(this, "inheritController");

  /**
   * Entries put into the map returned by getParameters are what onLoad hands to the loaded FXML.
   */
  private final Frame parameters = new Frame();

  public String getFxml()
  {
    return fxmlProperty.get();
  }
  public void setFxml(String fxml)
  {
    fxmlProperty.set(fxml);
  }
  public StringProperty fxmlProperty()
  {
    return fxmlProperty;
  }

  public boolean isInheritController()
  {
    return inheritControllerProperty.get();
  }
  public void setInheritController(boolean flag)
  {
    inheritControllerProperty.set(flag);
  }
  public BooleanProperty inheritControllerProperty()
  {
    return inheritControllerProperty;
  }

  public ObservableMap<String, Object> getParameters()
  {
    return parameters.get();
  }

  @Override
  protected Class<? extends AbstractContextObject> getBindAsClass()
  {
    return Inclusion.class;
  }

  @Override
  protected void onLoad(Context context)
  {
    PathResolver pathResolver = context.getPathResolver();
    ClassLoader classLoader = context.getClassLoader();

    String bundleBaseName = context.getBundleBaseName();
    String connectionName = context.getConnectionName();
    Object parentPanelController = context.getParentPanelController();

    String fxml = pathResolver.process(getFxml());
    Map<String,Object> parameters = new HashMap<String,Object>();

    // The frame is copied name by name into a new HashMap, so the helper receives a plain map
    // snapshot rather than the observable frame.
    for (String n : this.parameters.getNames())
    {
      parameters.put(n, this.parameters.getValue(n));
    }

    // The bundle base name is optional and is resolved only when the context supplies one.
    if (bundleBaseName != null)
    {
      bundleBaseName = pathResolver.process(bundleBaseName);
    }

    FXMLHelper<Node> helper = new FXMLHelper<Node>(classLoader, fxml, parentPanelController, isInheritController(), bundleBaseName, connectionName, parameters);
    AbstractController controller = helper.getController(AbstractController.class);

    // Only a controller that the helper yields as an AbstractController gets the URL and the
    // context; otherwise this step is skipped.
    if (controller != null)
    {
      fxml = context.getPathResolver().process(getFxml());

      controller.onSetContext(new MetaResource(classLoader, fxml).toURL(), context);
    }

    Node panel = helper.getPanel();

    // The context must hold a Pane here. CSS is applied after the node joins the pane so that
    // styles reaching it through the pane are in effect right away.
    if (panel != null)
    {
      context.getContainer(Pane.class).getChildren().add(helper.getPanel());

      panel.applyCss();
    }
  }
}
