/*
 * Shows a centered message on a translucent panel used as a glass pane; it starts hidden and takes
 * all mouse events while visible.
 */
package oracle.dbtools.migration.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

public class GlassPaneTextDisplay extends JPanel {
	private static final long serialVersionUID = 1L;

	public GlassPaneTextDisplay(String message)
    {
        super(new GridBagLayout());
        
        //block all mouse activity
		addMouseListener(new MouseInputAdapter() { });
		add(new JLabel(message));
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		setVisible(false);
    }


    public void paintComponent(Graphics g)
    {
        /*
          set background painting with some degree of transluency 
        */
        Color color = getParent().getBackground();
        // Alpha 192 out of 255 draws the parent's background at about three-quarters opacity; the
        // label is painted on top afterwards.
        g.setColor(new Color(color.getRed(),color.getGreen(),color.getBlue(), 192));
        g.fillRect(0,0,getWidth(),getHeight());
    }
}
