/*
 * Ruler look: the color of the numbers is read from UI defaults under Ruler.numbers. Each
 * getPainter call builds a new RulerPainter bound to the given component, which must be a Ruler.
 */
package oracle.ewt.laf.oracle;

import java.awt.Color;

import oracle.ewt.laf.basic.RulerPainter;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.RulerUI;
import oracle.ewt.ruler.Ruler;

public class OracleRulerUI extends OracleComponentUI implements RulerUI
{
    public OracleRulerUI(LWComponent c)
    {
        super(c);
    }

    public Color getNumberColor(LWComponent c)
    {
        return getUIDefaults(c).getColor("Ruler.numbers");
    }

    public Painter getPainter(LWComponent component)
    {
        return new RulerPainter((Ruler)component);
    }
}
