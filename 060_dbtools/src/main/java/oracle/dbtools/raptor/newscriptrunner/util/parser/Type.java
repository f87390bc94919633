package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.List;

/**
 * The Type interface forms the basis of the NewCommand syntax hierarchy.
 * For example, the tokens of a command may be grouped and elements of one or
 * more such groups may have any number of levels of subsidiary grammar defined
 * for them by and referred to only by levels of NewCommands.
 * The Type extends NamedItem and Container: the ability to hold
 * Options, Parameters and nested Types; the HelpId may be set as usual.
 * A Type is rather like a NewCommand without an executable body.
 * The "names" of account for Options may used as static prefixes in the usual
 * way.
 * A Type, however, does not form part of the command line verb hierarchy
 * (ie the "verb" of a NewCommand is never referred to);
 * It is a different kind of "branch": Options are not NewCommand Options;
 * Types do not have a separate set of BeginKey, EndKey, etc.
 *
 */
public interface Type extends NamedItem, Container
{
    /**
     * Get the Id referring to the Type, to access the Type in the TypeMap.
     *
     * @return the Type's Id.
     */
    public Id getId();

    /**
     * Get an object encapsulating the name and Synonyms of the NamedItem
     * to which this object applies.
     * This is the object from which {@link #getName()} and
     * {@link #getSynonyms()} (as a Set of Strings) are derived and may be useful
     * in circumstances where greater knowledge than a set of Strings is needed
     * (eg validating Type names, validating sets of Synonyms, and constructing
     * Synonyms from other Synonyms).
     *
     * @return the Synonyms of the NamedItem to which this object applies.
     */
    public Synonyms getSynonyms();

    /**
     * Reports whether this Type is supposed to be a Base Type.
     *
     * @return true if this is supposed to be a BaseType.
     */
    public boolean isBase();

    /**
     * The Grammar attached to this Type. TypeBuilder fills it through set(Grammar) or
     * setLiteralGrammar(Id), and TypeImpl returns whatever ContainerObjects held at build time.
     */
    public Grammar<?> getGrammar();

    /**
     * Get the nested Types within this Type. This is the list of Types level
     * within the current level of Type.
     *
     * @return the Type's nested types.
     */
    public List<Type> getNestedTypes();

    /** The groups of options of which a command may give at most one. */
    public default List<ChooseOne> getChooseOnes()
    {
        return java.util.Collections.emptyList();
    }

}
