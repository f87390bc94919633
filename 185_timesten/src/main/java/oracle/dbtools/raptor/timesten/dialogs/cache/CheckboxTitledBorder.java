/*
 * Wraps another border and paints a check box into its top edge, like a titled border whose title
 * is a check box. The check box is never added to the container. paintBorder stamps it into a
 * fixed rectangle and stores that rectangle, and the mouse listener forwards presses and releases
 * inside it to the check box with shifted coordinates. A focus listener on the container tracks
 * focus, so a focus rectangle is drawn around the check box. Clicks are forwarded only after a
 * first paint, because _rect starts null.
 */
package oracle.dbtools.raptor.timesten.dialogs.cache;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

class CheckboxTitledBorder implements Border
{
	static final Color CHECKBOX_FOCUS_COLOR = UIManager.getColor("CheckBox.focus");
	static final Insets CHECKBOX_INSETS = UIManager.getInsets("CheckBox.totalInsets");
	/**
	 * Horizontal position of the check box: its right total inset plus 2 pixels, read from
	 * UIManager once when the class loads.
	 */
	static final int OFFSET = CHECKBOX_INSETS.right + 2;

	JCheckBox _checkbox;
	JComponent _container;
	/**
	 * Area where the check box was last painted; null until the first paint.
	 */
	Rectangle _rect;
	Border _border;
	boolean _hasFocus = false;

	public CheckboxTitledBorder(JCheckBox checkbox, JComponent container, Border border)
	{
		_checkbox = checkbox;
		_container = container;
		_border = border;

		_container.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				dispatchEvent(e);
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				dispatchEvent(e);
			}
		});

        _container.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                _hasFocus = false;
                _container.repaint();
            }

            @Override
            public void focusGained(FocusEvent evt) {
                _hasFocus = true;
                _container.repaint();
            }
        });
	}

	@Override
	public Insets getBorderInsets(Component c)
	{
		Dimension preferredsize = _checkbox.getPreferredSize();
		Insets insets = _border.getBorderInsets(c);
		// The top inset grows to the check box height so that content starts below it. Example: a
		// wrapped top of 5 and a check box 20 high give 20.
		insets.top = Math.max(insets.top, preferredsize.height);
		return insets;
	}

	@Override
	public boolean isBorderOpaque()
	{
		return true;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
	{
		Insets insets1 = _border.getBorderInsets(c);
		// Moves the wrapped border down so its line runs through the middle of the taller top
		// inset. Example: top 20 and wrapped top 4 give i = 8.
		int i = (getBorderInsets(c).top - insets1.top) / 2;
		_border.paintBorder(c, g, x, y + i, w, h - i);
		Dimension preferredsize = _checkbox.getPreferredSize();
		_rect = new Rectangle(OFFSET, 0, preferredsize.width, preferredsize.height);
		SwingUtilities.paintComponent(g, _checkbox, (Container) c, _rect);
        if (_hasFocus) {

            Insets insets = CHECKBOX_INSETS;
            // Example with all insets 2: offset1 = 8 and offset2 = 2, so the rim starts 8 right
            // and 1 down, and is 8 narrower and 2 shorter than _rect.
            int offset1 = (insets.left + insets.right) * 2;
            int offset2 = (insets.top + insets.bottom) / 2;

            g.setColor(CHECKBOX_FOCUS_COLOR);
            g.drawRect(_rect.x + offset1, _rect.y + offset2 / 2, _rect.width - offset1, _rect.height - offset2);
        }
	}

	private void dispatchEvent(MouseEvent mouseevent)
	{
		// Only clicks inside the painted check box area are forwarded.
		if (_rect == null || !_rect.contains(mouseevent.getX(), mouseevent.getY()))
			return;

		Point point = mouseevent.getPoint();
		// Only x is shifted, because _rect always starts at y = 0.
		point.translate(-OFFSET, 0);

		// Gives the check box the size it was painted at before it handles the event.
		_checkbox.setBounds(_rect);
		MouseEvent mouseevent1 = new MouseEvent(_checkbox, mouseevent.getID(), mouseevent.getWhen(), mouseevent.getModifiers(), point.x, point.y, mouseevent.getClickCount(), mouseevent.isPopupTrigger(), mouseevent.getButton());
		_checkbox.dispatchEvent(mouseevent1);
		// Moves focus to the container, whose focus listener then turns on the rim.
		_container.requestFocusInWindow();      
        if (!_checkbox.isValid()) {
			_container.repaint();
        }
	}
}
