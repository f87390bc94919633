/* Stand-in for the IDE platform's ProductInformation: the running product's name and the extras
   it adds to the user agent it sends. */
package oracle.ide;

public class ProductInformation {
  private static final ProductInformation INSTANCE = new ProductInformation();
  private volatile String userAgentExtras;

  public static ProductInformation getProductInformation() {
    return INSTANCE;
  }

  public String getName() {
    return IdeHost.PRODUCT;
  }

  public String getShortName() {
    return IdeHost.PRODUCT;
  }

  public String getUserAgentExtras() {
    return userAgentExtras;
  }

  public void setUserAgentExtras(String extras) {
    userAgentExtras = extras;
  }
}
