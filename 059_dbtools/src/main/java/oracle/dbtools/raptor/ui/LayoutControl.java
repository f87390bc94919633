package oracle.dbtools.raptor.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The common layout of the dialogs and panels: grid bag constraints built from named spacings
 * (GBC.gbc), and the panels the content sits in. Classes that lay out their own UI implement it to
 * reach GBC by its short name.
 */
public interface LayoutControl {

  final class GBC {
    private static final int GAP = 5;
    private static final int LABEL_GAP = 10;
    private static final int SECTION_GAP = 15;
    private static final int BORDER = 10;

    /** A sub panel that fills the whole of a titled panel. */
    public static final GridBagConstraints TITLED_SUB_PANEL = new GridBagConstraints(0, 0, 1, 1, 1, 1,
        GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(0, GAP, GAP, GAP), 0, 0);

    /** A tab's content, filling the tab inside its border. */
    public static final GridBagConstraints TAB_PANEL = new GridBagConstraints(0, 0, 1, 1, 1, 1,
        GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(BORDER, BORDER, BORDER, BORDER), 0, 0);

    private GBC() {
    }

    /** The spacing around a cell, named by where the cell sits (first line, line, section) and what it follows. */
    public enum Inset {
      NONE(0, 0, 0, 0),
      FIRST_LINE_START(0, 0, 0, 0),
      FIRST_LINE_START_COMP(0, 0, 0, 0),
      FIRST_LINE_LABEL2CONTROL_COMP(0, LABEL_GAP, 0, 0),
      FIRST_LINE_CONTROL2CONTROL_COMP(0, GAP, 0, 0),
      FIRST_LINE_CONTROL2BUTTON_COMP(0, GAP, 0, 0),
      FIRST_LINE_END_CONTROL2BUTTON(0, GAP, 0, 0),
      LINE_START_COMP(GAP, 0, 0, 0),
      LINE_LABEL2CONTROL_COMP(GAP, LABEL_GAP, 0, 0),
      LINE_CONTROL2CONTROL_COMP(GAP, GAP, 0, 0),
      LINE_CONTROL2BUTTON_COMP(GAP, GAP, 0, 0),
      SECTION_LINE_START_COMP(SECTION_GAP, 0, 0, 0),
      SECTION_LINE_LABEL2CONTROL_COMP(SECTION_GAP, LABEL_GAP, 0, 0),
      SECTION_LINE_CONTROL2CONTROL_COMP(SECTION_GAP, GAP, 0, 0),
      CENTER_FULL(0, 0, 0, 0),
      PAGE_END_FULL(GAP, 0, 0, 0),
      SUB_PANEL(GAP, 0, 0, 0),
      TITLED_SUB_PANEL(GAP, 0, 0, 0);

      private final int _top, _left, _bottom, _right;

      Inset(int top, int left, int bottom, int right) {
        _top = top;
        _left = left;
        _bottom = bottom;
        _right = right;
      }

      public Insets getInsets() {
        return new Insets(_top, _left, _bottom, _right);
      }
    }

    /** The directions in which a component grows to fill its cell. */
    public enum Fill {
      NONE(GridBagConstraints.NONE), X(GridBagConstraints.HORIZONTAL), Y(GridBagConstraints.VERTICAL),
      XY(GridBagConstraints.BOTH);

      private final int _fill;

      Fill(int fill) {
        _fill = fill;
      }
    }

    /** The directions in which a cell takes the spare room of the panel. */
    public enum Spring {
      NONE(0, 0), X(1, 0), Y(0, 1), XY(1, 1);

      private final double _x, _y;

      Spring(double x, double y) {
        _x = x;
        _y = y;
      }
    }

    /** Where a component sits in a larger cell. */
    public enum Anchor {
      FIRST_LINE_START(GridBagConstraints.FIRST_LINE_START), LINE_START(GridBagConstraints.LINE_START),
      LINE_END(GridBagConstraints.LINE_END), CENTER(GridBagConstraints.CENTER);

      private final int _anchor;

      Anchor(int anchor) {
        _anchor = anchor;
      }
    }

    public static GridBagConstraints gbc(int x, int y, int w, int h, Inset inset) {
      return gbc(x, y, w, h, inset, Fill.NONE, Spring.NONE, Anchor.LINE_START);
    }

    public static GridBagConstraints gbc(int x, int y, int w, int h, Inset inset, Fill fill) {
      return gbc(x, y, w, h, inset, fill, Spring.NONE, Anchor.LINE_START);
    }

    public static GridBagConstraints gbc(int x, int y, int w, int h, Inset inset, Anchor anchor) {
      return gbc(x, y, w, h, inset, Fill.NONE, Spring.NONE, anchor);
    }

    public static GridBagConstraints gbc(int x, int y, int w, int h, Inset inset, Fill fill, Spring spring) {
      return gbc(x, y, w, h, inset, fill, spring, Anchor.LINE_START);
    }

    public static GridBagConstraints gbc(int x, int y, int w, int h, Inset inset, Fill fill, Spring spring,
        Anchor anchor) {
      return new GridBagConstraints(x, y, w, h, spring._x, spring._y, anchor._anchor, fill._fill,
          inset.getInsets(), 0, 0);
    }

    public static JPanel createPanel() {
      return new JPanel(new GridBagLayout());
    }

    /** An empty cell in the given row that takes the spare height, pushing the rows above up. */
    public static void addVSpring(JPanel panel, int row) {
      panel.add(new JPanel(), gbc(0, row, 1, 1, Inset.NONE, Fill.NONE, Spring.Y));
    }

    /** As addVSpring, with a spring at least 20 pixels high. */
    public static void addVSpring20(JPanel panel, int row) {
      panel.add(javax.swing.Box.createVerticalStrut(20), gbc(0, row, 1, 1, Inset.NONE, Fill.NONE, Spring.Y));
    }

    /** An empty cell in the given column that takes the spare width, pushing the columns before it left. */
    public static void addHSpring(JPanel panel, int column) {
      panel.add(new JPanel(), gbc(column, 0, 1, 1, Inset.NONE, Fill.NONE, Spring.X));
    }

    /** An empty cell in the given row, the given number of columns wide, that takes the spare width and height. */
    public static void addSpring(JPanel panel, int row, int columns) {
      panel.add(new JPanel(), gbc(0, row, columns, 1, Inset.NONE, Fill.NONE, Spring.XY));
    }

    /** A grid bag panel whose one cell, the content, takes all its room (more cells may be added). */
    private static JPanel wrap(Component content, int border) {
      JPanel panel = createPanel();
      panel.setBorder(BorderFactory.createEmptyBorder(border, border, border, border));
      panel.add(content, gbc(0, 0, 1, 1, Inset.NONE, Fill.XY, Spring.XY));
      return panel;
    }

    public static JPanel createDialogMainPanel(Component content) {
      return wrap(content, BORDER);
    }

    public static JPanel createTabPanel(Component content) {
      return wrap(content, BORDER);
    }

    public static JPanel createWizardPanel(Component content) {
      return wrap(content, 0);
    }

    public static JPanel createSubPanel(Component content) {
      return wrap(content, 0);
    }

    public static JPanel createTitledSubPanel(String title, Component content) {
      JPanel panel = new JPanel(new BorderLayout());
      panel.setBorder(BorderFactory.createTitledBorder(title));
      panel.add(content, BorderLayout.CENTER);
      return panel;
    }
  }
}
