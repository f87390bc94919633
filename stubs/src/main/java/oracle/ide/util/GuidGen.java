/* Stand-in for the IDE platform's GuidGen: new unique identifiers, made by the program's own
   oracle.dbtools.raptor.utils.GuidGen. */
package oracle.ide.util;

public final class GuidGen {
  private GuidGen() {
  }

  public static byte[] uuidCreate() {
    return oracle.dbtools.raptor.utils.GuidGen.uuidCreate();
  }

  public static String toString(byte[] guid) {
    return oracle.dbtools.raptor.utils.GuidGen.toString(guid);
  }
}
