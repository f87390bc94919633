/*
 * Highlights the editor lines of the statement currently running in a GUI script run. beginScript
 * creates a HighlightTracker for the script's GUI context, each beginEvent posts a Swing task that
 * moves the single highlight to the command's lines, and endScript removes all highlights,
 * destroys the layer and drops the tracker. LOCK serializes those queued tasks with endScript, so
 * a task that runs after the script ended finds no tracker and does nothing.
 */
package oracle.dbtools.worksheet.commands;

import java.awt.Color;
import java.sql.Connection;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.GuiScriptRunnerContext;
import oracle.javatools.buffer.ExpiredTextBufferException;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.highlight.HighlightLayer;
import oracle.javatools.editor.highlight.HighlightStyle;
import oracle.javatools.editor.highlight.HighlightedText;

public class UpdateEditorPane extends CommandListener
{
  private static final Logger LOGGER = Logger.getLogger(UpdateEditorPane.class.getName());
  /**
   * Set per script by beginScript and null after endScript.
   */
  private HighlightTracker m_highlighter;

  /**
   * Creates its highlight layer and style lazily on first use and keeps at most one highlighted
   * range in m_text.
   */
  private static final class HighlightTracker
  {
    private HighlightLayer m_layer;
    private HighlightStyle m_style;
    private HighlightedText m_text;

    private GuiScriptRunnerContext m_context;

    private HighlightTracker(GuiScriptRunnerContext context)
    {
      m_context = context;
    }

    private void highlight(ISQLCommand cmd)
    {
      // init retries on every call while no layer exists, so highlighting starts once the editor
      // becomes available.
      if (init())
      {
        try
        {
          BasicEditorPane editor = m_context.getEditorComponenet();
          int lines = editor.getLineCount();
          int startLine = cmd.getStartLine();
          int endLine = cmd.getEndLine() - 1;
          // Commands whose lines lie beyond the editor's current line count are skipped.
          if (startLine < lines && endLine < lines)
          {
            int start = editor.getLineStartOffset(startLine);
            int end = editor.getLineEndOffset(endLine);
            // The previous range is removed so only the current statement stays highlighted.
            if (m_text != null)
            {
              m_layer.removeHighlight(m_text);
            }
            // When both offsets are 0 the range would be empty, so the command's original SQL
            // length is used as the end instead.
            if (start == 0 && end == 0)
            {
              end = cmd.getSQLOrig().length();
            }
            m_text = m_layer.addHighlight(m_style, start, end);
          }
        }
        catch (ExpiredTextBufferException e)
        {
          LOGGER.info(e.getLocalizedMessage());
        }
        catch (Exception e)
        {
          LOGGER.info(e.getLocalizedMessage());
        }
      }
    }

    private void clearHighlights()
    {
      if (m_layer != null)
      {
        try
        {
          m_layer.removeAllHighlights();
          m_context.getEditorComponenet().destroyHighlightLayer(m_layer);
        }
        catch (NullPointerException npe)
        {
          // ignore
        }
        catch (Exception e)
        {
          LOGGER.info(e.getLocalizedMessage());
        }
      }
    }

    private boolean init()
    {
      if (m_layer == null)
      {
        BasicEditorPane editor = m_context.getEditorComponenet();
        if (editor != null)
        {
          m_layer = editor.createHighlightLayer();
          if (m_layer != null)
          {
            // The style is created only once a layer exists, with a light grey (247, 247, 247)
            // background.
            m_style = editor.getHighlightRegistry().createStyle("current_sql", "Current SQL", 1,
                null, new Color(247, 247, 247));
          }
        }
      }
      return m_style != null;
    }

  }

  /**
   * Static, so one lock is shared by every instance of this listener.
   */
  private static Object LOCK = new Object();

  @Override
  public void beginEvent(Connection connection, ScriptRunnerContext scriptRunnerContext, final ISQLCommand cmd)
  {
    // highlight only in UI
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run()
      {
        synchronized (LOCK)
        {
          if (m_highlighter != null)
          {
            m_highlighter.highlight(cmd);
          }
        }
      }
    });
  }

  @Override
  public void endEvent(Connection connection, ScriptRunnerContext scriptRunnerContext, ISQLCommand cmd)
  {
  }

  @Override
  public boolean handleEvent(Connection connection, ScriptRunnerContext scriptRunnerContext, ISQLCommand cmd)
  {
    return false;
  }

  @Override
  public void beginScript(Connection connection, ScriptRunnerContext scriptRunnerContext)
  {
    // The cast requires a GuiScriptRunnerContext; any other context type throws
    // ClassCastException.
    m_highlighter = new HighlightTracker((GuiScriptRunnerContext) scriptRunnerContext);
  }

  @Override
  public void endScript(Connection connection, ScriptRunnerContext scriptRunnerContext)
  {
    synchronized (LOCK)
    {
      // Requires beginScript to have run first; otherwise m_highlighter is null here.
      m_highlighter.clearHighlights();
      m_highlighter = null;
    }
  }
}
