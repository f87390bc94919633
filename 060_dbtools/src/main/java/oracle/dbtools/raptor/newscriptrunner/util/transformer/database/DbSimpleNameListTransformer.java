package oracle.dbtools.raptor.newscriptrunner.util.transformer.database;

import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.StringList;

/**
 * A comma separated list of simple database names (a quoted name, or a letter then letters, digits,
 * _ $ #), each first read by the given transformer (for instance to upper case); checked by their
 * form only, not in the database.
 */
public class DbSimpleNameListTransformer extends StringList {
    public DbSimpleNameListTransformer() {
        this((rawValue, context, environment) -> rawValue);
    }

    public DbSimpleNameListTransformer(Transformer<String, String> elementTransformer) {
        super((rawValue, context, environment) -> {
            String value = elementTransformer.transform(rawValue, context, environment);
            if (value != null && !DbLookup.isSimpleName(value)) {
                context.addError(MessageFormat.format(Messages.getString(Messages.Key.BAD_PARM_VALUE, environment.getLocale()), rawValue));
                return null;
            }
            return value;
        });
    }
}
