package oracle.dbtools.raptor.controls;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Establish a mouse press listener that will do 
 * {@link java.awt.Component#requestFocusInWindow() requestFocusInWindow}
 * when a mouse button is pressed.
 */
public final class FocusCorrector extends MouseAdapter {
    /**
     * Set to null by detach; any later press on the component is not delivered here, because the
     * listener has been removed.
     */
    private Component m_comp;
    
    /**
     * The only way to create an instance; the listener is already attached when it returns.
     */
    public static FocusCorrector attachFocusCorrector(Component comp) {
        FocusCorrector fc = new FocusCorrector(comp);
        comp.addMouseListener(fc);
        return fc;
    }
    
    private FocusCorrector(Component comp) {
        m_comp = comp;
    }

    public void detach() {
        m_comp.removeMouseListener(this);
        m_comp = null;
    }
    
    public void mousePressed(MouseEvent e) {
        m_comp.requestFocusInWindow();
    }

}
