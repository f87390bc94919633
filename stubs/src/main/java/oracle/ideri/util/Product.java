/* Stand-in for the IDE platform's Product: the running product's id. */
package oracle.ideri.util;

public final class Product {
  private Product() {
  }

  public static String getProductID() {
    return System.getProperty("ide.product.id", "ide-host");
  }
}
