/*
 * Builds a Swing panel around a Shuttle whose target list holds the chosen strings, with an
 * optional source list and an optional text field plus button for typing new entries. The
 * constructor stores the title and capability bits, then builds the widgets, and resetListContents
 * fills the models and records the baseline list. The add button's listener and the private
 * getters share the two list models. getValue compares the current target contents with that
 * baseline to report which items were added and which removed.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import oracle.bali.ewt.shuttle.ListPicker;
import oracle.bali.ewt.shuttle.ReorderableListPicker;
import oracle.bali.ewt.shuttle.Shuttle;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;

public class SelectionActionControl extends ActionControl implements LayoutControl {

  /**
   * Bit mask of AUGMENTABLE_LIST and ORDERABLE_LIST, read only through hasCapability.
   */
  private int                 _capabilities;

  private Shuttle             _shuttle;
  /**
   * The source list, model and picker are created only when fromItems is non-null; otherwise they
   * stay null, which is why enableUI and the add listener check for null.
   */
  private JList               _lstFrom, _lstTo;
  private DefaultListModel    _mdlFrom, _mdlTo;
  private ListPicker          _pckFrom, _pckTo;

  /**
   * Both exist only with AUGMENTABLE_LIST; otherwise they stay null.
   */
  private JTextField          _newValueField;
  private JButton             _addNewButton;

  private JPanel              _ui;
  private String              _title;

  /**
   * Baseline for getAddedItems and getRemovedItems, replaced on each resetListContents call.
   */
  private List<String>        _initialItems;

  // capabilities
  public static final int     AUGMENTABLE_LIST = 0x01;
  /**
   * Distinct bits, so they combine with OR: 0x03 turns on both the add-new row and reordering.
   */
  public static final int     ORDERABLE_LIST   = 0x02;

  // value keys
  public static final String SELECTED_ITEMS   = "SELECTED_ITEMS";
  /**
   * Keys under which getValue stores each list.
   */
  public static final String HIGHLIGHTED_ITEMS   = "HIGHLIGHTED_ITEMS";
  public static final String ADDED_ITEMS   = "ADDED_ITEMS";
  public static final String REMOVED_ITEMS   = "REMOVED_ITEMS";

  public SelectionActionControl(String name, String title, List<String> initialItems) {
    this(name, title, 0x00, initialItems, null);
  }

  /**
   * Takes the target items before the source items.
   */
  public SelectionActionControl(String name, String title, List<String> toItems, List<String> fromItems) {
    this(name, title, 0x00, toItems, fromItems);
  }

  public SelectionActionControl(String name, String title, int capabilities, List<String> initialItems) {
    this(name, title, capabilities, initialItems, null);
  }

  public SelectionActionControl(String name, String title, int capabilities, List<String> toItems, List<String> fromItems) {
    super(name, null, true);

    // Title and capabilities must be set before createUI runs, because it reads both.
    _title = title;
    _capabilities = capabilities;
    _ui = createUI(toItems, fromItems);
  }
  
  @Override
  public Value getValue() {
    // Each call builds a fresh snapshot of the four lists from the current model and selection.
    Value value = new Value();
    value.addList(SELECTED_ITEMS, getSelectedItems());
    value.addList(HIGHLIGHTED_ITEMS, getHighlightedItems());
    value.addList(ADDED_ITEMS, getAddedItems());
    value.addList(REMOVED_ITEMS, getRemovedItems());

    return value;
  }

  @Override
  public Component getUI() {
    return _ui;
  }

  @Override
  public void setEditable(boolean editable) {
    enableUI(editable);
  }

  @Override
  public void enableUI(boolean enable) {
    _shuttle.setEnabled(enable);
    if (_lstFrom != null) {
      _lstFrom.setEnabled(enable);
    }
    _lstTo.setEnabled(enable);

    if (_newValueField != null) {
      _newValueField.setEditable(enable);
    }

    if (_addNewButton != null) {
      _addNewButton.setEnabled(enable);
    }
  }

  private JPanel createUI(List<String> toItems, List<String> fromItems) {
    JPanel ui = new JPanel(new GridBagLayout());

    if (_title != null) {
      ui.setBorder(new TitledBorder(_title));
    }
    // Counts the grid rows used so far; the add-new row takes row 0 and pushes the shuttle to row
    // 1.
    int row = 0;
    
    /* Optional: "Add new" entry UI */
    if (hasCapability(AUGMENTABLE_LIST)) {
      _newValueField = new JTextField();
      _newValueField.setName("newValueField");
      _addNewButton = new JButton(UiResources.getString("ADD_BUTTON_LABEL"));
      _addNewButton.setName("addNewButton");
      _addNewButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
              String value = _newValueField.getText();
              // Skips empty text and text already in the target list, then moves the value out of
              // the source list if it is there; the text field is not cleared afterward.
              if (value != null && !value.equals("") && !_mdlTo.contains(value)) {

                _mdlTo.addElement(value);
                if (_mdlFrom != null) {
                  _mdlFrom.removeElement(value);
                }
              }
            }
          });

      ui.add(_newValueField, GBC.gbc(0, row, 1, 1, GBC.Inset.FIRST_LINE_START, GBC.Fill.X, GBC.Spring.X));
      ui.add(_addNewButton, GBC.gbc(1, row, 1, 1, GBC.Inset.FIRST_LINE_END_CONTROL2BUTTON));
      row++;
    }
    
    /* Shuttle */
    _shuttle = new Shuttle();
    _shuttle.setName("shuttle");

    if (fromItems == null) {
      // Blank header labels are added only when there is no source list.
      _shuttle.add(new JLabel(), "FromHeader");
      _shuttle.add(new JLabel(), "ToHeader");
    }

    _lstTo = new JList();
    _lstTo.setName("lstTo");
    _mdlTo = new DefaultListModel();

    _lstTo.setModel(_mdlTo);
    // With ORDERABLE_LIST the target list gets a ReorderableListPicker instead of a plain
    // ListPicker.
    if (hasCapability(ORDERABLE_LIST)) {
      _pckTo = new ReorderableListPicker(_lstTo);
    } else {
      _pckTo = new ListPicker(_lstTo);
    }
    
    _shuttle.setToPicker(_pckTo);

    if (fromItems != null) {
      _lstFrom = new JList();
      _lstFrom.setName("lstFrom");
      _mdlFrom = new DefaultListModel();
      _lstFrom.setModel(_mdlFrom);
      _pckFrom = new ListPicker(_lstFrom);
      _shuttle.setFromPicker(_pckFrom);
    } else {
      // Reached only without a source list, in which case no from-picker is set.
      _shuttle.setButtonsShown(0);
    }

    _shuttle.setEnabled(true);
    
    _shuttle.validate();

    // The shuttle spans both columns; row 0 means no add-new row above it, so the centered inset
    // is used instead of the page-end one.
    ui.add(_shuttle, GBC.gbc(0, row, 2, 1, (row == 0) ? GBC.Inset.CENTER_FULL : GBC.Inset.PAGE_END_FULL, GBC.Fill.XY, GBC.Spring.XY));
    
    /* Initial list contents */
    resetListContents(toItems, fromItems);

    return ui;
  }
  
  /* Resets contents according to the passed initial items list, and resets _initialItems */
  public void resetListContents(List<String> initialItems) {
    // Passing null leaves the source list as it is.
    resetListContents(initialItems, null);
  }
  
  /* Resets contents according to the passed initial items list, and resets _initialItems */
  public void resetListContents(List<String> toItems, List<String> fromItems) {
    
    // toItems must be non-null, since the loop below reads it directly.
    _mdlTo.removeAllElements();
    for (String item : toItems) {
      _mdlTo.addElement(item);
    }
    
    // Source contents are replaced only when fromItems is given and the control was built with a
    // source list; otherwise fromItems is ignored.
    if (fromItems != null && _mdlFrom != null) {
      _mdlFrom.removeAllElements();
      for (String item: fromItems) {
        _mdlFrom.addElement(item);
      }
    }

    
    // Keeps the caller's list object itself as the baseline, so later changes the caller makes to
    // it change the added and removed results.
    _initialItems = toItems;
  }

  /**
   * Returns every entry of the target list in display order, not just the highlighted ones.
   */
  private List<String> getSelectedItems() {
    List<String> result = new ArrayList<String>();

    for (int i = 0; i < _mdlTo.size(); i++) {
      result.add((String)_mdlTo.get(i));
    }

    return result;
  }
  
  private List<String> getHighlightedItems() {
    List<String> result = new ArrayList<String>();
    
    // Highlighted entries are read from the target list only.
    Object[] selected = _lstTo.getSelectedValues();
    
    for (int i = 0; i < selected.length; i++) {
      result.add((String) selected[i]);
    }
    
    return result;
  }
  
  /**
   * Entries now in the target but absent from the baseline: with baseline [A, B] and current [B,
   * C], the result is [C]; a HashSet keeps each lookup cheap.
   */
  private List<String> getAddedItems() {
    List<String> result = new ArrayList<String>();
    Set<String> allInitialItems = new HashSet<String>(_initialItems);
    
    List<String> allCurrent = getSelectedItems();

    for (String currentItem : allCurrent) {
      if (!allInitialItems.contains(currentItem)) {
        result.add(currentItem);
      }
    }
    
    return result;
  }
  
  /**
   * The mirror of getAddedItems: with baseline [A, B] and current [B, C], the result is [A], in
   * baseline order.
   */
  private List<String> getRemovedItems() {
    List<String> result = new ArrayList<String>();
    Set<String> allCurrentItems = new HashSet<String>(getSelectedItems());
    
    for (String currentItem : _initialItems) {
      if (!allCurrentItems.contains(currentItem)) {
        result.add(currentItem);
      }
    }
    
    return result;
  }

  private boolean hasCapability(int flag) {
    // True only when every bit of flag is set: 0x03 & 0x02 equals 0x02 gives true, while 0x01 &
    // 0x02 is 0 and gives false.
    return (_capabilities & flag) == flag;
  }
}
