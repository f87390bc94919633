/*
 * Builds page templates whose instances each get a context that loads an FXML file, wires services
 * into it and runs a lifecycle. A subclass configures the factory once through the protected add
 * and set methods. newPageTemplate then creates a root context, and every child context created
 * under it receives the configured services, loads its FXML through Loader and passes through
 * open, start, stop and close. Contexts form a tree in which a running parent lets its open
 * children start streaming data and stops them before itself. The current InstanceInitFeatures is
 * set around each load, so template objects and links created during it register with the context
 * being built.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.engine.DXService;
import oracle.dbtools.raptor.metrics.sysjob.StandardMetricsResources;

/**
 * @param <P> type of root object of a page
 */
public abstract class PageTemplateFactory<P extends Parent> {
    
    /**
     * Creators of the per-instance services. The four built-in ones come first, so factories added
     * by a subclass follow them. For the same service type, a later factory replaces the earlier
     * entry in a context's service map, though both listeners are still called.
     */
    private final List<ServiceFactory<?>> serviceFactories = new ArrayList<>();
    /**
     * Applied in order to every template object of an instance once its load has completed.
     */
    private final List<TemplateObjectVisitor<?>> templateObjectVisitors = new ArrayList<>();
    /**
     * Page stylesheet paths, resolved against the page context's home folder only when a context
     * asks for them.
     */
    private final List<String> stylesheets = new ArrayList<>();
    /**
     * Metrics model paths, resolved like the stylesheets; prefilled with the standard models
     * unless the constructor was told to skip them.
     */
    private final List<String> metricsModels = new ArrayList<>();
    /**
     * FXML location given to every page template created here.
     */
    private final String templateFxml;
    /**
     * Joined with commas into a single stylesheet value on each new template.
     */
    private final List<String> templateStylesheets = new ArrayList<>();
    /**
     * Stays null unless set; while null, new templates keep their own bundle setting.
     */
    private String templateBundle;
    
    /**
     * Keeps the standard metrics models.
     */
    protected PageTemplateFactory(String templateFxml) {
        this(templateFxml, false);
    }

    /**
     * Registers the attributes, parameters, globals and locals service factories in that order;
     * their listeners run in the same order during every instance's lifecycle.
     */
    protected PageTemplateFactory(String templateFxml, boolean skipStandardMetricsModels) {
        serviceFactories.add(createAttributesServiceFactory());
        serviceFactories.add(createParametersServiceFactory());
        serviceFactories.add(createGlobalsServiceFactory());
        serviceFactories.add(createLocalsServiceFactory());
        if(!skipStandardMetricsModels) {
            metricsModels.addAll(StandardMetricsResources.get());
        }
        this.templateFxml = templateFxml;
    }
    
    /**
     * Appended after the built-in factories; each instance created later calls every factory once
     * to get its own service object.
     */
    protected void addServiceFactories(ServiceFactory<?>...serviceFactories) {
        this.serviceFactories.addAll(Arrays.asList(serviceFactories));
    }

    protected void addServiceFactories(Collection<ServiceFactory<?>> serviceFactories) {
        this.serviceFactories.addAll(serviceFactories);
    }
    
    /**
     * Visitors run in the order added, and each one sees every template object of each instance.
     */
    protected void addVisitors(TemplateObjectVisitor<?>...visitors) {
        templateObjectVisitors.addAll(Arrays.asList(visitors));
    }
        
    protected void addVisitors(Collection<TemplateObjectVisitor<?>> visitors) {
        this.templateObjectVisitors.addAll(visitors);
    }
    
    /**
     * Paths may be relative; they are resolved per page when requested, not here.
     */
    protected void addStylesheets(String...stylesheets) {
        this.stylesheets.addAll(Arrays.asList(stylesheets));
    }
    
    protected void addStylesheets(Collection<String> stylesheets) {
        this.stylesheets.addAll(stylesheets);
    }

    /**
     * Relative paths resolve against the page's home folder, like stylesheets.
     */
    protected void addMetricsModels(String... metricsModels) {
        this.metricsModels.addAll(Arrays.asList(metricsModels));
    }
    
    protected void addMetricsModels(Collection<String> metricsModels) {
        this.metricsModels.addAll(metricsModels);
    }
    
    /**
     * Bundle name passed to each new template; null leaves the template's bundle untouched.
     */
    protected void setTemplateBundle(String templateBundle) {
        this.templateBundle = templateBundle;
    }
    
    /**
     * Each call appends; newPageTemplate joins all entries with commas.
     */
    protected void addTemplateStylesheets(String...stylesheets) {
        this.templateStylesheets.addAll(Arrays.asList(stylesheets));
    }
    
    protected void addTemplateStylesheets(Collection<String> stylesheets) {
        this.templateStylesheets.addAll(stylesheets);
    }
    
    /**
     * Uses an empty, immutable attribute map, so instances get only their own per-instance
     * attributes.
     */
    @SuppressWarnings("unchecked")
    public PanelTemplate<P> newPageTemplate() {
        return newPageTemplate(Collections.EMPTY_MAP);
    }
    
