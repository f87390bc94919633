/* Stand-in for the IDE platform's Product: the running product's id. */
package oracle.ideri.util;

public final class Product {
  private Product() {
  }

  public static String getProductID() {
    return System.getProperty("ide.product.id", "ide-host");
  }

  /** Whether the standalone database tool runs: the host stands in for it unless another id is set. */
  public static boolean isRaptor() {
    String id = getProductID();
    return "ide-host".equals(id) || "raptor".equals(id);
  }
}
