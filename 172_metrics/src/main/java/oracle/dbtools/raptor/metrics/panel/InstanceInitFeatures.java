/*
 * Routes template-initialization calls through one static, currently set FeaturesObject, so code
 * such as Global, Parameter and Metrics.setFacets can reach the instance being built without
 * holding a reference to it. setCurrent must be called first: the add methods silently do nothing
 * while none is set, whereas the namespace getters throw IllegalStateException.
 */
package oracle.dbtools.raptor.metrics.panel;

class InstanceInitFeatures {
    
    /**
     * Implemented by the instance under construction; records template objects and links and
     * supplies the parameters, attributes and globals namespaces.
     */
    abstract static class FeaturesObject {
        
        abstract void addTemplateObject(TemplateObject object);

        abstract void addTemplateObject(TemplateObject object, InstanceListener listener);

        abstract void addLink(Object linkFrom, Object linkTo);

        abstract ParametersService getParameters();

        abstract AttributesService getAttributes();

        abstract GlobalsService getGlobals();
        
    }

    static void setCurrent(FeaturesObject instance) {
        InstanceInitFeatures.featuresObject = instance;
    }

    static void addTemplateObject(TemplateObject object) {
        if (featuresObject != null) {
            featuresObject.addTemplateObject(object);
        }
    }

    static void addTemplateObject(TemplateObject object, InstanceListener listener) {
        if (featuresObject != null) {
            featuresObject.addTemplateObject(object, listener);
        }
    }
    
    static void addLink(Object linkFrom, Object linkTo) {
        if (featuresObject != null) {
            featuresObject.addLink(linkFrom, linkTo);
        }
    }
    
    static ParametersService getParameters() {
        if (featuresObject == null) {
            throw new IllegalStateException();
        }
        return featuresObject.getParameters();
    }
    
    static AttributesService getAttributes() {
        if (featuresObject == null) {
            throw new IllegalStateException();
        }
        return featuresObject.getAttributes();
    }
    
    static GlobalsService getGlobals() {
        if (featuresObject == null) {
            throw new IllegalStateException();
        }
        return featuresObject.getGlobals();
    }
    
    /**
     * A single static slot, replaced on each setCurrent call; while it is null the add methods are
     * no-ops.
     */
    private static FeaturesObject featuresObject;
    
}
