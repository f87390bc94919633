package oracle.dbtools.raptor.newscriptrunner.util.parser;

/**
 * Is handed the named parts of a grammar.
 */
@FunctionalInterface
interface NamedExpressionVisitor
{
   void accept(NamedExpression expression);
}
