package oracle.bali.ewt.olaf2;

import javax.swing.UIDefaults;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * The Oracle look and feel: the Metal look and feel with the toolkit's own
 * component UIs in place of Metal's where this package holds one.
 */
public class OracleLookAndFeel extends MetalLookAndFeel
{
  @Override
  public String getName()
  {
    return "Oracle";
  }

  @Override
  public String getID()
  {
    return "Oracle";
  }

  @Override
  public String getDescription()
  {
    return "The Oracle Look and Feel";
  }

  @Override
  protected void initClassDefaults(UIDefaults table)
  {
    super.initClassDefaults(table);
    table.put("LabelUI", OracleLabelUI.class.getName());
  }
}
