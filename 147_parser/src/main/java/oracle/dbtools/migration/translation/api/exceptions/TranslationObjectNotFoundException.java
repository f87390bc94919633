package oracle.dbtools.migration.translation.api.exceptions;

/** An object that a translation refers to is not in the translation context. */
public class TranslationObjectNotFoundException extends TranslationException {
    public TranslationObjectNotFoundException() {
        super("The object is not in the translation context");
    }
}
