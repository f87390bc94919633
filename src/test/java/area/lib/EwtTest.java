/*
 * Exercises a light-weight UI toolkit's sortable table data source, popup layout, timers, spin-box
 * iterators, wizard page sequences, string filters and accessibility context, each test building
 * its objects directly and asserting on what they report back. The table tests fill a
 * SortableTwoDDataSource cell by cell through setData(column, row, value) and read whole columns
 * back through the _column helper. The two timer tests start real background threads marked
 * daemon, rely on short sleeps for ordering, and kill the thread in a finally block so a failing
 * assertion leaves no thread running.
 */
package area.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JPanel;

import oracle.ewt.access.AccessibleComponentImpl;
import oracle.ewt.dataSource.SortableTwoDDataSource;
import oracle.ewt.dataSource.TwoDDataSourceAdapter;
import oracle.ewt.dataSource.TwoDDataSourceEvent;
import oracle.ewt.iterator.NumericIterator;
import oracle.ewt.iterator.Range;
import oracle.ewt.iterator.WrappingNumericIterator;
import oracle.ewt.popup.PopupHandler;
import oracle.ewt.timer.Periodic;
import oracle.ewt.timer.Timer;
import oracle.ewt.util.IntegerComparator;
import oracle.ewt.util.stringFilter.LowerCaseFilter;
import oracle.ewt.util.stringFilter.TabFilter;
import oracle.ewt.wizard.WizardPage;
import oracle.ewt.wizard.dWizard.ArraySequence;

import org.junit.jupiter.api.Test;

/**
 * The jobs of the old light-weight toolkit (oracle.ewt) that build: the
 * sortable table data source, the spin box iterators, the periodic timer,
 * the wizard page sequences and the string filters.
 */
class EwtTest
{
  @Test
  void tableDataSourceSortsRowsByAColumnAndTellsItsListeners()
  {
    // Two columns by three rows; setData and getData both take the column first, then the row.
    SortableTwoDDataSource table = new SortableTwoDDataSource(2, 3);
    Object[][] rows = { { "b", 20 }, { "c", 5 }, { "a", 12 } };
    for (int r = 0; r < rows.length; r++)
      for (int c = 0; c < 2; c++)
        table.setData(c, r, rows[r][c]);
    // Collects the ID of every invalidateCells event, so the test can count how many notifications
    // each sort raises.
    List<Integer> told = new ArrayList<>();
    table.addDataSourceListener(new TwoDDataSourceAdapter()
    {
      @Override
      public void invalidateCells(TwoDDataSourceEvent e)
      {
        told.add(e.getID());
      }
    });

    // Column 1 holds Integers, so it gets a numeric comparator; the descending sort (false) gives
    // 20, 12, 5, and the rows move whole, carrying their letters b, a, c with them.
    table.setColumnComparator(1, IntegerComparator.getComparator());
    table.sort(1, false);
    assertEquals("b a c", _column(table, 0));
    assertEquals("20 12 5", _column(table, 1));

    table.sort(0, true); // the default comparator orders the text
    assertEquals("a b c", _column(table, 0));
    // Rows keep their pairs after the second sort: a with 12, b with 20, c with 5.
    assertEquals("12 20 5", _column(table, 1));
    // Each of the two sorts raised exactly one invalidation, and both carry the same event ID.
    assertEquals(List.of(2007, 2007), told);
  }

  @Test
  void tableSortTakesRowsNeverWrittenAndFarApartNumbers()
  {
    SortableTwoDDataSource table = new SortableTwoDDataSource(1, 3);
    table.setData(0, 0, "b");
    table.setData(0, 2, "a"); // row 1 is never written
    table.sort(0, true);
    // The unwritten cell reads back as null and sorts ahead of every text value in ascending
    // order.
    assertEquals("null a b", _column(table, 0));

    // The expected signs rule out a plain subtraction: MAX_VALUE minus -1 would wrap to a negative
    // int, and MIN_VALUE minus 1 to a positive one.
    assertTrue(IntegerComparator.getComparator().compare(Integer.MAX_VALUE, -1) > 0);
    assertTrue(IntegerComparator.getComparator().compare(Integer.MIN_VALUE, 1) < 0);
  }

  @Test
  void popupStaysOnTopOfItsOwnerThroughALayoutPass()
  {
    // The handler serves as the owner's layout manager and hands ordinary layout to the FlowLayout
    // set on it; the popup added through addPopup must sit at index 0, which AWT paints on top.
    PopupHandler handler = new PopupHandler();
    handler.setLayout(new java.awt.FlowLayout());
    java.awt.Container owner = new java.awt.Container();
    owner.setLayout(handler);
    owner.add(new java.awt.Container());
    java.awt.Container popup = new java.awt.Container();
    handler.addPopup(owner, popup);

    // After a layout pass the popup is still recognised as a popup and still at index 0, ahead of
    // the child that was added before it.
    handler.layoutContainer(owner);
    assertTrue(handler.isPopup(null, popup));
    assertSame(popup, owner.getComponent(0));
  }

  @Test
  void timerCanceledInItsLastMillisecondsDoesNotRun() throws Exception
  {
    AtomicInteger runs = new AtomicInteger();
    AtomicBoolean due = new AtomicBoolean();
    // The override pins getMillisSinceExpired: -1 keeps the timer just short of due and 0 makes it
    // due, so the test, not the clock, decides when a run could happen.
    Timer timer = new Timer(runs::incrementAndGet)
    {
      @Override
      public synchronized long getMillisSinceExpired()
      {
        return due.get() ? 0 : -1; // within the last milliseconds until due
      }
    };
    timer.setDaemon(true);
    try
    {
      // Scheduled for 5 ms but held not due by the override; cancel arrives while the thread
      // waits, and once due flips to true the target must still not have run.
      timer.schedule(5);
      Thread.sleep(50); // the timer thread now yields until due
      timer.cancel();
      Thread.sleep(50);
      due.set(true);
      Thread.sleep(50);
      assertEquals(0, runs.get());
    }
    finally
    {
      timer.kill();
    }
  }

