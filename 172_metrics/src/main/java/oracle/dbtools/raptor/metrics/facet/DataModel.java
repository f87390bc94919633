/*
 * Facet that loads data definitions named in its url property. On init it splits the
 * comma-separated list, resolves each entry with the context's path resolver and registers it as a
 * merge set with the data service. On close it releases the same references.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.ide.util.MetaResource;

import oracle.dbtools.raptor.metrics.engine.DXService;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.support.MetaURLReference;

public class DataModel extends AbstractDecoratorObject {

   private final StringProperty urlProperty = new SimpleStringProperty(this, "url");
   
   public String getUrl() {
      return urlProperty.get();
   }
   
   public void setUrl(String url) {
      urlProperty.set(url);
   }
   
   public StringProperty urlProperty() {
      return urlProperty;
   }

   private final List<MetaURLReference> urlRefs = new ArrayList<>();
   
   @Override
   protected Class<? extends AbstractFacetObject> getBindAsClass() {
      return DataModel.class;
   }

   @Override
   protected void onInit(Context ctx) {
      String url;
      if ((url = getUrl()) != null) {
         // Whitespace around commas is dropped, so "a.xml , b.xml" yields two entries. A null url
         // adds nothing.
         for (String l : url.split("\\s*,\\s*")) {
            l = ctx.getPathResolver().process(l);
            urlRefs.add(MetaURLReference.createURLReference(new MetaResource(ctx.getClassLoader(), l)));
         }         
      }
      for (MetaURLReference ref : urlRefs) {
         DXService.useMergeSet(ref, null);
      }
   }

   @Override
   protected void onClose(Context ctx) {
      for (MetaURLReference ref : urlRefs) {
         DXService.releaseMergeSet(ref, null);
      }
   }

}
