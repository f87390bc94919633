package oracle.bali.share.nls;

import java.awt.event.KeyEvent;

/**
 * Utilities for translated strings that carry a mnemonic.
 * <p>
 * A translated label marks its mnemonic character with an ampersand:
 * <tt>"&amp;Copy"</tt> is shown as <tt>"Copy"</tt> with <tt>C</tt> as its
 * mnemonic. A doubled ampersand <tt>"&amp;&amp;"</tt> stands for one literal
 * ampersand and marks nothing.
 */
public class StringUtils
{
  protected StringUtils()
  {
  }

  /**
   * Returns the label without its mnemonic marker, as it is to be shown.
   */
  public static String stripMnemonic(String label)
  {
    if (label == null || label.indexOf(_MARKER) < 0)
      return label;

    StringBuilder buffer = new StringBuilder(label.length());
    int length = label.length();

    for (int i = 0; i < length; i++)
    {
      char c = label.charAt(i);

      if (c == _MARKER && i + 1 < length)
      {
        // the marker is dropped; a doubled marker leaves one literal marker,
        // and a trailing marker is kept as it is
        i++;
        c = label.charAt(i);
      }

      buffer.append(c);
    }

    return buffer.toString();
  }

  /**
   * Returns the index, in the stripped label, of the mnemonic character,
   * or -1 when the label marks none.
   */
  public static int getMnemonicIndex(String label)
  {
    if (label == null)
      return -1;

    int length = label.length();
    int stripped = 0;

    for (int i = 0; i < length; i++)
    {
      char c = label.charAt(i);

      if (c == _MARKER && i + 1 < length)
      {
        i++;
        if (label.charAt(i) != _MARKER)
          return stripped;
      }

      stripped++;
    }

    return -1;
  }

  /**
   * Returns the key code of the label's mnemonic character (as
   * <tt>AbstractButton.setMnemonic(int)</tt> takes it), or
   * <tt>KeyEvent.VK_UNDEFINED</tt> when the label marks none.
   */
  public static int getMnemonicKeyCode(String label)
  {
    int index = getMnemonicIndex(label);

    if (index < 0)
      return KeyEvent.VK_UNDEFINED;

    char c = stripMnemonic(label).charAt(index);
    int keyCode = KeyEvent.getExtendedKeyCodeForChar(c);

    // letters and digits are their upper case character
    if (keyCode == KeyEvent.VK_UNDEFINED)
      keyCode = Character.toUpperCase(c);

    return keyCode;
  }

  private static final char _MARKER = '&';
}
