/*
 * Holds the single cloud connection type, made when the class loads; the private constructor
 * leaves getInstance the only way to it.
 */
package oracle.dbtools.raptor.cloud.connection;

/**
 * The connections to the IDE's cloud service.
 */
public final class CloudConnectionType extends CConnectionType {
  private static final CloudConnectionType INSTANCE = new CloudConnectionType();

  private CloudConnectionType() {
    super("cloud", "Cloud Connection");
  }

  public static CloudConnectionType getInstance() {
    return INSTANCE;
  }
}
