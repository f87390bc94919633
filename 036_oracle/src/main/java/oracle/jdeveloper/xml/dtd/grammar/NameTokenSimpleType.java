/*
 * Built-in NMTOKEN type based on the factory's type with id 12; its validateValue accepts every
 * value without checks.
 */
package oracle.jdeveloper.xml.dtd.grammar;

import oracle.bali.xml.grammar.GrammarException;

final class NameTokenSimpleType
  extends GrammarFactory.AbstractBuiltInSimpleType
{
  NameTokenSimpleType()
  {
    super("NMTOKEN", GrammarFactory._getBuiltInType(12));
  }

  public void validateValue(String value) throws GrammarException
  {
  }
}
