package oracle.ewt.color;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;

import oracle.ewt.access.AccessibleContextProxy;
import oracle.ewt.access.AccessibleLWComponent;
import oracle.ewt.button.PushButton;
import oracle.ewt.dataSource.ArrayTwoDDataSource;
import oracle.ewt.dataSource.NullTwoDDataSource;
import oracle.ewt.dataSource.TwoDDataSource;
import oracle.ewt.event.ListenerManager;
import oracle.ewt.event.tracking.MouseGrabProvider;
import oracle.ewt.event.tracking.TrackingUtils;
import oracle.ewt.graphics.ImageSet;
import oracle.ewt.graphics.ImageUtils;
import oracle.ewt.grid.Cell;
import oracle.ewt.grid.Grid;
import oracle.ewt.grid.GridKeyNavigator;
import oracle.ewt.lwAWT.LWCheckbox;
import oracle.ewt.lwAWT.LWCheckboxGroup;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.lwAWT.LWContainer;
import oracle.ewt.painter.FixedBorderPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.popup.PopupUtils;
import oracle.ewt.popup.ToolTipManager;
import oracle.ewt.scrolling.scrollBox.ScrollBox;
import oracle.bali.ewt.util.FocusUtils;
import oracle.ewt.util.ImmInsets;
import oracle.ewt.util.InputEventUtils;
import oracle.ewt.util.LocaleUtils;
import oracle.ewt.util.StringUtils;
import oracle.ewt.util.WindowUtils;

/**
 * <code>ColorChoice</code> is a general-purpose color chooser that is
 * similar in appearance to a drop-down list. Clicking on its button
 * pops up a color grid, which allows the user to choose a color.
 * Below the grid is a row which, if configured to be displayed, 
 * lets the user choose an empty color value or edit colors in a custom
 * color palette using the <code>ColorPalettePane</code> dialog.
 * When the button is clicked it is displayed as long as the mouse remains pressed and
 * when released allows the user to choose a color on the color grid.
 * The selectable colors are defined by a <code>TwoDDataSource</code>.
 *
 * <p>The field label of the button can be a string or an image. When using
 * an image, you can use the method <code>setImage()</code> to change the
 * image to one of the colors in the selected color.</p>
 *
 * @see oracle.ewt.color.ColorGrid
 * @see oracle.ewt.color.ColorPalettePane
 * @see oracle.ewt.popup.PopupUtils
 */
