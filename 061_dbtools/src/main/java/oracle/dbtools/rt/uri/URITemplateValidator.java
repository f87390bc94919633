package oracle.dbtools.rt.uri;

import java.util.regex.Pattern;

/**
 * Checks the text of a URI template: literal text with {name} placeholders, a name starting with a
 * letter and going on with letters, digits, '_', '-' or '.' (as {@link oracle.dbtools.common.util.Template}
 * reads them); a brace outside a placeholder makes the template invalid.
 */
public class URITemplateValidator {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{\\p{Alpha}[\\p{Alnum}_\\-\\.]*\\}");

    public boolean isValid(String template) {
        if (template == null) {
            return false;
        }
        String rest = PLACEHOLDER.matcher(template).replaceAll("");
        return rest.indexOf('{') < 0 && rest.indexOf('}') < 0;
    }
}
