/*
 * Checks how BaseWizard moves between light-weight pages and how it finishes. _page wraps a new
 * JPanel in a WizardPage and adds it, and _record collects the IDs of apply-state and finished
 * events. Tests change page visibility or enabled state and attach listeners that cancel
 * validation or finishing. They then call doNext, doBack, doFinish and restart, and check the
 * boolean results, the selected page and the recorded events.
 */
package area.bali;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import oracle.bali.ewt.wizard.BaseWizard;
import oracle.bali.ewt.wizard.WizardAdapter;
import oracle.bali.ewt.wizard.WizardEvent;
import oracle.bali.ewt.wizard.WizardPage;

import org.junit.jupiter.api.Test;

/**
 * How a wizard moves between its pages and when it finishes (headless: the
 * wizard is a light-weight panel, no window is opened).
 */
class WizardTraversalTest
{
  @Test
  void nextAndBackSkipHiddenAndDisabledPages()
  {
    BaseWizard wizard = new BaseWizard();
    WizardPage a = _page(wizard), b = _page(wizard), c = _page(wizard), d = _page(wizard);
    // With b hidden and c disabled, Next from a lands on d. d is last, so a further Next returns
    // false, and Back passes over both to return to a.
    b.setVisible(false);
    c.setEnabled(false);

    assertSame(a, wizard.getSelectedPage());
    assertTrue(wizard.doNext());
    assertSame(d, wizard.getSelectedPage());
    assertFalse(wizard.doNext());
    assertTrue(wizard.doBack());
    assertSame(a, wizard.getSelectedPage());
    assertNull(wizard.getPreviousPage(a));
  }

  @Test
  void vetoOfAPageKeepsTheWizardOnIt()
  {
    BaseWizard wizard = new BaseWizard();
    WizardPage a = _page(wizard);
    _page(wizard);
    // Cancelling the validate event makes doNext return false and stay on a. No apply-state event
    // is recorded, so the veto comes before any apply.
    a.addWizardValidateListener(event -> event.cancel());

    List<Integer> events = _record(wizard);
    assertFalse(wizard.doNext());
    assertSame(a, wizard.getSelectedPage());
    assertTrue(events.isEmpty());
  }

  @Test
  void cancelledFinishingKeepsTheWizardOpenAndFinishedIsNotSent()
  {
    BaseWizard wizard = new BaseWizard();
    _page(wizard);
    List<Integer> events = _record(wizard);
    boolean[] refuse = { true };
    wizard.addWizardListener(new WizardAdapter()
    {
      @Override
      public void wizardFinishing(WizardEvent event)
      {
        if (refuse[0])
          event.cancel();
      }
    });

    // While refuse is set, doFinish returns false and no FINISHED event is recorded. Once it is
    // cleared, FINISHED is the last event recorded.
    assertFalse(wizard.doFinish());
    assertFalse(events.contains(WizardEvent.WIZARD_FINISHED));

    refuse[0] = false;
    assertTrue(wizard.doFinish());
    assertEquals(WizardEvent.WIZARD_FINISHED, (int)events.get(events.size() - 1));
  }

  @Test
  void finishGoesOnToTheProgressPage()
  {
    BaseWizard wizard = new BaseWizard();
    WizardPage a = _page(wizard);
    WizardPage progress = _page(wizard);
    // With a progress page set, doFinish returns true and selects that page, and the page left
    // behind is marked visited.
    wizard.setProgressWizardPage(progress);

    assertTrue(wizard.doFinish());
    assertSame(progress, wizard.getSelectedPage());
    assertTrue(a.isVisited());
  }

  @Test
  void hidingTheSelectedPageMovesToTheNextOne()
  {
    BaseWizard wizard = new BaseWizard();
    WizardPage a = _page(wizard), b = _page(wizard);
    // Hiding the selected a moves the selection to b, and restart stays on b because a is still
    // hidden.
    a.setVisible(false);
    assertSame(b, wizard.getSelectedPage());
    wizard.restart();
    assertSame(b, wizard.getSelectedPage());
  }

  /** Pages all added hidden: the first one made visible is shown and Finish can act on it. */
  @Test
  void aPageMadeVisibleIsShownWhenNoneWasBefore()
  {
    BaseWizard wizard = new BaseWizard();
    // Both pages are hidden before they are added, so no page is selected until one is made
    // visible.
    WizardPage a = new WizardPage(new JPanel()), b = new WizardPage(new JPanel());
    a.setVisible(false);
    b.setVisible(false);
    wizard.addPage(a);
    wizard.addPage(b);
    assertNull(wizard.getSelectedPage());

    b.setVisible(true);
    assertSame(b, wizard.getSelectedPage());
    assertTrue(wizard.doFinish());
  }

  /**
   * Each page wraps a fresh JPanel and is added at the end, so pages keep the order of the calls.
   */
  private static WizardPage _page(BaseWizard wizard)
  {
    WizardPage page = new WizardPage(new JPanel());
    wizard.addPage(page);
    return page;
  }

  private static List<Integer> _record(BaseWizard wizard)
  {
    // The returned list fills as the wizard sends apply-state and finished events.
    List<Integer> ids = new ArrayList<Integer>();
    wizard.addWizardListener(new WizardAdapter()
    {
      @Override
      public void wizardApplyState(WizardEvent event)
      {
        ids.add(event.getID());
      }

      @Override
      public void wizardFinished(WizardEvent event)
      {
        ids.add(event.getID());
      }
    });
    return ids;
  }
}
