package oracle.bali.xml.util;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Checks of XML names and namespaces.
 */
public final class XmlNameUtils
{
  private XmlNameUtils()
  {
  }

  /**
   * Throws <code>IllegalArgumentException</code> unless <code>name</code>
   * is a local XML name (an NCName: a letter or underscore, then letters,
   * digits, '.', '-' and '_', no colon).
   */
  public static void validateName(String name)
  {
    if (name == null || name.isEmpty())
      throw new IllegalArgumentException("Empty XML name");

    char first = name.charAt(0);
    if (!(Character.isLetter(first) || first == '_'))
      throw new IllegalArgumentException("Illegal first character in XML name: " + name);

    for (int i = 1; i < name.length(); i++)
    {
      char c = name.charAt(i);
      if (!(Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_' ||
            c == '\u00B7' || Character.getType(c) == Character.NON_SPACING_MARK ||
            Character.getType(c) == Character.COMBINING_SPACING_MARK))
        throw new IllegalArgumentException("Illegal character in XML name: " + name);
    }
  }

  /**
   * Throws <code>IllegalArgumentException</code> unless
   * <code>namespace</code> is null, empty (no namespace) or a URI reference.
   */
  public static void validateNamespace(String namespace)
  {
    if (namespace == null || namespace.isEmpty())
      return;

    try
    {
      new URI(namespace);
    }
    catch (URISyntaxException e)
    {
      throw new IllegalArgumentException("Illegal XML namespace: " + namespace, e);
    }
  }
}
