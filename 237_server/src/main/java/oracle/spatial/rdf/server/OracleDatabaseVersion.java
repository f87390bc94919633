/*
 * Lists the database releases with a numeric version each, and compares them by that number. For
 * example, V_19c.isCompatible(V_12_2) is true because 19.1 >= 12.2, while the reverse is false.
 */
package oracle.spatial.rdf.server;

/**
 * Oracle Database versions.
 */

public enum OracleDatabaseVersion {
  V_PRE_10_2(10.1),
  V_10_2(10.2),
  V_11_1(11.1),
  V_11_2(11.2),
  V_12_1(12.1),
  V_12_2(12.2),
  V_18c(18.1),
  V_19c(19.1),
  V_20c(20.1),
  V_21c(21.1),
  V_22c(22.1);

  private double versionNum;

  private OracleDatabaseVersion(double versionNum) {
    this.versionNum = versionNum;
  }

  public double getVersionNum() {
    return this.versionNum;
  }

  /**
   * Returns true when this release is at least the given one, including when both are the same
   * release.
   */
  public boolean isCompatible(OracleDatabaseVersion version) {
    return (this.versionNum >= version.getVersionNum());
  }

  public String toString() {
    return "Oracle Database Version " + this.versionNum;
  }
}
