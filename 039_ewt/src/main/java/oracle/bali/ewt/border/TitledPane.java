package oracle.bali.ewt.border;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * A pane that shows a title component (a label or a check box) over a line,
 * and its content below, set in from the left.
 */
public class TitledPane extends JPanel
{
  public TitledPane(Component title, Component content)
  {
    super(new BorderLayout(0, 4));

    JPanel top = new JPanel(new BorderLayout(6, 0));
    top.setOpaque(false);
    JPanel line = new JPanel(new BorderLayout());
    line.setOpaque(false);
    line.add(new JSeparator(), BorderLayout.CENTER);

    _title = title;
    if (title != null)
      top.add(title, BorderLayout.WEST);
    top.add(line, BorderLayout.CENTER);
    add(top, BorderLayout.NORTH);

    _content = content;
    if (content != null)
    {
      JPanel inset = new JPanel(new BorderLayout());
      inset.setOpaque(false);
      inset.setBorder(BorderFactory.createEmptyBorder(0, _INDENT, 0, 0));
      inset.add(content, BorderLayout.CENTER);
      add(inset, BorderLayout.CENTER);
    }
  }

  public Component getTitleComponent()
  {
    return _title;
  }

  public Component getContent()
  {
    return _content;
  }

  private static final int _INDENT = 12;

  private final Component _title;
  private final Component _content;
}
