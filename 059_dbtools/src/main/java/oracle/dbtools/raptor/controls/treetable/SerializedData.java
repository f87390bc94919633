/*
 * Keeps column widths and positions for tree tables in one lazily loaded singleton, serialized to
 * a file in the system directory. initColumnWidths applies the stored values to a table and
 * attaches a shared header mouse listener. The listener records the column and width on press. On
 * release, it stores a resized column, or all columns after a move, and writes the file at once. A
 * read failure of any kind yields an empty instance with default values.
 */
package oracle.dbtools.raptor.controls.treetable;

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
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import oracle.dbtools.util.Service;
import oracle.ide.ExtensionRegistry;
import oracle.ide.net.URLFactory;
import oracle.javatools.ui.treetable.JTreeTable;

@SuppressWarnings("serial")
public class SerializedData implements Serializable {

// column => Pair <position : width>
  TreeMap<Object, Integer> columnProperties = new TreeMap<>();
  int dividerLocation=600;

  private static SerializedData instance = null;
  private static final String fname = "ttable.serial";

  public static SerializedData getInstance() {
    if (instance == null) {
      try {
	    // Any exception while reading, such as a missing file, leaves a fresh instance with no
	    // saved columns.
	    instance = read();
      } catch (Exception e) {
	    instance = new SerializedData();
      }
    }
    return instance;
  }
  
  /**
   * Write errors are swallowed, so callers get no signal that the save failed.
   */
  public static void write() {
      try (FileOutputStream fout = new FileOutputStream(getURL().getFile());
		ObjectOutputStream oos = new ObjectOutputStream(fout)) {
		oos.writeObject(SerializedData.getInstance());
      } catch (Exception e) { }
  }
  
  private static SerializedData read()
      throws IOException, ClassNotFoundException {
    InputStream is = getURL().openStream();
    try {
      ObjectInputStream ois = new ObjectInputStream(is);
      SerializedData data = (SerializedData) ois.readObject();
      ois.close();
      return data;
    } finally {
      is.close();
    }
  }
  
  private static URL getURL() {
    URL url = URLFactory.newURL(ExtensionRegistry.getExtensionRegistry().getSystemDirectory("oracle.sqldeveloper.worksheet"), fname);
    return url;
  }
  
  /**
   * One listener is shared by every table it is added to, so current, startCol and startWidth hold
   * the last press on any of them.
   */
  private static MouseListener columnTrigger = new MouseListener() {
	
	public void mouseReleased(MouseEvent e) {
		if (current==null) {
            System.out.println("current==null");
	        return;
		}
	    Object key = current.getHeaderValue();
	    int width = current.getWidth();
        
		Point p = e.getPoint();
        JTable table = ((JTableHeader)e.getSource()).getTable();
        int index = table.columnAtPoint(p);
        SerializedData od = SerializedData.getInstance();
        // A changed width means a resize, which stores only this column's press index and new
        // width. An unchanged width with a different column under the release point means a drag,
        // which stores the index and width of every column.
        if (startWidth!=width) {
            od.columnProperties.put(key, Service.pair(startCol,width));
        } else if (startCol!=index) {
        	// moved store ALL pls
          for(int i=0; i<table.getColumnModel().getColumnCount(); i++) {	      
  	        TableColumn tc2 = table.getColumnModel().getColumn(i);
  	        od.columnProperties.put(tc2.getHeaderValue(), Service.pair(i,tc2.getWidth()));
          }
        }
        SerializedData.write();
        
		// Cleared so that a release without a matching press stores nothing.
		current = null;
	}

	public void mouseClicked(MouseEvent e) { }
	public void mouseEntered(MouseEvent e) { }
	public void mouseExited(MouseEvent e) { }
	TableColumn current = null;
	int startCol=0;
	int startWidth=100;
	public void mousePressed(MouseEvent e) {
		JTable table = ((JTableHeader)e.getSource()).getTable();
		Point p = e.getPoint();
		p.translate(-2, 0); // shift left so a press on the column border resolves to the column being resized
		startCol = table.columnAtPoint(p);
		// A press outside any column leaves current null, so the release only prints and returns.
		if (startCol < 0) {
			current = null;
			return;
		}
		current = table.getColumnModel().getColumn(startCol);
		startWidth = current.getWidth();
	}	  
  };
  
  public static void initColumnWidths(JTreeTable table) {
    SerializedData index = getInstance();
    int col = 0;
    Map<Object, Object> columnsMoved = new HashMap<Object, Object>(); // scope, of the loop - no need for a map really...
    for(col=0; col<table.getColumnModel().getColumnCount(); col++){
      TableColumn tc = table.getColumnModel().getColumn(col);
      Object key = tc.getHeaderValue();
      // The lookup is by header value, the same key the listener stores under.
      Integer pair = index.columnProperties.get(key);
      if (key==null || pair==null) {
        // Columns with no saved entry get 500 pixels for the tree column and 100 for the rest.
        tc.setPreferredWidth(col==0 ? 500 : 100);        
      } else {
	    int oldindex = Service.X(pair);
        int width = Service.Y(pair);
        // A saved width under 20, e.g. 5, is replaced by 200 so the column cannot come back almost
        // invisible.
        if (width<20) width=200;        
	    tc.setPreferredWidth(width);
	    // Saved positions outside the current column range are ignored, so a table with fewer
	    // columns is not moved past its end.
	    if (0<=oldindex && oldindex<table.getColumnModel().getColumnCount()) {
		  columnsMoved.put(tc.getIdentifier(), oldindex);	 
	    }
      }

    }
    for (Object o: columnsMoved.keySet()) {
    	// need the CUR INDEX != old one - as this as only resorted the width PRIOR(prev) - NOT the order
    	final int from=table.getColumnModel().getColumnIndex(o);
    	table.getColumnModel().moveColumn(from, (Integer) columnsMoved.get(o));
    } 
    // add one instance only to the header
	boolean one=false;
  	// The identity check keeps repeated calls from adding the listener twice, which would record
  	// and save each drag twice.
  	for (MouseListener l: table.getTableHeader().getMouseListeners()) {
  		if (l==columnTrigger) one=true;
  	}
  	if (!one) table.getTableHeader().addMouseListener(columnTrigger);
  }
  
  /**
   * Replaces the map by reference, so later listener updates go into the given map.
   */
  public void setColumnWidths(TreeMap<Object, Integer> map) {
    columnProperties = map;
  }

  public TreeMap<Object, Integer> getColumnWidths() {
    return columnProperties;
  }
  
  public void setDividerLocation(int i) {
    dividerLocation = i;
  }

  public int getDividerLocation() {
    return dividerLocation;
  }
}
