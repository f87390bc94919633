/*
 * Paints a base icon, optionally with a small red child number in a 4-pixel margin on its left and
 * a translucent red-to-pink tint under it. On every paint the picture is drawn into a new
 * 16-pixel-high image, which is then painted at the given position.
 */
package oracle.dbtools.worksheet.commands.autotrace;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class NumOverlayIcon implements Icon {

	int num;
	Icon icon;
	Icon overlay;
	public NumOverlayIcon(Icon icon, Icon overlay, int num) {
		super();
		this.icon = icon;
		this.overlay = overlay;
		this.num = num;
	}

	@Override
	public int getIconHeight() {
		return icon.getIconHeight();
	}

	@Override
	public int getIconWidth() {
		// Only a non-negative num widens the icon, by the 4 pixels the number margin needs.
		return icon.getIconWidth() + (0<=num ? 4 : 0);
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {

        int h = 16;
        int w = icon.getIconWidth();
        
        if(0<=num) w += 4;
        BufferedImage image=new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics gfx=image.getGraphics();
        // The base icon must be an ImageIcon. It is copied right-aligned, which leaves the first 4
        // columns free when a number is shown, and only its top 16 rows are used.
        gfx.drawImage(((ImageIcon) icon).getImage(), w-icon.getIconWidth(), 0, w, h, 0, 0, icon.getIconWidth(), h, null);

        if(0<=num){//number of child in shared pool 
                Graphics2D gfx2d=(Graphics2D)image.getGraphics();

                Font font= gfx2d.getFont();
                font=font.deriveFont(Font.BOLD);
                int size = font.getSize();
                // The size changes by 4 minus (num - 1), with a floor of 5: from a 12-point base,
                // num 0 gives 17 and num 2 gives 15.
                size += 4 - (num-1);
                if(size < 5) size = 5;
                font=font.deriveFont((float)size);
                gfx2d.setFont(font);
                gfx2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                String str=""+num;
                FontMetrics fm=gfx2d.getFontMetrics();
                w=fm.stringWidth(str);
                h=fm.getHeight();
                // The oval behind the number is cleared to transparent, so the base icon does not
                // show under the digits.
                gfx2d.setComposite(AlphaComposite.Clear);
                gfx2d.fillOval(0, 0, w-1, h-2);
                gfx2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
                gfx2d.setPaint(Color.red);
                gfx2d.drawString(str, 0, fm.getAscent()-2);
        }   
        
        if(overlay != null) {
            // The overlay tint is painted on a copy of the target graphics at x,y,
            // before the image itself.
            Graphics2D gfx2d= (Graphics2D) g.create();
            gfx2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
            gfx2d.setPaint(new GradientPaint(x, y, Color.RED, x+getIconWidth(), y+getIconHeight(), Color.PINK));
            gfx2d.fillRect(x, y, getIconWidth()-1, getIconHeight()-1);
            gfx2d.dispose();

        }
           
        
        ImageIcon imageIcon=new ImageIcon(image);
        imageIcon.paintIcon(c, g, x, y);
	}
    @Override
    public String toString() {
    	return icon.toString();
    }
}
