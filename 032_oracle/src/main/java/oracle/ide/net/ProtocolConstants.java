package oracle.ide.net;

/**
 * The IDE's own URL protocols: those whose name starts with "ide.".
 */
public final class ProtocolConstants {
  public static final String IDE_PREFIX = "ide.";

  private ProtocolConstants() {
  }

  public static boolean isIdeProtocol(String protocol) {
    return protocol != null && protocol.startsWith(IDE_PREFIX);
  }
}
