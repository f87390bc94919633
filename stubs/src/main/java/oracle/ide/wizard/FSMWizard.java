/* Stand-in for the IDE platform's FSMWizard: a wizard whose pages are the states of an FSM. Next
   leaves the page (onExit, forward) and goes where the page's exit transition or the state's
   default leads; Back returns along the way taken (onExit, backward); Finish leaves the page and
   commits the commit listeners (and the pages that are ones). A step's page is created the first time it is shown and gets
   onEntry each time. A roadmap lists the steps taken and those ahead. */
package oracle.ide.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Window;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.wizard.BaseWizard;
import oracle.bali.ewt.wizard.WizardDialog;
import oracle.bali.ewt.wizard.WizardEvent;
import oracle.bali.ewt.wizard.WizardPage;
import oracle.ide.panels.ApplyEvent;
import oracle.ide.panels.CommitListener;
import oracle.ide.panels.Traversable;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.Namespace;

public class FSMWizard extends BaseWizard implements WizardCallbacks {
  private static final long serialVersionUID = 1L;
  private final transient FSM fsm;
  private final transient Namespace namespace;
  private final transient Map<WizardPage, FSM.State> stateOf = new IdentityHashMap<>();
  private final transient Map<FSM.State, WizardPage> pageOf = new IdentityHashMap<>();
  private final transient Map<WizardPage, Component> panels = new IdentityHashMap<>();
  private final transient Deque<WizardPage> history = new ArrayDeque<>();
  private final transient Set<WizardPage> skipped = new HashSet<>();
  private final transient List<CommitListener> commitListeners = new ArrayList<>();
  private final JLabel header = new JLabel();
  private final JList<String> roadmap = new JList<>();
  private final JPanel west = new JPanel(new BorderLayout());
  private final JPanel customButtons = new JPanel();
  private transient WizardPage entered;
  private transient WizardDialog dialog;
  private int direction = TraversableContext.FORWARD_TRAVERSAL;
  private boolean finishEnabled;
  private boolean skip;
  private boolean showStepNumber;
  private boolean welcomePageAdded;
  private boolean finishPageAdded;
  private String title;

  public FSMWizard(FSM fsm, Namespace namespace) {
    if (fsm == null) {
      throw new IllegalArgumentException("no state machine");
    }
    this.fsm = fsm;
    this.namespace = namespace == null ? new Namespace() : namespace;
    header.setFont(header.getFont().deriveFont(Font.BOLD, header.getFont().getSize2D() + 2f));
    header.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    header.setOpaque(true);
    add(header, BorderLayout.NORTH);
    roadmap.setEnabled(false);
    roadmap.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    west.add(roadmap, BorderLayout.CENTER);
    west.add(customButtons, BorderLayout.SOUTH);
    west.setVisible(false);
    add(west, BorderLayout.WEST);
    List<FSM.State> states = fsm.getStates();
    states.remove(fsm.getStart());
    states.add(0, fsm.getStart());
    Set<FSM.State> reached = new HashSet<>(); // a state no transition leads to is no step (the window title counts the pages)
    Deque<FSM.State> todo = new ArrayDeque<>(List.of(fsm.getStart()));
    for (FSM.State s = todo.poll(); s != null; s = todo.poll()) {
      if (reached.add(s)) {
        List<Object> ways = new ArrayList<>(s.transitions.keySet());
        ways.add(null); // its default
        for (Object way : ways) {
          todo.add(fsm.next(s, way) == null ? s : fsm.next(s, way));
        }
      }
    }
    states.retainAll(reached);
    for (FSM.State s : states) {
      WizardPage page = new WizardPage(new JPanel(new BorderLayout()), null, s.step.getLabel());
      stateOf.put(page, s);
      pageOf.put(s, page);
      addPage(page);
    }
  }

  /** A wizard that goes through the steps in their order. */
  public FSMWizard(Step[] steps, Namespace namespace) {
    this(linear(steps), namespace);
  }

