/*
 * Shows an interactive shell over SSH inside a scroll pane. The constructor opens the SSH shell
 * channel, builds the terminal component, sizes the live screen buffer, creates a 100-line
 * scroll-back buffer and hands both to the component and to an emulator tied to the channel's
 * streams. The channel is connected only on the first resize event, when the terminal size is
 * known; after that the optional environment script is sent through the emulator. Every resize
 * recomputes columns and rows, resizes the screen buffer and resets the emulator. SSH setup
 * failures come out as IllegalStateException.
 */
package oracle.dbtools.raptor.timesten.grid.shell.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.logging.Logger;

import javax.swing.JScrollPane;

import oracle.dbtools.raptor.timesten.grid.object.MySSHException;
import oracle.dbtools.raptor.timesten.grid.shell.SSHShellChannel;
import oracle.dbtools.raptor.timesten.grid.shell.TimestenEmulator;
import oracle.dbtools.raptor.timesten.grid.shell.buffer.CurrentScreenBuffer;
import oracle.dbtools.raptor.timesten.grid.shell.buffer.PreviousLinesBuffer;

public class TimesTenShellPanel extends JScrollPane {

    private static final long serialVersionUID = -3742102005846904857L;
    private String timestenHome;
    private SSHShellChannel channel;
    private TimesTenShellComponent panel;
    private TimestenEmulator emulator;
    private CurrentScreenBuffer buffer;
    private TestPanel testPanel;
    private static final Logger LOGGER = Logger.getLogger(TimesTenShellPanel.class.getName());
    private boolean firstResize = true;
    private PreviousLinesBuffer previousLinesBuffer;
    private String ttenvPath;
    
    public TimesTenShellPanel(String host, String user, char[] password, String identity, String timestenHome, boolean includeTestPanes, String ttenvPath){
        super(20,31);
        this.ttenvPath = ttenvPath;
        this.timestenHome = timestenHome;
        try {
            setBackground(Color.white);
            channel = new SSHShellChannel(host, user, password, identity);
            panel = new TimesTenShellComponent(channel);
            setMinimumSize(new Dimension(500, 400));
            previousLinesBuffer = new PreviousLinesBuffer(100);
            buffer = new CurrentScreenBuffer();
            panel.setBuffers(buffer, previousLinesBuffer);
            // The buffer gets its size from the component before the emulator is built, since its
            // arrays don't exist until setBufferSize runs.
            buffer.setBufferSize(panel.getColumns(), panel.getRows());
            emulator = new TimestenEmulator(panel, channel.getInputStream(), channel.getOutputStream(), buffer, previousLinesBuffer);
            setViewportView(panel);
            registerResizeListener();
            //For testing purpose
            if(includeTestPanes){
                // Two debug windows open, one per buffer; the field ends up holding the
                // scroll-back window.
                testPanel = new TestPanel(buffer, false);
                testPanel = new TestPanel(previousLinesBuffer, false);
            }
        } catch (MySSHException e) {
            throw new IllegalStateException(e);
        }
    }

    private void registerResizeListener(){
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Locks on the component class, which is a different lock from the class-wide one
                // used inside CurrentScreenBuffer.
                synchronized(TimesTenShellComponent.class){
                Component component = (Component) e.getSource();
                // Sizes are clamped to at least 500 by 400, the same as the minimum size set in
                // the constructor, and two character widths are taken off the width before the
                // component computes columns.
                int newWidth = Math.max(component.getWidth(), 500);
                int newHeight = Math.max(component.getHeight(), 400);
                panel.setTerminalSize(newWidth-(2*panel.getCharWidth()), newHeight);
                // Reads columns and rows after setTerminalSize so the buffer matches the new
                // terminal grid, keeping the bottom rows.
                buffer.resize(panel.getColumns(), panel.getRows());
                emulator.reset();
                // Runs once: connects the channel and, if a path was given, sends it followed by a
                // newline as a command.
                if(firstResize){
                    firstResize = false;
                    channel.connectToChannel();
                    if(ttenvPath != null){
                        emulator.executeStatement(ttenvPath+"\n");
                    }
                }
                }
            }
        });
    }

    public void executeCommand(String cmd) {
        // Goes straight to the channel, not through the emulator.
        channel.sendCommand(cmd);
    }

    public void requestComponentFocus() {
        panel.requestFocus();
        panel.requestFocusInWindow();
    }

    public void runOnClose(Runnable runnable){
        emulator.addRunOnClose(runnable);
    }
}
