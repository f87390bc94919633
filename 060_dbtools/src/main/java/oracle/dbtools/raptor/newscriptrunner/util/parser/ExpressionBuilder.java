package oracle.dbtools.raptor.newscriptrunner.util.parser;

/**
 * Builds one part of a grammar rule; see the {@link Factory} methods.
 */
public abstract class ExpressionBuilder
{
   protected abstract Expression build(GrammarBuildContext context);
}
