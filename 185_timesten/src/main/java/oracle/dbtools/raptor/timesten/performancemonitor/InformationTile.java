/*
 * Draws a tile with a bold title, a small units line and a large centred value, rebuilding its
 * three Text nodes whenever it is resized or given data. The value is either a fixed string from
 * the constructor or the average of a DashboardSummaryInfo passed to refreshPane, shown as a whole
 * number or with two decimals. The first three constructors register a double-click handler that
 * opens the tile's data in a PerformanceDataEditor after closing any such editors already open.
 */
package oracle.dbtools.raptor.timesten.performancemonitor;

import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.timesten.performancemonitor.data.DashboardSummaryInfo;
import oracle.ide.Context;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;

  /**
   * This class represents a Informational information tile with a big number and a title
   * 
   *
   */
  public class InformationTile extends Region {
    private DashboardSummaryInfo info;
    private String title;
    private Font font = Font.getDefault();
    private String units;
    private boolean toInt;
    private String value;
    /**
     * Margin on each side of the value: the value must fit in the width minus 26.
     */
    private final int VALUE_BORDER = 13;

    public InformationTile(String title, String units, boolean toInt) {
      this.title = title;
      this.units = units;
      this.toInt = toInt;
      setOnMouseClicked(new OpenPane());
    }

    public InformationTile(String title, String units) {
      this(title, units, false);
    }

    public InformationTile(String title) {
      this(title, null, false);
    }

    /**
     * No click handler is set here, and toInt keeps its default of false. The redraw runs while
     * the width is still 0, which skips the shrink loop, until the first resize.
     */
    public InformationTile(String title, String units, String value) {
      this.title = title;
      this.units = units;
      this.value = value;
      redraw(getWidth(), getHeight());
    }

    @Override
    public void resize(double width, double height) {
      super.resize(width, height);
      redraw(getWidth(), getHeight());
    }

    public void refreshPane(DashboardSummaryInfo info) {
      this.info = info;
      redraw(getWidth(), getHeight());
    }

    public void redraw(double width, double height) {
      // Nothing is drawn until data or a fixed value exists, for example before the first
      // background refresh completes.
      if (info == null && this.value == null) {
        return;
      }
      List<Node> labels = new ArrayList<Node>();
      Text t = null;
      Text u = null;
      Text v = null;
      if (this.value == null) {
        t = new Text(title);
        u = new Text(units);
        if (toInt) {
          // Casting truncates, so an average of 12.9 shows as 12.
          v = new Text(Integer.toString((int) info.getAverage()));
        } else {
          // With this pattern, 1234.5 shows as 1,234.50 and 0 as 0.00.
          DecimalFormat df = new DecimalFormat("#,###,##0.00");
          v = new Text(df.format(info.getAverage()));
        }
      } else {
        t = new Text(title);
        u = new Text(units);
        v = new Text(value);
      }
      t.setFont(Font.font(null, FontWeight.BOLD, font.getSize() - 1));
      u.setFont(Font.font(null, FontWeight.LIGHT, font.getSize() - 3));
      v.setFont(Font.font(null, FontWeight.BOLD, font.getSize() + 25));
      int i = 24;
      // The value starts 25 points above the default size and shrinks one point per pass until it
      // fits within width minus 26. With a 13-point default the sizes tried are 37, 36 and so on
      // down to 1, and the loop stops there even if the value still does not fit.
      while (width > 0 && font.getSize() + i > 0 && v.getLayoutBounds().getWidth() > (width - 2*VALUE_BORDER)) {
        v.setFont(Font.font(null, FontWeight.BOLD, font.getSize() + i--));
      }
      t.setTranslateX(0);
      // The title is set down by its own height so it stays inside the top of the tile, and the
      // units line goes 10 pixels below that.
      t.setTranslateY(t.getLayoutBounds().getHeight());
      u.setTranslateX(0);
      u.setTranslateY(t.getLayoutBounds().getHeight() + 10);
      Bounds bounds = v.getLayoutBounds();
      // Centres the value horizontally by subtracting half its width from half the tile width, and
      // sets it down from the middle by half its height.
      v.setTranslateX((width / 2) - (bounds.getWidth() / 2));
      v.setTranslateY((height / 2) + (bounds.getHeight() / 2));
      labels.add(t);
      labels.add(u);
      labels.add(v);
      // setAll replaces the previous Text nodes, so redraws do not pile up children.
      getChildren().setAll(labels);
    }
    
    private class OpenPane implements EventHandler<MouseEvent> {
      @Override
      public void handle(MouseEvent event) {
        if (event.getClickCount() == 2) {
          try {
            // The editor work runs on the Swing event thread, and invokeAndWait blocks this
            // handler until it finishes. Failures are only printed.
            SwingUtilities.invokeAndWait(new Runnable() {
              @Override
              public void run() {
                Editor editor = null;
                GenericPerformanceMonitorNode connView = new GenericPerformanceMonitorNode(title,
                    GenericPerformanceMonitorNode.SUMMARY_INFO);
                // info may still be null if the tile has not been refreshed yet.
                connView.setFieldData(info);
                Context ctx2 = Context.newIdeContext(connView);
                OpenEditorOptions options = new OpenEditorOptions(ctx2, PerformanceDataEditor.class);
                // Every open PerformanceDataEditor is collected and closed before the new one
                // opens, so none of the earlier ones stay open.
                List<Editor> oldEditors = EditorManager.getEditorManager().getAllEditors();
                List<Editor> closeEditors = new ArrayList<Editor>();
                for (Editor e : oldEditors) {
                  if (e instanceof PerformanceDataEditor) {
                    closeEditors.add(e);
                  }
                }
                EditorManager.getEditorManager().closeEditors(closeEditors);
                EditorManager.getEditorManager().openEditor(options);
              }
            });
            
          } catch (InvocationTargetException e) {
            e.printStackTrace();
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }
      
    }
  }
