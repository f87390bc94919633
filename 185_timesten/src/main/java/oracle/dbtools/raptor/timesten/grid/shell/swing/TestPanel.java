/*
 * Opens a small debug window that shows the toString text of either the live screen buffer or the
 * scroll-back buffer, depending on which constructor built it. The window is built and shown from
 * the constructor. Its text is filled by a Refresh button and by a background thread that posts
 * updates to the Swing event thread once a second. With autoRefresh false, that thread refreshes
 * once after one second and then ends.
 */
package oracle.dbtools.raptor.timesten.grid.shell.swing;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.timesten.grid.shell.buffer.CurrentScreenBuffer;
import oracle.dbtools.raptor.timesten.grid.shell.buffer.PreviousLinesBuffer;

public class TestPanel extends JFrame{
    
    JButton refresh;
    private JTextArea text;
    private CurrentScreenBuffer buffer;
    private Font fontS;
    private PreviousLinesBuffer previousLines;
    private boolean autoRefresh;
    
    public TestPanel(CurrentScreenBuffer buffer, boolean debug){
        setTitle("Current");
        // The debug flag decides whether the background refresh keeps looping.
        this.autoRefresh = debug;
        this.buffer = buffer; 
        buildComponent();
    }
    
    public TestPanel(PreviousLinesBuffer buffer, boolean debug){
        setTitle("Back");
        this.autoRefresh = debug;
        this.previousLines = buffer;
        buildComponent();
    }
    
    /**
     * Only one of buffer and previousLines is set, so each refresh shows a single source.
     */
    private void buildComponent(){
        refresh = new JButton("Refresh");
        add(refresh, BorderLayout.NORTH);
        text = new JTextArea();
        fontS = Font.decode("Monospaced-14");
        text.setFont(fontS);
        add(new JScrollPane(text), BorderLayout.CENTER);
        refresh.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                if(buffer != null){
                    text.setText(buffer.toString());
                }
                if(previousLines != null){
                    text.setText(previousLines.toString());
                }
            }
        });
        
        this.pack();
        this.setSize(300, 400);
        this.setVisible(true);
        // The thread never touches the text area itself; invokeLater runs the update on the event
        // thread. An interrupt is printed and the loop carries on.
        new Thread() {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if(buffer != null){
                                text.setText(buffer.toString());
                            }
                            if(previousLines != null){
                                text.setText(previousLines.toString());
                            }
                        }
                    });
                    if(!autoRefresh){
                        break;
                    }
                }
            }
        }.start();
    }
}
