package oracle.dbtools.raptor.metrics.panel;

import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Per-instance view of a template: its resources, objects, links and streaming state.
 */
public interface InstanceService {

    // TODO: add getInstanceProperties - to enable binding to instance properties such as resourceBase

    // TODO: should getTemplate() have generic parameter? Type is implied by class loader. 
    <T> AbstractTemplate<T> getTemplate();
    
    /**
     * Turns a name relative to the template into an absolute path that getResourceURL accepts.
     */
    String getAbsoluteResourcePath(String resourceName);

    String getResourceFolderPath(String resourceName);

    /**
     * PanelTemplate appends extensions to this result of getFxml, so it is expected to return the
     * name without its extension.
     */
    String getResourceName(String resourceName);

    URL getResourceURL(String resourceName);

    ClassLoader getClassLoader();

    // TODO: should getParentAttributes return attributes only or a modifiable namespace?
    //       Right now the caller must also query the global namespace for attributes. I don't know if this is
    //       handled elsewhere. Perhaps "inheritedAttributes" should get rolled into a temporary namespace and
    //       returned here?
    Map<String, Object> getInheritedAttributes();

    /**
     * Stylesheets added to the whole scene, only when isPage is true.
     */
    List<String> getPageStylesheets();

    /**
     * Metrics models merged into DXService while a page is in a scene.
     */
    List<String> getMetricsModels();

    String getFxml();
    
    String getBundle();
    
    <T> TemplateInstance<T> getTemplateInstance();
    
    <T> T getRootObject();

    <T> T getRootObject(Class<T> rootObjectClass);
    
    <T extends TemplateObject> Collection<T> getTemplateObjects(Class<T> objectClass);
    
    <T> T getController();
    
    <T> T getController(Class<T> controllerClass);

    // TODO: this needs to be here because we need to be able to instantiate children and reuse the InstanceInitFeatures
    <T> InstanceController<T> newChildInstance(AbstractTemplate<T> template, Map<String, Object> attributes);

    // TODO: would be nice to be able to remove those getLinked* methods and make templates bind to id's
    <T> T getLinkedTarget(Class<T> targetClass, Object linkFromObject);

    <T> Collection<T> getLinkedTargets(Class<T> targetClass, Object linkFromObject);

    <S> S getLinkedSource(Class<S> linkedSourceClass, Object linkToObject);

    <S> Collection<S> getLinkedSources(Class<S> linkedSourceClass, Object linkToObject);
    
    /**
     * Turns data streaming on or off for this instance.
     */
    void setDataStreamEnabled(boolean flag);

    boolean isPage();

    boolean isDataStreamEnabled();

    boolean isRunning();
    
}
