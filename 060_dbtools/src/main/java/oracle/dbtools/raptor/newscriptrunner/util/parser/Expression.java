package oracle.dbtools.raptor.newscriptrunner.util.parser;

/**
 * A part of a grammar rule: it reads words from a {@link Node} and marks the node matched or
 * failed.
 */
interface Expression
{
   Syntax getSyntax();

   /** Hands the named parts (words with a help id) to the visitor. */
   void visitNamedExpressions(NamedExpressionVisitor visitor);

   void parse(Node node);
}
