package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.Set;

/**
 * An expression typed by name (a word of a grammar).
 */
interface NamedExpression extends Expression, NamedItem
{
   Set<String> getSynonyms();
}
