/*
 * Extends JTable so that cell rendering is driven by a string property set layered over a defaults
 * set. JTable's constructor can call overridden methods before this class's final fields are
 * assigned. To cover that, getProperties and getDefaults first build the sets into static maps
 * keyed by the constructing thread, and each constructor then moves those staged sets into its
 * final fields. prepareRenderer passes every prepared renderer through a chain of overlay hooks.
 * Of these, only the base layer does work here, painting zebra backgrounds when ZEBRA_ROWS is
 * "true".
 */
package oracle.dbtools.raptor.controls.grid;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * RaptorJTable is an extension of JTable 
 * that uses properties to control rendering.
 * 
 * Its main responsibilities are:
 * <ul>
 * <li>provide support for initializing properties</li>
 * <li>extend component renderer to support properties</li>
 * </ul>
 * <p>
 * Cell colors are applied in layers by the overlay*Color methods,
 * which subclasses may override.
 */
public class RaptorJTable extends JTable
{

  /**
   * Staging area for property sets built while a JTable super constructor is still running, keyed
   * by the thread running that constructor; this map's monitor also guards preInitDefaults and
   * both final fields' lazy reads.
   */
  private final static HashMap<Thread, Properties> preInitProperties = new HashMap<Thread, Properties>();
  private final static HashMap<Thread, Properties> preInitDefaults = new HashMap<Thread, Properties>();
  
  /**
   * Property key that turns zebra backgrounds on; only a value Boolean.valueOf reads as true
   * (case-insensitive "true") enables them.
   */
  public final static String ZEBRA_ROWS = "ZEBRA_ROWS";                  //$NON-NLS-1$
  public final static Boolean ZEBRA_ROWS_DEFAULT = false;

  
  /**
   * Properties that support the table.
   * 
   * While the constructors run, the properties are staged per thread in
   * <b>preInitProperties</b>; afterwards they are held in this field.
   */
  private final Properties properties;

  /**
   * Backing set consulted by properties for any key it lacks, since getProperties wraps it with
   * new Properties(getDefaults()); clearing a key in properties therefore exposes the value held
   * here.
   */
  private final Properties defaults;
  
  
  @SuppressWarnings("unchecked")                                  // Ultimately a parent class constructor
  public RaptorJTable()
  {
    super();
    // Defaults are resolved before properties because getProperties builds on getDefaults; once
    // this.defaults is assigned, a fallback getProperties call chains onto the final defaults
    // rather than staging a second set.
    synchronized (preInitProperties)
    {
      {
        // Takes the set staged during super(); when none was staged, getDefaults finds the field
        // still null and stages a fresh one under this thread instead.
        Properties props = preInitDefaults.remove(Thread.currentThread());
        this.defaults = props != null ? props : getDefaults();
        // Second removal discards the entry that the fallback getDefaults call just put into the
        // map, so no entry is left behind for this thread's next construction.
        preInitDefaults.remove(Thread.currentThread());
      }
      {
        // Same pattern as for defaults: reuse the set staged during super(), or build one now and
        // clear the entry that building leaves in the map.
        Properties props = preInitProperties.remove(Thread.currentThread());
        this.properties = props != null ? props : getProperties();
        preInitProperties.remove(Thread.currentThread());
      }
    }
  }
  

