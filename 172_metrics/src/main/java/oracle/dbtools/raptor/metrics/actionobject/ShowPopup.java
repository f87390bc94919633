/*
 * Shows a panel built from a template as an auto-hiding popup just below an owner node. Each get()
 * call creates a fresh panel instance, installs its root as the popup's scene root and opens the
 * popup at screen coordinates derived from the owner. Both properties must be set first, and the
 * owner must be displayed in a window.
 */
package oracle.dbtools.raptor.metrics.actionobject;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.PopupControl;
import javafx.scene.layout.Region;

import oracle.dbtools.raptor.metrics.panel.Action;
import oracle.dbtools.raptor.metrics.panel.PanelTemplate;
import oracle.dbtools.raptor.metrics.panel.TemplateInstance;

@DefaultProperty("panelTemplate")
public class ShowPopup implements Action {
  
  public ShowPopup() {
    init();
  }
  
  private final ObjectProperty<Node> ownerNodeProperty = new SimpleObjectProperty<Node>(this, "ownerNode");
  public Node getOwnerNode() { return ownerNodeProperty.get(); }
  public void setOwnerNode(Node node) { ownerNodeProperty.set(node); }
  public ObjectProperty<Node> ownerNodeProperty() { return ownerNodeProperty; }
  
  private final ObjectProperty<PanelTemplate<Parent>> panelTemplateProperty = new SimpleObjectProperty<PanelTemplate<Parent>>(this, "panelTemplate");
  public PanelTemplate<Parent> getPanelTemplate() { return panelTemplateProperty.get(); }
  public void setPanelTemplate(PanelTemplate<Parent> template) { panelTemplateProperty.set(template); }
  public ObjectProperty<PanelTemplate<Parent>> panelTemplateProperty() { return panelTemplateProperty; }
  
  @Override
  public Boolean get() {
    
    // A null instance skips the popup, yet get() still returns true.
    TemplateInstance<Parent> instance = getPanelTemplate().newPanel();
    if(instance != null) {
      Parent root = instance.getRootObject();
      // create a new popup window and associate it with the panel root
      PopupControl popupControl = new PopupControl();
      popupControl.setAutoHide(true);
      // When hidden, the popup swaps in an empty Region, so the panel root is detached from the
      // popup's scene once it closes.
      popupControl.getScene().setRoot(root);
      // event ensure the removal of the popup root
      popupControl.setOnHidden(event -> { popupControl.getScene().setRoot(new Region()); });
      
      // position it under the owner node
      Node ownerNode = getOwnerNode();
      // The local point (0, bounds height), for example (0, 24) for a node 24 px tall, is
      // converted to screen coordinates, where the popup's top-left corner is placed.
      Point2D pos = ownerNode.localToScreen(0., ownerNode.getBoundsInLocal().getHeight());
      popupControl.show(ownerNode.getScene().getWindow(), pos.getX(), pos.getY());
    }
    return true;
  }

}