    /**
     * Creates a root context that holds the given attributes for every descendant, builds the
     * template while that context's init features are current, configures the template and finally
     * lets the root's instance listeners react. The root context has no template and starts open
     * and running. Its children get no parent link, so each child created from it counts as a
     * page.
     */
    public PanelTemplate<P> newPageTemplate(Map<String, Object> attributes) {
        ContextObject context = new ContextObject();
        context.init(PageTemplateFactory.this.getClass().getClassLoader(), attributes);
        PanelTemplate<P> template;
        // Template objects created in the PanelTemplate constructor register with this root
        // context through the current features.
        InstanceInitFeatures.setCurrent(context.createInstanceInitFeatures());
        try {
            template = new PanelTemplate<>();
        } finally {
            InstanceInitFeatures.setCurrent(null);
        }
        template.setFxml(templateFxml);
        if(templateBundle != null) {
            template.setBundle(templateBundle);
        }
        // Example: entries "a.css" and "b.css" become the single value "a.css,b.css"; with no
        // entries the template's stylesheet is left unset.
        if(!templateStylesheets.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for(String stylesheet : templateStylesheets) {
                if(builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(stylesheet);
            }
            template.setStylesheet(builder.toString());
        }
        // Listeners registered while the template was constructed are called only now, after fxml,
        // bundle and stylesheets have been set.
        for(InstanceListener listener : context.instanceListeners) {
            listener.onLoad(context);
        }
        return template;
    }
    
    /**
     * Each call of the returned factory yields a new service object, so instances do not share
     * attribute maps.
     */
    private ServiceFactory<AttributesService> createAttributesServiceFactory() {
        return () -> new AttributesServiceObject();
    }

    private ServiceFactory<ParametersService> createParametersServiceFactory() {
        return () -> new ParametersServiceObject();
    }

    private ServiceFactory<GlobalsService> createGlobalsServiceFactory() {
        return () -> new GlobalsServiceObject();
    }

    private ServiceFactory<LocalsService> createLocalsServiceFactory() {
        return () -> new LocalsServiceObject();
    }
    
    /**
     * Filters by runtime class, keeping subclasses of the requested type in source iteration
     * order. The result is a new list, so later registrations do not appear in it.
     */
    @SuppressWarnings("unchecked")
    private <T> Collection<T> getObjectsOfType(Class<T> type, Collection<?> objects) {
        return objects.stream()
                .filter(obj -> type.isAssignableFrom(obj.getClass()))
                .map(obj -> (T) obj)
                .collect(Collectors.toList());
    }
    
    /**
     * ANDs the connected flags of all data objects found at the time of the call into one binding;
     * with no data objects it stays a constant true. Objects registered after this call are not
     * part of the expression.
     */
    private BooleanExpression getPanelConnectedProperty(Context context) {
        BooleanExpression tmpProperty = new SimpleBooleanProperty(true);
        for(DataObject<?> obj : getDataObjects(context)) {
            tmpProperty = Bindings.and(tmpProperty, obj.connectedProperty());
        }
        return tmpProperty;
    }
    
    /**
     * Same construction as the connected binding, but over the available flags.
     */
    private BooleanExpression getPanelAvailableProperty(Context context) {
        BooleanExpression tmpProperty = new SimpleBooleanProperty(true);
        for(DataObject<?> obj : getDataObjects(context)) {
            tmpProperty = Bindings.and(tmpProperty, obj.availableProperty());
        }
        return tmpProperty;
    }
    
    /**
     * Collects bound data objects registered as template objects plus data objects held in the
     * parameters, attributes and globals services; locals are not included. An object present in
     * more than one of these sources appears more than once.
     */
    @SuppressWarnings("unchecked")
    private List<DataObject> getDataObjects(Context context) {
        List<DataObject> dataObjects = new ArrayList<>();
        dataObjects.addAll(context.getTemplateObjects(BoundDataObject.class));
        dataObjects.addAll(context.getParameters().getObjects(DataObject.class));
        dataObjects.addAll(context.getAttributes().getObjects(DataObject.class));
        dataObjects.addAll(context.getGlobals().getObjects(DataObject.class));
        return dataObjects;
    }

    /**
     * Per-instance state: its place in the context tree, resource path resolution, services,
     * registered template objects and links, and the open, enabled and running flags that drive
     * the lifecycle.
     */
    private class ContextObject implements Context {
        
        /**
         * Holds only children that are currently open: open adds a child and close removes it, and
         * start and stop propagate to this set.
         */
        private final Set<ContextObject> openChildContexts;
        /**
         * Held by equality; registering an equal object twice throws.
         */
        private final Set<TemplateObject> templateObjects;
        /**
         * Called in insertion order. For child contexts the open-state tracker added in init comes
         * first, then one listener per service factory.
         */
        private final List<ServiceListener> serviceListeners;
        private final List<InstanceListener> instanceListeners;
        /**
         * Maps each source to all targets linked from it.
         */
        private final Map<Object, Set<Object>> sourceRefsMap;
        /**
         * Mirror of sourceRefsMap, mapping each target to all sources linked to it.
         */
        private final Map<Object, Set<Object>> targetRefsMap;
        /**
         * Keyed by service type; the context also registers itself as InstanceService.
         */
        private final Map<Class<?>, Object> servicesMap;
        
        private String name;
        private ContextObject parentContext;
        /**
         * Folder of this context's FXML, ending in '/', or empty; relative resource paths are
         * prefixed with it.
         */
        private String homePath;
        private ClassLoader classLoader;
        private String bundle;
        /**
         * The attribute map handed to newPageTemplate, passed unchanged down the whole tree.
         */
        private Map<String, Object> inheritedAttributes;
        private AbstractTemplate<?> template;
        private TemplateInstanceObject<?> instance;
        private Object controller;
        
        /**
         * Data streaming runs only while this flag, the open flag and the parent's running state
         * are all true.
         */
        private boolean dataStreamEnabled;
        private boolean open;
        private boolean running;
        
        {
            openChildContexts = new HashSet<>();
            templateObjects = new HashSet<>();
            serviceListeners = new ArrayList<>();
            instanceListeners = new ArrayList<>();
            sourceRefsMap = new HashMap<>();
            targetRefsMap = new HashMap<>();
            servicesMap = new HashMap<>();
        }
        
        /**
         * Sets up the root context created by newPageTemplate with no name, parent or template, an
         * empty home path, and the open and running flags already set.
         */
        void init(ClassLoader classLoader, Map<String, Object> attributes) {
            this.classLoader = classLoader;
            this.inheritedAttributes = attributes;

            this.name = null;
            this.parentContext = null;
            this.template = null;
            this.homePath = "";
            this.bundle = null;
            servicesMap.put(InstanceService.class, this);
            this.instance = new TemplateInstanceObject<>(this);
            this.dataStreamEnabled = true;
            this.open = true;
            this.running = true;
        }

        /**
         * Sets up a child context. The order of steps matters: homePath and classLoader must be
         * set before findBundle and the name lookup, which resolve paths against homePath and
         * probe the class loader. The context starts closed and not running until its controller
         * opens it.
         */
        void init(ContextObject parentContext, AbstractTemplate<?> template) {
            // A root parent has no template, so the child stays parentless and counts as a page.
            if(parentContext.template != null) {
                this.parentContext = parentContext;
            }
            this.template = template;
            {
                // Example: parent home "/a/" and template fxml "sub/x.fxml" give "/a/sub/x.fxml"
                // and a home path of "/a/sub/"; a path without '/' gives an empty home path.
                String templateFxml = parentContext.getAbsoluteResourcePath(template.getFxml());
                int k = templateFxml.lastIndexOf('/');
                if(k < 0) {
                    homePath = "";
                } else {
                    homePath = templateFxml.substring(0, k+1);
                }
            }
            classLoader = parentContext.getClassLoader();
            inheritedAttributes = parentContext.getInheritedAttributes();
            this.bundle = findBundle(parentContext, template);
            
            name = getResourceName(getAbsoluteResourcePath(template.getFxml()));
            
            dataStreamEnabled = true;
            open = false;
            running = false;
            
            instance = new TemplateInstanceObject<>(this);
            servicesMap.put(InstanceService.class, this);
            
            // Keeps the open flag in step with the lifecycle. Because it is first in the list, it
            // flips the flag before any other listener handles onClosing or onOpened.
            serviceListeners.add(new ServiceListener() {

                @Override
                public void onClosing(Context context) {
                    open = false;
                }

                @Override
                public void onOpened(Context context) {
                    open = true;
                }
            });
        }
        
        @Override
        public String getName() {
            return name;
        }
        
        @Override
        public Context getParentContext() {
            return parentContext;
        }

        @Override
        public Collection<? extends Context> getOpenChildContexts() {
            return openChildContexts;
        }

        @Override
        public Collection<Class<?>> getServiceTypes() {
            return servicesMap.keySet();
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> T get(Class<T> serviceType) {
            return (T)servicesMap.get(serviceType);
        }
        
        @SuppressWarnings("unchecked")
        @Override
        public <T> AbstractTemplate<T> getTemplate() {
            return (AbstractTemplate<T>)template;
        }

        /**
         * Null yields the home folder itself. A trimmed path with a leading '/' is already
         * absolute; anything else is prefixed with homePath, so "img/a.png" under "/a/sub/"
         * becomes "/a/sub/img/a.png".
         */
        @Override
        public String getAbsoluteResourcePath(String resourcePath) {
            if(resourcePath == null) {
                return homePath;
            }
            resourcePath = resourcePath.trim();
            if(resourcePath.startsWith("/")) {
                return resourcePath;
            }
            return homePath + resourcePath;            
        }
        
        /**
         * Keeps everything up to and including the last '/', so "/a/sub/x.fxml" gives "/a/sub/"; a
         * path without '/' gives an empty result.
         */
        @Override
        public String getResourceFolderPath(String resourcePath) {
            int k = resourcePath.lastIndexOf('/');
            return resourcePath.substring(0, k+1);
        }

        /**
         * Returns the part between the last '/' and the last '.', so "/a/sub/x.fxml" gives "x".
         * The path must have a '.' after its last '/'.
         */
        @Override
        public String getResourceName(String resourcePath) {
            int k1 = resourcePath.lastIndexOf('/');
            int k2 = resourcePath.lastIndexOf('.');
            return resourcePath.substring(k1+1, k2);
        }

        /**
         * Expects an absolute path and drops its leading '/', because class loader resource names
         * have no leading slash: "/a/sub/x.fxml" is looked up as "a/sub/x.fxml".
         */
        @Override
        public URL getResourceURL(String resourcePath) {
            return classLoader.getResource(resourcePath.substring(1));
        }
        
        @Override
        public ClassLoader getClassLoader() {
            return classLoader;
        }
        
        @Override
        public Map<String, Object> getInheritedAttributes() {
            return inheritedAttributes;
        }
        
        /**
         * Factory-wide stylesheets, resolved against the page context's home folder rather than
         * this context's.
         */
        @Override
        public List<String> getPageStylesheets() {
            return resolvePageResourcePaths(PageTemplateFactory.this.stylesheets);
        }
        
        @Override
        public List<String> getMetricsModels() {
            return resolvePageResourcePaths(PageTemplateFactory.this.metricsModels);
        }

        /**
         * Takes only the file name of the template's FXML and resolves it against homePath, which
         * init derived from that same FXML, so the result is the template's absolute FXML path.
         * The root context has no template, so this applies to child contexts.
         */
        @Override
        public String getFxml() {
            String fxml = template.getFxml().trim();
            return getAbsoluteResourcePath(fxml.substring(fxml.lastIndexOf('/') + 1));
        }
        
        @Override
        public String getBundle() {
            return bundle;
        }
        
        /**
         * Builds a child context under this one and loads it. The returned controller is null when
         * the FXML fails to load, and the child is not opened until the controller's openInstance
         * is called.
         */
        @Override
        public <T> InstanceController<T> newChildInstance(AbstractTemplate<T> template, Map<String, Object> attributes) {
            ContextObject context = new ContextObject();
            context.init(this, template);
            return context.createInstanceController(attributes);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> TemplateInstanceObject<T> getTemplateInstance() {
            return (TemplateInstanceObject<T>)instance;
        }

        @Override
        public <T extends TemplateObject> Collection<T> getTemplateObjects(Class<T> objType) {
            return PageTemplateFactory.this.getObjectsOfType(objType, templateObjects);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> T getRootObject() {
            return (T)instance.getRootObject();
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> T getRootObject(Class<T> targetClass) {
            Object rootObject = instance.getRootObject();
            if(rootObject == null || !targetClass.isAssignableFrom(rootObject.getClass())) {
                return null;
            }
            return (T)rootObject;
        }

        @Override
        public <T> T getController() {
            return (T)controller;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> T getController(Class<T> targetClass) {
            if(controller == null || !targetClass.isAssignableFrom(controller.getClass())) {
                return null;
            }
            return (T)controller;
        }
        
        /**
         * Returns the first linked target of the given type, or null if there is none. With
         * several matches it logs a warning, and which one is returned depends on hash set order.
         */
        @SuppressWarnings("unchecked")
        @Override
        public <T> T getLinkedTarget(Class<T> targetType, Object src) {
            Collection<T> target = getLinkedTargets(targetType, src);
            if(target.size() > 1) {
                Logger.getLogger(PageTemplateFactory.class.getName()).log(Level.WARNING, "found multiple linked objects with type ''{0}'' when at most one expected", targetType.getName());
            }
            Iterator<T> it = target.iterator();
            if(it.hasNext()) {
                return it.next();
            } else {
                return null;
            }
        }

        /**
         * An unknown source gives an empty set; otherwise the targets linked from src are filtered
         * by type.
         */
        @Override
        public <T> Collection<T> getLinkedTargets(Class<T> targetType, Object src) {
            Set<Object> targetSet = sourceRefsMap.get(src);
            if(targetSet == null) {
                return Collections.emptySet();
            }
            return PageTemplateFactory.this.getObjectsOfType(targetType, targetSet);
        }

        /**
         * Mirror of getLinkedTarget, looking up sources linked to the given target.
         */
        @SuppressWarnings("unchecked")
        @Override
        public <S> S getLinkedSource(Class<S> sourceType, Object target) {
            Collection<S> source = getLinkedSources(sourceType, target);
            if(source.size() > 1) {
                Logger.getLogger(PageTemplateFactory.class.getName()).log(Level.WARNING, "found multiple linked objects with type ''{0}'' when at most one expected", sourceType.getName());
            }
            Iterator<S> it = source.iterator();
            if(it.hasNext()) {
                return it.next();
            } else {
                return null;
            }
        }

        @Override
        public <S> Collection<S> getLinkedSources(Class<S> sourceType, Object target) {
            Set<Object> sourceSet = targetRefsMap.get(target);
            if(sourceSet == null) {
                return Collections.emptySet();
            }
            return PageTemplateFactory.this.getObjectsOfType(sourceType, sourceSet);
        }
        
        /**
         * Re-evaluates at once, so disabling stops a running instance and enabling may start it.
         */
        @Override
        public void setDataStreamEnabled(boolean enabled) {
            dataStreamEnabled = enabled;
            evaluateDataStreaming(isParentRunning());
        }

        /**
         * True for the root and for contexts created directly from the root.
         */
        @Override
        public boolean isPage() {
            return parentContext == null;
        }

        @Override
        public boolean isDataStreamEnabled() {
            return dataStreamEnabled;
        }
        
        @Override
        public boolean isRunning() {
            return running;
        }
        
        /**
         * Loads this context's instance. First all services are created and registered and this
         * context's init features are made current. Then every service init runs, which fills
         * attributes, parameters and globals and loads any globals FXML, and the main FXML is
         * loaded before the features are cleared, so objects created during both loads register
         * here. After a successful load the root object and controller are stored. Service onLoad
         * runs next (locals take the namespace), then instance onLoad, then service
         * onInitComplete, and finally the visitors.
         */
        @SuppressWarnings("unchecked")
        private <T> InstanceController<T> createInstanceController(Map<String, Object> attributes) {
            for(ServiceFactory<?> factory : PageTemplateFactory.this.serviceFactories) {
                Service<?> service = factory.createService();
                servicesMap.put(service.getType(), service.getServiceObject());
                serviceListeners.add(service.getListener());
            }
            
            final Loader<Object> loader;
            
            InstanceInitFeatures.setCurrent(createInstanceInitFeatures());
            
            for(ServiceListener listener : serviceListeners) {
                listener.init(this, attributes);
            }
            try {
                loader = new Loader<>(this, getFxml(), getBundle());
            } finally {
                InstanceInitFeatures.setCurrent(null);
            }
            // On a failed load the services stay registered, but none of the later listener steps
            // run and no controller is returned to open the context.
            if(!loader.isLoaded()) {                
                return null;
            }
            
            ((TemplateInstanceObject<Object>)instance).setRootObject(loader.getRootObject()); //unchecked!
            controller = loader.getController();
            
            for(ServiceListener listener : serviceListeners) {
                listener.onLoad(this, loader.getNamespace());
            }
            
            for(InstanceListener listener : instanceListeners) {
                listener.onLoad(this);
            }
            
            for(ServiceListener listener : serviceListeners) {
                listener.onInitComplete(this);
            }
            
            // Each visitor sees each template object, with visitors in order inside object order;
            // the object order follows the hash set.
            if(!templateObjectVisitors.isEmpty()) {
                for(Object obj : templateObjects) {
                    for(TemplateObjectVisitor<?> visitor : templateObjectVisitors) {
                        ((TemplateObjectVisitor<Object>)visitor).visit(this, obj);
                    }
                }
            }
            
            // The controller exposes only the instance and its open and close steps; start and
            // stop follow from data-stream evaluation.
            return new InstanceController<T>() {

                @Override
                public TemplateInstance<T> getInstance() {
                    return ContextObject.this.getTemplateInstance();
                }

                @Override
                public void openInstance() {
                    ContextObject.this.open();
                }

                @Override
                public void closeInstance() {
                    ContextObject.this.close();
                }
            };
        }
        
        /**
         * Walks parent links up to the topmost context and resolves each path against that
         * context's home folder, so page-wide resources are relative to the page FXML folder.
         * Example: page home "/a/" and "style.css" give "/a/style.css", even when called from a
         * nested child.
         */
        private List<String> resolvePageResourcePaths(List<String> resourcePaths) {
            List<String> lst = new ArrayList<>();
            Context maxContext = this;
            while (true) {
                Context context = maxContext.getParentContext();
                if(context == null) {
                    for(String resourcePath : resourcePaths) {
                        lst.add(maxContext.getAbsoluteResourcePath(resourcePath));
                    }
                    break;
                }
                maxContext = context;
            }
            return lst;
        }

        /**
         * An explicit template bundle is resolved against homePath. Otherwise a properties file
         * named after the FXML in the same folder is used if present, for example "/a/sub/x" when
         * "/a/sub/x.properties" exists. Failing both, the parent's bundle is inherited, which is
         * null for children of the root.
         */
        private String findBundle(final InstanceService service, final AbstractTemplate<?> template) {
            String bundle = template.getBundle();
            if(bundle != null) {
                bundle = getAbsoluteResourcePath(bundle);
            } else {
                String fxml = getAbsoluteResourcePath(getResourceName(template.getFxml()));
                if(getResourceURL(fxml + ".properties") != null) {
                    bundle = fxml;
                } else {
                    bundle = service.getBundle();
                }
            }
            return bundle;
        }
        
        /**
         * Features made current while this context loads. Objects created during loading use them
         * to register themselves, their listeners and their links here, and to reach this
         * context's services.
         */
        private InstanceInitFeatures.FeaturesObject createInstanceInitFeatures() {
            return new InstanceInitFeatures.FeaturesObject() {

                @Override
                void addTemplateObject(TemplateObject templateObject) {
                    // Adding an equal object a second time throws instead of being ignored.
                    if(!templateObjects.add(templateObject)) {
                        throw new IllegalStateException("template object of type '" + templateObject.getClass().getName() + "' already registered");
                    }
                }

                @Override
                void addTemplateObject(TemplateObject templateObject, InstanceListener instanceListener) {
                    addTemplateObject(templateObject);
                    instanceListeners.add(instanceListener);
                }

                // Records the link in both directions so it can be looked up from either end.
                @Override
                void addLink(Object src, Object target) {
                    addRef(sourceRefsMap, src, target);
                    addRef(targetRefsMap, target, src);
                }

                @Override
                ParametersService getParameters() {
                    return ContextObject.this.getParameters();
                }

                @Override
                AttributesService getAttributes() {
                    return ContextObject.this.getAttributes();
                }

                @Override
                GlobalsService getGlobals() {
                    return ContextObject.this.getGlobals();
                }
                
            };
        }
        
        /**
         * Creates the set for a key on first use; duplicate links are stored once.
         */
        private void addRef(Map<Object, Set<Object>> refsMap, Object src, Object target) {
            Set<Object> objs = refsMap.get(src);
            if(objs == null) {
                objs = new HashSet<>();
                refsMap.put(src, objs);
            }
            objs.add(target);
        }
        
        /**
         * Service listeners are told before and after the instance listeners open. The context
         * joins its parent's open children before onOpened, and only then is data streaming
         * re-evaluated against the parent's running state.
         */
        private void open() {
            for(ServiceListener listener : serviceListeners) {
                listener.onOpening(this);
            }
            for(InstanceListener listener : instanceListeners) {
                listener.onOpen(this);
            }
            if(parentContext != null) {
                parentContext.openChildContexts.add(this);
            }
            for(ServiceListener listener : serviceListeners) {
                listener.onOpened(this);
            }
            evaluateDataStreaming(isParentRunning());
        }
        
        /**
         * Instance listeners collect their data listeners into one list, which is registered with
         * DXService in a single call. Open children are re-evaluated with true passed explicitly,
         * because this context's running flag is set only after start returns.
         */
        private void start() {
            for(ServiceListener listener : serviceListeners) {
                listener.onStarting(this);
            }
            DXListenerList listenerList = new DXListenerList();
            for(InstanceListener listener : instanceListeners) {
                listener.onStart(this, listenerList);
            }
            DXService.registerListeners(listenerList);
            for(ServiceListener listener : serviceListeners) {
                listener.onStarted(this);
            }
            for(ContextObject context : openChildContexts) {
                context.evaluateDataStreaming(true);
            }
        }
        
        /**
         * Children are stopped before this context's own listeners. This context's data listeners
         * are then collected and unregistered as one list, mirroring start.
         */
        private void stop() {
            for(ContextObject context : openChildContexts) {
                context.evaluateDataStreaming(false);
            }
            for(ServiceListener listener : serviceListeners) {
                listener.onStopping(this);
            }
            DXListenerList listenerList = new DXListenerList();
            for(InstanceListener listener : instanceListeners) {
                listener.onStop(this, listenerList);
            }
            DXService.unregisterListeners(listenerList);
            for(ServiceListener listener : serviceListeners) {
                listener.onStopped(this);
            }
        }
        
        /**
         * onClosing clears the open flag through the tracker listener, so the following evaluation
         * stops streaming before instance listeners see onClose; the context leaves its parent's
         * open children last.
         */
        private void close() {
            for(ServiceListener listener : serviceListeners) {
                listener.onClosing(this);
            }
            evaluateDataStreaming(isParentRunning());
            for(InstanceListener listener : instanceListeners) {
                listener.onClose(this);
            }
            for(ServiceListener listener : serviceListeners) {
                listener.onClosed(this);
            }
            if(parentContext != null) {
                parentContext.openChildContexts.remove(this);
            }
        }

        /**
         * Starts when the enabled flag, the open flag and the parent's permission are all true,
         * stops as soon as any of them is false, and otherwise does nothing. Example: a running
         * child whose parent stops receives false and stops; when the parent starts again it
         * passes true, and the child restarts only if it is still open and enabled.
         */
        private void evaluateDataStreaming(boolean enabledByParent) {
            if(!running) {
                if(dataStreamEnabled && open && enabledByParent) {
                    start();
                    running = true;
                }
            } else {
                if(!dataStreamEnabled || !open || !enabledByParent) {
                    stop();
                    running = false;
                }
            }            
        }
        
        /**
         * Contexts without a parent behave as if they sat under a running parent.
         */
        private boolean isParentRunning() {
            return parentContext != null ? parentContext.isRunning() : true;
        }
        
    }
    
    /**
     * The instance view of a context: its root object plus connected and available bindings.
     */
    private class TemplateInstanceObject<T> implements TemplateInstance<T> {
        
        private final ContextObject context;
        /**
         * Built on first use and kept afterwards.
         */
        private BooleanExpression connectedProperty;
        private BooleanExpression availableProperty;
        private T rootObject;
        
        TemplateInstanceObject(ContextObject context) {
            this.context = context;
        }
        
        void setRootObject(T rootObject) {
            this.rootObject = rootObject;
        }
        
        @Override
        public ContextObject getContext() {
            return context;
        }
        
        @Override
        public T getRootObject() {
            return rootObject;
        }
        
        @Override
        public boolean isConnected() {
            return getConnectedProperty().getValue();
        }
        
        @Override
        public BooleanExpression connectedProperty() {
            return getConnectedProperty();
        }
        
        @Override
        public boolean isAvailable() {
            return getAvailableProperty().getValue();
        }
        
        @Override
        public BooleanExpression availableProperty() {
            return getAvailableProperty();
        }
        
        //created lazily on first access
        private BooleanExpression getConnectedProperty() {
            if(connectedProperty == null) {
                connectedProperty = PageTemplateFactory.this.getPanelConnectedProperty(context);
            }
            return connectedProperty;
        }
        
        //created lazily on first access
        private BooleanExpression getAvailableProperty() {
            if(availableProperty == null) {
                availableProperty = PageTemplateFactory.this.getPanelAvailableProperty(context);
            }
            return availableProperty;
        }
    }
    
    /**
     * Supplies the attributes namespace of an instance and fills it during the init pass.
     */
    private class AttributesServiceObject implements Service<AttributesService>, ServiceListener {
        
        private final ServiceObject serviceObject = new ServiceObject();
        
        @Override
        public void init(Context context, Map<String, Object> attributes) {
            serviceObject.initialize(context, attributes);
        }
        
        @Override
        public Class<AttributesService> getType() {
            return AttributesService.class;
        }

        @Override
        public AttributesService getServiceObject() {
            return serviceObject;
        }

        @Override
        public ServiceListener getListener() {
            return this;
        }
        
        private class ServiceObject extends NamespaceServicesObject implements AttributesService {
            
            private void initialize(Context context, Map<String, Object> attributes) {
                //inherited attributes go first so that the given attributes override them
                namedObjectMap.putAll(context.getInheritedAttributes());                
                
                namedObjectMap.putAll(attributes);
            }
        }        
    }
    
    /**
     * Fills the parameters namespace from the template's parameters during init.
     */
    private class ParametersServiceObject implements Service<ParametersService>, ServiceListener {
        
        private final ServiceObject serviceObject = new ServiceObject();
        
        @Override
        public void init(Context context, Map<String, Object> attributes) {
            serviceObject.initialize(context);
        }
        
        @Override
        public Class<ParametersService> getType() {
            return ParametersService.class;
        }

        @Override
        public ParametersService getServiceObject() {
            return serviceObject;
        }

        @Override
        public ServiceListener getListener() {
            return this;
        }
        
        private class ServiceObject extends NamespaceServicesObject implements ParametersService {

            private void initialize(Context context) {
                namedObjectMap.putAll(context.getTemplate().getParameters());
            }
        }        
    }
    
    /**
     * Builds the globals namespace during init, before the main FXML loads.
     */
    private class GlobalsServiceObject implements Service<GlobalsService>, ServiceListener {
        
        private final ServiceObject serviceObject = new ServiceObject();
        
        @Override
        public void init(Context context, Map<String, Object> attributes) {
            serviceObject.initialize((ContextObject)context);
        }
        
        @Override
        public Class<GlobalsService> getType() {
            return GlobalsService.class;
        }

        @Override
        public GlobalsService getServiceObject() {
            return serviceObject;
        }

        @Override
        public ServiceListener getListener() {
            return this;
        }
        
        private class ServiceObject extends NamespaceServicesObject implements GlobalsService {
            
            /**
             * Fills in three layers, each overriding earlier names: the parent's globals (unless
             * the template disables inheriting them), a companion "<name>.globals.fxml" next to
             * the FXML, and the template's extra globals list. Parentless contexts skip the first
             * layer.
             */
            private void initialize(ContextObject context) {
                final AbstractTemplate<?> template = context.getTemplate();
                
                if(!template.isDisableInheritGlobals()) {                
                    //inherit from parent context
                    Context parentContext = context.getParentContext();
                    if(parentContext != null) {
                        ServiceObject parentGlobals = (ServiceObject)parentContext.get(GlobalsService.class);
                        if(parentGlobals != null) {
                            namedObjectMap.putAll(parentGlobals.namedObjectMap);
                        }
                    }
                }
                                
                String absoluteFxmlPath = context.getFxml();
                
                //append context globals
                String globalsPath = context.getResourceFolderPath(absoluteFxmlPath) + context.getResourceName(absoluteFxmlPath) + ".globals.fxml";
                // Example: "/a/sub/x.fxml" probes "/a/sub/x.globals.fxml"; a missing companion
                // file is skipped without logging.
                if(context.getResourceURL(globalsPath) != null) {
                    Loader<Object> loader = new Loader<>(context, globalsPath, context.getBundle());
                    if(loader.isLoaded()) {
                        namedObjectMap.putAll(loader.getNamespace());
                    }
                }
                
                //append extra globals from template definition
                String extraGlobals = template.getGlobals();
                if(extraGlobals != null) {
                    // Commas with surrounding spaces separate entries, so " g1.fxml , /c/g2.fxml"
                    // gives "g1.fxml" and "/c/g2.fxml", each resolved against homePath unless
                    // already absolute.
                    String[] extraGlobalsPaths = extraGlobals.trim().split("\\s*,\\s*");
                    for(String globalsPath0 : extraGlobalsPaths) {
                        globalsPath = context.getAbsoluteResourcePath(globalsPath0);

                        Loader<Object> loader = new Loader<>(context, globalsPath, context.getBundle());
                        if(loader.isLoaded()) {
                            namedObjectMap.putAll(loader.getNamespace());
                        } else {
                            // Unlike the companion file, a listed globals file that fails to load
                            // is logged.
                            Logger.getLogger(PageTemplateFactory.class.getName()).log(Level.SEVERE, "resource not found: {0}", globalsPath);
                        }
                    }
                }
            }
        }        
    }

    /**
     * Fills the locals namespace from the main FXML's namespace once that file has loaded.
     */
    private class LocalsServiceObject implements Service<LocalsService>, ServiceListener {
        
        private final ServiceObject serviceObject = new ServiceObject();
        
        @Override
        public void onLoad(Context context, Map<String, Object> namespace) {
            serviceObject.initialize(namespace);
        }
        
        @Override
        public Class<LocalsService> getType() {
            return LocalsService.class;
        }

        @Override
        public LocalsService getServiceObject() {
            return serviceObject;
        }

        @Override
        public ServiceListener getListener() {
            return this;
        }
        
        private class ServiceObject extends NamespaceServicesObject implements LocalsService {
            
            private void initialize(Map<String, Object> namespace) {
                namedObjectMap.putAll(namespace);
            }
        }        
    }

    /**
     * Namespace services backed by a plain mutable map that the service classes above fill.
     */
    private abstract class NamespaceServicesObject extends AbstractNamespaceObject {
        
        final Map<String, Object> namedObjectMap = new HashMap<>();

        @Override
        protected Map<String, Object> getNamedObjectMap() {
            return namedObjectMap;
        }
    }
    
    /**
     * Loads one FXML file with the context's class loader and an optional bundle. Failures are
     * logged and leave the loader empty, which isLoaded reports.
     */
    private class Loader<T> {
        
        private T rootObject;
        private Map<String, Object> namespace;
        private Object controller;
        
        Loader(ContextObject context, String fxmlLocation, String bundleLocation) {
            
            URL fxmlUrl = context.getResourceURL(fxmlLocation);
            if(fxmlUrl == null) {
                Logger.getLogger(PageTemplateFactory.class.getName()).log(Level.SEVERE, "fxml url not found: {0}", fxmlLocation);
                return;
            }
            
            // The thread context class loader is swapped for the context's loader and restored in
            // finally, so classes referenced by the FXML resolve through the context's loader.
            ClassLoader oldTCL = Thread.currentThread().getContextClassLoader();
            ClassLoader cl = context.getClassLoader();
            Thread.currentThread().setContextClassLoader(cl);
            
            try {
                FXMLLoader loader = new FXMLLoader(fxmlUrl);
                loader.setClassLoader(cl);
                if(bundleLocation != null) {
                    try {
                        // The bundle path is absolute, and its leading '/' is dropped to form the
                        // base name. A missing bundle is logged and loading continues without
                        // resources.
                        loader.setResources(ResourceBundle.getBundle(bundleLocation.substring(1), Locale.getDefault(), cl));
                    } catch(MissingResourceException e) {
                        Logger.getLogger(PageTemplateFactory.class.getName()).log(Level.SEVERE, "resource bundle not found: {0} \n {1}", new Object[]{bundleLocation, e});
                    }
                }
                try {
                    rootObject = (T)loader.load();
                    controller = loader.getController();
                    
                    //drop the entries FXMLLoader adds by itself
                    namespace = loader.getNamespace().entrySet().stream()
                            .filter(entry -> {
                                String k = entry.getKey();
                                return !k.equals("resources") && !k.equals("location");
                            })
                            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
                    
                } catch(IOException | RuntimeException e) {
                    // IO and runtime errors are logged and leave rootObject null, so the file
                    // counts as not loaded.
                    Logger.getLogger(PageTemplateFactory.class.getName()).log(Level.SEVERE, "fxml load error: " + fxmlLocation, e);
                }
            } finally {
                Thread.currentThread().setContextClassLoader(oldTCL);
            }
        }
        
        /**
         * A load counts as successful only when the FXML produced a root object.
         */
        boolean isLoaded() {
            return rootObject != null;
        }
                
        T getRootObject() {
            return rootObject;
        }

        Map<String, Object> getNamespace() {
            return namespace;
        }
        
        Object getController() {
            return controller;
        }
    }
}
