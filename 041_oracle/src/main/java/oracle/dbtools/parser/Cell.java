package oracle.dbtools.parser;

/**
 * Indexed access to symbol, rule and position; index should lie in 0 to size() minus one.
 */
public interface Cell
{
    int size();

    int getSymbol(int index);

    int getRule(int index);

    int getPosition(int index);

    /** The items of the cell, each a number that Earley.ruleFromEarleyCell reads the rule from. */
    long[] getContent();
}
