/*
 * Stores the metric pane state in an XML file named ttcanvas.xml in the extension's system
 * directory, one nested structure per connection name under "canvas". createStorage wraps an empty
 * structure, and load fills it from the file only if the file exists. addMetricPane writes to disk
 * at once. A caller that skips load would therefore write a file that holds only the new entry.
 */
package oracle.dbtools.raptor.timesten.performancemonitor.metrics;

import java.io.IOException;
import java.net.URL;

import oracle.dbtools.util.Logger;
import oracle.ide.ExtensionRegistry;
import oracle.ide.marshal.xml.HashStructureIO;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.xml.XMLUtil;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;

public class MetricPaneStorage extends HashStructureAdapter {
    static final String EXT_ID = "oracle.sqldeveloper.timesten";
    public static final String STORE_FILENAME = "ttcanvas.xml";
    private static final String NAMESPACE_URI = XMLUtil.toNamespaceURI("sqldeveloper-timesten");
    private static final String ROOT_NAME = "timesten-metric-canvas";

    private final URL storageURL;
    private static final String CANVAS = "canvas";
    
    private MetricPaneStorage(HashStructure input, URL url) {
        super(input);
        this.storageURL = url;
    }

    static URL getStorageURL() {
        return URLFactory.newURL(ExtensionRegistry.getExtensionRegistry().getSystemDirectory(EXT_ID), STORE_FILENAME);
    }

    static MetricPaneStorage createStorage(URL url) {
        HashStructure newInstance = HashStructure.newInstance();
        return new MetricPaneStorage(newInstance, url);
    }

    /**
     * A missing file is not an error; the structure simply stays empty.
     */
    void load() throws IOException {
        if (URLFileSystem.exists(storageURL)) {
            HashStructure input = getHashStructure();
            getIO().open(storageURL, input);
        }
     }   
    
    
    private static HashStructureIO getIO() {
        return new HashStructureIO(NAMESPACE_URI, ROOT_NAME);
    }
    /**
     * Writes only when the structure is dirty, then clears the flag, so a repeated save with no
     * changes does nothing.
     */
    void save() throws IOException {
        HashStructure input = getHashStructure();
        if (input.isDirty()) {
            getIO().save(storageURL, input);  
            input.markDirty(false);
        }

    }
    
    /**
     * Logs I/O failures so that addMetricPane itself throws no checked exception.
     */
    private void doSave() {
         try {
            save();
        } catch (IOException e) {
            Logger.severe(MetricPaneStorage.class, e);
        }
    }
    /**
     * Returns null when nothing has been stored under "canvas" yet.
     */
    public HashStructure getMetricPane(String name) {
      HashStructure canvas = getHashStructure().getHashStructure(CANVAS);
      if (canvas == null) {
          return null;
      }
      return canvas.getHashStructure(name);
    }

    /**
     * Creates the "canvas" container on first use, stores the entry under the given name and saves
     * to disk.
     */
    public void addMetricPane(String name, HashStructure metricPane) {
       HashStructure hs = getHashStructure();
       HashStructure canvas = hs.getHashStructure(CANVAS);
       if (canvas == null) {
           canvas = HashStructure.newInstance();
           hs.putHashStructure(CANVAS, canvas);
       }
       canvas.putHashStructure(name, metricPane);
       doSave();
    }

}
