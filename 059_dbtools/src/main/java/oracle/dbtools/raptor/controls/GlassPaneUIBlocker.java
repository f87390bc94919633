package oracle.dbtools.raptor.controls;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;

import javax.swing.JPanel;
import javax.swing.RootPaneContainer;
import javax.swing.Timer;

import oracle.ide.Ide;

/**
 * A panel laid over a window as its glass pane: while shown it takes the mouse and key input, so
 * the window beneath is blocked, and it fades in a dimming up to its alpha (0 leaves it clear);
 * each tick of its fade timer is an action event.
 */
public class GlassPaneUIBlocker extends JPanel implements ActionListener {
    private static GlassPaneUIBlocker s_ideBlocker;

    private int m_alpha = 64;
    private int m_shown;
    private final Timer m_fade = new Timer(40, this);

    public GlassPaneUIBlocker() {
        super(new BorderLayout());
        setOpaque(false);
        addMouseListener(new MouseAdapter() {});
        addMouseMotionListener(new MouseAdapter() {});
        addMouseWheelListener(new MouseAdapter() {});
        addKeyListener(new KeyAdapter() {});
        setFocusTraversalKeysEnabled(false);
    }

    /** The blocker of the IDE's main window, made its glass pane on first use. */
    public static synchronized GlassPaneUIBlocker getIdeUIBlocker() {
        if (s_ideBlocker == null) {
            s_ideBlocker = new GlassPaneUIBlocker();
            if (Ide.getMainWindow() instanceof RootPaneContainer) {
                ((RootPaneContainer) Ide.getMainWindow()).setGlassPane(s_ideBlocker);
            }
        }
        return s_ideBlocker;
    }

    /** Blocks or frees the IDE's main window. */
    public static void blockIde(boolean block) {
        GlassPaneUIBlocker blocker = getIdeUIBlocker();
        blocker.setVisible(block);
        if (block) {
            blocker.requestFocusInWindow();
        }
    }

    public int getAlpha() {
        return m_alpha;
    }

    public void setAlpha(int alpha) {
        m_alpha = Math.max(0, Math.min(255, alpha));
        m_shown = Math.min(m_shown, m_alpha);
        repaint();
    }

    @Override
    public void setVisible(boolean visible) {
        m_shown = 0;
        if (visible && m_alpha > 0) {
            m_fade.start();
        } else {
            m_fade.stop();
        }
        super.setVisible(visible);
    }

    /** A tick of the fade: the dimming steps up to the alpha. */
    public void actionPerformed(ActionEvent e) {
        m_shown = Math.min(m_alpha, m_shown + Math.max(1, m_alpha / 8));
        if (m_shown >= m_alpha) {
            m_fade.stop();
        }
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (m_shown > 0) {
            Color bg = getParent() != null ? getParent().getBackground() : Color.GRAY;
            g.setColor(new Color(bg.getRed(), bg.getGreen(), bg.getBlue(), m_shown));
            Rectangle r = g.getClipBounds();
            g.fillRect(r.x, r.y, r.width, r.height);
        }
        super.paintComponent(g);
    }
}