public class ColorChoice 
  extends LWComponent
  implements ItemSelectable
{
  /**
   * Identifies a property change event that is fired when a color
   * is chosen from the color palette.
   */
  public static final String PROPERTY_SELECTED_COLOR =
    "selectedColor";

  /**
   * Identifies a property change event that is fired when the user
   * has changed the custom color palette in the color palette
   * pane.  The new value is the custom color palette.
   */
  public static final String PROPERTY_COLOR_PALETTE =
    "customColorPalette";

  /**
   * Creates a <code>ColorChoice</code> with no initial
   * value.  Uses the default color image for the button face,
   * and no color is selected.
   *
   * @see #setColorPalette
   * @see #setImage
   * @see #setSelectedColor
   */
  public ColorChoice()
  {
    _init(null, null, null, null);
  }

  /**
   * Creates a <code>ColorChoice</code> with an initial
   * text label.
   *
   * @param label the text label.
   *
   * @see #setColorPalette
   * @see #setImage
   * @see #setSelectedColor
   */
  public ColorChoice(String label)
  {
    _init(label, null, null, null);
  }

  /**
   * Creates a <code>ColorChoice</code> with an initial
   * image set.
   *
   * @param imageSet the image set for the button face.
   * @see #setColorPalette
   * @see #setImage
   * @see #setSelectedColor
   */
  public ColorChoice(ImageSet imageSet)
  {
    _init(null, imageSet, null, null);
  }

  /**
   * Creates a <code>ColorChoice</code> with an initial
   * text label, array of colors, and initial selected color.
   *
   * Internally, the color array is converted into a <code>TwoDDataSource</code>.
   * Therefore, <code>getColors</code> returns a 
   * <code>Color[][]</code> array which is different, but functionally equivalent,
   * to the one passed in.
   *
   * @param label the text label.
   * @param colors the colors defining the color palette.
   * @param selectedColor the initially selected color.
   *
   * @see #setColorPalette
   * @see #setLabel
   * @see #setColors
   * @see #setImage
   * @see #setSelectedColor
   */
  public ColorChoice(String label,
                     Color[][] colors,
                     Color selectedColor)
  {
      _init(label, null, colors, selectedColor);
  }

  /**
   * Creates a <code>ColorChoice</code> with an initial
   * image set, array of colors, and initial selected color.
   *
   * Internally, the color array is converted into a <code>TwoDDataSource</code>.
   * Therefore, <code>getColors</code> returns a 
   * <code>Color[][]</code> array which is different, but functionally equivalent,
   * to the one passed in.
   *
   * @param imageSet the image set for the button face.
   * @param colors the colors defining the color palette.
   * @param selectedColor the initially selected color.
   *
   * @see #setColorPalette
   * @see #setImageSet
   * @see #setColors
   * @see #setImage
   * @see #setSelectedColor
   */
  public ColorChoice(ImageSet imageSet,
                     Color[][] colors,
                     Color selectedColor )
  {
      _init(null, imageSet, colors, selectedColor);
  }

  /**
   * Sets the text label to the specified value.
   * Disables the image label.
   *
   * @see #getLabel
   * @see #setImage
   * @see #setImageSet
   */
  public void setLabel(String label)
  {
    getButton().setLabel(label);
  }

  /**
   * Returns the text label if a text label is used,
   * otherwise, <code>null</code>.
   *
   * @see #setLabel
   * @see #setImage
   * @see #setImageSet
   */
  public String getLabel()
  {
    return getButton().getLabel();
  }

  /** 
   * Sets the <code>ImageSet</code> to the           
   * specified value for the button face.
   * Disables the text label.
   *
   * @see #getImageSet
   * @see #setLabel
   */
  public void setImageSet(ImageSet imageSet)
  {
    getButton().setImageSet(imageSet);
  }

  /** 
   * Returns the <code>ImageSet</code> if an <code>ImageSet</code> 
   * is used for the button face, otherwise, <code>null</code>.
   *
   * @see #setImage
   * @see #setImageSet
   */
  public ImageSet getImageSet() 
  {
    return getButton().getImageSet();
  }

  /**
   * Sets the column width of the color grid in the drop-down.
   *
   * @param columnWidth the width of a column in the color grid
   *
   * @see #setRowHeight
   */
  public void setColumnWidth(int columnWidth)
  {
    _getGrid().setDefaultColumnWidth(columnWidth);
  }

  /**
   * Sets the row height of the color grid in the drop-down.
   *
   * @param rowHeight the height of a row in the color grid
   *
   * @see #setColumnWidth
   */
  public void setRowHeight(int rowHeight)
  {
    _getGrid().setDefaultRowHeight(rowHeight);
  }

  /**
   * Sets all the colors in the color grid.
   * This method wraps the specified data in an 
   * <code>ArrayTwoDDataSource</code>
   * before calling <code>setColorPalette</code>.
   *
   * @see #setColorPalette
   * @see #getColors
   */
  public void setColors(Color[][] colors)
  {
    int rowCount = colors == null ? 0 : colors.length;
    // The column count comes from the first row only; ragged arrays with a shorter later row make
    // setData read past that row's end and throw.
    int colCount = (rowCount == 0) ? 0 : colors[0].length;
    // An empty or null array installs a null data source rather than an empty one; a 1x0 array
    // still builds a one-row, zero-column source.
    ArrayTwoDDataSource ds =
      (rowCount == 0 && colCount == 0) ? null
      : new ArrayTwoDDataSource(rowCount, colCount);
    for(int i = 0; i < rowCount; ++i)
    {
      for(int j = 0; j < colCount; ++j)
      {
	ds.setData(i, j, colors[i][j]);
      }
    }
    setColorPalette(ds);
  }
  
  /**
   * Returns all the possible colors in the color grid.
   *
   * @see #setColorPalette
   * @see #setColors
   */
  public Color[][] getColors()
  {
    TwoDDataSource data = getColorPalette();
    // The outer index is the data source's column and the inner is its row, so the result is
    // indexed [column][row], the opposite of the [row][column] order setColors reads; e.g. 3 rows
    // of 5 colors come back as a 5x3 array.
    Color[][] colors = new Color[data.getColumnCount()]
      [data.getRowCount()];
    for(int i = 0; i < data.getColumnCount(); ++i)
    {
      for(int j = 0; j < data.getRowCount(); ++j)
      {
	colors[i][j] = (Color) data.getData(i, j);
      }
    }
    return colors;
  }

  /**
   * Sets whether the button background changes to the color picked.
   *
   * @see #getChangesBackground
   */
  public void setChangesBackground(boolean flag)
  {
    _changeBackground = flag;
  }

  /**
   * Returns <code>true</code> if the button background changes to
   * the color picked.
   *
   * @see #setChangesBackground
   */
  public boolean getChangesBackground()
  {
    return _changeBackground;
  }

  /**
   * Sets the image to display.
   * <br>Disables the image set.
   * 
   * @param  image             most recent image for the button
   * @param  colorToBeChanged  color to be substituted with the 
   *                             currently chosen color
   *
   * @see #getImage
   * @see #getColorToChange
   * @see #setImageSet
   */
  public void setImage(Image image, Color colorToBeChanged)
  {
    // Passing the same image again does nothing, even if colorToBeChanged differs; change the
    // image reference to apply a new substitute color.
    if(_image != image)
    {
      // A null image restores the bundled default image and its fixed substitute color, ignoring
      // the color passed in.
      if(image == null)
      {
        image = _getColorImage();
	colorToBeChanged = _sCOLOR;
      }

      _image = image;
      _colorToChange = colorToBeChanged;

      // A new filter is built per image because the substituted RGB value is fixed at
      // construction; only the replacement color can change later.
      _filter = new Filter(colorToBeChanged);
      _filter.setColor(getSelectedColor());
      _setIcons(_image, _filter );
    }
  }

  /**
   * Gets the currently displayed image.
   *
   * @see #setImage
   * @see #setImageSet
   */
  public Image getImage()
  {
    return _image;
  }
  
  /**
   * Gets the color to change with the currently selected color.
   *
   * @see #setImage
   */
  public Color getColorToChange()
  {
    return _colorToChange;
  }

  /**
   * Sets the base data source from which to choose colors.
   *
   * @param data  a TwoDDataSource containing colors 
   */
  public void setColorPalette(TwoDDataSource data)
  {
    _getGrid().setColorPalette(data);

  }

  /**
   * Returns the base data source which defines all the 
   * possible colors in the color palette.
   *
   * @see #setColorPalette
   * @see #setCustomColorPalette
   */
  public TwoDDataSource getColorPalette()
  {
    return _getGrid().getColorPalette();
  }

  /**
   * Sets the custom colors data source.
   *
   * @see #getCustomColorPalette
   */
  public void setCustomColorPalette(TwoDDataSource customColors)
  {
    _getCustomGrid().setColorPalette(customColors);
  }

  /**
   * Returns the custom colors data source.
   *
   * @see #setCustomColorPalette
   */
  public TwoDDataSource getCustomColorPalette()
  {
    return _getCustomGrid().getColorPalette();
  }

  /**
   * Returns <code>true</code> if the <i>No Color</i> item is displayed in 
   * the popup palette.
   *
   * @see #setTransparentAllowed
   */
  public boolean isTransparentAllowed()
  {
    return _transparentAllowed;
  }

  /**
   * Sets whether the <i>No Color</i> option is displayed in the 
   * popup palette. By default, it is false.
   *
   * @see #isTransparentAllowed
   */
  public void setTransparentAllowed(boolean allow)
  {
    if(_transparentAllowed != allow)
    {
      _transparentAllowed = allow;
    }
  }

  /**
   * Returns <code>true</code> if the <i>Edit Color</i> option is displayed in 
   * the popup palette.
   *
   * @see #setEditAllowed
   */
  public boolean isEditAllowed()
  {
    return _editAllowed;
  }

  /**
   * Sets whether the <i>Edit Color</i> option is displayed in the 
   * popup palette. By default, it is false.
   *
   * @see #isEditAllowed
   */
  public void setEditAllowed(boolean allow)
  {
    if(_editAllowed != allow)
    {
      _editAllowed = allow;
    }
  }
                                
  /**
   * Returns the <code>Color</code> selected.
   *
   * This method is provided so as to choose to be an ItemSelectable.
   */
  public  Object[] getSelectedObjects()
  {
    Object[] objects = null;
    Color sColor = getSelectedColor();
    if(sColor != null)
    {
      objects = new Object[1];
      objects[0] = sColor;
    }

    return objects;
  }

  // implements ItemSelectable
  /**
   * Adds the specified item listener to receive item events from
   * this <code>ColorChoice</code>.
   * @param l the <code>ItemListener</code> to add.
   *
   * @see #fireItemEvent
   * @see #removeItemListener
   */
  public  void addItemListener(ItemListener l)
  {
    if (_iListenerManager == null)
      _iListenerManager = new ListenerManager();
    
    _iListenerManager.addListener(l);
  }


  /**
   * Removes the specified listener.
   *
   * This method is provided so as to be an ItemSelectable.
   */
  public  void removeItemListener(ItemListener l)
  {
    if (_iListenerManager != null)
      _iListenerManager.removeListener(l);
  }


  /**
   * Registers a property change listener.
   *
   * @param listener  a property change listener
   *
   * @see #PROPERTY_SELECTED_COLOR
   */
  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    if (_propertyChangeSupport == null)
    {
      _propertyChangeSupport = new PropertyChangeSupport(this);
    }

    _propertyChangeSupport.addPropertyChangeListener(listener);
  }

  /**
   * Removes a property change listener.
   *
   * @param listener  a property change listener
   */
  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    if (_propertyChangeSupport != null)
    {
      _propertyChangeSupport.removePropertyChangeListener(listener);
    }
  }
  


  /**
   * Sets the currently selected color.
   *
   * @see #getSelectedColor
   */
  public void setSelectedColor(Color color)
  {
    setSelectedColor(color, false);
  }
  
  /**
   * Gets the currently selected color.
   *
   * @see #setSelectedColor
   */
  public Color getSelectedColor()
  {
    return _selectedColor;
  }

  /**
   * Returns true if the currently selected color was chosen from the
   * custom color palette.
   */
  public boolean isCustomColorSelected()
  {
    return _isCustomColor;
  }

  /**
   * Sets the currently selected color.
   *
   * @param color  the <code>Color</code> to be set to.
   * @param custom true if the selected color is from the custom color palette
   *
   * @see #isCustomColorSelected
   * @see #setSelectedColor
   */
  public void setSelectedColor(Color color, boolean custom)
  {
    if (custom)
    {
      _getCustomGrid().setSelectedColor(color);
    }
    else
    {
      _getGrid().setSelectedColor(color);
    }

    // The old value is captured before the fields change, so the property event reports the real
    // previous color; the event fires even when the color did not change.
    Color old = _selectedColor;
    _isCustomColor = custom;
    _selectedColor = color;
    _setSelectedColor(old, color, custom);
  }

  /**
   * Get the closest <code>Color</code> in the default palette 
   * to a specified <code>Color</code>,
   * if the specified <code>Color</code> is not in the palette.
   *
   * Otherwise, returns the same <code>Color</code>.
   */
  public Color getClosestColor(Color color)
  {
    return getClosestColor(color, false);
  }

  /**
   * Get the closest <code>Color</code> in the default or, if
   * <code>custom</code> is true, the custom palette 
   * to a specified <code>Color</code>,
   * if the specified <code>Color</code> is not in the palette.
   *
   * Otherwise, returns the same <code>Color</code>.
   */
  public Color getClosestColor(Color color,
                               boolean custom)
  {
    if (custom)
    {
      return _getCustomGrid().getClosestColor(color);
    }

    return _getGrid().getClosestColor(color);
  }

  public static Color[][] getDefaultColorPalette()
  {
    return ColorGrid.__sDEFAULT_PALETTE;
  }

  /**
   * Return the <code>ColorPalettePane</code> used by
   * the drop-down dialog ColorChoice displays in response to the
   * user pressing the <i>Edit Colors</i> button.
   */
  public ColorPalettePane getColorPalettePane()
  {
    if (_colorPalettePane == null)
    {
      _colorPalettePane = new ColorPalettePane();
      _initPane(_colorPalettePane);
    }

    return _colorPalettePane;
  }

  public void requestFocus()
  {
    getButton().requestFocus();
    getButton().repaint();
  }

  public boolean isFocusTraversable()
  {
    return false;
  }

  /**
   * Overrides super.removeNotify() to ensure removal of the popup menu.
   */
  public void removeNotify()
  {
    setDropDownVisible(false);
    super.removeNotify();
  }

  public void setEnabled(boolean b)
  {
    super.setEnabled(b);
    if (_button != null)
    {
      // The button stays disabled when both palettes are empty even if the component itself is
      // enabled.
      _button.setEnabled(isEnabled() && allowDropDown());
    }
  }

  // Docs inherited
  public Dimension getPreferredSize()
  {
    return getButton().getPreferredSize();
  }

  // Docs inherited
  protected AccessibleContext createAccessibleContext()
  {
    return new Access();
  }

  //-------------------------------------------------------------------------
  //  Protected methods 
  //-------------------------------------------------------------------------

  protected PushButton getButton()
  {
    return _button;
  }

  protected boolean allowDropDown()
  {
    // Reads the default palette without a null check, so a null default palette throws here; the
    // custom palette is null-checked first.
    return (getColorPalette().getColumnCount() > 0 && 
            getColorPalette().getRowCount() > 0) ||
      (getCustomColorPalette() != null) &&
      (getCustomColorPalette().getColumnCount() > 0 && 
       getCustomColorPalette().getRowCount() > 0); 
  }

  protected void setDropDownVisible(boolean visible)
  {
    // Repeated requests for the current state are ignored, which also keeps the listener add and
    // remove calls below paired.
    if (_isDropDownVisible == visible)
      return;

    ColorPopup popup = _getPopup();
    ColorGrid   grid    = _getGrid();
    ColorGrid   custom  = _getCustomGrid();

    if (visible)
    {
                // Opening is refused with no colors to show; the state stays hidden and no
                // listeners are attached.
                if (!allowDropDown())
                    return;

      // Tab keys must reach internalKeyPressed while the popup is open to move focus inside it, so
      // focus traversal on the button is turned off here and back on when it closes.
      FocusUtils.setFocusTraversalKeysEnabled(getButton(), false);
      popup.updatePanel();
      ToolTipManager.getToolTipManager().leave(this);
      // Timestamp used by processMouseReleased to ignore the release of the same press that opened
      // the popup.
      _popMillis = System.currentTimeMillis();

      if (_moveCheck == null)
      {
        _moveCheck = new MoveCheck();
      }
      
      grid.setReadingDirection(getActualReadingDirection());
      grid.setForeground(getForeground());
      grid.setBackground(getBackground());

      custom.setReadingDirection(getActualReadingDirection());
      custom.setForeground(getForeground());
      custom.setBackground(getBackground());

      // Focus and the armed cell go to whichever grid holds the current selection, so keyboard
      // navigation starts from the selected color.
      if (isCustomColorSelected())
      {
        custom.setSelectedColor(getSelectedColor());
        custom.requestFocus( custom.getSelectedColumn(), 
                            custom.getSelectedRow(), 
                            null);
        custom.setArmedCell(custom.getSelectedColumn(), 
                            custom.getSelectedRow());
      }
      else
      {
        grid.setSelectedColor(getSelectedColor());
        grid.requestFocus( grid.getSelectedColumn(), 
                            grid.getSelectedRow(), 
                            null);
        grid.setArmedCell(grid.getSelectedColumn(), 
                            grid.getSelectedRow());
      }

      // The visible flag follows whether PopupUtils actually placed the popup; if no location fits
      // it stays false and nothing below is registered.
      _isDropDownVisible = _showDropDown();

      if (_isDropDownVisible)
      {
        _mouseGrabProvider = TrackingUtils.getMouseGrabProvider(this);
        _checkWindow       = WindowUtils.getWindow(grid);
        // Moving the owning window closes the popup, so it is never left floating at a stale
        // position.
        _checkWindow.addComponentListener(_moveCheck);

        if (isCustomColorSelected())
        {
          custom.requestFocus();
        }
        else
        {
          grid.requestFocus();
        }


        // A mouse grab lets presses outside the popup close it; without a grab provider the popup
        // relies only on keys, moves and its own controls to close.
        if (_mouseGrabProvider != null)
        {
          _popdownCanceller = new KeeperUpper(popup);
          _mouseGrabProvider.addMouseGrab(_popdownCanceller);
        }
      }
      else
      {
        FocusUtils.setFocusTraversalKeysEnabled(getButton(), true);
      }
    }
    else
    {
      PopupUtils.hidePopup(popup);
      // _checkWindow is set only when a previous open succeeded; reaching here requires
      // _isDropDownVisible to be true, which guarantees that.
      _checkWindow.removeComponentListener(_moveCheck);

      if (_mouseGrabProvider != null)
      {
	_mouseGrabProvider.removeMouseGrab(_popdownCanceller);
	_popdownCanceller = null;
	_mouseGrabProvider = null;
      }

      // Drag state is cleared so a later release is not routed to a grid that is no longer shown.
      _isDropDownVisible = false;
      _dragGrid = null;
      _dragging = false;

      getButton().requestFocus();
      FocusUtils.setFocusTraversalKeysEnabled(getButton(), true);
    }

    _button.repaint();

  }

  protected boolean isDropDownVisible()
  {
    return _isDropDownVisible;
  }

  /**
   * Fires an {@link java.awt.event.ItemEvent ItemEvent} with the
   * specified <code>Color</code>.
   *
   */
  
  protected void fireItemEvent(Color color, 
                int stateChanged)
  {
    processEvent(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
				color, stateChanged));
  }

  /**
   * Processes <code>ColorChoice</code> {@link java.awt.event.ItemEvent}s
   * occurring on this <code>ColorChoice</code>
   * with the item listeners added to it.
   *
   * @param e the item event.
   *
   * @see #fireItemEvent
   * @see #addItemListener
   */
  protected void processItemEvent(ItemEvent e)
  {
    if (_iListenerManager == null)
      return;

    Enumeration iListeners = _iListenerManager.getListeners();

    if (iListeners != null)
    {
      while (iListeners.hasMoreElements())
      {
        ((ItemListener)iListeners.nextElement()).itemStateChanged(e);
      }
    }     
  }

  protected void firePropertyChange(String propertyName,
				    Object oldValue,
				    Object newValue)
  {
    if (_propertyChangeSupport != null)
    {
      _propertyChangeSupport.firePropertyChange(propertyName,
						oldValue,
						newValue);
    }
  }

  // Docs inherited
  protected void processEventImpl(AWTEvent anEvent)
  {
    if (anEvent instanceof ItemEvent) 
    {
      processItemEvent((ItemEvent)anEvent);
    } 
    else 
    { 
      super.processEventImpl(anEvent);
    } 
  }

  //-------------------------------------------------------------------------
  //  Package-private methods
  //-------------------------------------------------------------------------
  void processMouseDrag(MouseEvent event)
  {
    if (!isDropDownVisible())
    {
      return;
    }
    if (_handleDragInGrid(event, _getGrid()))
    {
      return;
    }
    if (_handleDragInGrid(event, _getCustomGrid()))
    {
      return;
    }
  }

  void processMouseReleased(MouseEvent event)
  {
    // A release within 400 ms of opening is treated as part of the click that opened the popup and
    // swallowed, so the popup does not close or select at once.
    if (System.currentTimeMillis() - _popMillis < _VISIBLE_MILLIS)
    {
      event.consume();
      return;
    }
  
    // During press-drag-release from the button, the release is delivered in button coordinates;
    // it is shifted by the screen offset between button and grid so the grid sees its own
    // coordinates.
    if (_dragging)
    {
      Point buttonPoint = getLocationOnScreen();
      Point gridPoint   = _dragGrid.getLocationOnScreen();
      event.translatePoint(buttonPoint.x - gridPoint.x, 
                           buttonPoint.y - gridPoint.y);

      _gridListener.handleMouseReleased(event, _dragGrid);
      event.consume();
    }
      
    _dragging = false;
    _dragGrid = null;
  }

  // called from the ColorPopup and ChoiceButton when a key has been pressed.
  void internalKeyPressed(KeyEvent event)
  {
    if (!isEnabled())
    {
      return;
    }

    LWComponent focused = getFocusedComponent();
    int keyCode = event.getKeyCode();
    int column  = -1;
    int row     = -1;

    boolean    grabConsume = false;
    final ColorGrid   grid     = _getGrid();
    final ColorGrid   custom   = _getCustomGrid();
    final boolean isTheGrid = (focused == grid);
    final boolean isCustom  = (focused == custom);

    // Only the two grids get arrow navigation; with the checkbox, edit button or main button
    // focused, an empty data source gives zero counts and fGrid is null.
    ColorGrid    fGrid = isTheGrid ? grid : 
      (isCustom ? custom : null);
    TwoDDataSource data = isTheGrid ? getColorPalette() : 
      (isCustom ? getCustomColorPalette() : NullTwoDDataSource.getTwoDDataSource());
    final int colCount = data.getColumnCount();
    final int rowCount = data.getRowCount();
       
    // While closed, navigation starts from the default grid's selection; while open, from the
    // armed cell of the focused grid.
    if (!isDropDownVisible())
    {
      column = _getGrid().getSelectedColumn();
      row    = _getGrid().getSelectedRow();
    }
    else if (fGrid != null)
    {
      column = fGrid.getArmedColumn();
      row    = fGrid.getArmedRow();
    }

    switch (keyCode)
    {
      case KeyEvent.VK_ESCAPE:
        {
          if (isDropDownVisible())
          {
            setDropDownVisible(false);
            repaint();
            grabConsume = true;
          }
        }
        break;

      case KeyEvent.VK_ENTER:
        {
          if (isDropDownVisible())
          {
            setDropDownVisible(false);
            // A -1 index means no cell is armed, so Enter just closes without changing the
            // selection.
            if ((column != -1) && (row != -1))
              setSelectedColor((Color)data.getData(column, row), 
                                                isCustom);

            repaint();
            grabConsume = true;
          }
        }
        break;

      case KeyEvent.VK_TAB:
        {
          if (isDropDownVisible())
          {
            _transferFocus( focused, 
              event.isShiftDown()        & 
              !event.isControlDown()     & 
              !event.isMetaDown() & 
              !event.isAltDown());
            grabConsume = true;
          }
        }
        break;

      case KeyEvent.VK_SPACE:
        {
          if (!isDropDownVisible())
          {
            setDropDownVisible(true);
            grabConsume = true;
          }
        }
        break;

      case KeyEvent.VK_UP:
        // Alt+Up toggles the popup, like Alt+Down; a plain Up falls through to Page Up and behaves
        // the same.
        if (event.isAltDown())
        {
          setDropDownVisible(!isDropDownVisible());
          grabConsume = true;
          break;
        }
        // fall thru
      case KeyEvent.VK_PAGE_UP:
        {
          if ((column != -1) && (row != -1))
          {
            // Up wraps from the first row to the last, staying in the same column; e.g. with 4
            // rows, row 0 goes to row 3.
            if (row == 0)
            {
              row = rowCount - 1;
            }
            else
            {
              --row;
            }
          }
          else
          {
            // With no armed cell, upward keys start from the bottom-right cell.
            column = colCount - 1;
            row    = rowCount - 1;
          }

                  break;
        }

      case KeyEvent.VK_DOWN:
        if (event.isAltDown())
        {
          setDropDownVisible(!isDropDownVisible());
          grabConsume = true;
          break;
        }
        // fall thru
      case KeyEvent.VK_PAGE_DOWN:
        {
          if ((column != -1) && (row != -1))
          {
            // Down wraps from the last row to row 0; with no armed cell it starts at the top-left
            // cell.
            if (row >= rowCount - 1)
            {
              row = 0;
            }
            else
            {
              ++row;
            }
          }
          else
          {
            column = 0;
            row    = 0;
          }
              
        }
        break;

      case KeyEvent.VK_RIGHT:
        {
          if ((column != -1) && (row != -1))
          {
            // Left and right wrap within the current row and never move to another row.
            if (column >= colCount - 1)
            {
              column = 0;
            }
            else
            {
              ++column;
            }
          }
          else
          {
            column = 0;
            row    = 0;
          }
        }
        break;
          
      case KeyEvent.VK_LEFT:
        {
          if ((column != -1) && (row != -1))
          {
            if (column == 0)
            {
              column = colCount - 1;
            }
            else
            {
              --column;
            }
          }
          else
          {
            column = colCount - 1;
            row    = rowCount - 1;
          }
        }
        break;
          
      case KeyEvent.VK_HOME:
        {
          column = 0;
          row    = 0;
        }
        break;
          
      case KeyEvent.VK_END:
        {
          column = colCount - 1;
          row    = rowCount - 1;
        }
        break;
          
      // Any other key returns without consuming the event, so it passes on to other handlers.
      default:
        return;
    }

    // While closed, arrow keys only compute a cell and change nothing; the selection changes only
    // through the open popup.
    if (isDropDownVisible() && (column != -1) && (row != -1))
    {
      if (fGrid == null)
      {
        // When the popup is open but the main button still has focus, navigation moves focus into
        // the default grid.
        if (focused == getButton())
        {
          fGrid = grid;
          fGrid.requestFocus();
        }
      }

      if (fGrid != null)
      {
        fGrid.scrollCellIntoView(column, row);
        fGrid.setArmedCell(column, row);
        grabConsume = true;
      }
    }
    
    _getGrid().repaint();

    if (grabConsume)
    { 
      event.consume();
    }
  }

  // Re-filters the button image with the selected color.
  void updateImage()
  {
    Color  color = getSelectedColor();
    if(getImage() != null )
    {
      _filter.setColor(color);
      _setIcons(getImage(), _filter );
    }
  }


  //-------------------------------------------------------------------------
  //  Private methods and classes
  //-------------------------------------------------------------------------

  private class Access 
    extends AccessibleLWComponent
  {
    public Access()
    {
      super(ColorChoice.this);
    }

    public AccessibleRole getAccessibleRole()
    {
      return AccessibleRole.COLOR_CHOOSER;
    }
    
    public int getAccessibleChildCount()
    {
      return 2;
    }

    public Accessible getAccessibleChild(int i)
    {
      Accessible a = null;

      if (i == 0)
      {
	a = getButton();
      }
      else if (i == 1)
      {
	ColorPopup p = _getPopup();
	p.getAccessibleContext().setAccessibleParent(ColorChoice.this);
	a = p;
      }

      return a;
    }

  }

  /**
   * Every navigator method returns the cell unchanged, so the grids do no key navigation of their
   * own; all arrow, Tab and Enter handling happens in internalKeyPressed.
   */
  static private class Navigate 
    implements GridKeyNavigator
  {

    public Cell tab(Grid g, Cell c, KeyEvent ev, boolean isForward)
    {
      return c;
    }

    public Cell enter(Grid g, Cell c, KeyEvent ev, boolean isForward)
    {
      return c;
    }

    public Cell left(Grid g, Cell c, KeyEvent ev)
    {
      return c;
    }

    public Cell right(Grid g, Cell c, KeyEvent ev)
    {
      return c;
    }

    public Cell up(Grid g, Cell c, KeyEvent ev)
    {
      return c;
    }
    

    public Cell down(Grid g, Cell c, KeyEvent ev)
    {
      return c;
    }
    

    public Cell pageUp(Grid g, Cell c, KeyEvent ev)
    {
      return c;
    }
    

    public Cell pageDown(Grid g, Cell c, KeyEvent ev)
    { 
      return c;
    }
    

    public Cell home(Grid g, Cell c, KeyEvent ev)
    {
      return c;
    }
    

    public Cell end(Grid g, Cell c, KeyEvent ev)
    {
      return c;
    }
  }

  // A filter used to colorize images.
  private class Filter 
    extends RGBImageFilter 
  {
    private int _color;
    private int _colorToChange;

    public Filter(Color color)
    {
      // Compares full ARGB values, so only pixels exactly matching the substitute color, alpha
      // included, are recolored; a null color maps to 0.
      _colorToChange   = (color == null) ? 0 : color.getRGB();
      // Safe to filter the palette instead of each pixel because filterRGB ignores x and y.
      canFilterIndexColorModel = true;
    }

    public void setColor(Color color)
    {
      // A null selection recolors matching pixels to 0, which is fully transparent black in ARGB.
      _color   = (color == null) ? 0 : color.getRGB();
    }

    public int filterRGB(int x, int y, int rgb)
    {
      return (rgb == _colorToChange) ? _color : rgb;
    }
  }

  private class ColorPopup 
    extends LWContainer
  {
    private LWContainer   _panel;
    private LWContainer   _gridPanel;
    private ScrollBox _box;
    private boolean   _boxAdded;

    public ColorPopup()
    {
      setLayout(new BorderLayout(0, 2));

      _panel = new LWContainer();
      _panel.setBorderPainter(new FixedBorderPainter(0, 2, 0, 2));
      _panel.setLayout(new BorderLayout());

      _gridPanel = new LWContainer();
      _gridPanel.setLayout(new BorderLayout(0, 2));
      _gridPanel.add(BorderLayout.NORTH, _getGrid());
      _gridPanel.add(BorderLayout.CENTER, _getCustomGrid());
      _gridPanel.setBorderPainter(null);

      _box = new ScrollBox(null, 0, 0);
      _box.setBorderPainter(null);
      _boxAdded = false;

      setBorderPainter(new BlackBorder());
      add(BorderLayout.CENTER, _gridPanel);
      add(BorderLayout.SOUTH, _panel);
    }

    public void postProcessKey(KeyEvent event)
    {
      super.postProcessKey(event);

      if (event.isConsumed() || !isEnabled() || event.getID() != KeyEvent.KEY_PRESSED)
      {
          return;
      }

      internalKeyPressed(event);
    }

    // Docs inherited
    public Dimension getPreferredSize()
    {
      Dimension ps1 = _getGrid().getPreferredSize();
      Dimension ps2 = _getCustomGrid().getPreferredSize();
      Dimension ps = new Dimension(Math.max(ps1.width, ps2.width),
				   ps1.height + ps2.height);
      // The 2-pixel gap between the grids is counted only when the custom grid has height.
      if (ps2.height != 0)
      {
	ps.height += 2;
      }

      Dimension pseast = _panel.getPreferredSize();
	  ps.width = Math.max(ps.width, pseast.width);
	  ps.height += pseast.height;
	  // Matches the BorderLayout gap above the bottom row; when neither control is enabled that
	  // row is empty and needs no gap.
	  if(isTransparentAllowed() || isEditAllowed())
	    ps.height += 2;

      ImmInsets in = getBorderInsets();
      ps.width += in.left + in.right;
      ps.height += in.top + in.bottom;

      return ps;
    }

    // Docs inherited
    public void reshape(int x, int y, int w, int h)
    {
      Dimension ps = getPreferredSize();

      // When the space given is smaller than the preferred size, the grids are wrapped in a scroll
      // box; when it fits again they are unwrapped. The swap happens before super.reshape so
      // layout uses the new child.
      if (ps.width <= w && 
	  ps.height <= h)
      {
	if (_boxAdded)
	{
	  _box.setContent(null);
	  remove(_box);
	  add(BorderLayout.CENTER, _gridPanel);
	  _boxAdded = false;
	  validate();
	}
      }
      else
      {
	if (!_boxAdded)
	{
	  remove(_gridPanel);
	  _box.setContent(_gridPanel);
	  add(BorderLayout.CENTER, _box);
	  _boxAdded = true;
	  validate();
	}
      }

      super.reshape(x, y, w, h);
    }

    public void updatePanel()
    {
      // Rebuilt on every open so changes to the No Color and Edit Color options take effect the
      // next time the popup opens.
      _panel.removeAll();

      if (isTransparentAllowed())
      {
	_panel.add(BorderLayout.WEST, _getCheckbox());

	// clear the group's selection, then check the box only if
	// no color is selected.
	_checkboxGroup.setSelectedCheckbox(null);
	boolean isTransparent = getSelectedColor() == null;
	_getCheckbox().setState(isTransparent);
      }

      if (isEditAllowed())
      {
        _panel.add(BorderLayout.EAST, _getEditButton());
      }
    }

      private class BlackBorder
          extends FixedBorderPainter
      {
          public BlackBorder()
          {
              super(1, 1, 1, 1);
          }

          protected void paintBorder(PaintContext pc,
                                     Graphics graphics, int x, int y,
                                     int w, int h)
          {
              graphics.setColor(Color.black);
              graphics.drawRect(x, y, w - 1, h - 1);
          }
      }
  }

  private class ChoiceButton
    extends PushButton
  {
    protected int getPaintState()
    {
      // show the button pressed while the drop-down is visible
      int state = super.getPaintState() & ~2;
      if (isDropDownVisible())
      {
        state |= 2;
      }

      return state;
    }

    protected AccessibleContext createAccessibleContext()
    {
      AccessibleContext ac = super.createAccessibleContext();
      return new Proxy(ac);
    }



  }

  private class Proxy 
    extends AccessibleContextProxy
  {
    public Proxy(AccessibleContext ac)
    {
      _ac = ac;
    }

    protected AccessibleContext getAccessibleContext()
    {
      return _ac;
    }

    public java.lang.String getAccessibleName()
    {
      String base = super.getAccessibleName();
      String ret = base;

      // A button with no name or description of its own takes the ColorChoice's, so assistive
      // tools see the outer component's text.
      if (base == null)
      {
        ret = ColorChoice.this.getAccessibleContext().getAccessibleName();
      }
      return ret;
    }

    public String getAccessibleDescription()
    {
      String base = super.getAccessibleDescription();
      String ret = base;

      if (base == null)
      {
        ret = ColorChoice.this.getAccessibleContext().getAccessibleDescription();
      }
      return ret;
    }

    private AccessibleContext _ac;
  }    

  private class ButtonListen
    extends MouseAdapter
    implements MouseMotionListener, KeyListener
  {
    //-------------------------------------------------------------------------
    //  MouseListener and MouseMotionListener implementation
    //-------------------------------------------------------------------------
    public void mouseMoved(MouseEvent event)
    {
    }

    public void mouseDragged(MouseEvent event)
    {
          processMouseDrag(event);
    }

    public void mousePressed(MouseEvent event)
    {
      if (!isEnabled() || !InputEventUtils.isLeftMouseButton(event))
      {
        return;
      }

      Component source = (Component) event.getSource();
      Dimension aSize = source.getSize();
      int x = event.getX();
      int y = event.getY();

      // Uses <= on both edges, so a press exactly on the right or bottom edge still counts as
      // inside.
      if ((x >= 0) && (x <= aSize.width) &&
		      (y >= 0) && (y <= aSize.height))
      {
        event.consume();
        // Press toggles: a second press on the button closes an open popup.
        setDropDownVisible(!isDropDownVisible());
      }
    }

    public void mouseReleased(MouseEvent event)
    {
      processMouseReleased(event);
    }

    //-------------------------------------------------------------------------
    //  KeyListener  implementation
    //-------------------------------------------------------------------------
    public void keyPressed(KeyEvent event)
    {
      internalKeyPressed(event);
    }

    public void keyReleased(KeyEvent event)
    {
    }

    public void keyTyped(KeyEvent event)
    {
    }
  }

  private class GridListener
    extends MouseAdapter
    implements PropertyChangeListener
  {
    //-------------------------------------------------------------------------
    //  MouseListener  implementation
    //-------------------------------------------------------------------------

    public void fakeMouseDragged(MouseEvent event, ColorGrid grid)
    {
      int    column = -1;
      int    row    = -1;

          // Translate this mouse event to the color grid.
          Point translatedPoint = 
                  grid.convertOuterToCanvas(event.getX(), 
                                                                                   event.getY());

      column = grid.getColumnAt(translatedPoint.x);
      row    = grid.getRowAt(translatedPoint.y);

      // arm the cell under the mouse
      grid.setArmedCell(column, row);

      // The armed cell is set even when outside the cells (-1), which disarms the grid; the event
      // is consumed only over a real cell.
      if ((row != -1) && (column != -1))
      {
        event.consume();
      }
    }

    public void handleMouseReleased(MouseEvent event, ColorGrid grid)
    {
      event.consume();

      // The popup always closes on release, even for a non-left button or a release outside any
      // cell; only a left release on a cell changes the selection.
      setDropDownVisible(false);

      if (!InputEventUtils.isLeftMouseButton(event))
      {
        return;
      }

          // Translate this mouse event to the color grid.
          Point translatedPoint = 
                  grid.convertOuterToCanvas(event.getX(), 
                                                                                   event.getY());

      // Negative coordinates are treated as outside before the lookup, so a drag released above or
      // left of the grid selects nothing.
      int column = translatedPoint.x < 0 ? -1 : grid.getColumnAt(translatedPoint.x);
      int row    = translatedPoint.y < 0 ? -1 : grid.getRowAt(translatedPoint.y);
      

      if ((row != -1) && (column != -1))
      {
        boolean isCustom = (grid == _customGrid);
        TwoDDataSource aPalette = 
                  isCustom ? getCustomColorPalette() : getColorPalette();
                Color aSelection = (Color)aPalette.getData(column, row);
        setSelectedColor(aSelection, isCustom);

        requestFocus();
        repaint();
      }
    }

    public void mouseReleased(MouseEvent event)
    {
      handleMouseReleased(event, (ColorGrid) event.getSource());
    }

    //-------------------------------------------------------------------------
    //  PropertyChangeListener  implementation
    //-------------------------------------------------------------------------

    /**
     * Maintain mutual exclusivity between the grids.
     */
    public void propertyChange(PropertyChangeEvent event)
    {
      String prop = event.getPropertyName();
      if (PROPERTY_SELECTED_COLOR.equals(prop))
      {
        Object newColor = event.getNewValue();
        // Only a non-null selection clears the other grid; clearing a grid must not fire back and
        // clear the first one, so null is ignored here.
        if (newColor != null)
        {
          if (event.getSource() == _getGrid())
          {
            _getCustomGrid().setSelectedColor(null);
          }
          else
          {
            _getGrid().setSelectedColor(null);
          }
        }
      }
    }
  }


  private class MoveCheck
    extends ComponentAdapter
  {
    public void componentMoved(ComponentEvent e)
    {
      setDropDownVisible(false);
    }
  }

  private class KeeperUpper
    extends MouseAdapter
  {
    public KeeperUpper(Component popupWindow)
    {
      _parent = popupWindow;
    }


    public void mousePressed(MouseEvent event)
    {
      if (event.isConsumed())
      {
        return;
      }

      // Search up this until we walk into the parent of
      // the popup we've created. If we've found our parent,
      // let it go. Otherwise, drop the popup. And if the
      // popup is over the main button, consume the event
      // to avoid popup that just dismissed from immediately
      // redisplaying itself.
      Component target = (Component) event.getSource();
      Component c      = target;

      // Presses inside the popup's own component tree are left alone; any other press closes the
      // popup.
      while (c != null)
      {
        if (c == _parent)
        {
          return;
        }
        c = c.getParent();
      }

      // A press on the button is consumed so the button's own press handler does not toggle the
      // just-closed popup open again.
      if (event.getComponent() == getButton())
      {
        event.consume();
      }
      setDropDownVisible(false);
    }


    private Component _parent;
  }
  
  // handles the "no color" checkbox and the edit colors button
  private class Listener implements ItemListener,
    ActionListener,
    PropertyChangeListener
  {

    public void itemStateChanged(ItemEvent ev)
    {
      // handle the "no color" state of a check box
      if (_transparent.getState())
      {
        setSelectedColor(null);
        setDropDownVisible(false);
      }
    }

    /**
     * Show the color palette dialog and apply the custom colors
     * and the selected color.
     */
    public void actionPerformed(ActionEvent ev)
    {
      // fetch the pane
      ColorPalettePane pane = getColorPalettePane();
      _initPane(pane);

      pane.addPropertyChangeListener(this);
      // Reset before the dialog opens so only palette edits made during this dialog are copied
      // back.
      _dirty = false;

      // 1 means a color was chosen in the dialog
      if (ColorPalettePane.showDialog(ColorChoice.this, pane) == 1)
      {
        // copy the custom palette
        if (_dirty)
        {
          // Copies cell by cell into the existing custom source over the pane's dimensions, so the
          // custom source must be at least that large.
          _copyDataSource(pane.getCustomColorPalette(),
                          getCustomColorPalette());
          firePropertyChange(PROPERTY_COLOR_PALETTE,
                             null, getCustomColorPalette());
        }
        setSelectedColor(pane.getSelectedColor(), 
                         pane.isCustomColorSelected());
      }
      pane.removePropertyChangeListener(this);
      setDropDownVisible(false);
      
    }

    public void propertyChange(PropertyChangeEvent ev)
    {
      if ("colorPalette".equals(ev.getPropertyName()))
      {
        _dirty = true;
      }
    }

    private boolean _dirty;
  }

  // initializer
  private void _init(String label,
                     ImageSet imageSet,
                     Color[][] colors,
                     Color initialSelectedColor)
  {
    _transparentAllowed = false;
    _listener = new Listener();
    // Called with null by the no-colors constructors; a null array leaves the palette data source
    // null, and getColors, allowDropDown and _initPane all read that palette, so what the grid
    // does with null decides whether they work.
    setColors(colors);
    // Runs before _button exists; this is safe only because _image is still null here, so
    // updateImage skips _setIcons, which would otherwise dereference the null button.
    setSelectedColor(initialSelectedColor);
    enableEvents(AWTEvent.FOCUS_EVENT_MASK |
                  AWTEvent.KEY_EVENT_MASK |
                  AWTEvent.MOUSE_EVENT_MASK | 
                  AWTEvent.MOUSE_MOTION_EVENT_MASK);

    // The button is created after the grids and palette are set up; setEnabled and setImage touch
    // _button, so they must not run before this line, apart from the guarded calls above.
    _button = new ChoiceButton();

    if (label != null)
    {
      _button.setLabel(label);
    }
    else if (imageSet != null)
    {
      _button.setImageSet(imageSet);
    }  
    else
    {
      // Passing _getColorImage() first matters: it is what sets _sCOLOR, so the second argument is
      // read only after the first is evaluated and is never the uninitialised null.
      setImage(_getColorImage(), _sCOLOR);
    }

    ButtonListen listen = new ButtonListen();
    _button.addMouseListener(listen);
    _button.addMouseMotionListener(listen);
    _button.addKeyListener(listen);


          setLayout(new BorderLayout());

          add(BorderLayout.CENTER, _button);
          // Enabled state depends on the palette: a ColorChoice with no colors in either palette
          // gets a disabled button, so the drop-down can never open empty.
          _button.setEnabled(isEnabled() && allowDropDown());
  }

  private void _setSelectedColor(Color old,
                                 Color aColor,
				 boolean custom)
  {
    if (custom)
    {
      // The other grid's highlight is cleared so at most one grid shows a selection; with a null
      // color both grids end up cleared.
      _getGrid().setSelectedColor(null);
    }
    else
    {
      _getCustomGrid().setSelectedColor(null);
    }
    updateImage();
    firePropertyChange(PROPERTY_SELECTED_COLOR, old, 
		       getSelectedColor());
    if (old != null && !old.equals(aColor))
      fireItemEvent(old, ItemEvent.DESELECTED);
    if (aColor != null)
      fireItemEvent(aColor, ItemEvent.SELECTED);
  }

  ColorGrid _getGrid()
  {
    if (_grid == null)
    {
      _grid = new ColorGrid();
      _grid.setInDropDown(true);
      _grid.setGridKeyNavigator(_navigator);
      // Both grids share one GridListener, created by whichever grid is built first.
      if (_gridListener == null)
      {
        _gridListener     = new GridListener();
      }
      _grid.addMouseListener(_gridListener);
      _grid.addPropertyChangeListener(_gridListener);

      FocusUtils.setFocusTraversalKeysEnabled(_grid, false);
    }

    return _grid;
  }

  ColorGrid _getCustomGrid()
  {
    if (_customGrid == null)
    {
      _customGrid = new ColorGrid();
      _customGrid.setInDropDown(true);
      _customGrid.setGridKeyNavigator(_navigator);
      if (_gridListener == null)
      {
        _gridListener     = new GridListener();
      }
      _customGrid.addMouseListener(_gridListener);
      _customGrid.addPropertyChangeListener(_gridListener);
      TwoDDataSource ds = NullTwoDDataSource.getTwoDDataSource();
      // The custom grid starts with an empty palette, so it takes no space and is skipped by focus
      // until custom colors are set.
      _customGrid.setColorPalette(ds);
      FocusUtils.setFocusTraversalKeysEnabled(_customGrid, false);
    }

    return _customGrid;
  }

  private LWCheckbox _getCheckbox()
  {
    if (_transparent == null)
    {
      _transparent = new LWCheckbox();
      _transparent.addItemListener(_listener);
      String label = _getTranslatedString(_KEY_NO_COLOR);
      _transparent.setLabel(StringUtils.stripMnemonic(label));
      _transparent.setMnemonicIndex(StringUtils.getMnemonicIndex(label));
      _checkboxGroup = new LWCheckboxGroup();
      _transparent.setCheckboxGroup(_checkboxGroup);
      FocusUtils.setFocusTraversalKeysEnabled(_transparent, false);
    }
    return _transparent;
  }
  
  private PushButton _getEditButton()
  {
    if (_editButton == null)
    {
      _editButton = new PushButton();
      _editButton.addActionListener(_listener);
      String label = _getTranslatedString(_KEY_EDIT_COLOR);
      _editButton.setLabel(StringUtils.stripMnemonic(label));
      _editButton.setMnemonicIndex(StringUtils.getMnemonicIndex(label));
      FocusUtils.setFocusTraversalKeysEnabled(_editButton, false);
    }
    return _editButton;
  }

  // Translate the string key into a string
  private String _getTranslatedString(String key)
  {
    Locale l = LocaleUtils.getDefaultableLocale(this);
    l = LocaleUtils.getTranslationLocale(l);
    ResourceBundle bundle = ResourceBundle.getBundle(_RESOURCE_FILE, l);
    return bundle.getString(key);
  }
  
  // Moves the focus within the popup; isBackward is true for Shift+Tab.
  private void _transferFocus(Component focused, 
                              boolean isBackward)
  {
    Component nextFocus = focused;
    // The custom grid counts as a Tab stop only when its palette has at least one cell.
    boolean usingCustom = ((_getCustomGrid().getColumnCount() != 0) 
        && (_getCustomGrid().getRowCount() != 0));

    // Tab cycles default grid, custom grid, No Color checkbox, Edit button and back, skipping
    // missing parts; Shift+Tab runs the same cycle in reverse.
    if (focused == _getGrid())
    {
      if (isBackward)
      {
        if (isEditAllowed())
          nextFocus = _getEditButton();
        else if (isTransparentAllowed())
          nextFocus = _getCheckbox();
        else if (usingCustom)
          nextFocus = _getCustomGrid();
      }
          else
          {
        if (usingCustom)
          nextFocus = _getCustomGrid();
                else if (isTransparentAllowed())
          nextFocus = _getCheckbox();
        else if (isEditAllowed())
          nextFocus = _getEditButton();
          }
    }
    else if (focused == _getCustomGrid())
    {
      if (isBackward)
      {
        nextFocus = _getGrid();
      }
      else
      {
        if (isTransparentAllowed())
          nextFocus = _getCheckbox();
        else if (isEditAllowed())
          nextFocus = _getEditButton();
        else
          nextFocus = _getGrid();
      }
    }
    else if (focused == _getCheckbox())
    {
      if (isBackward)
      {
        if (usingCustom)
          nextFocus = _getCustomGrid();
            else
          nextFocus = _getGrid();
      }
          else
          {
        if (isEditAllowed())
          nextFocus = _getEditButton();
            else
          nextFocus = _getGrid();
          }
    }
    else if (focused == _getEditButton())
    {
      if (isBackward)
      {
        if (isTransparentAllowed())
          nextFocus = _getCheckbox();
                else if (usingCustom)
          nextFocus = _getCustomGrid();
            else
          nextFocus = _getGrid();
      }
      else
        nextFocus = _getGrid();
    }
        else if (focused == getButton())
        {   
            nextFocus = _getGrid();
        }

    if (focused != nextFocus)
      nextFocus.requestFocus();

  }

  private void _setIcons(Image image, 
                          ImageFilter filter) 
  {
    Image fImage = _createFilteredImage(image, filter);
    _button.setImage(fImage);
  }

  // the static color image initializer
  private static Image _getColorImage()
  {
    if (_sColorImage == null)
    {
      _sColorImage = ImageUtils.getImageResource(ColorChoice.class, 
                                                 "images/color.gif");
      // _sCOLOR is set only together with the shared image, so it stays null until the first call
      // to this method.
      _sCOLOR = new Color(100, 100, 100);
    }

    return _sColorImage;
  }

    private static Image _createFilteredImage(Image base,
                                              ImageFilter filter)
    {
        ImageProducer producer  = base.getSource();
        FilteredImageSource fis = new FilteredImageSource(producer, filter);
        Image fImage            = 
            Toolkit.getDefaultToolkit().createImage(fis);

        return fImage;
    }

  private boolean _showDropDown()
  {
    ColorPopup popup = _getPopup();
    // Candidate locations are tried in array order; the call returns null when none fits, which
    // the caller treats as not shown.
    return (null != PopupUtils.displayPopupRelativeTo(this, popup, null, null, _sPOPUP_LOCATIONS));
  }

  ColorPopup _getPopup()
  {
    if (_popup == null)
    {
      _popup = new ColorPopup();
      _popup.setBackground(getBackground());  
      FocusUtils.setFocusTraversalKeysEnabled(_popup, false, true);
    }
    return _popup;
  }

  private boolean _handleDragInGrid(MouseEvent event,
                                    ColorGrid grid)
  {
    // Translate the event into the components space.
    Point origMouseLoc = ((Component) event.getSource()).getLocationOnScreen(); 
    Point gridLoc = grid.getLocationOnScreen();
    int mouseX = event.getX() + origMouseLoc.x - gridLoc.x;
    int mouseY = event.getY() + origMouseLoc.y - gridLoc.y;
    Dimension ps = grid.getSize();

    // The bounds check uses the grid's screen size with inclusive edges; a drag outside returns
    // false so the next grid can be tried.
    if (mouseX < 0 || mouseX > ps.width || mouseY < 0 || mouseY > ps.height)
    {
      return false;
    }

    // Convert the point to coordinates relative to the grid.
    Point p = grid.getLocationOnScreen();
    // The event is moved by the offset between source and grid, which assumes the event's source
    // is the component whose origin was read above.
    event.translatePoint(origMouseLoc.x - p.x, origMouseLoc.y - p.y);
    _gridListener.fakeMouseDragged(event, grid);
    _dragging = true;
    // When a drag crosses from one grid to the other, the old grid is disarmed so only one cell is
    // highlighted.
    if (_dragGrid != null && _dragGrid != grid)
    {
      _dragGrid.setArmedCell(-1, -1);
    }
      
    _dragGrid = grid;
    event.consume();
    return true;
  }

  private void _initPane(ColorPalettePane pane)
  {
    // The default palette is shared with the pane, not copied; only the custom palette is copied
    // below, so pane edits reach it only through _copyDataSource.
    pane.setColorPalette(getColorPalette());

    // copy the custom colors if any
    TwoDDataSource ds = getCustomColorPalette();
    boolean customColors = (ds != null) && 
              (ds.getColumnCount() > 0 && 
               ds.getRowCount() > 0);

    if (customColors)
    {
      int numColumns = ds.getColumnCount();
      int numRows = ds.getRowCount();
      ArrayTwoDDataSource customPalette = 
              new ArrayTwoDDataSource(numColumns, numRows);
      for (int col = 0; col < numColumns; col++)
      {
        for (int row = 0; row < numRows; row++)
        {
          customPalette.setData(col, row, ds.getData(col, row));
        }
      }
      pane.setCustomColorPalette(customPalette);
    }

    // Without custom colors the pane hides both the custom area and its edit control.
    pane.setCustomColorsVisible(customColors);

    // set up the edit colors button
    pane.setEditVisible(customColors);

    // set up the initially selected color
    pane.setSelectedColor(getSelectedColor(), isCustomColorSelected());
  }
  

  private static void _copyDataSource(TwoDDataSource from, 
                                      TwoDDataSource to)
  {
    int numColumns = from.getColumnCount();
    int numRows = from.getRowCount();

    for (int col = 0; col < numColumns; col++)
    {
      for (int row = 0; row < numRows; row++)
      {
        to.setData(col, row, from.getData(col, row));
      }
    }

  }


  // candidate popup locations passed to PopupUtils
  private static final int[] _sPOPUP_LOCATIONS =
  new int[] {17, 12, 22, 7, 18, 23, 9, 14, 16, 11, 21, 6, 10, 5, 2, 1, 0,
    24, 19, 23, 18, 4, 3, 20, 15};

  private static final String _RESOURCE_FILE = 
        "oracle.ewt.color.resource.ColorBundle";

  private static final String _KEY_NO_COLOR = "COLORCHOICE.NO_COLOR";
  private static final String _KEY_EDIT_COLOR = "COLORCHOICE.EDIT_COLOR";

  private static Color  _sCOLOR;
  private static Image  _sColorImage;
  private static ImageSet _defaultImageSet;
  private Listener _listener;

  /**
   * Releases sooner than this after opening are treated as the end of the opening click.
   */
  private static final long _VISIBLE_MILLIS = 400L;

  private Image             _image;
  private Color	            _colorToChange;
  private Filter            _filter;
  private ColorGrid             _grid;
  private ColorGrid             _customGrid;
  private GridListener      _gridListener;
  private long              _popMillis;
  private PushButton            _button;
  private boolean           _dragging;
  private ColorGrid             _dragGrid;
  private boolean           _isDropDownVisible;
  private MoveCheck         _moveCheck;

  private MouseGrabProvider _mouseGrabProvider;
  private Window            _checkWindow;
  private KeeperUpper       _popdownCanceller;
  private ListenerManager   _iListenerManager;
  private boolean _changeBackground = true;
  private boolean _transparentAllowed;
  private LWCheckbox _transparent;
  private boolean _editAllowed;
  private PushButton _editButton;
  private PropertyChangeSupport _propertyChangeSupport;
  private ColorPopup _popup;
  private ColorPalettePane _colorPalettePane;
  private LWCheckboxGroup _checkboxGroup;

  private static final Navigate _navigator = new Navigate();
   
  private Color _selectedColor;
  private boolean _isCustomColor;

}
