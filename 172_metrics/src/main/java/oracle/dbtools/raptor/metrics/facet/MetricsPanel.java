/*
 * Builds a JavaFX region that hosts a panel loaded from FXML through a PanelFactory. A Builder
 * collects the class loader, resolver path, FXML path and optional settings. build() creates the
 * region and passes everything to initialize, which sets up the path resolver and the root factory
 * and makes the created panel the only child. Size queries and layout are delegated to that child,
 * so the wrapper takes its size. start, close and isRunning forward to the panel instance, and a
 * start only takes effect once the panel is in a scene.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.layout.Region;

import oracle.dbtools.raptor.metrics.panel.ContextObjectVisitor;
import oracle.dbtools.raptor.metrics.panel.PathResolver;

/**
 * Hosts a panel loaded from an FXML file. The MetricsPanel instance can be used like any
 * regular javafx Region instance.
 */
public class MetricsPanel extends Region {

   public static Builder newBuilder(ClassLoader classLoader, String resolverPath) {
      return new Builder(classLoader, resolverPath);
   }
   
   public static Builder newBuilder(ClassLoader classLoader, String resolverPath, String fxml) {
      return new Builder(classLoader, resolverPath, fxml);
   }
   
   public static class Builder {

      private final ClassLoader classLoader;
      private final String resolverPath;
      private final String fxml;
      private String bundleBaseName;
      private String css;
      private String connectionName;
      private Map<String, String> connectionNameMap;
      private Map<String, Object> parameters;
      private List<ContextObjectVisitor> contextObjectVisitors;
      
      public Builder bundleBaseName(String baseName) {
         this.bundleBaseName = baseName;
         return this;
      }
      
      public Builder css(String css) {
         this.css = css;
         return this;
      }
      
      public Builder connectionName(String name) {
         this.connectionName = name;
         return this;
      }

      /**
       * Keyed names let nested factories pick a connection through their connectionKey. The map is
       * created on first use, and a later call with the same key replaces the earlier name.
       */
      public Builder connectionName(String key, String name) {
         if (connectionNameMap == null) {
            connectionNameMap = new HashMap<>();
         }
         connectionNameMap.put(key, name);
         return this;
      }
      
      public Builder parameters(Map<String, Object> params) {
         this.parameters = params;
         return this;
      }
      
      /**
       * Visitors accumulate across calls, in order. They are applied to each context object after
       * it is initialized.
       */
      public Builder contextObjectVisitors(ContextObjectVisitor ...visitors) {
         if (contextObjectVisitors == null) {
            contextObjectVisitors = new ArrayList<>();
         }
         contextObjectVisitors.addAll(Arrays.asList(visitors));
         return this;
      }
      
      /**
       * Each call builds a new panel from the current settings. Parameters are copied into the
       * factory, and the name map is wrapped in an unmodifiable view.
       */
      public MetricsPanel build() {
         MetricsPanel panel = new MetricsPanel();
         panel.initialize(resolverPath, fxml, parameters, classLoader, bundleBaseName, css, connectionName, connectionNameMap, contextObjectVisitors);
         return panel;
      }
      
      /**
       * With no separate FXML path, resolverPath is used as both the resolver base and the FXML
       * path.
       */
      private Builder(ClassLoader classLoader, String resolverPath) {
         this(classLoader, resolverPath, resolverPath);
      }

      private Builder(ClassLoader classLoader, String resolverPath, String fxml) {
         this.classLoader = classLoader;
         this.resolverPath = resolverPath;
         this.fxml = fxml;
      }
      
   }
   
   /**
    * Stays null when the factory returns no instance, in which case the region has no child.
    */
   private PanelFactory<Region>.Instance instance;
   private PathResolver pathResolver;
   
   /**
    * @return the path resolver for this panel
    */
   public PathResolver getPathResolver() {
      return pathResolver;
   }
   
   /**
    * The region instance that is displayed.
    * 
    * @return the region instance that is displayed.
    */
   public Region getRoot() {
      return instance.getPanel();
   }
   
   /**
    * Returns true if the panel is running or a start is pending.
    * 
    * @return true if the panel is running
    */
   public boolean isRunning() {
      return instance.isRunning();
   }
   
   /**
    * Starts the panel.
    */
   public void start() {
      // Only requests a start. The instance runs its context objects when the panel first gets a
      // scene, or later on the FX thread if it had been stopped.
      instance.start();
   }
   
   /**
    * Stops and closes the panel.
    */
   public void close() {
      // Stops the instance, then closes each of its context objects.
      instance.close();
   }
   
   @Override
   protected double computePrefHeight(double width) {
      return instance.getPanel().prefHeight(width);
   }

   @Override
   protected double computePrefWidth(double height) {
      return instance.getPanel().prefWidth(height);
   }

   @Override
   protected double computeMinHeight(double width) {
      return instance.getPanel().minHeight(width);
   }

   @Override
   protected double computeMinWidth(double height) {
      return instance.getPanel().minWidth(height);
   }

   @Override
   protected double computeMaxHeight(double width) {
      return instance.getPanel().maxHeight(width);
   }

   @Override
   protected double computeMaxWidth(double height) {
      return instance.getPanel().maxWidth(height);
   }

   @Override
   protected void layoutChildren() {
      // The child fills the whole region from the top-left corner, with no baseline offset.
      layoutInArea(instance.getPanel(), 0, 0, getWidth(), getHeight(), 0, HPos.LEFT, VPos.TOP);
   }
   
   private MetricsPanel() {
   }
   
   /**
    * initRootFactory must run before createPanel, because loading reads the resolver, class loader
    * and bundle name that it stores.
    */
   private void initialize(String resolverPath, String fxml, Map<String, Object> params, ClassLoader classLoader, String bundleBaseName, String css, String defaultConnectionName, Map<String, String> nameMap, List<ContextObjectVisitor> contextObjectVisitors) {
      // This resolver becomes the factory's base. The factory builds a child resolver from it and
      // the FXML path for its context objects.
      pathResolver = new PathResolver(resolverPath);
      PanelFactory<Region> f = new PanelFactory<>();
      if (params != null) {
         f.getParameters().putAll(params);
      }
      f.initRootFactory(fxml, pathResolver, classLoader, bundleBaseName, css, defaultConnectionName, nameMap, contextObjectVisitors);
      instance = f.createPanel();
      if (instance != null) {
         // setAll makes the loaded root the sole child, so sizing and layout track it.
         getChildren().setAll(instance.getPanel());
      }
   }
   
}
