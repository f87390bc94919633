/*
 * Persists tree-table UI preferences (column positions and widths, column names, a
 * predicate-collapse flag and a divider location) as one serialized singleton. The file lives in
 * the worksheet extension's system directory. getInstance loads it lazily and falls back to
 * defaults if reading fails. initColumnWidths applies the stored widths and positions to a table
 * and installs one shared header mouse listener. That listener records resizes and moves on mouse
 * release and writes the whole instance back to disk.
 */
package oracle.dbtools.worksheet.commands.autotrace;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import oracle.dbtools.util.Service;
import oracle.ide.ExtensionRegistry;
import oracle.ide.net.URLFactory;
import oracle.javatools.ui.treetable.JTreeTable;

public class SerializedData implements Serializable {
    /**
     * Maps header value to Service.pair(position, width); as a TreeMap with natural ordering, its
     * keys must be mutually comparable, such as strings.
     */
    TreeMap<Object, Integer> columnProperties = new TreeMap<Object, Integer>();
    public TreeMap<String, String> columnNames = new TreeMap<String, String>();
    public boolean collapsePredNodes = false;
    int dividerLocation = 600;
    /**
     * Static, so not part of the serialized form; only the instance fields are written.
     */
    private static SerializedData instance = null;
    private static final String fname = "stuff.serial";
    
    /**
     * Not synchronized; the first call reads the file, and any exception, including a missing
     * file, yields defaults instead.
     */
    public static SerializedData getInstance()  {
        if( instance == null) 
            try {
                instance = read();
            } catch (Exception e) {
                instance = new SerializedData();
            }
        return instance;
    }
    /**
     * Failures are swallowed, so after a write error the in-memory settings stay as they are but
     * are not saved, with no notice.
     */
    public static void write()
    {
        try (FileOutputStream fileOut = new FileOutputStream(getURL().getFile());
            ObjectOutputStream out = new ObjectOutputStream(fileOut))
        {
            out.writeObject(getInstance());
         }catch(Exception i)
         {}
      }

    private static SerializedData read() throws IOException, ClassNotFoundException {
        InputStream s = getURL().openStream();
        try {
            ObjectInputStream in = new ObjectInputStream(s);
            SerializedData data = ((SerializedData) in.readObject());
            in.close();
            return data;
        } finally {
            s.close();
        }
    }

    private static URL getURL() {
         return URLFactory.newURL(ExtensionRegistry.getExtensionRegistry().getSystemDirectory("oracle.sqldeveloper.worksheet"), "stuff.serial");
    }
    
    /**
     * One listener instance is shared by all tables, so its press state assumes one header drag at
     * a time.
     */
    private static MouseListener columnTrigger = new MouseListener() {
        TableColumn current = null;
       int startCol = 0;
       int startWidth = 100;
       @Override
       public void mouseClicked(MouseEvent e) {
       }
       @Override
       public void mousePressed(MouseEvent e) {
           JTable table = ((JTableHeader) e.getSource()).getTable();
           Point pt = e.getPoint();
           // Shifting 2 pixels left makes a press just right of a column border resolve to the
           // column on its left.
           pt.translate(-2, 0);
           startCol  = table.columnAtPoint(pt);
           if( startCol < 0) {
               current = null;
               return;
           }
           current = table.getColumnModel().getColumn(startCol);
           startWidth = current.getWidth();
       }
       @Override
       public void mouseReleased(MouseEvent e) {
           if( current == null) {
               System.out.println("current==null");
               return;
           }
           Object name = current.getHeaderValue();
           int w = current.getWidth();
           Point pt = e.getPoint();
           JTable table = ((JTableHeader) e.getSource()).getTable();
           int movedTo = table.columnAtPoint(pt);
           SerializedData instance = getInstance();
           // A width change stores only the pressed column, under its start index; otherwise, a
           // release over another column re-records index and width for every column in the new
           // order.
           if( startWidth != w) {
               instance.columnProperties.put(name, Service.pair(startCol, w));
           }
           else if( startCol!= movedTo) {
               for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
                   TableColumn col = table.getColumnModel().getColumn(i);
                   instance.columnProperties.put(col.getHeaderValue(), Service.pair(i, col.getWidth()));
               }
             }
            // Writes after every release on a header, even a plain click that changed nothing.
            SerializedData.write();
            current = null;
       }
       @Override
       public void mouseEntered(MouseEvent e) {
       }
       @Override
       public void mouseExited(MouseEvent e) {
       }
           };

    public static void initColumnWidths( final JTreeTable tbl) {
          // Deferred to the event thread, so the table may be shown before the saved layout is
          // applied.
          SwingUtilities.invokeLater( new Runnable( ){
              public void run() {
                  SerializedData instance = getInstance();
                  Map<Object, Integer> movements = new HashMap<Object, Integer>();    // column identifier -> target position
                  for (int i = 0; i < tbl.getColumnModel().getColumnCount(); i++) {
                       TableColumn col = tbl.getColumnModel().getColumn(i);
                       Object key = col.getHeaderValue();
                       Integer order = instance.columnProperties.get(key);
                       if ( key==null || order == null ) {
                            // Unknown columns get 300 pixels for the first and 200 for the rest; a
                            // stored pair(2, 150) instead gives width 150 and a move to index 2,
                            // if that index exists.
                            col.setPreferredWidth(i==0? 300 : 200);
                       }
                       else {
                            int i2 = Service.X(order);
                            col.setPreferredWidth(Service.Y(order));
                            if( 0<=i2&&i2<tbl.getColumnModel().getColumnCount()) {
                                movements.put(col.getIdentifier(), i2);
                            }
                       }
                  }
                  // Moves run in HashMap order after all widths are set, and each looks up the
                  // column's current index because earlier moves shift it.
                  for (Object name: movements.keySet()) {
                       int from = tbl.getColumnModel().getColumnIndex(name);
                       int to = movements.get(name);
                       tbl.getColumnModel().moveColumn(from, to);
                  }
                  boolean installed = false;
                  // The identity check keeps repeated calls on the same table from adding the
                  // listener twice.
                  for( MouseListener ml: tbl.getTableHeader().getMouseListeners())
                      if( ml==columnTrigger) 
                          installed = true;
                  if( !installed ) 
                      tbl.getTableHeader().addMouseListener(columnTrigger);
                  }
          });

      }

    public void setColumnWidths(TreeMap<Object, Integer> columnWidths) {
        this.columnProperties  = columnWidths;
    }

    public TreeMap<Object, Integer> getColumnWidths() {
        return columnProperties ;
    }
    
    public void setDividerLocation(int loc) {
        dividerLocation = loc;
    }
    public int getDividerLocation() {
        return dividerLocation;
    }

}
