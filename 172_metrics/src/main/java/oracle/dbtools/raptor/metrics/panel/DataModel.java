/*
 * Keeps data model definitions registered for as long as the owning context is open. onInit splits
 * the url list, resolves each path, wraps it as a reference and registers it as a merge set with
 * the data service. onClose releases every reference that onInit recorded.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.ide.util.MetaResource;

import oracle.dbtools.raptor.metrics.engine.DXService;
import oracle.dbtools.raptor.support.MetaURLReference;

public class DataModel extends AbstractDecoratorObject {
    private final StringProperty urlProperty = new SimpleStringProperty(this, "url");
    private final List<MetaURLReference> urlRefs = new ArrayList<>();

    public String getUrl() {
        return urlProperty.get();
    }

    public void setUrl(String url) {
        urlProperty.set(url);
    }

    public StringProperty urlProperty() {
        return urlProperty;
    }

    @Override
    protected Class<? extends AbstractContextObject> getBindAsClass() {
        return DataModel.class;
    }

    @Override
    protected void onInit(Context context) {
        if (getUrl() != null) {
            // The url holds a comma-separated list with optional spaces around the commas. For
            // example, "a.xml , b.xml" gives the two entries "a.xml" and "b.xml".
            for (String url : getUrl().split("\\s*,\\s*")) {
                // Each path goes through the context's path resolver and is then loaded with the
                // context's class loader.
                url = context.getPathResolver().process(url);
                urlRefs.add(MetaURLReference.createURLReference(new MetaResource(context.getClassLoader(), url)));
            }
        }

        // Registration runs over every stored reference, so onClose can release exactly the same
        // set.
        for (MetaURLReference ref : urlRefs) {
            DXService.useMergeSet(ref, null);
        }
    }

    @Override
    protected void onClose(Context context) {
        for (MetaURLReference ref : urlRefs) {
            DXService.releaseMergeSet(ref, null);
        }
    }
}
