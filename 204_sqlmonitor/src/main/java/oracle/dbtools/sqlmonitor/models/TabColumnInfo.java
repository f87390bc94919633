/*
 * Saves and restores table column widths, keyed by column, by Java-serializing the whole object to
 * monitor.serial in the sqlmonitor extension's system directory. write stores it, and the static
 * read loads it back. Both find the file through getURL.
 */
package oracle.dbtools.sqlmonitor.models;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.TreeMap;

import oracle.ide.ExtensionRegistry;
import oracle.ide.net.URLFactory;

public class TabColumnInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    public TreeMap<Object, Integer>  columnWidths= new TreeMap<Object,Integer>();
    private static final String fname = "monitor.serial";
    public TabColumnInfo() {
        super();
    }
    public void write() throws Exception {
        FileOutputStream fos =
        new FileOutputStream(getURL().getFile());
        try {
        ObjectOutputStream out = new ObjectOutputStream(fos);
        out.writeObject(this);
        // The stream is closed on success here and by the finally block if writing fails.
        out.close();
        } finally {
            fos.close();
        }
    }
    
    public static TabColumnInfo read() throws IOException, ClassNotFoundException{
        // Opening fails with an IOException when the file cannot be read, and a class that cannot
        // be resolved gives ClassNotFoundException.
        InputStream t = getURL().openStream();
        try {
        ObjectInputStream in = new ObjectInputStream(t);
        TabColumnInfo c = (TabColumnInfo)(in.readObject());
        in.close();
            return c;
        } finally {
            t.close();
        }
    }
    private static URL getURL(){
    return URLFactory.newURL(ExtensionRegistry.getExtensionRegistry().getSystemDirectory("oracle.sqldeveloper.sqlmonitor"), fname);
  }
}
