package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.Token;

/**
 * Builder of Word Expressions.
 * This packages together a name, optional helpId and synonyms into a named
 * Expression.
 * It represents a Word as a terminal node, ie a literal-like thing with more
 * information attached to it than a simple literal String.
 * This mechanism allows Expressions (such as Options) to be
 * constructed from multiple elements and for each element to be given further
 * information such as its helpId and Synonyms.
 *
 */
public class WordBuilder extends ExpressionBuilder
{
    private final NamePropertiesBuilder namePropertiesBuilder
            = new NamePropertiesBuilder();

    /**
     * Supply a helpId for this Word. By default, the helpId is <b>NOT</b> set.
     * This method can set it if supplied with a value.
     *
     * @param helpId - the helpId to be applied.
     * @return an updated instance of WordBuilder to support fluent pattern.
     */
    public WordBuilder helpId(final String helpId)
    {
        namePropertiesBuilder.setHelpId(helpId);
        return this;
    }

    /**
     * This method overloads {@link #helpId(String)} to reset the helpId of
     * the Word. With no argument, the default helpId is applied: ie it is
     * <b>NOT</b> set.
     *
     * @return an updated instance of WordBuilder to support
     * fluent pattern.
     */
    public WordBuilder helpId()
    {
        namePropertiesBuilder.setHelpId(null);
        return this;
    }

    /**
     * Supply abbreviations for the name.
     *
     * @param abbrevs - the usual varargs (or an array).
     * @return an updated instance of WordBuilder to support
     * fluent pattern.
     */
    public WordBuilder abbrevs(final String... abbrevs)
    {
        namePropertiesBuilder.setAbbrevs(abbrevs);
        return this;
    }

    /**
     * Construct the WordBuilder
     */
    protected WordBuilder(final String name)
    {
        // A null name fails here with NullPointerException, at construction rather than later at
        // build().
        namePropertiesBuilder.setName(Objects.requireNonNull(name));
    }

    /**
     * Build into this the Word into an Expression.
     */
    @Override
    protected Expression build(final GrammarBuildContext context)
    {
        // Name properties are built here without an Id, unlike TypeBuilder, which passes its Id.
        return context.compose(new Word(context, this,
                namePropertiesBuilder.build(true)));
    }

    /**
     * Implementation of the Word Expression, to hold each word
     * (ie word in quotes) in a larger Expression.
     */
    private static class Word implements NamedExpression
    {
        private final String name;
        private final Optional<String> helpId;
        private final Synonyms synonyms;

        /**
         * Construct a Word Expression from the supplied WordBuilder.
         * WordBuilder is not saved within the Word
         * @param context - GrammarBuildContext within which build() is executing
         * @param builder - the builder from which this Word was constructed
         * @param nameProperties the NameProperties with which the Word
         * will be populated.
         */
        Word(final GrammarBuildContext context, final WordBuilder builder,
                final NamePropertiesBuilder.NameProperties nameProperties)
        {
            // Only nameProperties is copied; the context and builder arguments are not kept or
            // used.
            name = nameProperties.getName();
            helpId = nameProperties.getHelpId();
            synonyms = nameProperties.getSynonyms();
        }

        @Override
        public String getName()
        {
            return name;
        }

        @Override
        public Optional<String> getHelpId()
        {
            return helpId;
        }

        @Override
        public Set<String> getSynonyms()
        {
            return synonyms.get();
        }

        @Override
        public Syntax getSyntax()
        {
            return synonyms.getNameSyntax();
        }

        @Override
        public void visitNamedExpressions(final NamedExpressionVisitor visitor)
        {
            // Only Words with a helpId are passed to the visitor; a Word without one is skipped by
            // visitNamedExpressions.
            if (helpId.isPresent())
            {
                visitor.accept(this);
            }
        }

        @Override
        public void parse(final Node node)
        {
            Token token = node.next();
            // No token remains. The name is offered as a completion only if the input ends in
            // whitespace, and the node is still marked as a parse error.
            if (token == null)
            {
                if (node.hasTrailingWhiteSpace())
                {
                    node.addCompletion(name);
                }
                node.setParseErrorUsing(token);
            }
            else if (!synonyms.matches(token.getValue()))
            {
                // The token is the last one with nothing typed after it, so it may be a word still
                // being typed; a prefix of a synonym offers the name as a completion. The node is
                // still marked as an error.
                if (!node.hasTrailingWhiteSpace()
                        && !node.hasMoreTokens())
                {
                    if (synonyms.startsWith(token.getValue()))
                    {
                        node.addCompletion(name);
                    }
                }
                node.setParseErrorUsing(token);
            }
            else
            {
                // Even on a match the name is offered when the cursor sits right after the word.
                // The stored value is always name, not the typed token, so an abbreviation yields
                // the full name.
                if (!node.hasTrailingWhiteSpace()
                        && !node.hasMoreTokens())
                {
                    node.addCompletion(name);
                }
                // Save individual word/name in value.
                node.setValue(name);
                node.setMatched();
            }
        }

        @Override
        public String toString()
        {
            return "WORD";
        }
    }
}
