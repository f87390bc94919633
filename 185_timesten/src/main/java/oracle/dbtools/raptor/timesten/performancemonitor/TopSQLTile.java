package oracle.dbtools.raptor.timesten.performancemonitor;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.text.Text;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.timesten.performancemonitor.data.TopSQLCmdBean;
import oracle.ide.Context;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;

/**
 * places editor for holding top sql into the dashboard
 */
public class TopSQLTile extends BorderPane
{
  private Text text;
  private Label sql;
  private String title;
  /**
   * Null until setSQL is called; a double click before then gives the node a null list.
   */
  private ObservableList<TopSQLCmdBean> allTop;
  private Connection conn;

  /**
   * Create top sql tile to hold sql statement for generic model
   * 
   * @param title title shown at the top of the tile
   * @param conn used to pass to editor created on double click 
   */
  public TopSQLTile(String title, Connection conn)
  {
    super();
    this.title = title;
    this.conn = conn;
    text = new Text(title);
    text.setFont(GridSummaryPane.TITLE_FONT);
    setTop(text);

    sql = new Label();
    sql.setWrapText(true);
    sql.setPadding(new Insets(5));
    setCenter(sql);

    // open a tab up in the editor pane if the user clicks here
    setOnMouseClicked(new EventHandler<MouseEvent>()
    {
      @Override
      public void handle(MouseEvent click)
      {
        // Any number of clicks other than two does nothing.
        if (click.getClickCount() == 2)
        {
          try
          {
            // IDE editors are managed on the Swing thread; invokeAndWait blocks the FX thread
            // until the editor is open.
            SwingUtilities.invokeAndWait(new Runnable()
            {
              @Override
              public void run()
              {
                oracle.dbtools.raptor.timesten.performancemonitor.GenericPerformanceMonitorNode node = null;

                node = new GenericPerformanceMonitorNode(title, GenericPerformanceMonitorNode.TOP_SQL);
                node.setTopSQL(allTop);
                node.setConn(conn);
                Context context = Context.newIdeContext(node);
                OpenEditorOptions options = new OpenEditorOptions(context, PerformanceDataEditor.class);

                // close existing performance data editors if present
                List editors = EditorManager.getEditorManager().getAllEditors();
                List close = new ArrayList();

                for (Iterator i = editors.iterator(); i.hasNext();)
                {
                  Editor ed = (Editor)i.next();
                  if (ed instanceof oracle.dbtools.raptor.timesten.performancemonitor.PerformanceDataEditor)
                  {
                    close.add(ed);
                  }
                }

                EditorManager.getEditorManager().closeEditors(close);

                // now open a new editor
                EditorManager.getEditorManager().openEditor(options);
              }
            });
          }
          catch (InvocationTargetException e)
          {
            e.printStackTrace();
          }
          catch (InterruptedException e)
          {
            e.printStackTrace();
          }
        }
      }
    });
  }

  /**
   * Set the sql managed by this tile
   * 
   * @param allTop the top sql commands; the first one is shown in the tile
   */
  public void setSQL(ObservableList<TopSQLCmdBean> allTop)
  {
    this.allTop = allTop; 
    // On an empty list the label is cleared, and the stored list is still replaced.
    if (!allTop.isEmpty())
    {
      sql.setText(allTop.get(0).getQuery());
    }
    else
    {
      sql.setText("");
    }
  }
}
