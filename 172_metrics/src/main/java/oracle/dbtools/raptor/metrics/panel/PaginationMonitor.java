/*
 * Fills a Pagination control with panels made by the configured PanelFactory, one page at a time.
 * On start it installs a page factory on the FX thread. Each page request closes the current
 * panel, then creates a new one with the page index exposed as the global variable pageNo, tags it
 * with the optional style class and starts it. Stopping or closing releases the live panel, and
 * stopping also removes the page factory.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.Pagination;
import javafx.scene.layout.Region;

import oracle.dbtools.raptor.metrics.dataobject.MarkerValues;

public class PaginationMonitor extends AbstractMonitorObject {

   private final StringProperty styleClassProperty = new SimpleStringProperty(this, "styleClass");
   private final ObjectProperty<PanelFactory> panelFactoryProperty = new SimpleObjectProperty<>(this, "panelFactory");

   public String getStyleClass() {
      return styleClassProperty.get();
   }

   public void setStyleClass( String aValue ) {
      styleClassProperty.set(aValue);
   }

   public StringProperty styleClassProperty() {
      return styleClassProperty;
   }

   public PanelFactory getPanelFactory() {
      return panelFactoryProperty.get();
   }

   public void setPanelFactory( PanelFactory aValue ) {
      panelFactoryProperty.set(aValue);
   }

   public ObjectProperty<PanelFactory> panelFactoryProperty() {
      return panelFactoryProperty;
   }

   /**
    * The one live panel; createPanel and closePanel keep at most one open at a time.
    */
   private PanelFactory<Region>.Instance panelInstance;

   @Override
   protected Class<? extends Node> getBindToClass() {
      return Pagination.class;
   }

   @Override
   protected void scanRelated( Context aContext, Consumer<List<? extends AbstractContextObject>> aCollector ) {
      // Reports the panel factory as a related object; createPanel needs it set.
      aCollector.accept(Collections.singletonList(getPanelFactory()));
   }

   @Override
   protected void onStart( Context aContext ) {
      Pagination pagination = aContext.<Pagination> getContainer(Pagination.class);
      // Pagination is a UI control, so its page factory is changed on the JavaFX application
      // thread.
      Platform.runLater(() -> {
         pagination.setPageFactory(( t ) -> createPanel(t));
      });
   }

   @Override
   protected void onStop( Context aContext ) {
      closePanel();
      Pagination pagination = aContext.<Pagination> getContainer(Pagination.class);
      Platform.runLater(() -> {
         pagination.setPageFactory(null);
      });
   }

   @Override
   protected void onClose( Context aContext ) {
      closePanel();
   }

   private Region createPanel( int aPageNo ) {
      // Closing first stops the previous page's panel from staying open once its replacement is
      // made.
      closePanel();

      PanelFactory panelFactory = getPanelFactory();

      Map<String, Object> globalVariables = new HashMap<>();
      // Pagination passes a zero-based page index.
      globalVariables.put("pageNo", aPageNo);
      MarkerValues markerValues = new MarkerValues(globalVariables);

      panelInstance = panelFactory.createPanel(markerValues);

      String styleClass = getStyleClass();
      if ( styleClass != null ) {
         panelInstance.getPanel().getStyleClass().add(styleClass);
      }

      panelInstance.start();

      return panelInstance.getPanel();
   }

   private void closePanel() {
      if ( panelInstance != null ) {
         panelInstance.close();
         panelInstance = null;
      }
   }
}
