package oracle.ide.util;

/**
 * What the running Java platform is; IS_JDK19 holds on Java 9 and later (the java.awt.desktop
 * integration is there).
 */
public final class JDK {
  public static final int MAJOR = Runtime.version().feature();
  public static final boolean IS_JDK19 = MAJOR >= 9;

  private JDK() {
  }
}
