package oracle.dbtools.common;

/**
 * Names the resource bundle of the common library's messages
 * (<code>oracle/dbtools/common/CommonMessages.properties</code>), for {@link TranslatableMessage}.
 */
public final class CommonMessages {

  private CommonMessages() {
  }
}
