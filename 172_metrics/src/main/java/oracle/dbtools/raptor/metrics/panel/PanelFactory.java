/*
 * Loads an FXML panel through FXMLHelper and wraps it in an Instance, whose state machine drives
 * the context objects attached to the panel's nodes through load, init, start, stop and close. An
 * Instance waits for its panel's first scene change. It then registers itself on the panel, runs
 * the initialization scans and, if a start was already requested, starts at once; later starts are
 * queued on the FX thread with Platform.runLater. Each phase walks the node tree with a
 * PanelScanner that does not enter nodes owning their own Instance, so nested panels are driven
 * only through their own Instance. onInit or initRootFactory must run before createPanel, which
 * reads the resolver, class loader and connection name they store.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableMap;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;

import javax.ide.util.MetaResource;

import oracle.dbtools.raptor.metrics.dataobject.DataObject;
import oracle.dbtools.raptor.metrics.dataobject.Frame;
import oracle.dbtools.raptor.metrics.dataobject.MarkerValues;
import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.engine.DXService;

public class PanelFactory<T extends Node> extends AbstractNonfacetObject {  
  
  /**
   * Holds one loaded panel with its controller and FXML namespace, and tracks its lifecycle in
   * state; each public lifecycle method switches on state and ignores the states it does not list.
   */
  public class Instance {
    
    private final T panel;
    private final Object controller;
    private final Map<String, Object> namespace;
    /**
     * No initialization scan has run while the state is CREATED; that happens only once the panel
     * first gets a scene.
     */
    private State state = State.CREATED;
    
    
    private Instance(T panel, Object controller, Map<String, Object> namespace) {
      this.panel = panel;
      this.controller = controller;
      this.namespace = namespace;

      // The listener removes itself after its first call, so onSceneSet, and with it
      // initializePanel, runs only once per instance, on the first scene change whatever the new
      // scene is.
      panel.sceneProperty().addListener(new ChangeListener<Scene>() {

        @Override
        public void changed(ObservableValue<? extends Scene> observable, Scene oldScene, Scene newScene) {
          onSceneSet();
          panel.sceneProperty().removeListener(this);
        }
          
      });
    }
    
    
    public T getPanel() {
      return panel;
    }
    
    public Object getController() {       
      return controller;     
    }
    
    /**
     * Returns null when there is no controller or it is not assignable to type; the lifecycle code
     * uses this to reach an AbstractController only when one is present.
     */
    public <T> T getController(Class<T> type) {
      return controller != null && type.isAssignableFrom(controller.getClass()) ? (T)controller : null;
    }
    
    public Map<String, Object> getNamespace() {
      return namespace;     
    }
    
    /**
     * Pending states count as running, so a panel whose start has been requested but not yet
     * carried out already reports true, for example through Context.isPanelRunning.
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
     * Before the scene is set, start only marks the request and onSceneSet carries it out; after a
     * stop it schedules onDeferredRun. A call while RUNNING or pending changes nothing, so
     * repeated starts do not run the panel twice.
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
     * A pending start is cancelled by returning to its non-pending state, which onSceneSet or
     * onDeferredRun then find and skip; only a RUNNING panel calls stopPanel.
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
     * A running panel is stopped at once and started again later on the FX thread; a restart while
     * a start is already pending changes nothing.
     */
    public void restart() {
      switch (state) {     
      case RUNNING:
        unrun();
        // falls through to schedule a new run
      case STOPPED:        
        deferRun();
        state = State.STOPPED_START_PENDING;
        break;
        
      case CREATED:
        state = State.CREATED_START_PENDING;
        break;
      } 
    }
    
    /**
     * Stopping first makes onStop and listener removal happen before the onClose scan; the state
     * is left where stop put it.
     */
    public void close() {
      stop();
      closePanel(this);
    }
    
    
    /**
     * The queued call runs later on the FX application thread, and the state may change before
     * then, which onDeferredRun checks.
     */
    private void deferRun() {
      Platform.runLater(() -> onDeferredRun()); 
    }
      
    private void onSceneSet() {
      // Storing this instance under the PanelFactory.class key marks the panel as an instance
      // root, so scanners and visitNestedInstances of an enclosing panel stop at it.
      panel.getProperties().put(PanelFactory.class, this);

      // CSS is applied before the scans, so context objects see the nodes with styles already
      // applied.
      panel.applyCss();
      initializePanel(this, contextObjectVisitors);

      // A start requested before the scene arrived is carried out now; an instance never started
      // becomes STOPPED, so a later start goes through deferRun.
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
     * Runs only if the start is still pending; a stop between deferRun and this call has already
     * moved the state back to STOPPED.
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
      startPanel(this);
    }
    
    private void unrun() {
      stopPanel(this);
    }
  }
  
  /**
   * CREATED and CREATED_START_PENDING apply before onSceneSet and the other three after it; in
   * both pending states a start is requested but startPanel has not yet run.
   */
  private enum State {   
    CREATED,
    CREATED_START_PENDING,
    STOPPED_START_PENDING,
    RUNNING,
    STOPPED
  }
  
  
  /**
   * FXML path, resolved through the PathResolver and loaded with the factory's class loader on
   * each createPanel call.
   */
  private final StringProperty fxmlProperty = new SimpleStringProperty(this, "fxml");
  /**
   * Key for onInit to look up in the context's connection name map; null or empty means the
   * context's own connection name is used.
   */
  private final StringProperty connectionKeyProperty = new SimpleStringProperty(this, "connectionKey");  
  private final BooleanProperty inheritControllerProperty = new SimpleBooleanProperty(this, "inheritController");
  
  /**
   * Parameter values; createPanel copies them into a plain map for FXMLHelper after setting the
   * marker values.
   */
  private final Frame parameters = new Frame();
  
  private PathResolver pathResolver;
  /**
   * Controller of the panel whose context initialized this factory, passed to FXMLHelper; it stays
   * null for a factory set up by initRootFactory.
   */
  private Object parentPanelController;
  private String defaultConnectionName;
  private Map<String, String> connectionNameMap;
  private ClassLoader classLoader;
  private String bundleBaseName;
  private String css;
  /**
   * URL of the FXML loaded by the latest createPanel call; initializePanel, startPanel and
   * stopPanel pass this value to the controller.
   */
  private URL fxmlURL;
  /**
   * Visitors applied to every context object of a panel after onInit; contexts hand the same list
   * on, so nested factories pick it up in their onInit.
   */
  private List<ContextObjectVisitor> contextObjectVisitors;


  public String getFxml() {
    return fxmlProperty.get();
  }

  public void setFxml(String fxml) {
    fxmlProperty.set(fxml);
  }

  public StringProperty fxmlProperty() {
    return fxmlProperty;
  }

  public String getConnectionKey() {
    return connectionKeyProperty.get();
  }

  public void setConnectionKey(String connectionKey) {
    connectionKeyProperty.set(connectionKey);
  }

  public StringProperty connectionKeyProperty() {
    return connectionKeyProperty;
  }
  
  public boolean isInheritController() {
    return inheritControllerProperty.get();
  }
  
  public void setInheritController(boolean inheritController) {
    inheritControllerProperty.set(inheritController);
  }
  
  public BooleanProperty inheritControllerProperty() {
    return inheritControllerProperty;
  }
  
  public ObservableMap<String, Object> getParameters() {
    return (ObservableMap)parameters.get();
  }
  
  public PanelFactory<T>.Instance createPanel() {
    return createPanel(null);
  }
  
  /**
   * Each call loads the FXML again and gives a new panel and Instance, or null when FXMLHelper
   * yields no panel. markerValues, null from the no-argument overload, are set on the frame before
   * its values are copied for this load.
   */
  public PanelFactory<T>.Instance createPanel(MarkerValues markerValues) {
    Instance instance = null;
    
    String fxml = pathResolver.process(getFxml());
    
    fxmlURL = new MetaResource(classLoader, fxml).toURL();

    parameters.setMarkerValues(markerValues);
    
    // Values are copied out of the frame, so FXMLHelper gets a plain map of the current values
    // rather than the frame itself.
    Map parameterMap = new HashMap<>();
    for (String name : parameters.getNames()) {
      parameterMap.put(name, parameters.getValue(name));
    }
    
    // The bundle base name is resolved only when one is configured; otherwise null is passed to
    // FXMLHelper.
    String base = null;
    if (bundleBaseName != null) {
      base = pathResolver.process(bundleBaseName);
    }
        
    FXMLHelper helper = new FXMLHelper(classLoader, fxml, parentPanelController, isInheritController(), base, defaultConnectionName, parameterMap);
    
    T panel = (T)helper.getPanel();
    if (panel != null) {
      instance = new Instance(panel, helper.getController(), helper.getNamespace());
    }
       
    return instance;
  }
  

  /**
   * A PanelFactory may bind to any Node container; checkContextObjects counts it under
   * PanelFactory.class against its cardinality.
   */
  @Override
  protected Class<? extends Node> getBindToClass() {
    return Node.class;
  }
  
  @Override
  protected Class<? extends AbstractContextObject> getBindAsClass() {
    return PanelFactory.class;
  }
  
  /**
   * Copies the enclosing panel's context, so panels created here share its resolver, class loader,
   * bundle, CSS and visitors, and treat its controller as their parent.
   */
  @Override
  protected void onInit(Context context) {
    pathResolver = context.getPathResolver();
    parentPanelController = context.getPanelController();
    classLoader = context.getClassLoader();
    bundleBaseName = context.getBundleBaseName();
    css = context.getCss();
    contextObjectVisitors = context.getContextObjectVisitors();
    connectionNameMap = context.getConnectionNameMap();     
    
    // A non-empty key picks a name from the map; if the key is absent a warning is logged and the
    // context's own name is used. Example: key "k" with an empty map logs the warning and takes
    // context.getConnectionName().
    String key = getConnectionKey();
    if (key != null && !key.isEmpty()) {
      defaultConnectionName = connectionNameMap.get(key);
      if (defaultConnectionName == null) {
        Logger.getLogger(getClass().getName()).log(Level.WARNING, "connection name with key ''{0}'' not found" , key);
        defaultConnectionName = context.getConnectionName();
      }
    }
    else {
      defaultConnectionName = context.getConnectionName();
    }
  }
  
  /**
   * Sets up a factory with no enclosing context: the parent controller stays null and the
   * connection name is given directly instead of being looked up by key.
   */
  void initRootFactory(PathResolver pathResolver, ClassLoader classLoader, String bundleBaseName, String css, String defaultConnectionName, Map<String, String> connectionNameMap, List<ContextObjectVisitor> contextObjectVisitors) {
    this.pathResolver = pathResolver;
    this.defaultConnectionName = defaultConnectionName;
    this. connectionNameMap = connectionNameMap;
    this.classLoader = classLoader;
    this.bundleBaseName = bundleBaseName;
    this.css = css;
    this.contextObjectVisitors = contextObjectVisitors;
  }
  
  
  /**
   * Four whole-tree scans run in order, so every context object has loaded before any data object
   * is initialized, and every data object is initialized before any onInit: onLoad with binding
   * checks, DataObject.initialize, onInit, then each visitor on each object. The controller
   * receives the root panel's context last.
   */
  private void initializePanel(final PanelFactory<T>.Instance instance, final List<ContextObjectVisitor> contextObjectVisitors) {
    final T panel = instance.getPanel();
    ContextFactory contextFactory = createContextFactory(instance);
      
    new PanelScanner(contextFactory) {

      @Override
      boolean scanInto(Node node) {
        return getInstance(node) == null;
      }
      
      @Override
      void process(Context context, List<? extends AbstractContextObject> contextObjectList) {  
        
        // Bindings are checked per node before onLoad runs for any object on that node, so an
        // invalid binding throws before those objects load.
        checkContextObjects(context, contextObjectList);
                
        super.process(context, contextObjectList);
      }

      @Override
      void process(Context context, AbstractContextObject contextObject) {
        contextObject.onLoad(context);
      }      
    }.scan(panel);
    
    new PanelScanner(contextFactory) {

      @Override
      boolean scanInto(Node node) {
        return getInstance(node) == null;
      }
    
      @Override
      void process(Context context, AbstractContextObject contextObject) {
        List<DataObject> dataObjectList = contextObject.getDataObjects(context);
        if (dataObjectList != null) {
          for (DataObject dataObject : dataObjectList) {
            dataObject.initialize();
          }
        }
      }      
    }.scan(panel);
    
    new PanelScanner(contextFactory) {

      @Override
      boolean scanInto(Node node) {
        return getInstance(node) == null;
      }
      
      @Override
      void process(Context context, AbstractContextObject contextObject) {
        contextObject.onInit(context);
      }
    }.scan(panel);
    
    // With no visitors this fourth scan is skipped.
    if (contextObjectVisitors != null) {
      new PanelScanner(contextFactory) {

        @Override
        boolean scanInto(Node node) {
          return getInstance(node) == null;
        }
        
        @Override
        void process(Context context, AbstractContextObject contextObject) {
          for (ContextObjectVisitor contextObjectVisitor : contextObjectVisitors) {
            contextObjectVisitor.visit(context, contextObject);
          }
        }
      }.scan(panel); 
    }
        
    AbstractController controller = instance.getController(AbstractController.class);
    if (controller != null) {
      controller.onSetContext(fxmlURL, contextFactory.createContext(panel));
    }
  }
  
  /**
   * Calls onStart on every context object, then gathers the listeners of all data objects under
   * the default connection name into one list and registers them with DXService in a single call;
   * the controller is told last.
   */
  private void startPanel(final PanelFactory<T>.Instance instance) {
    final T panel = instance.getPanel();
    ContextFactory contextFactory = createContextFactory(instance);
    
    new PanelScanner(contextFactory) {

      @Override
      boolean scanInto(Node node) {
        return getInstance(node) == null;
      }
      
      @Override
      void process(Context context, AbstractContextObject contextObject) {
        contextObject.onStart(context);
      }
    }.scan(panel);
    
    final DXListenerList listenerList = new DXListenerList();
    
    new PanelScanner(contextFactory) {

      @Override
      boolean scanInto(Node node) {
        return getInstance(node) == null;
      }
      
      @Override
      void process(Context context, AbstractContextObject contextObject) {
        List<DataObject> dataObjectList = contextObject.getDataObjects(context);
        if (dataObjectList != null) {
          for (DataObject dataObject : dataObjectList) {
            dataObject.registerListener(defaultConnectionName, listenerList);
          }
        }
      }      
    }.scan(panel);
    
    DXService.registerListeners(listenerList);
        
    AbstractController controller = instance.getController(AbstractController.class);
    if (controller != null) {
      controller.onStart(fxmlURL);
    }
  }
  
  /**
   * Runs the start steps in reverse: the controller is told first, then onStop runs, then the data
   * objects' listeners are gathered into a new list and removed from DXService together.
   */
  private void stopPanel(final PanelFactory<T>.Instance instance) {
    AbstractController controller = instance.getController(AbstractController.class);
    if (controller != null) {
      controller.onStop(fxmlURL);
    }
    
    final T panel = instance.getPanel();
    ContextFactory contextFactory = createContextFactory(instance);
    
    new PanelScanner(contextFactory) {

      @Override
      boolean scanInto(Node node) {
        return getInstance(node) == null;
      }
      
      @Override
      void process(Context context, AbstractContextObject contextObject) {
        contextObject.onStop(context);
      }
    }.scan(panel);
    
    final DXListenerList listenerList = new DXListenerList();
    
    new PanelScanner(contextFactory) {

      @Override
      boolean scanInto(Node node) {
        return getInstance(node) == null;
      }
      
      @Override
      void process(Context context, AbstractContextObject contextObject) {
        List<DataObject> dataObjectList = contextObject.getDataObjects(context);
        if (dataObjectList != null) {
          for (DataObject dataObject : dataObjectList) {
            dataObject.unregisterListener(listenerList);
          }
        }
      }      
    }.scan(panel);
    
    DXService.unregisterListeners(listenerList);
  }
  
  /**
   * Only calls onClose; Instance.close has already stopped the panel before this.
   */
  private void closePanel(final PanelFactory<T>.Instance instance) {
    final T panel = instance.getPanel();
    ContextFactory contextFactory = createContextFactory(instance);
    
    new PanelScanner(contextFactory) {
      @Override
      boolean scanInto(Node node) {
        return getInstance(node) == null;
      }
      
      @Override
      void process(Context context, AbstractContextObject contextObject) {
        contextObject.onClose(context);
      }
    }.scan(panel);
  }
  
  
  /**
   * Throws IllegalArgumentException unless each object's bind-to class accepts the container's
   * class and no bind-as class is used more often than its cardinality. Example: two objects with
   * bind-as class X and cardinality 1, the first sets X's count to 1, the second reaches 2, which
   * exceeds 1, and throws.
   */
  private void checkContextObjects(Context context, List<? extends AbstractContextObject> contextObjectList) {            
    Class containerClass = context.getContainer().getClass();
    
    Map<Class, Integer> bindMap = new HashMap<>();
            
    for (AbstractContextObject contextObject : contextObjectList) {
      Class bindToClass = contextObject.getBindToClass();
      Class bindAsClass = contextObject.getBindAsClass();
      int bindCardinality = contextObject.getBindCardinality();
      
      boolean okay = false;
      if (bindToClass.isAssignableFrom(containerClass)) {
        Integer count = bindMap.get(bindAsClass);
        count = (count != null) ? count + 1 : 1;

        if (count <= bindCardinality) {
          bindMap.put(bindAsClass, count);
          okay = true;
        }
      } 

      if (!okay) {
        throw new IllegalArgumentException("invalid binding of '" + contextObject.getClass().getSimpleName() + "' to '" + containerClass.getSimpleName() + "'");
      }
    }
  } 
  
  /**
   * Returns null unless the node is the root panel of an Instance whose scene has been set.
   */
  private Instance getInstance(Node node) {
    return (Instance)node.getProperties().get(PanelFactory.class);
  }
  
  /**
   * Each scan phase builds its own factory; the Contexts it creates read the factory fields live
   * and add this instance's namespace, controller, running state and lifecycle requests.
   */
  private ContextFactory createContextFactory(final PanelFactory<T>.Instance instance) {
    return new ContextFactory() {

      @Override
      protected Context createContext(final Node containerNode) {
        return new Context() {

          @Override
          public Node getContainer() {
            return containerNode;
          }

          @Override
          public PathResolver getPathResolver() {
            return pathResolver;
          }
          
          @Override
          public Map<String, Object> getNamespace() {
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
            return (T)instance.getController();
          }
          
          @Override
          public <T> T getParentPanelController() {
            return (T)parentPanelController;
          }
          
          @Override
          public List<ContextObjectVisitor> getContextObjectVisitors() {
            return contextObjectVisitors;
          }
          
          @Override
          public boolean isPanelRunning() {
            return instance.isRunning();
          }
          
          // Owned instances are the nearest nested panels below this context's container; panels
          // nested inside those are not reached.
          @Override
          public void startOwnedInstances() {           
            visitNestedInstances(this, (Instance nestedInstance) -> nestedInstance.start());
          }
          
          @Override
          public void stopOwnedInstances() {
            visitNestedInstances(this, (Instance nestedInstance) -> nestedInstance.stop());
          }
          
          @Override
          public void closeOwnedInstances() {
            visitNestedInstances(this, (Instance nestedInstance) -> nestedInstance.close());
          } 
          
          // Lets a context object restart its own panel; restart decides what happens in each
          // state.
          @Override
          public void requestPanelRestart() {
            instance.restart();
          }
        };
      }
    };
  }
  
  private void visitNestedInstances(Context context, Consumer<Instance> visitor) {
    visitNestedInstances(context.getContainer(Node.class), visitor);
  }
  
  /**
   * Depth first over the children: a child carrying an Instance is visited and not entered, and
   * any other child is searched further. A node that is not a Parent has no children to visit.
   */
  private void visitNestedInstances(Node parentNode, Consumer<Instance> visitor) {
    if (parentNode instanceof Parent) {
      for  (Node childNode : ((Parent)parentNode).getChildrenUnmodifiable()) {
        Instance childInstance = (Instance)childNode.getProperties().get(PanelFactory.class);
        if (childInstance != null) {
          visitor.accept(childInstance);
        }
        else {
          visitNestedInstances(childNode, visitor);
        }
      }
    }
  }
}
