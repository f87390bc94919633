package oracle.bali.ewt.util;

/**
 * The mnemonic string utilities under the name the ewt classes use; the
 * work is <code>oracle.bali.share.nls.StringUtils</code>'s.
 */
public class StringUtils extends oracle.bali.share.nls.StringUtils
{
  protected StringUtils()
  {
  }
}
