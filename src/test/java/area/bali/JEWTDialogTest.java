/*
 * Drives JEWTDialog's buttons on the event thread. Each test opens a visible, non-modal dialog
 * through _dialog with a button mask, finds a button by its text with _button, clicks it, and
 * checks visibility, the oked or cancelled state and what the listeners heard. Closes are seen as
 * property change events picked out by isDialogClosingEvent, whose new value is TRUE for OK and
 * FALSE for Cancel in these tests. Each test disposes its dialog and is skipped when the
 * environment is headless.
 */
package area.bali;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.dialog.JEWTDialog;

import org.junit.jupiter.api.Test;

/**
 * The button rules of the IDE parts' dialogs: the mask picks the buttons,
 * a veto keeps the dialog open, action listeners close it themselves.
 * Needs a display (Xvfb); skipped when headless.
 */
class JEWTDialogTest
{
  @Test
  void vetoKeepsTheDialogOpenAndTheCloseIsToldAfterwards() throws Exception
  {
    // assumeFalse ends the test as skipped, not failed, when there is no display.
    assumeFalse(GraphicsEnvironment.isHeadless());
    // invokeAndWait runs the block on the event thread and wraps anything it throws, so a failed
    // assertion inside still fails the test.
    SwingUtilities.invokeAndWait(() ->
    {
      JEWTDialog dialog = _dialog(JEWTDialog.BUTTON_OK | JEWTDialog.BUTTON_CANCEL);
      // The one-element array lets the lambdas read and change state, since a captured local must
      // be effectively final.
      boolean[] refuse = { true };
      List<Object> closed = new ArrayList<Object>();
      // Only a change to TRUE, the OK close, is vetoed, and only while refuse[0] is set.
      dialog.addVetoableChangeListener(event ->
      {
        if (refuse[0] && Boolean.TRUE.equals(event.getNewValue()))
          throw new PropertyVetoException("no", event);
      });
      dialog.addPropertyChangeListener(event ->
      {
        if (JEWTDialog.isDialogClosingEvent(event))
          closed.add(event.getNewValue());
      });

      // The first click is vetoed, so the dialog stays visible and no close event is recorded. A
      // close is reported only after the veto listeners let it through.
      _button(dialog, "OK").doClick();
      assertTrue(dialog.isVisible());
      assertTrue(closed.isEmpty());

      refuse[0] = false;
      _button(dialog, "OK").doClick();
      assertFalse(dialog.isVisible());
      assertTrue(dialog.isOked());
      assertEquals(List.of(Boolean.TRUE), closed);
      dialog.dispose();
    });
  }

  @Test
  void okHandlersCloseTheDialogThemselvesAndCloseNeedsNoHandler() throws Exception
  {
    assumeFalse(GraphicsEnvironment.isHeadless());
    SwingUtilities.invokeAndWait(() ->
    {
      // With an action listener attached, OK sends "apply" and leaves the dialog open for the
      // listener to close. Close then cancels and hides the dialog without sending any command.
      JEWTDialog dialog = _dialog(JEWTDialog.BUTTON_DEFAULT | JEWTDialog.BUTTON_CLOSE);
      List<String> commands = new ArrayList<String>();
      dialog.addActionListener(event -> commands.add(event.getActionCommand()));

      _button(dialog, "OK").doClick();
      assertTrue(dialog.isOked());
      assertTrue(dialog.isVisible());
      assertEquals(List.of("apply"), commands);

      _button(dialog, "Close").doClick();
      assertTrue(dialog.isCancelled());
      assertFalse(dialog.isVisible());
      assertEquals(List.of("apply"), commands);
      dialog.dispose();
    });
  }

  /** A dialog closed by Cancel tells its close listeners too (a migration dialog cleans up then). */
  @Test
  void cancelIsToldAsAClose() throws Exception
  {
    assumeFalse(GraphicsEnvironment.isHeadless());
    SwingUtilities.invokeAndWait(() ->
    {
      JEWTDialog dialog = _dialog(JEWTDialog.BUTTON_OK | JEWTDialog.BUTTON_CANCEL);
      List<Object> closed = new ArrayList<Object>();
      dialog.addPropertyChangeListener(event ->
      {
        if (JEWTDialog.isDialogClosingEvent(event))
          closed.add(event.getNewValue());
      });
      _button(dialog, "Cancel").doClick();
      assertFalse(dialog.isVisible());
      assertEquals(List.of(Boolean.FALSE), closed);
      dialog.dispose();
    });
  }

  private static JEWTDialog _dialog(int mask)
  {
    // The owner frame is null. The dialog is made non-modal so that setVisible(true) returns
    // instead of blocking the event thread.
    JEWTDialog dialog = new JEWTDialog((Frame)null, "test", mask);
    dialog.setModal(false);
    dialog.setContent(new JLabel("content"));
    dialog.pack();
    dialog.setVisible(true);
    return dialog;
  }

  /**
   * Searches depth-first through nested containers for a showing JButton with exactly this text.
   * It returns null if there is none, so a missing button fails at doClick with a
   * NullPointerException.
   */
  private static JButton _button(Container c, String text)
  {
    for (Component child : c.getComponents())
    {
      if (child instanceof JButton && text.equals(((JButton)child).getText()) && child.isShowing())
        return (JButton)child;
      if (child instanceof Container)
      {
        JButton b = _button((Container)child, text);
        if (b != null)
          return b;
      }
    }
    return null;
  }
}