  @Test
  void wrappingIteratorGoesOnFromTheOtherLimit()
  {
    // Range 1 to 3 iterated forward wraps from 3 back to 1, so five steps give 1, 2, 3, 1, 2, and
    // hasMoreElements stays true.
    WrappingNumericIterator wrap = new WrappingNumericIterator(new Range(1, 3));
    StringBuilder seen = new StringBuilder();
    for (int i = 0; i < 5; i++)
      seen.append(wrap.nextElement());
    assertEquals("12312", seen.toString());
    assertTrue(wrap.hasMoreElements());

    // Reversed after the last value 2: the next value is 1, then it wraps to 3.
    wrap.setIteratingForward(false);
    assertEquals(1, wrap.nextElement());
    assertEquals(3, wrap.nextElement());
    assertEquals(3, wrap.skip(3)); // three back from 3 is 3 again

    // The non-wrapping iterator stops at its limit: skipping all three values leaves nothing, and
    // nextElement throws.
    NumericIterator plain = new NumericIterator(new Range(1, 3));
    plain.skip(3);
    assertFalse(plain.hasMoreElements());
    assertThrows(NoSuchElementException.class, plain::nextElement);
  }

  @Test
  void periodicRunsItsTargetAgainUntilCanceled() throws Exception
  {
    // The latch opens after the third run, showing the target repeats after a single schedule
    // call.
    CountDownLatch three = new CountDownLatch(3);
    AtomicInteger runs = new AtomicInteger();
    Periodic periodic = new Periodic(() ->
    {
      runs.incrementAndGet();
      three.countDown();
    }, "EwtTest");
    periodic.setDaemon(true);
    try
    {
      periodic.schedule(5);
      assertTrue(three.await(5, TimeUnit.SECONDS));
      periodic.cancel();
      Thread.sleep(50); // a run under way when canceled ends
      // The count taken after the first wait must not grow during the second, and isScheduled must
      // be false once cancel has taken effect.
      int after = runs.get();
      Thread.sleep(50);
      assertEquals(after, runs.get());
      assertFalse(periodic.isScheduled());
    }
    finally
    {
      periodic.kill();
    }
  }

  @Test
  void wizardSequencePassesOverDisabledAndHiddenPages()
  {
    WizardPage first = new WizardPage(new JPanel(), null);
    WizardPage disabled = new WizardPage(new JPanel(), null);
    WizardPage hidden = new WizardPage(new JPanel(), null);
    WizardPage last = new WizardPage(new JPanel(), "Finish");
    disabled.setEnabled(false);
    hidden.setVisible(false);
    // Of four pages only the first and last count: the disabled and the hidden page are passed
    // over both in the count and in navigation, so the page after first is last.
    ArraySequence pages = new ArraySequence(new WizardPage[] { first, disabled, hidden, last });

    assertEquals(2, pages.getPageCount());
    assertSame(first, pages.getCurrentPage());
    assertSame(last, pages.getNextPage());
    pages.goForward();
    assertSame(last, pages.getCurrentPage());
    // Going forward from the last counted page throws; going back skips straight to first.
    assertThrows(NoSuchElementException.class, pages::goForward);
    pages.goBackwards();
    assertSame(first, pages.getCurrentPage());
  }

  @Test
  void tabFilterConvertsTheOutputOfItsInputFilter()
  {
    // Input is lowercased first, then each tab becomes two spaces: "A\tB\t" gives "a", two spaces,
    // "b", two spaces.
    TabFilter tabs = new TabFilter(LowerCaseFilter.getStringFilter(), 2);
    assertEquals("a  b  ", tabs.convertString("A\tB\t"));
    // With a null input filter and the one-argument constructor, tabs are dropped: "a\tb" gives
    // "ab".
    assertEquals("ab", new TabFilter((oracle.ewt.util.stringFilter.StringFilter)null)
                         .convertString("a\tb"));
  }

  @Test
  void accessibleContextReportsOnlyAccessibleChildren()
  {
    // Only children implementing Accessible are reported: the plain Container is skipped, so the
    // JPanel is child 0 and the count is 1.
    java.awt.Container panel = new java.awt.Container();
    JPanel accessible = new JPanel();
    panel.add(new java.awt.Container()); // not Accessible: passed over
    panel.add(accessible);
    // Bounds span 10 to 30 on both axes: point (15, 15) falls inside and finds the panel, while
    // (5, 5) hits no accessible child and gives null.
    accessible.setBounds(10, 10, 20, 20);
    AccessibleComponentImpl context = new AccessibleComponentImpl(panel);

    assertEquals(1, context.getAccessibleChildrenCount());
    assertSame(accessible, context.getAccessibleChild(0));
    assertSame(accessible, context.getAccessibleAt(new java.awt.Point(15, 15)));
    assertEquals(null, context.getAccessibleAt(new java.awt.Point(5, 5)));
    // The JPanel's index counts only accessible siblings, so it is 0 although it sits at AWT index
    // 1.
    assertEquals(0, new AccessibleComponentImpl(accessible).getAccessibleIndexInParent());
  }

  /**
   * Joins a column's values from the top row down, separated by single spaces; a null cell prints
   * as "null" through StringBuilder.append.
   */
  private static String _column(SortableTwoDDataSource table, int column)
  {
    StringBuilder text = new StringBuilder();
    for (int r = 0; r < table.getRowCount(); r++)
      text.append(r == 0 ? "" : " ").append(table.getData(column, r));
    return text.toString();
  }
}
