package oracle.bali.ewt.olaf;

/**
 * The Oracle look and feel under the name of the older <code>olaf</code>
 * package; the look and feel itself is <code>olaf2</code>'s.
 */
public class OracleLookAndFeel extends oracle.bali.ewt.olaf2.OracleLookAndFeel
{
  public OracleLookAndFeel()
  {
  }
}
