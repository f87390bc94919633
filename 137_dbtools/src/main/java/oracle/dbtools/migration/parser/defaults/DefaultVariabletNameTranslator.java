package oracle.dbtools.migration.parser.defaults;

import oracle.dbtools.migration.parser.plugin.IVariableNameTranslator;

/**
 * The default naming of the translated code's variables, aliases and IN parameters: each becomes
 * a target identifier (translateIdentifierName); the source-specific translators add their
 * prefixes.
 */
public class DefaultVariabletNameTranslator implements IVariableNameTranslator {

    public String translateVariableName(String name) {
        return translateIdentifierName(name);
    }

    public String translateAliasName(String name) {
        return translateIdentifierName(name);
    }

    public String translateInParamName(String name) {
        return translateIdentifierName(name);
    }

    /**
     * A source name as a target identifier: without its brackets or double quotes, cut to the
     * longest identifier the target takes, and in double quotes where it is not a plain
     * identifier (a letter, then letters, digits, _, $ and #), e.g. [order total] becomes
     * "order total". A null name stays null.
     */
    protected String translateIdentifierName(String name) {
        String n = DefaultTranslationContext.removeQuoteCharacters(name);
        if (n == null) {
            return null;
        }
        n = n.trim();
        int max = TranslatorPreferencesProvider.getPreferences().getIdentifierMaxLength();
        if (n.length() > max) {
            n = n.substring(0, max);
        }
        return n.matches("[A-Za-z][A-Za-z0-9_$#]*") ? n : "\"" + n.replace("\"", "") + "\"";
    }
}