  private static FSM linear(Step[] steps) {
    try {
      return new FSMBuilder(steps).getFSM();
    } catch (FSMInvalidException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  public void setWizardTitle(String title) {
    this.title = title;
    if (dialog != null) {
      dialog.setWizardTitle(title);
    }
  }

  public String getWizardTitle() {
    return title;
  }

  public void setRoadmapVisible(boolean visible) {
    west.setVisible(visible || customButtons.getComponentCount() > 0);
    roadmap.setVisible(visible);
  }

  public void setShowStepNumber(boolean show) {
    showStepNumber = show;
    updateHeader();
  }

  /** The first page is a welcome page: the roadmap names it Welcome. */
  public void setWelcomePageAdded(boolean added) {
    welcomePageAdded = added;
    updateHeader();
  }

  /** The roadmap ends with a Finish entry. */
  public void setFinishPageAdded(boolean added) {
    finishPageAdded = added;
    updateHeader();
  }

  public void setLogoImage(Image image) {
    header.setIcon(image == null ? null : new ImageIcon(image));
  }

  public void updateImage(Image image) {
    setLogoImage(image);
  }

  public void setHeaderGradientBackground(Color[] colors) {
    if (colors != null && colors.length > 0) {
      header.setBackground(colors[colors.length - 1]);
    }
  }

  /** A button of the caller's beside the roadmap. */
  public void addCustomButton(AbstractButton button) {
    customButtons.add(button);
    west.setVisible(true);
  }

  @Override
  public void setSize(int width, int height) {
    setPreferredSize(new Dimension(width, height));
    super.setSize(width, height);
  }

  @Override
  public void setSize(Dimension d) {
    setSize(d.width, d.height);
  }

  public void setDialog(WizardDialog dialog) {
    this.dialog = dialog;
  }

  /** The dialog that shows the wizard (the one set, else a new one over parent's window). */
  public WizardDialog getDialog(Component parent) {
    if (dialog == null) {
      Window w = parent instanceof Window ? (Window) parent : parent == null ? null
          : SwingUtilities.getWindowAncestor(parent);
      dialog = w instanceof Dialog ? new WizardDialog(this, (Dialog) w)
          : new WizardDialog(this, w instanceof Frame ? (Frame) w : null);
    }
    if (title != null) {
      dialog.setWizardTitle(title);
    }
    return dialog;
  }

  public Namespace getNamespace() {
    return namespace;
  }

  @Override
  public void addCommitListener(CommitListener listener) {
    if (!commitListeners.contains(listener)) {
      commitListeners.add(listener);
    }
  }

  public void removeCommitListener(CommitListener listener) {
    commitListeners.remove(listener);
  }

  // traversal

  @Override
  public WizardPage getNextPage(WizardPage page) {
    if (page == null) {
      return pageOf.get(fsm.getStart());
    }
    FSM.State s = stateOf.get(page);
    if (s == null || s.isFinal) {
      return null;
    }
    FSM.State next = fsm.next(s, exitTransition(page));
    if (next == null && !s.transitions.isEmpty()) {
      // a page that names its way on only once it is left: there is a next page
      next = fsm.next(s, s.transitions.keySet().iterator().next());
    }
    return next == null ? null : pageOf.get(next);
  }

  @Override
  public WizardPage getPreviousPage(WizardPage page) {
    return page == getSelectedPage() ? history.peek() : null;
  }

  @Override
  public boolean doNext() {
    WizardPage page = getSelectedPage();
    if (page == null || getNextPage(page) == null || !exit(TraversableContext.FORWARD_TRAVERSAL)) {
      return false;
    }
    direction = TraversableContext.FORWARD_TRAVERSAL;
    history.push(page);
    if (super.doNext()) {
      return true;
    }
    history.pop();
    return false;
  }

  @Override
  public boolean doBack() {
    WizardPage page = getSelectedPage();
    if (page == null || history.isEmpty() || !exit(TraversableContext.BACKWARD_TRAVERSAL)) {
      return false;
    }
    processWizardEvent(new WizardEvent(this, WizardEvent.WIZARD_SAVE_STATE, page));
    direction = TraversableContext.BACKWARD_TRAVERSAL;
    setSelectedPage(history.pop());
    return true;
  }

  @Override
  public boolean doFinish() {
    WizardPage page = getSelectedPage();
    if (page == null || !exit(TraversableContext.FORWARD_TRAVERSAL)) {
      return false;
    }
    return super.doFinish();
  }

  @Override
  public void restart() {
    history.clear();
    entered = null;
    direction = TraversableContext.FORWARD_TRAVERSAL;
    super.restart();
  }

  @Override
  public void setSelectedPage(WizardPage page) {
    if (page == null || page == getSelectedPage()) {
      return;
    }
    super.setSelectedPage(page);
    if (isDisplayable()) {
      enter(page);
    }
  }

  @Override
  public void addNotify() {
    super.addNotify();
    WizardPage page = getSelectedPage();
    if (page != null && page != entered) {
      enter(page);
    }
  }

  @Override
  protected boolean isFinishEnabled(WizardPage page) {
    return finishEnabled && page.isValid();
  }

  @Override
  protected void processWizardEvent(WizardEvent event) {
    if (event.getID() == WizardEvent.WIZARD_FINISHING && !commit()) {
      event.cancel();
    }
    if (event.getID() == WizardEvent.WIZARD_CANCELED) {
      ApplyEvent e = new ApplyEvent(this, context(direction));
      for (CommitListener l : new ArrayList<>(commitListeners)) {
        l.cancel(e);
      }
    }
    super.processWizardEvent(event);
  }

  private boolean commit() {
    ApplyEvent e = new ApplyEvent(this, context(TraversableContext.FORWARD_TRAVERSAL));
    List<CommitListener> listeners = new ArrayList<>(commitListeners);
    try {
      for (CommitListener l : listeners) {
        l.checkCommit(e);
      }
      for (CommitListener l : listeners) {
        l.commit(e);
      }
      return true;
    } catch (TraversalException ex) {
      for (CommitListener l : listeners) {
        l.rollback(e);
      }
      refuse(ex);
      return false;
    }
  }

  private TraversableContext context(int dir) {
    return new TraversableContext(namespace, dir, this);
  }

  private Object exitTransition(WizardPage page) {
    Component panel = panels.get(page);
    try {
      return panel instanceof Traversable ? ((Traversable) panel).getExitTransition() : null;
    } catch (RuntimeException e) {
      return null; // the page knows its transition only once it has been left
    }
  }

  /** Tells the current page it is left; false when it refuses. */
  private boolean exit(int dir) {
    Component panel = panels.get(getSelectedPage());
    if (panel instanceof Traversable) {
      try {
        ((Traversable) panel).onExit(context(dir));
      } catch (TraversalException e) {
        refuse(e);
        return false;
      }
    }
    return true;
  }

  private void refuse(TraversalException e) {
    if (e.getMessage() != null) {
      JOptionPane.showMessageDialog(this, e.getMessage(), e.getTitle() != null ? e.getTitle() : title, JOptionPane.ERROR_MESSAGE);
    }
  }

  private void enter(WizardPage page) {
    entered = page;
    FSM.State s = stateOf.get(page);
    Component panel = panels.get(page);
    if (panel == null) {
      try {
        panel = s.step.createPage();
      } catch (ReflectiveOperationException | RuntimeException e) {
        panel = new JLabel(String.valueOf(e instanceof ReflectiveOperationException && e.getCause() != null
            ? e.getCause() : e));
      }
      panels.put(page, panel);
      if (panel instanceof CommitListener) { // a page that commits is told on Finish
        addCommitListener((CommitListener) panel);
      }
      page.setContent(panel); // the page's content is its panel, as the wizards' listeners read it
      String help = panel instanceof Traversable && ((Traversable) panel).getHelpID() != null ? ((Traversable) panel).getHelpID() : s.step.getHelpID();
      if (help != null && panel instanceof javax.swing.JComponent) { // Help shows the page's own topic, else its step's
        oracle.bali.ewt.help.HelpUtils.setHelpID((javax.swing.JComponent) panel, help);
      }

    }
    finishEnabled = s.isFinal;
    page.setCanGoBack(true);
    page.setCanAdvance(true);
    skip = false;
    skipped.remove(page);
    if (panel instanceof Traversable) {
      ((Traversable) panel).onEntry(context(direction));
    }
    updateButtons();
    updateHeader();
    if (skip) {
      skipped.add(page);
      skip = false;
      if (direction == TraversableContext.BACKWARD_TRAVERSAL && !history.isEmpty()) {
        doBack();
      } else {
        doNext();
      }
    }
  }

  /** The window title's step: the place of the page along the way taken and ahead (a page skipped is no step). */
  @Override
  protected int getVisiblePageNumber(WizardPage page) {
    return path().indexOf(page) + 1;
  }

  @Override
  protected int getVisiblePageCount() {
    return path().size();
  }

  /** The steps taken (less those skipped), the current one and those its pages lead to now. */
  private List<WizardPage> path() {
    List<WizardPage> path = new ArrayList<>(history);
    path.removeAll(skipped);
    java.util.Collections.reverse(path);
    Set<WizardPage> seen = new HashSet<>(path);
    for (WizardPage p = getSelectedPage(); p != null && seen.add(p); p = getNextPage(p)) {
      path.add(p);
    }
    return path;
  }

  private void updateHeader() {
    WizardPage current = getSelectedPage();
    if (current == null) {
      return;
    }
    List<WizardPage> path = path();
    int index = path.indexOf(current);
    String label = stateOf.get(current).step.getLabel();
    header.setText(showStepNumber ? label + " - " + (index + 1) + " / " + path.size() : label);
    List<String> labels = new ArrayList<>();
    for (WizardPage p : path) {
      labels.add(labels.isEmpty() && welcomePageAdded ? "Welcome" : stateOf.get(p).step.getLabel());
    }
    if (finishPageAdded) {
      labels.add("Finish");
    }
    roadmap.setListData(labels.toArray(new String[0]));
    roadmap.setSelectedIndex(index);
  }

  // WizardCallbacks

  @Override
  public void wizardEnableButtons(boolean back, boolean next, boolean finish) {
    WizardPage page = getSelectedPage();
    if (page == null) {
      return;
    }
    finishEnabled = finish;
    page.setCanGoBack(back);
    page.setCanAdvance(next);
    updateButtons();
  }

  @Override
  public void nextPage() {
    doNext();
  }

  @Override
  public void wizardSkipCurrentStep() {
    skip = true;
  }

  @Override
  public void wizardSetInitialFocus(Component component) {
    WizardPage page = getSelectedPage();
    if (page != null) {
      page.setInitialFocus(component);
    }
    if (component != null) {
      component.requestFocusInWindow();
    }
  }

  @Override
  public void wizardUpdateExpectedTransition(Object transition) {
    updateButtons();
    updateHeader();
  }
}
