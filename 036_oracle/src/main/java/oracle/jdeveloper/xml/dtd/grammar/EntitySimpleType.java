/*
 * Built-in ENTITY type derived from the factory's type with id 4; validateValue accepts every
 * value without checks.
 */
package oracle.jdeveloper.xml.dtd.grammar;

import oracle.bali.xml.grammar.GrammarException;

final class EntitySimpleType
  extends GrammarFactory.AbstractBuiltInSimpleType
{
  EntitySimpleType()
  {
    super("ENTITY", GrammarFactory._getBuiltInType(4));
  }

  public void validateValue(String value) throws GrammarException
  {
  }
}