  @SuppressWarnings("unchecked")                                  // Ultimately a parent class constructor
  public RaptorJTable(TableModel dm)
  {
    super(dm);
    synchronized (preInitProperties)
    {
      {
        Properties props = preInitDefaults.remove(Thread.currentThread());
        this.defaults = props != null ? props : getDefaults();
        preInitDefaults.remove(Thread.currentThread());
      }
      {
        Properties props = preInitProperties.remove(Thread.currentThread());
        this.properties = props != null ? props : getProperties();
        preInitProperties.remove(Thread.currentThread());
      }
    }
  }
  
  
  @SuppressWarnings("unchecked")                                  // Ultimately a parent class constructor
  public RaptorJTable(TableModel dm, TableColumnModel cm)
  {
    super(dm, cm);
    synchronized (preInitProperties)
    {
      {
        Properties props = preInitDefaults.remove(Thread.currentThread());
        this.defaults = props != null ? props : getDefaults();
        preInitDefaults.remove(Thread.currentThread());
      }
      {
        Properties props = preInitProperties.remove(Thread.currentThread());
        this.properties = props != null ? props : getProperties();
        preInitProperties.remove(Thread.currentThread());
      }
    }
  }
  
  
  @SuppressWarnings("unchecked")                                  // Ultimately a parent class constructor
  public RaptorJTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm)
  {
    super(dm, cm, sm);
    synchronized (preInitProperties)
    {
      {
        Properties props = preInitDefaults.remove(Thread.currentThread());
        this.defaults = props != null ? props : getDefaults();
        preInitDefaults.remove(Thread.currentThread());
      }
      {
        Properties props = preInitProperties.remove(Thread.currentThread());
        this.properties = props != null ? props : getProperties();
        preInitProperties.remove(Thread.currentThread());
      }
    }
  }
  
  
  @SuppressWarnings("unchecked")                                  // Ultimately a parent class constructor
  public RaptorJTable(int numRows, int numColumns)
  {
    super(numRows, numColumns);
    synchronized (preInitProperties)
    {
      {
        Properties props = preInitDefaults.remove(Thread.currentThread());
        this.defaults = props != null ? props : getDefaults();
        preInitDefaults.remove(Thread.currentThread());
      }
      {
        Properties props = preInitProperties.remove(Thread.currentThread());
        this.properties = props != null ? props : getProperties();
        preInitProperties.remove(Thread.currentThread());
      }
    }
  }
  
  
  @SuppressWarnings("unchecked")                                  // Ultimately a parent class constructor
  public RaptorJTable(Vector rowData, Vector columnNames)
  {
    super(rowData, columnNames);
    synchronized (preInitProperties)
    {
      {
        Properties props = preInitDefaults.remove(Thread.currentThread());
        this.defaults = props != null ? props : getDefaults();
        preInitDefaults.remove(Thread.currentThread());
      }
      {
        Properties props = preInitProperties.remove(Thread.currentThread());
        this.properties = props != null ? props : getProperties();
        preInitProperties.remove(Thread.currentThread());
      }
    }
  }
  
  
  @SuppressWarnings("unchecked")                                  // Ultimately a parent class constructor
  public RaptorJTable(Object[][] rowData, Object[] columnNames)
  {
    super(rowData, columnNames);
    synchronized (preInitProperties)
    {
      {
        Properties props = preInitDefaults.remove(Thread.currentThread());
        this.defaults = props != null ? props : getDefaults();
        preInitDefaults.remove(Thread.currentThread());
      }
      {
        Properties props = preInitProperties.remove(Thread.currentThread());
        this.properties = props != null ? props : getProperties();
        preInitProperties.remove(Thread.currentThread());
      }
    }
  }
  
  
  // allocate zebra colors 
  final static public Color color00 = new Color(0xFF,0xFF,0xDF);
  final static public Color color01 = new Color(0xDF,0xDF,0xDF);
  final static public Color color10 = new Color(0xFF,0xFF,0xD2);
  final static public Color color11 = new Color(0xDF,0xD5,0xD1);

  
  protected Boolean isZebraRows()
  {
    // Missing key falls back to the default, which is "false", so zebra rows stay off unless a
    // property or default says otherwise.
    return Boolean.valueOf(getProperties().getProperty(ZEBRA_ROWS, ZEBRA_ROWS_DEFAULT.toString()));
  }
  
  
  public String getProperty(String name)
  {
    // Properties.getProperty searches the defaults set when the key is absent, so a value from
    // initializeDefaults is returned here too; null only when neither set has the key.
    return getProperties().getProperty(name);
  }

  
  
  public void initialize()
  {
  }

  
  public void initializeDefaults(Properties defaults)
  {
    // Subclasses that override this should call it to keep the ZEBRA_ROWS default; it may run
    // inside JTable's constructor, before a subclass's own fields are initialised.
    defaults.setProperty(ZEBRA_ROWS, ZEBRA_ROWS_DEFAULT.toString());
  }

  
  public void initializeProperties(Properties properties)
  {
  }
  
  
  /**
   * Returns the fallback argument only when neither the properties nor the defaults set holds the
   * name.
   */
  public final String getProperty(String name, String defaults)
  {
    String prop = getProperty(name);
    return prop == null ? defaults : prop;
  }
  
  
  public void setProperty(String name, String value)
  {
    // A null value removes the key from properties, which makes getProperty fall back to the
    // defaults value rather than return null.
    if (value != null)
      getProperties().setProperty(name, value);
    else
      getProperties().remove(name);
  }
  
  
  /**
   * Sets a default property, or removes it when the value is null.
   * 
   * @param name
   * @param value
   */
  protected void setDefault(String name, String value)
  {
    // Changes here show through getProperty for any key that has not been set in properties
    // itself.
    if (value != null)
      getDefaults().setProperty(name, value);
    else
      getDefaults().remove(name);
  }

  
  private Properties getProperties()
  {
    // Reads the field first without locking; it is null only while a constructor has not yet
    // assigned it.
    Properties result = this.properties;
    if (result == null)
    {
      // Rechecks under the lock because the constructor may have assigned the field meanwhile; if
      // so that value is returned.
      synchronized (preInitProperties)
      {
        if (this.properties == null)
        {
          // Reuses the set staged by an earlier call in the same constructor so every call made
          // during construction shares one set.
          result = preInitProperties.get(Thread.currentThread());
          if (result == null)
          {
            Properties props = new Properties();
            initializeProperties(props);
            // initializeProperties fills a plain set first, which is then copied on top of a set
            // chained to the defaults, so explicit values win and the rest come from defaults.
            result = new Properties(getDefaults());
            result.putAll(props);
            preInitProperties.put(Thread.currentThread(), result);
          }
        }
        else
          result = this.properties;
      }
    }
    return result;
  }
  
  
  private Properties getDefaults()
  {
    // Same lazy, per-thread staging as getProperties, except the result has no parent defaults of
    // its own.
    Properties result = this.defaults;
    if (result == null)
    {
      synchronized (preInitProperties)
      {
        if (this.defaults == null)
        {
          result = preInitDefaults.get(Thread.currentThread());
          if (result == null)
          {
            Properties props = new Properties();
            initializeDefaults(props);
            result = new Properties();
            result.putAll(props);
            preInitDefaults.put(Thread.currentThread(), result);
          }
        }
        else
          result = this.defaults;
      }
    }
    return result;
  }
  
  
  
  /**
   * Modifies the color of each cell, based on the cell properties,
   * after the renderer has been prepared by JTable.
   */
  @Override
  public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
  {
    Component comp = super.prepareRenderer(renderer, row, column);
    // The overlay chain runs after JTable has set its own colours and selection state, so each
    // layer can replace them.
    comp = overlayColor(comp, row, column);
    return comp;
  }
  
  
  protected Component overlayColor(Component comp, int row, int column)
  {
    // Layers run in this order and each may replace the component or its colours, so a later layer
    // overrides an earlier one; the selection layer has the last word.
    comp = overlayInitColor(comp, row, column);
    comp = overlayBaseColor(comp, row, column);
    comp = overlayHightlightColor(comp, row, column);
    comp = overlayValueColor(comp, row, column);
    comp = overlaySelectionColor(comp, row, column);
    return comp;
  }

  
  protected Component overlayInitColor(Component comp, int row, int column)
  {
    return comp;
  }
  
  
  protected Component overlayBaseColor(Component comp, int row, int column)
  {
    // Selected cells are skipped so the selection background set by JTable stays visible.
    if (comp != null && isZebraRows() && !isCellSelected(row, column))
    {
      // Picks a colour from row and column parity: even row and even column gets color00, even row
      // and odd column color10, odd row and even column color01, odd row and odd column color11;
      // for example cell (3, 4) gets color01. A negative index matches no branch and leaves the
      // background unchanged.
      if (row % 2 == 0 && column % 2 == 0) // even, even
        comp.setBackground(color00);
      else if (row % 2 == 0 && column % 2 == 1) // even, odd
        comp.setBackground(color10);
      else if (row % 2 == 1 && column % 2 == 0) // odd, even
        comp.setBackground(color01);
      else if (row % 2 == 1 && column % 2 == 1) // odd, odd
        comp.setBackground(color11);    
    }
    return comp;
  }
  
  
  protected Component overlayHightlightColor(Component comp, int row, int column)
  {
    return comp;
  }

  
  protected Component overlayValueColor(Component comp, int row, int column)
  {
    return comp;
  }

  
  protected Component overlaySelectionColor(Component comp, int row, int column)
  {
    return comp;
  }

  
}
