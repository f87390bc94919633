/*
 * Glass-pane blocker that hosts a task progress panel. createTaskUI builds a translucent
 * RaptorTaskUI and listens to its descriptor, and addTaskUI lays a UI's panel out at the bottom of
 * the pane. Cancel and pause requests are forwarded to the same UI. When the task becomes NEW, the
 * pane is shown with the panel hidden and a Swing timer of twice TaskDialog.DELAY_MS starts; if it
 * fires before FINISHED or FAILED, the panel appears, and those statuses stop the timer and hide
 * the pane. Visibility and timer changes from the listener are posted with invokeLater.
 */
package oracle.dbtools.raptor.backgroundTask.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.dialogs.RaptorTaskUI;
import oracle.dbtools.raptor.backgroundTask.dialogs.TaskDialog;
import oracle.dbtools.raptor.backgroundTask.internal.IRaptorTaskUIListener;
import oracle.dbtools.raptor.controls.GlassPaneUIBlocker;

/**
 * ITaskViewer that blocks the UI with a glass pane while a task runs
 * and shows the task progress panel after a short delay (twice TaskDialog.DELAY_MS).
 * <ul>
 * <li>addTaskUI(ITaskUI ui) places the progress panel in this component.
 * <li>getTaskUI(descriptor) creates the task UI bound to the descriptor.
 * </ul>
 */
public class GlassPaneTaskViewer extends GlassPaneUIBlocker implements ITaskViewer, ActionListener {

    private static final long serialVersionUID = 1L;
    /**
     * Last UI built by createTaskUI; getTaskUI returns it whichever descriptor is passed.
     */
    ITaskUI _taskUI;
    /**
     * Panel from addTaskUI when it is a JComponent; otherwise it stays as it was, possibly null,
     * in which case uiSetVisible does nothing.
     */
    JComponent _ui;

    public GlassPaneTaskViewer() {
        super();
    }

    @Override
    public void addTaskUI(ITaskUI ui) {
        // Clears earlier children so the pane holds only the new panel and its spacer.
        removeAll();
        Component p = ui.getPanel();
        // Hidden until the delay timer fires.
        p.setVisible(false);
        if (p instanceof JComponent) {
            _ui = (JComponent) p;
            _ui.setOpaque(false);
        }
        this.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 0;
        // The empty box in row 0 takes all vertical weight, pushing the panel in row 1 to the
        // bottom edge, stretched to full width.
        gbc.weighty = 1.0;
        add(Box.createVerticalBox(), gbc);
        gbc.gridy++;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(p, gbc);

    }

    @Override
    public void removeTaskUI(ITaskUI ui) {

    }

    /**
     * 0xc0 is 192 out of 255, so the shading is about 75% opaque.
     */
    private static int ALPHA = 0xc0;
    private Timer _timer;

    @Override
    public ITaskUI createTaskUI(RaptorTaskDescriptor descriptor) {
        _taskUI = new RaptorTaskUI(descriptor) {
            @Override
            public void paintComponent(Graphics graphics) {
                // shading
                Color cgp = this.getParent().getBackground();
                // extract RGB, re-apply alpha for transparency
                graphics.setColor(new Color(cgp.getRed(), cgp.getGreen(), cgp.getBlue(), ALPHA));
                // Fills only the area being repainted with the parent's background colour at
                // ALPHA.
                Rectangle f = graphics.getClipBounds();
                graphics.fillRect(f.x, f.y, f.width, f.height);
            }
        };
        ((RaptorTaskUI) _taskUI).setBorder(BorderFactory.createRaisedSoftBevelBorder());

        ((RaptorTaskUI) _taskUI).setVisible(false);
        // show or hide the glass pane as the task status changes
        descriptor.addListener(new RaptorTaskAdapter() {
            @Override
            public void stateChanged(RaptorTaskEvent event) {
                // NEW shows the pane but delays the panel; FINISHED and FAILED stop the timer and
                // hide the pane.
                switch (event.getTaskDescriptor().getStatus()) {
                case NEW:
                    SwingUtilities.invokeLater(() -> {
                        setVisible(true);
                        uiSetVisible(false); // do not show immediately
                        getDelayTimer().start(); // the panel is shown when the timer fires
                    });
                    break;
                case FINISHED:
                case FAILED:
                    SwingUtilities.invokeLater(() -> {
                        stopDelayTimer();
                        setVisible(false);
                    });
                    break;
                default:
                    // Other statuses go to the adapter's own handling.
                    super.stateChanged(event);
                    return;
                }
            }
        });
        return _taskUI;
    }

    @Override
    public ITaskUI getTaskUI(RaptorTaskDescriptor descriptor) {
        // Returns the UI from the latest createTaskUI call, building one only when none exists.
        return _taskUI != null ? _taskUI : createTaskUI(descriptor);
    }

    @Override
    public void taskCancelRequested(RaptorTaskDescriptor descriptor) {
        // The task UI itself acts as the UI listener, so the request reaches the same object that
        // createTaskUI built.
        IRaptorTaskUIListener listener = getTaskUI(descriptor);
        if (listener != null) {
            listener.cancelClicked(descriptor);
        }
    }

    @Override
    public void taskPauseRequested(RaptorTaskDescriptor descriptor) {
        IRaptorTaskUIListener listener = getTaskUI(descriptor);
        if (listener != null) {
            listener.pauseClicked(descriptor);
        }
    }

    private Timer getDelayTimer() {
        // Builds a new timer on each call and stores it, so stopDelayTimer acts on the latest one.
        // Its action stops the timer before showing the panel, so the panel is shown once. For
        // example, if DELAY_MS were 500, the panel would appear 1000 ms after NEW.
        _timer = new Timer(TaskDialog.DELAY_MS * 2,
                e -> SwingUtilities.invokeLater(() -> {
                    stopDelayTimer();
                    uiSetVisible(true);
                }));
        return _timer;
    }

    private void stopDelayTimer() {
        // The null check covers FINISHED arriving after the timer has already fired and cleared
        // itself.
        if (_timer != null) {
            _timer.stop();
            _timer = null;
        }
    }

    private void uiSetVisible(boolean visible) {
        if (_ui != null) {
            _ui.setVisible(visible);
        }
    }

}
