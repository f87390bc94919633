/*
 * Wraps a completion text field in a panel with a down-arrow button at its trailing edge, so the
 * two look like one drop-down field. A button press focuses the field, then opens its completion
 * popup.
 */
package oracle.dbtools.raptor.controls;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import oracle.javatools.controls.completionfield.CompletionTextField;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.ui.plaf.IconicButtonUI;

public final class CompletionTextFieldWithDrop extends JPanel
{
  private static final long serialVersionUID = 1L;
  
  public CompletionTextFieldWithDrop(final CompletionTextField ctMyCompletion) {
    super();
    setOpaque(true);
    setLayout(new BorderLayout());
    
    // The panel takes over the field's border so one outline surrounds field and button; the field
    // keeps only a thin empty border.
    setBorder(ctMyCompletion.getBorder());
    ctMyCompletion.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    setBackground(ctMyCompletion.getBackground());
    
    ctMyCompletion.getPopupHandler().setAlignWithField(true);

    add(ctMyCompletion);
    
    // drop down button
    final JButton button = new JButton(OracleIcons.getIcon("pi_action_down.png"));
    IconicButtonUI.install(button);
    button.setBorder(BorderFactory.createEmptyBorder(1,1,1,3));
    button.setContentAreaFilled(false);
    // Not focusable, so clicking it leaves keyboard focus with the text field.
    button.setFocusable(false);
    
    add(button, BorderLayout.LINE_END);
    
    button.addActionListener(
        new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
              ctMyCompletion.requestFocusInWindow();
              // Opening the popup is deferred so it runs after the focus request above is handled.
              SwingUtilities.invokeLater(
                new Runnable() {
                  public void run() {
                    ctMyCompletion.getPopupHandler().setInsightVisible(true);
                  }
              });
            }
          });
    
  }


}
