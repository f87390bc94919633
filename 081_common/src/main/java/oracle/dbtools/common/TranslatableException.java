package oracle.dbtools.common;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * An exception whose message can be shown in the reader's language.
 */
public interface TranslatableException {

  /**
   * @return the message of the exception, to be translated when shown
   */
  Translatable getTranslatableMessage();
}
