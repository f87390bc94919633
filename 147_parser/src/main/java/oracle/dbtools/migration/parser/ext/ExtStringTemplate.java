package oracle.dbtools.migration.parser.ext;

import org.antlr.stringtemplate.StringTemplate;

/** A piece of translated SQL as the translators build it: a string template, rendered by toString. */
public class ExtStringTemplate extends StringTemplate {

    public ExtStringTemplate() {
        super();
    }

    public ExtStringTemplate(String template) {
        super(template);
    }
}
