/*
 * Loads a panel from FXML and manages the life cycle of each loaded instance together with its
 * context objects. createPanel loads the FXML and wraps the root, controller, namespace and
 * context objects in an Instance. The Instance waits for the root's first scene, then checks facet
 * bindings, resolves and initializes every context object and applies the visitors, and runs them
 * if a start was requested. start, stop, restart and close drive a small state machine, and
 * stopped instances run again later through Platform.runLater. A factory is either the root, set
 * up by initRootFactory, or nested, and then onResolve copies its settings from the enclosing
 * context.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.engine.DXService;
import oracle.dbtools.raptor.metrics.panel.AbstractContextObject;
import oracle.dbtools.raptor.metrics.panel.AbstractFXMLConsumer;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.ContextObjectVisitor;
import oracle.dbtools.raptor.metrics.panel.FXMLNamespace;
import oracle.dbtools.raptor.metrics.panel.NamedValues;
import oracle.dbtools.raptor.metrics.panel.PathResolver;

public class PanelFactory<T extends Node> extends AbstractFXMLConsumer<T> {
   
   /**
    * CREATED means loaded but not yet in a scene. The two START_PENDING states mean a start waits
    * for the scene or for the deferred run. RUNNING means the context objects are started. STOPPED
    * means initialized but not running.
    */
   private enum State {
      CREATED, CREATED_START_PENDING, STOPPED_START_PENDING, RUNNING, STOPPED;
   }
   
   /**
    * One loaded panel and its context objects. Only state changes after construction.
    */
   public class Instance {

      private final T panel;
      private final List<AbstractContextObject> contextObjects;
      private final Object controller;
      private final URL fxmlLocation;
      private final FXMLNamespace namespace;
      private State state;
      
      public T getPanel() {
         return panel;
      }

      public Object getController() {
         return controller;
      }
      
      public <T> T getController(Class<T> cls) {
         if (controller != null && cls.isAssignableFrom(controller.getClass())) {
            return (T) controller;
         }
         return null;
      }
      
      public URL getFXMLLocation() {
         return fxmlLocation;
      }
      
      public FXMLNamespace getNamespace() {
         return namespace;
      }
      
      /**
       * Pending starts count as running, so callers see a requested start before the scene or the
       * deferred run has happened.
       */
      public boolean isRunning() {
          switch (state) {
              case CREATED_START_PENDING:
              case STOPPED_START_PENDING:
              case RUNNING:
                  return true;
              default:
                  return false;
          }
      }

      /**
       * From CREATED only the state changes, because onSceneSet will run it; from STOPPED a run is
       * queued. Running or pending states are left alone, so repeated starts queue nothing extra.
       */
      public void start() {
          switch (state) {
              case CREATED:
                  state = State.CREATED_START_PENDING;
                  break;
              case STOPPED:
                  deferRun();
                  state = State.STOPPED_START_PENDING;
                  break;
          }
      }

      /**
       * Cancelling a pending start only reverts the state, and a queued deferred run then finds
       * STOPPED and does nothing. Only RUNNING actually stops the context objects.
       */
      public void stop() {
          switch (state) {
              case CREATED_START_PENDING:
                  state = State.CREATED;
                  break;
              case STOPPED_START_PENDING:
                  state = State.STOPPED;
                  break;
              case RUNNING:
                  unrun();
                  state = State.STOPPED;
                  break;
          }
      }
      
      /**
       * Unlike start, a running panel is stopped and queued to run again. Pending states are left
       * alone because a run is already due.
       */
      public void restart() {
         switch (state) {
         case RUNNING:
            unrun();
            deferRun();
            state = State.STOPPED_START_PENDING;
            break;
         case CREATED:
            state = State.CREATED_START_PENDING;
            break;
         case STOPPED:
            deferRun();
            state = State.STOPPED_START_PENDING;
            break;
         }
      }
      
      public void close() {
         // Stopping first gives running context objects their stop before they are closed.
         stop();
         closePanel(this, contextObjects);
      }

      private void deferRun() {
         //runs the panel context objects later on the FX application thread
         Platform.runLater(() -> onDeferredRun());
      }
      
      /**
       * Runs once, on the first scene change. It tags the root with this instance so enclosing
       * panels can find it, applies CSS, checks facet bindings (throwing IllegalArgumentException
       * on a bad one), then resolves and initializes. A start requested earlier runs now;
       * otherwise the instance goes to STOPPED, so later starts use the deferred path.
       */
      private void onSceneSet() {
          panel.getProperties().put(PanelFactory.class, this);
          panel.applyCss();
          checkFacetObjects(contextObjects);
          initializePanel(this, contextObjects, contextObjectVisitors);
          switch (state) {
              case CREATED_START_PENDING:
                  run();
                  state = State.RUNNING;
                  break;
              case CREATED:
                  state = State.STOPPED;
                  break;
          }
      }
      
      /**
       * Runs only if the start is still pending when the FX thread gets to it. A stop in between
       * leaves STOPPED and skips the run.
       */
      private void onDeferredRun() {
          switch (state) {
              case STOPPED_START_PENDING:
                  run();
                  state = State.RUNNING;
                  break;
          }
      }
      
      private void run() {
         startPanel(this, contextObjects);
      }
      
      private void unrun() {
         stopPanel(this, contextObjects);
      }
      
      private Instance(T p, Object c, Map<String, Object> nsMap, URL url, List<AbstractContextObject> contextObjects) {
          state = State.CREATED;
         panel = p;
         controller = c;
         fxmlLocation = url;
         this.contextObjects = contextObjects;
         namespace = new FXMLNamespace() {

            @Override
            public Collection<String> getNames() {
               return nsMap.keySet();
            }

            @Override
            public Object get(String name) {
               return nsMap.get(name);
            }

            // Returns null both for a missing name and for a value of another type.
            @Override
            public <T> T get(Class<T> cls, String name) {
               Object o = nsMap.get(name);
               if (o != null && cls.isAssignableFrom(o.getClass())) {
                  return (T) o;
               }
               return null;
            }

            @Override
            public <T> T get(Class<T> cls, String name, T def) {
               // def also replaces a value of the wrong type, not only a missing one.
               Object o = get(cls, name);
               if (o == null) {
                  o = def;
               }
               return (T) o;
            }
            
         };
          // The listener removes itself after the first scene change, so onSceneSet runs only once
          // per instance.
          panel.sceneProperty().addListener(new ChangeListener<Scene>(){
              @Override
              public void changed(ObservableValue<? extends Scene> observable, Scene oldScene, Scene newScene) {
                  onSceneSet();
                  panel.sceneProperty().removeListener(this);
              }
          });
      }
      
   }
   
   /**
    * Key into the connection name map. When set, onResolve uses the mapped name instead of the
    * inherited default.
    */
   private final StringProperty connectionKeyProperty = new SimpleStringProperty(this, "connectionKey");
   
   public String getConnectionKey() {
      return connectionKeyProperty.get();
   }

   public void setConnectionKey(String key) {
      connectionKeyProperty.set(key);
   }

   public StringProperty connectionKeyProperty() {
      return connectionKeyProperty;
   }
   
   /**
    * Settings shared by every Context this factory creates. initRootFactory fills them for a root
    * factory, and onResolve fills them for a nested one.
    */
   private PathResolver pathResolver;
   /**
    * Resolver handed to this panel's context objects. It is built from the FXML path processed by
    * pathResolver.
    */
   private PathResolver childPathResolver;
   /**
    * Controller of the enclosing panel. It stays null for a root factory, since initRootFactory
    * does not set it.
    */
   private Object parentPanelController;
   private String defaultConnectionName;
   private Map<String, String> connectionNameMap;
   private ClassLoader classLoader;
   private String bundleBaseName;
   private String css;
   private List<ContextObjectVisitor> contextObjectVisitors;
   
   public PanelFactory<T>.Instance createPanel() {
      return createPanel(null);
   }
   
   /**
    * Each call loads the FXML again and returns a new Instance, or null when loading gives no
    * result.
    */
   public PanelFactory<T>.Instance createPanel(NamedValues variables) {
      
      PanelFactory<T>.Instance instance = null;
      LoadResult loadResult = loadFXML(variables, pathResolver, classLoader, bundleBaseName);
      if (loadResult != null) {
         instance = new Instance((T) loadResult.getFxmlRoot(), loadResult.getController(), loadResult.getNamespace(), loadResult.getFxmlLocation(), loadResult.getContextObjects());
      }
      
      return instance;
   }
   
   /**
    * Runs when this factory is itself a context object of an enclosing panel: it takes over the
    * enclosing settings and resolves its own FXML with the parent's resolver. A null or empty key
    * keeps the parent's connection name, and an unknown key logs a warning and falls back to it
    * too. Example: with the map {src=A}, key "src" gives A and key "dst" gives the parent's name.
    */
   @Override
   protected void onResolve(Context ctx) {
      pathResolver = ctx.getPathResolver();
      // Must follow the pathResolver assignment, because the child resolver is built from it.
      childPathResolver = createChildPathResolver();
      parentPanelController = ctx.getPanelController();
      classLoader = ctx.getClassLoader();
      bundleBaseName = ctx.getBundleBaseName();
      css = ctx.getCss();
      contextObjectVisitors = ctx.getContextObjectVisitors();
      connectionNameMap = ctx.getConnectionNameMap();
      String key = getConnectionKey();
      if (key == null || key.isEmpty()) {
         defaultConnectionName = ctx.getConnectionName();
      }
      else {
         defaultConnectionName = connectionNameMap.get(key);
         if (defaultConnectionName == null) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, "connection name with key ''{0}'' not found", key);
            defaultConnectionName = ctx.getConnectionName();
         }
      }
   }
   
   void initRootFactory(String fxml, PathResolver pathResolver, ClassLoader classLoader, String bundleBaseName, String css, String defaultConnectionName, Map<String, String> nameMap, List<ContextObjectVisitor> contextObjectVisitors) {
      this.pathResolver = pathResolver;
      this.defaultConnectionName = defaultConnectionName;
      this.classLoader = classLoader;
      this.bundleBaseName = bundleBaseName;
      this.css = css;
      this.contextObjectVisitors = contextObjectVisitors;
      // A null name map becomes an empty unmodifiable map, so nested factories looking up a key in
      // onResolve never get a null map.
      connectionNameMap = Collections.unmodifiableMap(nameMap != null ? nameMap : Collections.EMPTY_MAP);
      // setFxml must come before createChildPathResolver, which reads getFxml.
      setFxml(fxml);
      childPathResolver = createChildPathResolver();
   }
 
   /**
    * All objects are resolved before any is initialized. Visitors run last, object by object, with
    * each visitor applied in list order. This context carries no listener list.
    */
   private void initializePanel(PanelFactory<T>.Instance instance, List<AbstractContextObject> contextObjects, List<ContextObjectVisitor> contextObjectVisitors) {
      Context ctx = createContext(instance, null);
      for (AbstractContextObject o : contextObjects) {
         resolve(o, ctx);
      }
      for (AbstractContextObject o : contextObjects) {
         init(o, ctx);
      }
      if (contextObjectVisitors != null) {
         for (AbstractContextObject o : contextObjects) {
            for (ContextObjectVisitor v : contextObjectVisitors) {
               v.visit(ctx, o);
            }
         }
      }
   }
   
   /**
    * Context objects add listeners to a fresh list while they start. The list is registered with
    * the data service only after all of them have started.
    */
   private void startPanel(PanelFactory<T>.Instance instance, List<AbstractContextObject> contextObjects) {
      DXListenerList listeners = new DXListenerList();
      Context ctx = createContext(instance, listeners);
      for (AbstractContextObject o : contextObjects) {
         start(o, ctx);
      }
      DXService.registerListeners(listeners);
   }
   
   /**
    * Unregisters whatever the objects add to a new list during stop, not the list built during
    * start.
    */
   private void stopPanel(PanelFactory<T>.Instance instance, List<AbstractContextObject> contextObjects) {
      DXListenerList listeners = new DXListenerList();
      Context ctx = createContext(instance, listeners);
      for (AbstractContextObject o : contextObjects) {
         stop(o, ctx);
      }
      DXService.unregisterListeners(listeners);
   }
      
   private void closePanel(PanelFactory<T>.Instance instance, List<AbstractContextObject> contextObjects) {
      // The close context carries no listener list.
      Context ctx = createContext(instance, null);
      for (AbstractContextObject o : contextObjects) {
         close(o, ctx);
      }
   }

   /**
    * Counts facet objects per owning node and bind-as class, and throws IllegalArgumentException
    * when a facet's node is not of its bind-to type or the count exceeds that facet's cardinality.
    * Example: for two augmentors with the same bind-as class on one node, the first gives n=1 <= 1
    * and the second gives n=2 > 1, so it throws. Different bind-as classes on one node are counted
    * separately. Every facet must already have an owning node, because node.getClass() is called
    * on it.
    */
   private void checkFacetObjects(List<AbstractContextObject> contextObjects) {
      Map<Node, Map<Class<? extends AbstractContextObject>, Integer>> nodeBindings = new HashMap<>();
      for (AbstractContextObject o : contextObjects) {
         if (o instanceof AbstractFacetObject) {
            AbstractFacetObject fo = (AbstractFacetObject) o;
            Node node = fo.getOwningNode();
            Map<Class<? extends AbstractContextObject>, Integer> classBindings = nodeBindings.get(node);
            if (classBindings == null) {
               classBindings = new HashMap<>();
               nodeBindings.put(node, classBindings);
            }
            Class<? extends AbstractContextObject> cls = fo.getBindAsClass();
            int cardinality = fo.getBindCardinality();
            boolean okay = false;
            if (fo.getBindToClass().isAssignableFrom(node.getClass())) {
               Integer ni = classBindings.get(cls);
               int n;
               if (ni != null) {
                  n = ni + 1;
               }
               else {
                  n = 1;
               }
               if (n <= cardinality) {
                  okay = true;
                  classBindings.put(cls, n);
               }
            }
            if (!okay) {
               throw new IllegalArgumentException("invalid binding of '" + o.getClass().getSimpleName() + "' to '" + node.getClass().getSimpleName() + "'");
            }
         }
      }
   }
   
   /**
    * The context is a live view: its getters read the factory fields and the instance when called,
    * so later changes show through. listeners is null except for contexts made by startPanel and
    * stopPanel.
    */
   private Context createContext(PanelFactory<T>.Instance instance, DXListenerList listeners) {
      return new Context() {

         @Override
         public PathResolver getPathResolver() {
            return childPathResolver;
         }

         @Override
         public FXMLNamespace getNamespace() {
            return instance.getNamespace();
         }

         @Override
         public String getConnectionName() {
            return defaultConnectionName;
         }

         @Override
         public Map<String, String> getConnectionNameMap() {
            return connectionNameMap;
         }
         
         @Override
         public ClassLoader getClassLoader() {
            return classLoader;
         }

         @Override
         public String getBundleBaseName() {
            return bundleBaseName;
         }
         
         @Override
         public String getCss() {
            return css;
         }
         
         @Override
         public <T> T getPanelController() {
            return (T) instance.getController();
         }

         @Override
         public <T> T getParentPanelController() {
            return (T) parentPanelController;
         }

         @Override
         public List<ContextObjectVisitor> getContextObjectVisitors() {
            return contextObjectVisitors;
         }
         
         @Override
         public DXListenerList getListenerList() {
            return listeners;
         }
         
         @Override
         public boolean isPanelRunning() {
            return instance.isRunning();
         }
         
         // Owned instances are the nearest nested panels below this root, as found by
         // visitNestedInstances.
         @Override
         public void startOwnedInstances() {
            visitNestedInstances(instance, i -> i.start());
         }
         
         @Override
         public void stopOwnedInstances() {
            visitNestedInstances(instance, i -> i.stop());
         }

         @Override
         public void closeOwnedInstances() {
            visitNestedInstances(instance, i -> i.close());
         }
         
         // Goes through the instance state machine, so a running panel is stopped now and runs
         // again later on the FX thread.
         @Override
         public void requestPanelRestart() {
            instance.restart();
         }
         
      };
   }
   
   private void visitNestedInstances(PanelFactory<T>.Instance instance, Consumer<PanelFactory<T>.Instance> consumer) {
      visitNestedInstances(instance.getPanel(), consumer);
   }

   /**
    * Depth-first walk that stops at each child tagged with an Instance in onSceneSet, so only the
    * nearest nested panels are visited and not the panels nested inside them. Untagged children,
    * including nested roots that are not yet in a scene, are searched further.
    */
   private void visitNestedInstances(Node node, Consumer<PanelFactory<T>.Instance> consumer) {
      if (node instanceof Parent) {
         for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
            PanelFactory<T>.Instance instance = (PanelFactory<T>.Instance) child.getProperties().get(PanelFactory.class);
            if (instance != null) {
               consumer.accept(instance);
            }
            else {
               visitNestedInstances(child, consumer);
            }
         }
      }
   }

   /**
    * Processes this factory's FXML path with pathResolver and bases the child resolver on the
    * result.
    */
   private PathResolver createChildPathResolver() {
      return new PathResolver(pathResolver.process(getFxml()));
   }
   
}
