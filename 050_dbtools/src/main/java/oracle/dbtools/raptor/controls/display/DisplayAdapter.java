/*
 * Base IDisplay implementation that holds a display's query, connection name, bind values,
 * toolbar, view and model. It wraps the subclass's getUI component in a scroll pane with wheel and
 * page-key scrolling. Bind values come from the query and are overlaid with the map set through
 * replaceBindMap or appendBindMap; getFullValueBindMap turns them into typed Bind objects. Changes
 * to binds or to the connection set the dirty flag that isDirty reports. Selection and
 * property-change listeners are notified through fireSelectionChanged and firePropertyChangeEvent,
 * and several IDisplay methods here are defaults that return null or false or do nothing.
 */
package oracle.dbtools.raptor.controls.display;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseWheelEvent;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.view.View;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.util.ModelUtil;
import oracle.sql.Datum;

/**
 * DisplayAdapter renders some content to the IDE using provided components.
 */
public abstract class DisplayAdapter implements IDisplay
{
  protected Query _query;
  protected String _connName;
  protected JScrollPane _sp;
  /**
   * Bind values that override the query's own; null until replaceBindMap or appendBindMap sets it.
   */
  private Map<String, Object> _bindMap;
  /**
   * Set when binds or the connection change; cleared only through setDirty.
   */
  protected boolean _dirty = false;
  private Map<String, String> _extVales;
  private ArrayList<ISelectionChangeListener> _listeners = null;
  private String _type;
  private String _id;

  protected IRaptorTaskListener _taskListener;
  private DisplayModel _displayModel;
  private Toolbar _toolbar;
  protected View _view;

  /**
   * Event time of the last handled wheel or page-key event, shared by both listeners, so an event
   * that is not newer than it is ignored.
   */
  private long lastScrollTimestamp;
  /**
   * Amount a page key moves the vertical bar; it starts as the bar's block increment and is
   * replaced by the visible amount on each page key.
   */
  private int scrollPageSz;
  private static javax.ide.util.MetaClass s_drillActionClass;
  private final java.beans.PropertyChangeSupport _changes = new java.beans.PropertyChangeSupport(this);

  /** The class of the action a display's drill-down runs (the reports' addin names its own). */
  public static void setDrillActionClass(javax.ide.util.MetaClass drillActionClass)
  {
    s_drillActionClass = drillActionClass;
  }

  public static javax.ide.util.MetaClass getDrillActionClass()
  {
    return s_drillActionClass;
  }

  /** Whether the display's scroll pane is made (getScrollableUI); until then its margins are published as property changes. */
  public boolean hasScrollableUI()
  {
    return _sp != null;
  }

  public void addPropertyChangeListener(java.beans.PropertyChangeListener l)
  {
    _changes.addPropertyChangeListener(l);
  }

  protected void firePropertyChangeEvent(String property, Object oldValue, Object newValue)
  {
    _changes.firePropertyChange(property, oldValue, newValue);
  }

  @Override
  public void setId(String id)
  {
    _id = id;
  }

  @Override
  public String getId()
  {
    return _id;
  }

  @Override
  public void addSelectionChangeListener(ISelectionChangeListener l)
  {
    // The list is created on first registration; a listener added twice is notified twice.
    if (_listeners == null)
      _listeners = new ArrayList<ISelectionChangeListener>();
    _listeners.add(l);
  }

  public void fireSelectionChanged()
  {
    if (_listeners != null)
    {
      for (ISelectionChangeListener c : _listeners)
        c.parentSelectionChanged();
    }
  }

  @Override
  public Map<String, String> getExtVales()
  {
    return _extVales;
  }

  /** The extension values, as {@link #getExtVales()}. */
  public Map<String, String> getExtValues()
  {
    return _extVales;
  }

  @Override
  public void setExtVales(Map<String, String> vals)
  {
    this._extVales = vals;
  }

  @Override
  public JScrollPane getScrollableUI()
  {
    // The scroll pane is built once, and the listeners are attached only then. The page size is
    // taken again from the vertical bar's visible amount on each page key.
    if (_sp == null)
    {
      JComponent cp = getUI();
      _sp = new JScrollPane(cp);
      scrollPageSz = _sp.getVerticalScrollBar().getBlockIncrement();
      addMouseMoveListener(cp);
      addPageListener(cp);

    }
    return _sp;
  }

