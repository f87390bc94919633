/*
 * Provides a Swing editor for a scheduler repeat-interval string, with a basic mode (a frequency
 * column plus one card of sub-panels per predefined frequency) and an advanced mode (a combo box
 * that picks one clause panel at a time). The constructor builds a context from the connection,
 * gets the model and controller from the context's factory, builds the UI, and only then loads the
 * interval text (FREQ=YEARLY when blank). The clause panels change the shared model. Model events
 * then reach several listeners: the outer one swaps the by-clause card, picks basic or advanced
 * and refreshes the read-only text view; the frequency panel's listener changes the advanced tab
 * list and the set-position panel; the time panels' listeners update their selections. jbInit
 * depends on clauses and clauseMap being filled before the by-clause panel is built.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.AbstractRepeatIntervalClause;
import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.ByDateClause;
import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.ByDayClause;
import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.ByTimeClause;
import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.ClauseComplexity;
import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.ExtendedFreqClause;
import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.FreqClause;
import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.RepeatIntervalClause;
import oracle.dbtools.scheduler.panels.common.repeatinterval.component.ClausePanel;
import oracle.dbtools.scheduler.panels.common.repeatinterval.component.PropertyBasedPanel;
import oracle.dbtools.scheduler.panels.common.repeatinterval.component.TimePanel;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ClauseType;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.CombinedSchedule;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.Frequency;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.PreDefinedFrequency;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModel;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModelEvent;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModelListener;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.SortedClauseModel;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.Time;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.UnaryClauseModel;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.UserDefinedFrequency;
import oracle.javatools.util.ArrayMap;

public class RepeatIntervalEditPanel extends PropertyBasedPanel implements LayoutControl
{
  /**
   * Characters that end a clause piece: '=' after a clause name, ';' between clauses and ','
   * between list values; the text view breaks its lines after them.
   */
  protected static final String CLAUSE_TERMS = "=;,";
  protected static final String CLAUSE_TERM_REGEX = "[" + CLAUSE_TERMS + "]";
  /**
   * Matches one character that is neither a double quote nor a terminator.
   */
  protected static final String CLAUSE_ELEMENT_REGEX = "[^" + '"' + CLAUSE_TERMS + "]";
  // One clause chunk (quoted text allowed) followed by an optional terminator.
  protected static final String CLAUSE_CHUNK_REGEX = "(((("
      + "([" + '"' + "]([^" + '"' + "]|([" + '"' + "][" + '"' + "]))+[" + '"' + "]"
      + ")|[^" + '"' + CLAUSE_TERMS + "])+)|[" + '"' + "])[" + CLAUSE_TERMS + "]?)";
  /**
   * Appended after a chunk ending in ';', so each clause starts on a new line; INDENT_TAB follows
   * '=' or ',' so each value sits indented on its own line.
   */
  protected static final String EOL_TAB = "\n";
  protected static final String INDENT_TAB = "\n    ";
  /**
   * Substituted by the constructor when the given interval is null or only whitespace.
   */
  protected static final String DEFAULT_RI = "FREQ=YEARLY";

  /**
   * Shared by every inner panel; each of them registers its own listener on it and writes clause
   * values into it.
   */
  protected RepeatIntervalModel rim;
  protected RepeatIntervalContext riContext;
  protected RepeatIntervalController riController;
  private transient Connection conn;
  /**
   * Starts null so the first switchComplexity call always differs from it and applies its cards.
   */
  protected ClauseComplexity complexity = null;

  /**
   * Made read-only in jbInit; it only mirrors the controller's interval text.
   */
  private JTextArea repeatIntervalTextArea = new JTextArea();
  private JScrollPane repeatIntervalScrollPane = new JScrollPane();
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private CardLayout advClauseCardLayout = new CardLayout();
  /**
   * Holds one card per clause tab in advanced mode, each named by its Title key, so the combo box
   * can show a card by key.
   */
  private JPanel advClauseCardPanel = new JPanel(advClauseCardLayout);
  private JPanel advTopClausePanel = new JPanel(new GridBagLayout());
  private JPanel byTopClausePanel = new JPanel(new GridBagLayout());
  private JComboBox advClauseComboBox = new JComboBox();
  private JCheckBox advancedCheckBox = new JCheckBox();
  private CardLayout clauseCardLayout = new CardLayout();
  /**
   * Holds the basic and advanced clause areas as two cards named by ClauseComplexity.toString().
   */
  private JPanel clauseCardPanel = new JPanel(clauseCardLayout);
  private CardLayout topClauseCardLayout = new CardLayout();
  /**
   * Uses the same card names as clauseCardPanel so both switch together in switchComplexity.
   */
  private JPanel topClauseCardPanel = new JPanel(topClauseCardLayout);

  /**
   * Clause objects from the controller; their order sets the order of most advanced tabs.
   */
  protected RepeatIntervalClause[] clauses;
  /**
   * One clause per type; if two clauses report the same type, the later one wins.
   */
  protected Map<ClauseType,RepeatIntervalClause> clauseMap =
    new HashMap<ClauseType,RepeatIntervalClause>();
  /**
   * Refers to the outer listener class; FreqPanel and NoHourPanel declare nested classes with the
   * same simple name that are separate listeners.
   */
  private transient RepeatIntervalChangeListener repeatIntervalChangeListener =
    new RepeatIntervalChangeListener();

  private JPanel byClausePanel;
  private CardLayout byClauseCardLayout = new CardLayout();
  /**
   * One card per predefined frequency, named by the frequency's toString(), which
   * updateByClausePanel uses to show it.
   */
  private JPanel byClauseCardPanel = new JPanel(byClauseCardLayout);

  /**
   * Combo-box item wrapping a resource key: toString gives the localized text shown in the list,
   * and getKey names the matching card. Equality is by identity, so the same Title object must be
   * reused in every title list for a selection to carry over.
   */
  class Title
  {
    String key;
    public Title(String key_)
    {
      this.key = key_;
    }
    public String getKey()
    {
      return key;
    }
    public String toString()
    {
      return SchedulerArb.getString(key);
    }
  };

  /**
   * Binds advClauseComboBox to advClauseCardPanel, so picking a title shows its card; the list of
   * titles offered can be swapped later without rebuilding the cards.
   */
  class CardManager
  {
    Title[] titles;
    JComponent[] components;
    ItemListener listener;

    /**
     * titles_ and components_ are paired by index: component ix becomes the card named
     * titles_[ix].getKey(), so titles_ must be at least as long as components_.
     */
    public CardManager(Title[] titles_, JComponent[] components_)
    {
      titles = titles_;
      components = components_;

      // Add components to card panel
      for (int ix = 0; ix < components_.length; ++ix)
      {
        // Each component sits alone in a default GridBagLayout panel, so it keeps its preferred
        // size, centred, instead of being stretched by the card layout.
        JPanel cardPanel = new JPanel(new GridBagLayout());
        cardPanel.add(components_[ix]);
        advClauseCardPanel.add(cardPanel, titles_[ix].getKey());
      }

      DefaultComboBoxModel model = new DefaultComboBoxModel(titles_);
      advClauseComboBox.setModel(model);
      // Lets the drop-down show every title without a scroll bar.
      advClauseComboBox.setMaximumRowCount(titles_.length);

      listener = new ItemListener()
      {
        public void itemStateChanged(ItemEvent e)
        {
          // Only the SELECTED half of a selection change is handled, so each pick shows exactly
          // one card.
          if (ItemEvent.SELECTED == e.getStateChange())
          {
            Title t = (Title)e.getItem();
            advClauseCardLayout.show(advClauseCardPanel, t.getKey());
          }
        }
      };
      advClauseComboBox.addItemListener(listener);
    }

    /**
     * Swaps the offered titles while keeping the current selection. The listener is detached
     * during the swap, so neither the new model's default selection nor the restore shows a
     * different card.
     */
    public void setCards(Title[] combinedTitles)
    {
      Object current = advClauseComboBox.getSelectedItem();
      advClauseComboBox.removeItemListener(listener);

      DefaultComboBoxModel model = new DefaultComboBoxModel(combinedTitles);
      advClauseComboBox.setModel(model);

      // DefaultComboBoxModel keeps this selection even when the object is not in the new list.
      model.setSelectedItem(current);
      advClauseComboBox.addItemListener(listener);
    }
  }

  /**
   * Drives advClauseComboBox; the frequency listener calls setCards on it to change which tabs are
   * offered.
   */
  private CardManager cardManager;
  /**
   * FREQ and EMBEDDEDSCHED only; offered when a combined schedule is selected.
   */
  private Title[] combinedTitles;
  /**
   * Tab list offered for YEARLY; it is the only list that can include BYWEEKNO.
   */
  private Title[] allTitles;
  /**
   * Every clause type that has a panel; used to create the cards.
   */
  private Title[] componentTitles;
  /**
   * Tab list offered for non-yearly frequencies: everything except BYWEEKNO and the combined-only
   * entries.
   */
  private Title[] notYearTitles;

  // True until the first clause change has been handled.
  protected boolean firstClauseChange = true;

  // Constructor.
  public RepeatIntervalEditPanel(Properties pageProperties_, String repeatInterval_,
      Connection conn_)
    throws RepeatIntervalParseException
  {
    // A null pageProperties_ is passed on as is by the two-argument constructor.
    super(pageProperties_);

    // Setup repeat interval context.
    conn = conn_;
    // The context wraps the connection and supplies both the factory and the database version that
    // jbInit checks.
    riContext = new RepeatIntervalContext(conn);

    // Setup repeat interval model and controller.
    RepeatIntervalFactory factory = riContext.getFactory();
    // The controller is built on this model, so the model must exist first.
    rim = factory.getRepeatIntervalModel();
    riController = factory.getRepeatIntervalController(rim);

    // Setup repeat interval clauses.
    clauses = riController.getRepeatIntervalClauses();

    // Add repeat interval change listener to RIM.
    rim.addRepeatIntervalModelListener(repeatIntervalChangeListener);

    // Initialize UI components.
    try
    {
      // Needs clauses already set. A failure is only printed and construction continues with a
      // partly built UI.
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    // Load UI components with repeat interval.
    if ((repeatInterval_ == null) || (repeatInterval_.trim().length() == 0))
    {
      // Any blank input, e.g. "  ", becomes "FREQ=YEARLY".
      repeatInterval_ = DEFAULT_RI;
    }
    // Runs after the UI exists, so the model events it triggers find every listener and card
    // ready; the first such event decides between basic and advanced mode.
    setRepeatInterval(repeatInterval_);
  }

  public RepeatIntervalEditPanel(String repeatInterval_, Connection conn_)
    throws RepeatIntervalParseException
  {
    // Delegates with null page properties.
    this(null, repeatInterval_, conn_);
  }

  /**
   * Parses the text through the controller, which fills the model; a RepeatIntervalParseException
   * propagates to the caller. The text view is also refreshed directly here, not only through the
   * listener.
   */
  public void setRepeatInterval(String repeatInterval_)
    throws RepeatIntervalParseException
  {
    // Set repeat interval and inform listeners.
    riController.setRepeatInterval(repeatInterval_);
    refreshRepeatIntervalText();
  }

  // Initialize UI components.
  private void jbInit() throws Exception
  {
    // Setup repeat interval text area components.
    this.setLayout(gridBagLayout1);
    // Editing happens only through the clause panels; this area just displays the result.
    repeatIntervalTextArea.setEditable(false);
    repeatIntervalScrollPane.getViewport().add(repeatIntervalTextArea, null);

    // Setup basic page components.
    advancedCheckBox.setText(SchedulerArb.getString("REPEAT_INTERVAL_PANEL_ADVANCED"));
    advancedCheckBox.addActionListener(
      new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            advanceCheckBox_actionPerformed(e);
          }
        });

    // basicTabs lists every type with a panel, advTabs the yearly tabs, baseTabs the non-yearly
    // tabs and combinedTabs the combined-schedule tabs.
    List<Title> basicTabs = new ArrayList<Title>();
    List<Title> advTabs = new ArrayList<Title>();
    List<Title> baseTabs = new ArrayList<Title>();
    List<Title> combinedTabs = new ArrayList<Title>();
    // Starts as type to clause. FreqPanel then nulls the entries it absorbs and replaces FREQ with
    // itself.
    Map<ClauseType,Object> panelClauses = new ArrayMap<ClauseType,Object>();
    for (int clauseIndex = 0; clauseIndex < clauses.length; clauseIndex++)
    {
      RepeatIntervalClause clause = clauses[clauseIndex];
      ClauseType type = clause.getClauseType();
      // Both maps receive the same clause; clauseMap keeps it, while panelClauses is rewritten
      // below.
      clauseMap.put(type, clause);
      panelClauses.put(type, clause);
    }

    // Create interval and frequency panel to handle panel interactions.
    new RepeatIntervalEditPanel.FreqPanel(panelClauses);

    // Setup interval and frequency tabs.
    Map<ClauseType,Object> clausePanels = new ArrayMap<ClauseType,Object>();
    // Drops the types FreqPanel set to null (COMBINEDSCHED, INTERVAL, BYSETPOS), so they get no
    // tab of their own.
    for (Map.Entry<ClauseType,Object> entry: panelClauses.entrySet())
    {
      if (entry.getValue() != null)
      {
        clausePanels.put(entry.getKey(), entry.getValue());
      }
    }

    // Load tab panels if they have been implemented.
    ClauseType[] clauseTypes = clausePanels.keySet().toArray(new ClauseType[clausePanels.size()]);
    // Iterates over a copied key array because the loop body replaces values in clausePanels.
    for (ClauseType type: clauseTypes)
    {
      Object entry = null;
      JPanel panel;
      Object obj = clausePanels.get(type);
      // Values are either clause objects, whose panel is fetched, or the FreqPanel itself, used
      // directly.
      if (obj instanceof AbstractRepeatIntervalClause)
        panel = ((RepeatIntervalClause)obj).getPanel();
      else
        panel = (JPanel)obj;

      if (panel != null)
      {
        // One Title per type, added to several lists, so every list shares the same objects and
        // CardManager's selection restore can match them.
        entry = new Title(getCardLabel(type));
        switch (type)
        {
          case FREQ:
            // Inserting at index 0 keeps FREQ first in every list, whatever the clause order.
            basicTabs.add(0, (Title)entry);
            advTabs.add(0, (Title)entry);
            baseTabs.add(0, (Title)entry);
            combinedTabs.add(0, (Title)entry);
            break;
          // BYWEEKNO is offered only with the full list, which is the one shown for YEARLY.
          case BYWEEKNO:
            basicTabs.add((Title)entry);
            advTabs.add((Title)entry);
            break;
          // EMBEDDEDSCHED appears in all four lists, including the combined-schedule list.
          case EMBEDDEDSCHED:
            basicTabs.add((Title)entry);
            advTabs.add((Title)entry);
            baseTabs.add((Title)entry);
            combinedTabs.add((Title)entry);
            break;
          case BYTIME:
            basicTabs.add((Title)entry);
            // The BYTIME tab is offered outside the basic list only when the database major
            // version is 12 or higher; for version 11 toIntArray()[0] is 11, so it stays only in
            // basicTabs.
            if (riContext.getVersion().toIntArray()[0] >= 12)
            {
              advTabs.add((Title)entry);
              baseTabs.add((Title)entry);
            }
            break;
          // Every other type goes into all lists except the combined-schedule one.
          default:
            basicTabs.add((Title)entry);
            advTabs.add((Title)entry);
            baseTabs.add((Title)entry);
            break;
        }
        panel.setToolTipText(SchedulerArb.getString(getCardToolTip(type)));
        // Replaces the clause with its panel, so values() below yields JComponents.
        clausePanels.put(type, panel);
      }
    }

    componentTitles = basicTabs.toArray(new Title[basicTabs.size()]);
    allTitles = advTabs.toArray(new Title[advTabs.size()]);
    combinedTitles = combinedTabs.toArray(new Title[combinedTabs.size()]);
    notYearTitles = baseTabs.toArray(new Title[baseTabs.size()]);

    // Controller for card layout components
    cardManager = new CardManager(componentTitles,
                      clausePanels.values().toArray(new JComponent[clausePanels.size()]));
    // Starts with the combined list; the model's first FREQ or COMBINEDSCHED event replaces it
    // with the list that fits.
    cardManager.setCards(combinedTitles);

    // Reads INTERVAL, FREQ, BYDATE, BYMONTH, BYMONTHDAY, BYDAY and BYTIME from clauseMap, so the
    // map must already be filled.
    createByClausePanel();

    advTopClausePanel.add(advClauseComboBox,
        new GridBagConstraints(
            0, 0, 1, 1,
            1, 1,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));

    // Card names come from ClauseComplexity.toString(), the same strings switchComplexity shows.
    topClauseCardPanel.add(byTopClausePanel, ClauseComplexity.BASIC.toString());
    topClauseCardPanel.add(advTopClausePanel, ClauseComplexity.ADVANCED.toString());
    clauseCardPanel.add(byClausePanel, ClauseComplexity.BASIC.toString());
    clauseCardPanel.add(advClauseCardPanel, ClauseComplexity.ADVANCED.toString());
    // Gives the clause area the same border as the text view beside it.
    clauseCardPanel.setBorder(repeatIntervalScrollPane.getBorder());

    // Add components to repeat interval panel.
    add(topClauseCardPanel, new GridBagConstraints(
      0, 0, 1, 1,
      0.0, 0.0,
      GridBagConstraints.WEST, GridBagConstraints.NONE,
      new Insets(4, 4, 4, 4), 0, 0));
    add(advancedCheckBox, new GridBagConstraints(
      1, 0, 1, 1,
      0.0, 0.0,
      GridBagConstraints.EAST, GridBagConstraints.NONE,
      new Insets(4, 4, 4, 4), 0, 0));
    add(clauseCardPanel, new GridBagConstraints(
      0, 1, 1, 1,
      0.0, 0.0,
      GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
      new Insets(4, 4, 4, 4), 0, 0));
    add(repeatIntervalScrollPane, new GridBagConstraints(
      1, 1, 1, 1,
      1.0, 1.0,
      GridBagConstraints.EAST, GridBagConstraints.BOTH,
      new Insets(4, 4, 4, 4), 0, 0));

    // Takes effect because complexity is still null; the outer listener may switch to BASIC on the
    // first clause change.
    switchComplexity(ClauseComplexity.ADVANCED);
  }

  // Allow comparision of freq and ordinal values.
  private int getOrdinal(Frequency freq)
  {
    // User-defined frequencies get -1, so every ordinal range test in createByClauseSubPanel fails
    // for them.
    int ordinal = -1;
    if (freq instanceof PreDefinedFrequency)
    {
      ordinal = ((PreDefinedFrequency)freq).ordinal();
    }
    return ordinal;
  }

  /**
   * Lays out the basic-mode area: a titled column with the interval panel above the simple
   * frequency chooser, then the per-frequency card panel to its right. Requires INTERVAL and FREQ
   * clauses, and the FREQ clause must be a FreqClause.
   */
  private void createByClausePanel()
  {
    // Create By clause panel.
    byClausePanel = new JPanel();
    byClausePanel.setLayout(new GridBagLayout());

    JPanel freqPanel = new JPanel();
    freqPanel.setLayout(new GridBagLayout());

    freqPanel.add(clauseMap.get(ClauseType.INTERVAL).getPanel(),
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                   GridBagConstraints.NONE,
                                   new Insets(4, 4, 4, 4), 0, 0));
    freqPanel.add(
      ((FreqClause)clauseMap.get(ClauseType.FREQ)).getPreDefinedSimplePanel(),
            new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                   GridBagConstraints.NONE,
                                   new Insets(4, 4, 4, 4), 0, 0));

    freqPanel.setBorder(new TitledBorder(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_FREQ_PANEL_TITLE")));
    byClausePanel.add(freqPanel, new GridBagConstraints(
            GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
            GridBagConstraints.NORTH, GridBagConstraints.VERTICAL,
            new Insets(4, 4, 4, 0), 0, 0));

    // Cards are created before the card panel is placed, one per predefined frequency.
    createByClauseSubPanel();
    byClausePanel.add(byClauseCardPanel,
            new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1,
                                   0, 0, GridBagConstraints.NORTH, GridBagConstraints.VERTICAL,
                                   new Insets(4, 0, 4, 4), 0, 0));
  }

  private void createByClauseSubPanel()
  {
    // Each PreDefinedFrequency constant gets exactly one card.
    PreDefinedFrequency[] freqs = PreDefinedFrequency.values();
    for (PreDefinedFrequency freq : freqs)
    {
      createByClauseSubPanel(freq);
    }
  }

  /**
   * Picks the sub-panels for one frequency by comparing enum ordinals, so the result depends on
   * PreDefinedFrequency's declaration order. The branches are not exclusive: one frequency can
   * receive panels from several of them.
   */
  private void createByClauseSubPanel(Frequency freq)
  {
    int ord = getOrdinal(freq);
    JPanel subPanel = null;
    // GridBagLayout copies the constraints on each add, so one object serves every sub-panel;
    // RELATIVE places each one to the right of the previous.
    Insets insets = new Insets(0, 4, 0, 0);
    GridBagConstraints gbc = new GridBagConstraints(
        GridBagConstraints.RELATIVE,
        GridBagConstraints.RELATIVE,
        1, 1, 0, 0,
        GridBagConstraints.NORTH,
        GridBagConstraints.VERTICAL,
        insets, 0, 0);

    JPanel subPanelContainer = new JPanel();
    subPanelContainer.setLayout(new GridBagLayout());

    // Applies to frequencies declared before MONTHLY. When a BYDATE clause exists it takes over;
    // BYMONTH and BYMONTHDAY are shown for YEARLY only when there is no BYDATE clause.
    if (ord > -1 && ord < getOrdinal(PreDefinedFrequency.MONTHLY))
    {
      // Create and add By Date sub-panel.
      ByDateClause byDateClause = (ByDateClause)clauseMap.get(ClauseType.BYDATE);
      if (byDateClause != null)
      {
        // The date panel variant without a year field.
        subPanel = byDateClause.getNoYearPanel();
        subPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        subPanel.setBorder(new TitledBorder(
                              SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BYDATE_PANEL_TITLE")));
        subPanelContainer.add(subPanel, gbc);
      }
      else if (ord == getOrdinal(PreDefinedFrequency.YEARLY))
      {
        // Create and add By Month sub-panel.
        subPanel = clauseMap.get(ClauseType.BYMONTH).getPanel();
        subPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        subPanel.setBorder(new TitledBorder(
                              SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BYMONTH_PANEL_TITLE")));
        subPanelContainer.add(subPanel, gbc);

        // Created and add By Month Day sub-panel.
        subPanel = clauseMap.get(ClauseType.BYMONTHDAY).getPanel();
        subPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        subPanel.setBorder(new TitledBorder(
                              SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BYMONTHYDAY_PANEL_TITLE")));
        subPanelContainer.add(subPanel, gbc);
      }
    }

    // MONTHLY gets the month-day list and the full by-day panel.
    if (ord == getOrdinal(PreDefinedFrequency.MONTHLY))
    {
      // Create and add By Month Day sub-panel.
      subPanel = clauseMap.get(ClauseType.BYMONTHDAY).getPanel();
      subPanel.setAlignmentY(Component.TOP_ALIGNMENT);
      subPanel.setBorder(new TitledBorder(
                            SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BYMONTHYDAY_PANEL_TITLE")));
      subPanelContainer.add(subPanel, gbc);

      // Create and add By Day sub-panel.
      subPanel = clauseMap.get(ClauseType.BYDAY).getPanel();
      subPanel.setAlignmentY(Component.TOP_ALIGNMENT);
      subPanel.setBorder(new TitledBorder(
                            SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BYDAY_PANEL_TITLE")));
      subPanelContainer.add(subPanel, gbc);
    }

    // Frequencies declared at or after WEEKLY get the simpler check-box form of the by-day panel.
    if (ord >= getOrdinal(PreDefinedFrequency.WEEKLY))
    {
      // Create and add By Day sub-panel.
      subPanel = ((ByDayClause)clauseMap.get(ClauseType.BYDAY)).getCheckBoxPanel();
      subPanel.setAlignmentY(Component.TOP_ALIGNMENT);
      subPanel.setBorder(new TitledBorder(
                            SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BYDAY_PANEL_TITLE")));
      subPanelContainer.add(subPanel, gbc);
    }

    // Frequencies up to DAILY get an hour-level time panel; the local HourPanel is the fallback
    // when no BYTIME clause exists.
    if (ord > -1 && ord <= getOrdinal(PreDefinedFrequency.DAILY))
    {
      // Create By Time sub-panel.
      ByTimeClause byTimeClause = (ByTimeClause)clauseMap.get(ClauseType.BYTIME);
      // The fallback HourPanel writes BYHOUR, BYMINUTE and BYSECOND into the model itself.
      JPanel hourPanel =
        (byTimeClause != null)
        ? byTimeClause.getHourPanel()
        : new HourPanel();
      hourPanel.setAlignmentY(Component.TOP_ALIGNMENT);
      hourPanel.setBorder(new TitledBorder(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BYTIME_PANEL_TITLE")));
      subPanelContainer.add(hourPanel, gbc);
    }

    // HOURLY gets a time panel without hours, since the hour is set by the frequency; the fallback
    // NoHourPanel writes only BYMINUTE and BYSECOND.
    if (ord == getOrdinal(PreDefinedFrequency.HOURLY))
    {
      // Create By Time sub-panel.
      ByTimeClause byTimeClause = (ByTimeClause)clauseMap.get(ClauseType.BYTIME);
      JPanel noHourPanel =
        (byTimeClause != null)
        ? byTimeClause.getNoHourPanel()
        : new NoHourPanel();
      noHourPanel.setAlignmentY(Component.TOP_ALIGNMENT);
      noHourPanel.setBorder(new TitledBorder(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BYTIME_PANEL_TITLE")));
      subPanelContainer.add(noHourPanel, gbc);
    }

    // Add rigid area giving the sub-panel container a minimum height.
    subPanelContainer.add(Box.createRigidArea(new Dimension(0, 200)),
                          new GridBagConstraints(GridBagConstraints.RELATIVE,
                                                 GridBagConstraints.RELATIVE, 1, 1, 1, 0,
                                                 GridBagConstraints.NORTH,
                                                 GridBagConstraints.VERTICAL,
                                                 insets, 0, 0));
    // Named by freq.toString(), the same name updateByClausePanel shows.
    byClauseCardPanel.add(subPanelContainer, freq.toString());
  }

  /**
   * Shows the basic-mode card for a predefined frequency; for user-defined or null frequencies the
   * current card stays.
   */
  private void updateByClausePanel(Frequency freq)
  {
    if (freq instanceof PreDefinedFrequency)
    {
      byClauseCardLayout.show(byClauseCardPanel, freq.toString());
    }
  }

  /**
   * Does nothing when the mode is unchanged. Setting the check box through its model fires no
   * ActionEvent, so advanceCheckBox_actionPerformed is not re-entered.
   */
  protected void switchComplexity(ClauseComplexity complexity_)
  {
    if (complexity != complexity_)
    {
      complexity = complexity_;
      topClauseCardLayout.show(topClauseCardPanel, complexity.toString());
      clauseCardLayout.show(clauseCardPanel, complexity.toString());
      advancedCheckBox.getModel().setSelected(complexity == ClauseComplexity.ADVANCED);
    }
  }

  /**
   * Maps the check box state to the mode: ticked means ADVANCED.
   */
  protected void advanceCheckBox_actionPerformed(ActionEvent e)
  {
    JCheckBox source = (JCheckBox)e.getSource();
    if (source != null)
    {
      switchComplexity(
        source.isSelected() ? ClauseComplexity.ADVANCED : ClauseComplexity.BASIC);
    }
  }

  /**
   * Combines the FREQ, INTERVAL, BYSETPOS and COMBINEDSCHED clauses into one panel and replaces
   * the FREQ tab. Radio buttons appear only when a user-defined frequency or a combined schedule
   * is also available. Its constructor mutates the map it is given.
   */
  protected class FreqPanel extends PropertyBasedPanel
  {
    protected JPanel preDefinedFreqPanel = null;
    protected JPanel userDefinedFreqPanel = null;
    protected JPanel combinedSchedulePanel = null;
    protected JPanel intervalPanel = null;
    protected JPanel setPosPanel = null;
    protected JRadioButton preDefinedFreqRadioButton = null;
    protected JRadioButton userDefinedFreqRadioButton = null;
    protected JRadioButton combinedScheduleRadioButton = null;
    /**
     * Created only when a second kind of frequency exists; while it is null, the predefined
     * frequency is shown with a plain label and no radio buttons.
     */
    ButtonGroup freqGroup = null;

    // Constructors.
    public FreqPanel(Properties pageProperties_, Map<ClauseType,Object> panelClauses)
    {
      super(pageProperties_);

      // Frequency, combined schedule, interval and set position clauses.
      Object fobj = panelClauses.get(ClauseType.FREQ);
      // Read before the entries are set to null below.
      Object cobj = panelClauses.get(ClauseType.COMBINEDSCHED);
      Object iobj = panelClauses.get(ClauseType.INTERVAL);
      Object bobj = panelClauses.get(ClauseType.BYSETPOS);
      // These clauses are shown within this panel, not as separate tabs.
      panelClauses.put(ClauseType.COMBINEDSCHED, null);
      panelClauses.put(ClauseType.INTERVAL, null);
      panelClauses.put(ClauseType.BYSETPOS, null);

      // The FREQ and INTERVAL clauses are required here; COMBINEDSCHED and BYSETPOS may be
      // missing.
      preDefinedFreqPanel = ((RepeatIntervalClause)fobj).getPanel(pageProperties_);
      // Only an ExtendedFreqClause offers a user-defined frequency panel; otherwise
      // userDefinedFreqPanel stays null and no radio button is made for it.
      if (fobj instanceof ExtendedFreqClause)
        userDefinedFreqPanel = ((ExtendedFreqClause)fobj).getUserDefinedPanel(pageProperties_);
      combinedSchedulePanel =
        (cobj != null) ? ((RepeatIntervalClause)cobj).getPanel(pageProperties_) : null;
      intervalPanel = ((RepeatIntervalClause)iobj).getPanel(pageProperties_);
      setPosPanel =
        (bobj != null) ? ((RepeatIntervalClause)bobj).getPanel(pageProperties_) : null;

      // Initialize UI components.
      try
      {
        // Calls FreqPanel's own jbInit, not the outer panel's private one.
        jbInit();
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }

      // Add repeat interval change listener to RIM.
      rim.addRepeatIntervalModelListener(new RepeatIntervalChangeListener());

      // Puts this panel in place of the FREQ clause, so the outer jbInit uses it as the FREQ tab
      // component.
      panelClauses.put(ClauseType.FREQ, this);
    }

    public FreqPanel(Map<ClauseType,Object> panelClauses)
    {
      this(null, panelClauses);
    }

    // Initialize UI components.
    protected void jbInit() throws Exception
    {
      // Two columns: a label or radio button on the left and its panel on the right. row advances
      // after each pair.
      this.setLayout(new GridBagLayout());

      // Setup user-defined frequency components.
      if (userDefinedFreqPanel != null)
      {
        userDefinedFreqRadioButton = new JRadioButton();
        userDefinedFreqRadioButton.setText(
          SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_FREQ_TAB_USER_DEFINED"));
        userDefinedFreqRadioButton.addActionListener(
          new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              freqRadioButton_actionPerformed(e);
            }
          });
        // Either optional kind creates the group; the predefined button is added to it afterwards.
        if (freqGroup == null)
          freqGroup = new ButtonGroup();
      }

      // Setup combined schedule components.
      if (combinedSchedulePanel != null)
      {
        combinedScheduleRadioButton = new JRadioButton();
        combinedScheduleRadioButton.setText(
          SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_FREQ_TAB_COMBINED"));
        combinedScheduleRadioButton.addActionListener(
          new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              freqRadioButton_actionPerformed(e);
            }
          });
        if (freqGroup == null)
          freqGroup = new ButtonGroup();
      }

      // Setup frequency radio buttons.
      if (freqGroup != null)
      {
        // The predefined button exists only when the group does, so every radio handler can assume
        // it is non-null.
        preDefinedFreqRadioButton = new JRadioButton();
        preDefinedFreqRadioButton.setText(
          SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_FREQ_TAB_PREDEFINED"));
        preDefinedFreqRadioButton.addActionListener(
          new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              freqRadioButton_actionPerformed(e);
            }
          });
        freqGroup.add(preDefinedFreqRadioButton);
        if (userDefinedFreqRadioButton != null)
          freqGroup.add(userDefinedFreqRadioButton);
        if (combinedScheduleRadioButton != null)
          freqGroup.add(combinedScheduleRadioButton);
      }

      // Add components to basic clause panel.
      int row = 0;
      add(new JLabel(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_INTERVAL_TAB")),
          new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                                 GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                 new Insets(4, 4, 4, 4), 0, 0));
      // The interval row always comes first, then the optional set-position row, then the
      // frequency rows.
      add(intervalPanel, new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0,
                                                GridBagConstraints.NORTHWEST,
                                                GridBagConstraints.NONE,
                                                new Insets(4, 4, 4, 4), 0, 0));
      if (setPosPanel != null)
      {
        add(new JLabel(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BYSETPOS_TAB")),
            new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                                   GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                   new Insets(4, 4, 4, 4), 0, 0));
        add(setPosPanel, new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0,
                                                GridBagConstraints.NORTHWEST,
                                                GridBagConstraints.NONE,
                                                new Insets(4, 4, 4, 4), 0, 0));
      }

      if (freqGroup != null)
      {
        add(preDefinedFreqRadioButton, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                                                              GridBagConstraints.NORTHWEST,
                                                              GridBagConstraints.NONE,
                                                              new Insets(4, 4, 4, 4), 0, 0));
        add(preDefinedFreqPanel, new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0,
                                                        GridBagConstraints.NORTHWEST,
                                                        GridBagConstraints.NONE,
                                                        new Insets(4, 4, 4, 4), 0, 0));
        if (userDefinedFreqRadioButton != null)
        {
          add(userDefinedFreqRadioButton, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                                                                 GridBagConstraints.NORTHWEST,
                                                                 GridBagConstraints.NONE,
                                                                 new Insets(4, 4, 4, 4), 0, 0));
          add(userDefinedFreqPanel, new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0,
                                                           GridBagConstraints.NORTHWEST,
                                                           GridBagConstraints.NONE,
                                                           new Insets(4, 4, 4, 4), 0, 0));
        }
        if (combinedScheduleRadioButton != null)
        {
          add(combinedScheduleRadioButton, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                                                                  GridBagConstraints.NORTHWEST,
                                                                  GridBagConstraints.NONE,
                                                                  new Insets(4, 4, 4, 4), 0, 0));
          // Only this row has weight, so it takes any extra space in the panel.
          add(combinedSchedulePanel, new GridBagConstraints(1, row++, 1, 1, 1.0, 1.0,
                                                            GridBagConstraints.NORTHWEST,
                                                            GridBagConstraints.NONE,
                                                            new Insets(4, 4, 4, 4), 0, 0));
        }
      }
      else
      {
        add(new JLabel(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_FREQ_TAB_PREDEFINED")),
            new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                                   GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                   new Insets(4, 4, 4, 4), 0, 0));
        add(preDefinedFreqPanel, new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0,
                                                        GridBagConstraints.NORTHWEST,
                                                        GridBagConstraints.NONE,
                                                        new Insets(4, 4, 4, 4), 0, 0));
      }

      if (setPosPanel != null)
      {
        // Starts disabled; a YEARLY or MONTHLY frequency event enables it.
        setPosPanel.setEnabled(false);
      }
    }

    // Enable/disable frequency types for data entry.
    protected void enableComponents()
    {
      // Enables each frequency panel only while its radio button is selected; a missing button
      // leaves its panel alone.
      if (preDefinedFreqRadioButton != null)
      {
        preDefinedFreqPanel.setEnabled(preDefinedFreqRadioButton.getModel().isSelected());
      }
      if (userDefinedFreqRadioButton != null)
      {
        userDefinedFreqPanel.setEnabled(userDefinedFreqRadioButton.getModel().isSelected());
      }
      if (combinedScheduleRadioButton != null)
      {
        combinedSchedulePanel.setEnabled(combinedScheduleRadioButton.getModel().isSelected());
      }
    }

    // Freq radio selected
    protected void freqRadioButton_actionPerformed(ActionEvent e)
    {
      // Writes the chosen frequency kind into the FREQ model. The predefined or user-defined
      // panel's current element is stored, and choosing the combined schedule stores null. udp may
      // be null, but it is used only when its button exists.
      ClausePanel predp = (ClausePanel)preDefinedFreqPanel;
      ClausePanel udp = (ClausePanel)userDefinedFreqPanel;
      UnaryClauseModel cm = (UnaryClauseModel)predp.getClauseModel();
      enableComponents();
      // Update model based on radio buttons
      if (preDefinedFreqRadioButton.getModel().isSelected())
      {
        cm.set((Frequency)predp.getSelectedClauseElement());
      }
      else
      if (userDefinedFreqRadioButton != null
        && userDefinedFreqRadioButton.getModel().isSelected())
      {
        cm.set((Frequency)udp.getSelectedClauseElement());
      }
      else
        cm.set(null);
      // Clear the combined schedule model.
      if (combinedScheduleRadioButton != null
        && !combinedScheduleRadioButton.getModel().isSelected())
      {
        // Clearing fires model events, which the listeners use to refresh the text and tabs.
        SortedClauseModel cmodel =
          (SortedClauseModel)((ClausePanel)combinedSchedulePanel).getClauseModel();
        // The combined schedule is cleared when another frequency type is chosen, and kept when
        // its own button is clicked.
        cmodel.clear();
      }
    }

    /**
     * Registered by FreqPanel's constructor, where the simple name resolves to this nested class.
     * It keeps the radio buttons, the advanced tab list and the set-position panel in step with
     * model changes.
     */
    protected class RepeatIntervalChangeListener implements RepeatIntervalModelListener
    {
      // RepeatIntervalModelListener implementation.
      public void repeatIntervalChanged(RepeatIntervalModelEvent e)
      {
        switch (e.getClauseType())
        {
          case FREQ:
            // Property changes are ignored; only value changes move the selection.
            if (e.getEventType() != RepeatIntervalModelEvent.EventType.PROPERTY_CHANGE)
            {
              Object o = e.getNewValue();
              if (o != null)
              {
                // For example, a YEARLY value selects the predefined button, offers every tab
                // including BYWEEKNO and enables set position; DAILY offers the non-yearly tabs
                // and disables set position.
                if (o instanceof PreDefinedFrequency)
                {
                  if (preDefinedFreqRadioButton != null)
                  {
                    preDefinedFreqRadioButton.getModel().setSelected(true);
                  }
                  switch ((PreDefinedFrequency)o)
                  {
                    case YEARLY:
                      cardManager.setCards(allTitles);
                      if (setPosPanel != null)
                      {
                        setPosPanel.setEnabled(true);
                      }
                      break;
                    case MONTHLY:
                      cardManager.setCards(notYearTitles);
                      if (setPosPanel != null)
                      {
                        setPosPanel.setEnabled(true);
                      }
                      break;
                    default:
                      cardManager.setCards(notYearTitles);
                      if (setPosPanel != null)
                      {
                        setPosPanel.setEnabled(false);
                      }
                      break;
                  }
                }
                else if (o instanceof UserDefinedFrequency)
                {
                  if (userDefinedFreqRadioButton != null)
                  {
                    userDefinedFreqRadioButton.getModel().setSelected(true);
                  }
                  cardManager.setCards(notYearTitles);
                  if (setPosPanel != null)
                  {
                    setPosPanel.setEnabled(false);
                  }
                }
                else
                {
                  // Any other Frequency kind offers the full tab list.
                  cardManager.setCards(allTitles);
                  if (setPosPanel != null)
                    setPosPanel.setEnabled(false);
                }
              }
              else
              {
                // A null frequency only disables set position; the tab list is left as it was.
                if (setPosPanel != null)
                  setPosPanel.setEnabled(false);
              }

              // Needed because selecting a button through its model fires no ActionEvent, so
              // freqRadioButton_actionPerformed does not run to sync the panels.
              enableComponents();
            }
            break;
          case COMBINEDSCHED:
            if (combinedScheduleRadioButton != null)
            {
              if (e.getEventType() != RepeatIntervalModelEvent.EventType.PROPERTY_CHANGE)
              {
                Object o = e.getNewValue();
                // Select the combined schedule unless the value is null or an empty array.
                if (o != null)
                {
                  // A new value of CombinedSchedule[0] changes nothing; a single value or a
                  // non-empty array selects the combined schedule and offers only its tabs. Array
                  // values are cast to CombinedSchedule[].
                  if (!o.getClass().isArray() || ((CombinedSchedule[])o).length != 0)
                  {
                    combinedScheduleRadioButton.getModel().setSelected(true);
                    cardManager.setCards(combinedTitles);
                    if (setPosPanel != null)
                    {
                      setPosPanel.setEnabled(false);
                    }
                  }
                }
              }
            }
            break;
        }
      }
    }
  }

  /**
   * Time panel that mirrors its Add, Del and Clear commands into the BYMINUTE and BYSECOND models
   * and redraws its selections from model events. Each instance registers its own listener on rim.
   */
  protected class NoHourPanel extends TimePanel
  {
    // Constructors.
    public NoHourPanel()
    {
      // Delegates with null properties.
      this(null);
    }

    public NoHourPanel(Properties pageProperties_)
    {
      // Defaults: singleModel and singleMode false, no times pre-selected.
      this(pageProperties_, false, false, null);
    }

    protected NoHourPanel(Properties pageProperties_, boolean singleModel_, boolean singleMode_,
      Time[] selectedTimes_)
    {
      super(pageProperties_, singleModel_, singleMode_, true, selectedTimes_);

      // Add repeat interval change listener to RIM.
      rim.addRepeatIntervalModelListener(new RepeatIntervalChangeListener());
    }

    // ActionListener implementation.
    public void actionPerformed(ActionEvent e)
    {
      // TimePanel's own handling runs first; the command is then copied into the model.
      super.actionPerformed(e);

      // Handle action events.
      String cmd = e.getActionCommand();
      if (cmd.equals("Add"))
      {
        // For a chosen time with minute 30 and second 15, Add puts 15 into BYSECOND and 30 into
        // BYMINUTE; a type with no model is skipped.
        Time time = getClauseElement();
        SortedClauseModel cm =
          (SortedClauseModel)rim.getClauseModel(ClauseType.BYSECOND);
        if (cm != null)
        {
          cm.add(time.getSecond());
        }
        cm = (SortedClauseModel)rim.getClauseModel(ClauseType.BYMINUTE);
        if (cm != null)
        {
          cm.add(time.getMinute());
        }
      }
      else if (cmd.equals("Del"))
      {
        // Removes the chosen time's second and minute from their models in the same way.
        Time time = getClauseElement();
        SortedClauseModel cm =
          (SortedClauseModel)rim.getClauseModel(ClauseType.BYSECOND);
        if (cm != null)
        {
          cm.remove(time.getSecond());
        }
        cm = (SortedClauseModel)rim.getClauseModel(ClauseType.BYMINUTE);
        if (cm != null)
        {
          cm.remove(time.getMinute());
        }
      }
      else if (cmd.equals("Clear"))
      {
        // Empties both lists; the hour list is untouched here.
        rim.clear(ClauseType.BYSECOND);
        rim.clear(ClauseType.BYMINUTE);
      }
    }

    /**
     * Registered by the NoHourPanel constructor, so each NoHourPanel or HourPanel gets one. It
     * reacts to BYHOUR, BYMINUTE and BYSECOND value changes by updating the panel's selections.
     */
    protected class RepeatIntervalChangeListener implements RepeatIntervalModelListener
    {
      // RepeatIntervalModelListener implementation.
      public void repeatIntervalChanged(RepeatIntervalModelEvent e)
      {
        switch (e.getClauseType())
        {
          case BYHOUR:
            // fallthrough
          case BYMINUTE:
            // fallthrough
          case BYSECOND:
            if (e.getEventType() != RepeatIntervalModelEvent.EventType.PROPERTY_CHANGE)
            {
              Object no = e.getNewValue();
              Object oo = e.getOldValue();
              // A scalar old value is deselected; an array old value is not handled here because
              // the array branch below resets the whole selection.
              if ((oo != null) && !oo.getClass().isArray())
              {
                    Time oldTime = sparseTime(e.getClauseType(), (Integer)e.getOldValue());
                changeSelection(oldTime, false);
              }
              if (no != null)
              {
                // For example, BYMINUTE becoming [0, 30] yields two times with only the minute
                // set, replacing every minute selection.
                if (no.getClass().isArray())
                {
                  Integer[] tint = (Integer[])no;
                  Time[] newTimes = new Time[tint.length];
                  for (int i = 0; i < newTimes.length; i++)
                  {
                        newTimes[i] = sparseTime(e.getClauseType(), tint[i]);
                  }
                  resetSelections(newTimes, getComponentType(e.getClauseType()));
                }
                else
                {
                  // A single new value is added to the existing selection.
                  Time newTime = sparseTime(e.getClauseType(), (Integer)e.getNewValue());
                  changeSelection(newTime, true);
                }
              }
            }
            break;
        }
      }
    }
  }

  /**
   * Builds a Time with only the field of the given clause type set. BYMINUTE with 30 gives
   * Time(null, 30, null); a type other than the three time types gives all nulls.
   */
  private Time sparseTime(ClauseType type, Integer val)
  {
    return new Time(
      type == ClauseType.BYSECOND ? val : null,
      type == ClauseType.BYMINUTE ? val : null,
      type == ClauseType.BYHOUR ? val : null);
  }

  // Map the repeat interval clause type to a time component type.
  private Time.ComponentType getComponentType(ClauseType type)
  {
    // Translate to time component.
    Time.ComponentType cType = null;
    // Only BYHOUR, BYMINUTE and BYSECOND are valid; any other type throws
    // IllegalArgumentException.
    switch (type)
    {
      case BYHOUR:
        cType = Time.ComponentType.HOUR;
        break;
      case BYMINUTE:
        cType = Time.ComponentType.MINUTE;
        break;
      case BYSECOND:
        cType = Time.ComponentType.SECOND;
        break;
      default:
        throw new IllegalArgumentException();
    }
    return cType;
  }

  /**
   * Extends the no-hour panel with hours. Because super.actionPerformed already writes minute and
   * second, Add for 14:30:00 stores 14 in BYHOUR, 30 in BYMINUTE and 0 in BYSECOND.
   */
  protected class HourPanel extends NoHourPanel
  {
    // Constructors.
    public HourPanel()
    {
      this(null);
    }

    public HourPanel(Properties pageProperties_)
    {
      // Differs from NoHourPanel's default only in passing singleModel as true.
      this(pageProperties_, true, false, null);
    }

    protected HourPanel(Properties pageProperties_, boolean singleModel_,
      boolean singleMode_, Time[] selectedTimes_)
    {
      super(pageProperties_, singleModel_, singleMode_, selectedTimes_);
    }

    // ActionListener implementation.
    public void actionPerformed(ActionEvent e)
    {
      super.actionPerformed(e);

      // Handle action events.
      String cmd = e.getActionCommand();
      if (cmd.equals("Add"))
      {
        Time time = getClauseElement();
        // Like the minute and second models, it is skipped when the model has no BYHOUR list.
        SortedClauseModel cm = (SortedClauseModel)rim.getClauseModel(ClauseType.BYHOUR);
        if (cm != null)
        {
          cm.add(time.getHour());
        }
      }
      else if (cmd.equals("Del"))
      {
        Time time = getClauseElement();
        SortedClauseModel cm = (SortedClauseModel)rim.getClauseModel(ClauseType.BYHOUR);
        if (cm != null)
        {
          cm.remove(time.getHour());
        }
      }
      else if (cmd.equals("Clear"))
      {
        // Clear empties BYHOUR here, after the parent has already cleared BYMINUTE and BYSECOND.
        rim.clear(ClauseType.BYHOUR);
      }
    }
  }

  public String getRepeatInterval()
  {
    // Returns the controller's current text built from the model, not the text area contents.
    return riController.getRepeatInterval();
  }

  // Load repeat interval into text area for reference.
  protected void refreshRepeatIntervalText()
  {
    int ix = 0;
    StringBuilder sb = new StringBuilder();
    String repeatInterval = riController.getRepeatInterval();
    // Splits the interval into chunks that each end at a terminator, keeping quoted text whole
    // even if it holds terminators. "FREQ=DAILY;BYHOUR=1,2" becomes "FREQ=", "DAILY;", "BYHOUR=",
    // "1,", "2", shown as FREQ= / indented DAILY; / BYHOUR= / indented 1, / indented 2.
    Matcher matcher =
      Pattern.compile(CLAUSE_CHUNK_REGEX).matcher(repeatInterval);
    while (matcher.find())
    {
      String chunk = repeatInterval.substring(matcher.start(), matcher.end());
      if (chunk != null)
      {
        sb.append(chunk);
        // The last chunk usually has no terminator, so nothing is appended after it.
        if (chunk.endsWith("=") || chunk.endsWith(","))
          sb.append(INDENT_TAB);
        else if (chunk.endsWith(";"))
          sb.append(EOL_TAB);
      }
    }
    repeatIntervalTextArea.setText(sb.toString());
    // Re-lays out the panel, since the new text can change the text area's preferred size.
    validate();
  }

  // Handle repeat interval clause change event.
  protected class RepeatIntervalChangeListener implements RepeatIntervalModelListener
  {
    /**
     * Handles events in three steps: FREQ value changes swap the basic by-clause card,
     * non-property events may switch the mode, and every event refreshes the text view.
     */
    public void repeatIntervalChanged(RepeatIntervalModelEvent e)
    {
      switch (e.getClauseType())
      {
        case FREQ:
          if (e.getEventType() != RepeatIntervalModelEvent.EventType.PROPERTY_CHANGE)
          {
            // Reads the frequency from the model rather than the event, so the card matches the
            // model's current state.
            updateByClausePanel(rim.getFreq());
          }
          break;
      }

      if (e.getEventType() != RepeatIntervalModelEvent.EventType.PROPERTY_CHANGE)
      {
        // A CLEAR event is skipped until some other change has been handled, so clearing clauses
        // during the initial load cannot decide the mode.
        if ((e.getEventType() != RepeatIntervalModelEvent.EventType.CLEAR)
                || !firstClauseChange)
        {
          ClauseComplexity cc = rim.getClauseComplexity();
          // An interval too complex for basic mode forces advanced mode and locks the check box. A
          // basic-compatible one switches to basic only on the first change; after that the user's
          // choice is kept.
          if (cc == ClauseComplexity.ADVANCED)
          {
            switchComplexity(ClauseComplexity.ADVANCED);
            advancedCheckBox.setEnabled(false);
          }
          else
          {
            if (firstClauseChange)
              switchComplexity(ClauseComplexity.BASIC);
            advancedCheckBox.setEnabled(true);
          }
          // Once set false, later basic-compatible changes no longer force basic mode.
          firstClauseChange = false;
        }
      }

      refreshRepeatIntervalText();
    }
  }

  // Repeat interval tab label and tool tips are defined using
  // resource keys using following pattern.
  // REPEAT_INTERVAL_CLAUSE_<clause>_TAB
  protected String getCardLabel(ClauseType clause)
  {
    // Builds the resource key from the type's string form, e.g. REPEAT_INTERVAL_CLAUSE_<type>_TAB;
    // the same key names the advanced card.
    return "REPEAT_INTERVAL_CLAUSE_" + clause + "_TAB";
  }
  protected String getCardToolTip(ClauseType clause)
  {
    // Appends _TOOLTIP to the tab label key; jbInit looks it up to set each panel's tool tip.
    return getCardLabel(clause) + "_TOOLTIP";
  }
}
