/*
 * Checks XML-style names. It provides either the built-in "Name" type, based on the factory's type
 * with id 12, or a type with a caller-given name and base. Invalid values raise a
 * GrammarException.
 */
package oracle.jdeveloper.xml.dtd.grammar;

import oracle.bali.xml.grammar.GrammarException;

/**
 * Built-in simple type for all of the built-in name simple types.
 */
class NameSimpleType
  extends GrammarFactory.AbstractBuiltInSimpleType
{
    NameSimpleType() {
      super("Name", GrammarFactory._getBuiltInType(12));
    }
    
  NameSimpleType(String name, GrammarFactory.AbstractBuiltInSimpleType baseType)
  {
    super(name, baseType);
  }

  public void validateValue(String value)
    throws GrammarException
  {
    // The first character must pass Character.isLetter, so an empty string, "1a" or "_a" fails
    // here. Later characters may be letters, digits, '.', '-', '_' or ':', so "a-1.b" passes and
    // "a b" fails on the space.
    if (value.length() >= 1 && Character.isLetter(value.charAt(0)))
    {
      for (int i = 1, length = value.length(); i < length; ++i)
      {
        final char ch = value.charAt(i);

        switch (ch)
        {
          case '.':
          case '-':
          case '_':
          case ':':
            break;

          default:

            if (!Character.isLetterOrDigit(ch))
            {
              throw new GrammarException(getName() 
                                         + " contains invalid character: \'" 
                                         + ch 
                                         + "\'");
            }
        }
      }
    }
    else
    {
      throw new GrammarException(getName() + " must start with a character");
    }
  }
}