  @Override
  public void replaceBindMap(Map<String, Object> bindMap)
  {
    _bindMap = bindMap;
    _dirty = true;
  }

  @Override
  public void appendBindMap(Map<String, Object> bindMap)
  {
    if (bindMap != null)
    {
      if (_bindMap == null)
        _bindMap = new HashMap<String, Object>();
      // A key whose value differs from the stored one marks the display dirty and copies the whole
      // incoming map. Example: with {A=1} stored, incoming {A=1} changes nothing, while incoming
      // {A=2, B=3} sets dirty and stores both A and B.
      for (String key : bindMap.keySet())
      {
        if (_bindMap == null || ModelUtil.areEqual(_bindMap.get(key), bindMap.get(key)) == false)
        {
          _dirty = true;
          _bindMap.putAll(bindMap);
        }
      }
    }
  }

  @Override
  public Map<String, Object> getBindMap()
  {
    // Starts from the query's bind values and overlays the local map, so a name present in both
    // takes the local value; a query must be set first.
    Map<String, Object> bindMap = _query.getBindValues();
    if (_bindMap != null)
    {
      bindMap.putAll(_bindMap);
    }
    return bindMap;

  }

  public Map<String, Bind> getFullValueBindMap()
  {
    Map<String, Object> bindMap = getBindMap();
    Map<String, Bind> bindMapObj = new HashMap<String, Bind>();
    // Each value becomes a Bind with its name, a type and a string form. An Oracle Datum gives its
    // own string and a type taken from its class name, while a BigDecimal or any other value is
    // typed CHAR; a null value keeps a null string.
    for (String name : bindMap.keySet())
    {
      Object value = bindMap.get(name);
      String stringValue = null;
      String type;
      if (value instanceof Datum)
      {
        stringValue = getStringFromOracleDatum((Datum) value);
        type = getTypeFromOracleDatum((Datum) value);
      }
      else
      {
    	  // Example: a value of 1E+3 becomes "1000" rather than the "1E+3" that toString gives.
    	  if (value instanceof BigDecimal){
		         // A BigDecimal is written in plain notation without exponent, so 1.50 stays "1.50".
		         stringValue = ((BigDecimal)value).toPlainString();
    		         type = "CHAR";
    	  } else {
    		  if (value != null)
    		  {
    			  stringValue = value.toString();
    		  }
   		  	  type = "CHAR";
    	  }
      }
      bindMapObj.put(name, new Bind(name, type, null, stringValue, null));
    }
    return bindMapObj;
  }


