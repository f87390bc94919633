package oracle.dbtools.common;

/**
 * An exception whose message can be had in the user's language.
 */
public interface TranslatableException {
	TranslatableMessage getTranslatableMessage();
}
