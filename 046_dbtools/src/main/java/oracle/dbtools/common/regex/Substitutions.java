package oracle.dbtools.common.regex;

/**
 * Substitutions applied one after another, in the order given: each works on the text the one
 * before it gave.
 */
public class Substitutions {

    private final Substitution[] substitutions;

    public Substitutions(Substitution[] substitutions) {
        this.substitutions = substitutions.clone();
    }

    /**
     * @param text the text to rewrite
     * @return the text after all substitutions
     */
    public String apply(String text) {
        String result = text;
        for (Substitution s : substitutions) {
            result = s.apply(result);
        }
        return result;
    }
}