  private String getStringFromOracleDatum(Datum datumVal)
  {
    String stringVal = null;
    try
    {
      // On SQLException a warning is logged and null is returned, so the Bind carries no string
      // value.
      stringVal = datumVal.stringValue();
    }
    catch (SQLException e)
    {
      Logger.getLogger(QueryUtils.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    }

    return stringVal;
  }

  private String getTypeFromOracleDatum(final Datum datum)
  {
    // Class.toString gives text such as "class oracle.sql.NUMBER"; the part after the last dot,
    // upper-cased, is the type, here "NUMBER".
    String klass=datum.getClass().toString();
    int i=klass.lastIndexOf(".")+1;
    return klass.substring(i).toUpperCase();
  }

  @Override
  public void refresh()
  {
    refresh(false);
  }

  @Override
  public void populateToolBar(Toolbar toolbar)
  {
  }

  @Override
  public boolean update(IdeAction ideAction, Context context)
  {
    return false;
  }

  @Override
  public void setQuery(Query query)
  {
    _query = query;
  }

  @Override
  public Query getQuery()
  {
    return _query;
  }

  @Override
  public void setConn(Connection conn)
  {
    // The incoming connection is compared with the one currently resolved from the stored name;
    // only a different one replaces the name and marks the display dirty.
    if (ModelUtil.areEqual(getConnection(), conn) == false)
    {
      _connName = Connections.getInstance().getConnectionName(conn);
      _dirty = true;
    }
  }

  @Override
  public void setConnName(String connName)
  {
    if (ModelUtil.areEqual(_connName, connName)==false){
      _connName = connName;
      _dirty = true;
    }
  }
  
  public String getConnName()
  {
    return _connName;
  }

  public Connection getConnection()
  {
    Connection conn = null;
    try
    {
       // Without a name, or when the lookup throws, the result is null.
       if (_connName!=null){
           conn = Connections.getInstance().getConnection(_connName);
       }
    }
    catch (Exception e)
    {
    }
    return conn;
  }

  @Override
  public Map<String, Object> getBinds(Point offsets)
  {
    // The base display offers no binds for any position and returns null here.
    Map<String, Object> binds = null;
    return binds;
  }

  @Override
  public void setDirty(boolean dirty)
  {
    _dirty = dirty;
  }

  @Override
  public boolean isDirty()
  {
    return _dirty;
  }

  @Override
  public void close()
  {
    // The toolbar is disposed and emptied, but the reference itself is kept.
    if (_toolbar != null)
    {
      _toolbar.dispose();
      _toolbar.removeAll();
    }
  }

  @Override
  public void setType(String type)
  {
    _type = type;
  }

  @Override
  public String getType()
  {
    return _type;
  }

  public BasicEditorPane getCodeEditor()
  {
    return null;
  }

  @Override
  public void addTaskListener(IRaptorTaskListener taskListener)
  {
    // Only one task listener is kept: a later call replaces it, and removeTaskListener leaves it
    // in place.
    this._taskListener = taskListener;
  }

  @Override
  public void removeTaskListener(IRaptorTaskListener taskListener)
  {
  }

  @Override
  public boolean isUpdatable()
  {
    return false;
  }

  @Override
  public void setDisplayModel(DisplayModel model)
  {
    this._displayModel = model;
  }

  @Override
  public DisplayModel getDisplayModel()
  {
    return _displayModel;
  }

  @Override
  public void setToolbar(Toolbar toolbar)
  {
    this._toolbar = toolbar;
  }

  @Override
  public Toolbar getToolbar()
  {
    return _toolbar;
  }

  @Override
  public void setView(View view)
  {
    _view = view;
  }

  @Override
  public View getView()
  {
    return _view;
  }

  @Override
  public Component getScrollableLeftMargin()
  {
    return null;
  }

  protected void addMouseMoveListener(final Component cp)
  {
    cp.addMouseWheelListener(new MouseAdapter()
        {
          public void mouseWheelMoved(MouseWheelEvent evt)
          {
            // Wheel events that are not newer than the last handled one are skipped; otherwise the
            // bar moves by getUnitsToScroll. For example, a scroll amount of 3 with one notch down
            // adds 3 to the bar value.
            if (evt.getWhen() > lastScrollTimestamp)
            {
              scroll(evt.getUnitsToScroll());
              lastScrollTimestamp = evt.getWhen();
            }
          }
        });
  }

  protected void addPageListener(final Component cp)
  {
    cp.addKeyListener(new KeyAdapter()
        {
          public void keyPressed(KeyEvent evt)
          {
            if (evt.getWhen() > lastScrollTimestamp)
            {
              switch (evt.getKeyCode())
              {
              case KeyEvent.VK_PAGE_UP:
                // The page size is read at key time so that a resized view scrolls by its current
                // height. Example: with a visible amount of 400 and a value of 100, page down
                // gives 500, and page up gives 0, since the scroll bar clamps to its range.
                scrollPageSz = _sp.getVerticalScrollBar().getVisibleAmount();
                scroll(-scrollPageSz);
                break;
              case KeyEvent.VK_PAGE_DOWN:
                scrollPageSz = _sp.getVerticalScrollBar().getVisibleAmount();
                scroll(scrollPageSz);
                break;
              }
              lastScrollTimestamp = evt.getWhen();
            }
          }
        });

    // The key listener is added to every nested component too, because key events go to the
    // focused child rather than to its parent container.
    if (cp instanceof Container)
      for (int i = 0; i < ((Container) cp).getComponentCount(); i++)
        addPageListener(((Container) cp).getComponent(i));
  }

  /**
   * Needs the scroll pane built by getScrollableUI; the listeners that call this method are added
   * only there.
   */
  private void scroll(int val)
  {
    JScrollBar vscroll = _sp.getVerticalScrollBar();
    vscroll.setValue(vscroll.getValue() + val);
  }
}
