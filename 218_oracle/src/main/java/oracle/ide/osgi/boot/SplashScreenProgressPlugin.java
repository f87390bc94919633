package oracle.ide.osgi.boot;

import java.awt.BorderLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * The splash screen's progress: one bar for the whole start, which each task fills up to its
 * share (its percentage). A determinate task moves its part of the bar step by step once its
 * count of steps is known; an indeterminate one makes the bar bounce until it completes.
 */
public final class SplashScreenProgressPlugin implements SplashScreenImpl.IProgressDialog {
  private final JPanel _panel = new JPanel(new BorderLayout(0, 4));
  private final JLabel _title = new JLabel(" ");
  private final JLabel _description = new JLabel(" ");
  private final JProgressBar _bar = new JProgressBar(0, 1000);
  private final Map<String, Task> _tasks = new LinkedHashMap<String, Task>();

  private SplashScreenProgressPlugin() {
    _panel.setBorder(BorderFactory.createEmptyBorder(6, 10, 8, 10));
    _panel.add(_title, BorderLayout.NORTH);
    _panel.add(_bar, BorderLayout.CENTER);
    _panel.add(_description, BorderLayout.SOUTH);
  }

  /** A new progress plugin, set on the splash screen. */
  public static SplashScreenProgressPlugin createInstance(SplashScreenImpl splashScreen) {
    SplashScreenProgressPlugin plugin = new SplashScreenProgressPlugin();
    splashScreen.setPlugin(plugin);
    return plugin;
  }

  public JComponent getComponent() {
    return _panel;
  }

  public void initialize() {
    _bar.setValue(0);
  }

  public void destroy() {
    _tasks.clear();
  }

  /** The text shown for the current task, and below the bar its description. */
  public String getTitle() {
    return _title.getText();
  }

  public String getDescription() {
    return _description.getText();
  }

  /** How much of the whole start is done, in thousandths. */
  public int getValue() {
    return _bar.getValue();
  }

  public void allocateIndeterminateProgress(String name, int percentage) {
    allocate(name, percentage, false);
  }

  public void allocateDeterminateProgress(String name, int percentage) {
    allocate(name, percentage, true);
  }

  private void allocate(String name, int percentage, boolean determinate) {
    int start = 0;
    for (Task t : _tasks.values()) {
      start += t.share;
    }
    Task t = determinate ? new DeterminateTask(name, start, percentage * 10) : new Task(name, start, percentage * 10);
    _tasks.put(name, t);
    t.setTitle(name);
  }

  public void finalizeDeterminateProgress(String name, int count) {
    Task t = _tasks.get(name);
    if (t != null) {
      t.count = Math.max(count, 1);
      _bar.setIndeterminate(false);
    }
  }

  public void finalizeIndeterminateProgress(String name, int count, int timeout) {
    Task t = _tasks.get(name);
    if (t != null) {
      t.count = Math.max(count, 1);
      _bar.setIndeterminate(true);
    }
  }

  public void completeProgress(String name) {
    Task t = _tasks.get(name);
    if (t != null) {
      _bar.setIndeterminate(false);
      _bar.setValue(Math.max(_bar.getValue(), t.start + t.share));
    }
  }

  /** Paints the splash at once: while the IDE starts, the event thread is busy loading. */
  private void paintNow() {
    javax.swing.JRootPane root = javax.swing.SwingUtilities.getRootPane(_panel);
    if (root != null && root.isShowing()) {
      root.paintImmediately(0, 0, root.getWidth(), root.getHeight());
    }
  }

  public SplashScreenImpl.IProgress findProgress(String name) {
    return _tasks.get(name);
  }

  private class Task implements SplashScreenImpl.IProgress {
    final String name;
    final int start;
    final int share;
    int count = 1;

    Task(String name, int start, int share) {
      this.name = name;
      this.start = start;
      this.share = share;
    }

    public void setTitle(String title) {
      _title.setText(title);
    }

    public void setDescription(String description) {
      _description.setText(description);
      paintNow();
    }
  }

  private final class DeterminateTask extends Task implements SplashScreenImpl.IDeterminateProgress {
    private int done;

    DeterminateTask(String name, int start, int share) {
      super(name, start, share);
    }

    public void incrementProgress(int inc) {
      done = Math.min(done + inc, count);
      _bar.setValue(start + share * done / count);
      paintNow();
    }
  }
}
