/*
 * sqlnet.ora form of OraConfig: it finds the file, keeps comma-separated value lists such as
 * SQLNET.AUTHENTICATION_SERVICES, switches TLS settings and sets the wallet location. Its
 * updateParameter stores a flat parenthesised list as one leaf and parses only nested values into
 * child nodes. appendValueToParameterList and removeValueFromParameterList rely on this when they
 * render a list and write it back.
 */
package oracle.dbtools.extension.rcv.models.ora;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.extension.rcv.utils.Utils;

public class Sqlnet extends OraConfig {

  @SuppressWarnings("unused")
  public Sqlnet() {}

  public Sqlnet(List<Node<String>> entries) {
    super(entries);
  }

  public static Sqlnet load(final String file) {
    return new Sqlnet(getEntries(file));
  }

  /**
   * The path network/admin/sqlnet.ora under the Oracle base home comes first. Only if that file is
   * absent and TNS_ADMIN names a directory holding sqlnet.ora is that path used; otherwise the
   * base-home path is returned even though the file is missing.
   */
  public static Path getSqlnetOraPath() {
    Path sqlnetPath = Paths.get(Utils.getOracleBaseHome(), "network", "admin", "sqlnet.ora");
    if (!Files.exists(sqlnetPath)) {
      String tnsAdmin = System.getenv("TNS_ADMIN");
      if (tnsAdmin != null && Files.exists(Paths.get(tnsAdmin, "sqlnet.ora"))) {
        sqlnetPath = Paths.get(tnsAdmin, "sqlnet.ora");
      }
    }
    return sqlnetPath;
  }

  public void appendValueToParameterList(String parameter, String value) {
    Node<String> entry = super.getNode(parameter);
    boolean update = false;
    String newValue = "";
    if (entry == null) {
      update = true;
      newValue = "(" + value + ")";
    } else {
      // The regex takes the text inside the trailing parentheses of the rendered entry. If the
      // value is not in parentheses, such as "= NONE", nothing is appended.
      String currentValue = toString(entry, 0);
      Pattern p = Pattern.compile("[\\(]+\\s*(\\S+)\\s*[\\)]+$");
      Matcher m = p.matcher(currentValue);
      // Each comma-separated entry is compared ignoring case, so "TCPS" is not added when "TCPS"
      // is already an entry of the current list. Example: "(BEQ)" plus "TCPS" gives "(BEQ,TCPS)".
      if (m.find()
          && Arrays.stream(m.group(1).split(",")).noneMatch(v -> v.trim().equalsIgnoreCase(value))) {
        update = true;
        newValue = "(" + m.group(1) + "," + value + ")";
      }
    }
    if (update) {
      updateParameter(parameter, newValue);
    }
  }

  /**
   * For example "(BEQ, TCPS)" minus "tcps" leaves "(BEQ)", because matching ignores case. A value
   * not in the list changes nothing. Removing the last item, or finding no children, removes the
   * parameter itself.
   */
  public void removeValueFromParameterList(String parameter, String value) {
    Node<String> entry = super.getNode(parameter);
    if (entry != null) {
      if (!entry.getChildren().isEmpty()) {
        String currentValue = toString(entry.getChildren().get(0), 0);
        String[] valueArr = currentValue.replaceAll("^\\(|\\)$", "").split(",\\s*", 0);
        String[] newValueArr =
            Arrays.stream(valueArr).filter(val -> !val.equalsIgnoreCase(value)).toArray(String[]::new);
        if (valueArr.length != newValueArr.length) {
          if (newValueArr.length == 0) {
            super.removeParameter(parameter);
          } else {
            updateParameter(parameter, "(" + String.join(", ", newValueArr) + ")");
          }
        }
      } else {
        super.removeParameter(parameter);
      }
    }
  }

  /**
   * Unlike the base version, a flat list such as "(BEQ,TCPS)" stays a single leaf even when it
   * holds '=', so the append and remove methods can read it back. Nested values, such as a wallet
   * location, are parsed into children.
   */
  public synchronized Node<String> updateParameter(String parameter, String value) {
    Node<String> node = getNode(parameter);
    if (node == null) {
      // Add the new parameter to main entries
      node = new Node<>(parameter);
      super.getEntries().add(node);
    }
    if (!value.isEmpty()) {
      value = value.replaceAll("[\\n\\s]", "");
      Pattern p = Pattern.compile("^\\([^()]*\\)$");
      Matcher m = p.matcher(value);
      if (value.charAt(0) == '(' && !m.matches()) {
        List<Node<String>> newEntries = new ArrayList<>();
        Node<String> newEntry = parseLine(node.getValue() + "=" + value);
        if (newEntry != null) {
          node.setChildren(newEntry.getChildren());
        }
      } else {
        node.setChildren(List.of(new Node<String>(value)));
      }
    }
    return node;
  }

  public void setTls(boolean tls) {
    String AUTH_SERVICES = "SQLNET.AUTHENTICATION_SERVICES";
    Map<String, String> sslParameters =
        Map.of(
            "SSL_VERSION", "1.2",
            "SSL_CLIENT_AUTHENTICATION", "FALSE");
    // BEQ is appended before TCPS, so a new list reads "(BEQ,TCPS)". Switching TLS off drops only
    // TCPS from the list and removes the first occurrence of each SSL parameter.
    if (tls) {
      updateParameter("SSL_VERSION", "1.2");
      updateParameter("SSL_CLIENT_AUTHENTICATION", "FALSE");
      appendValueToParameterList(AUTH_SERVICES, "BEQ");
      appendValueToParameterList(AUTH_SERVICES, "TCPS");
    } else {
      super.removeParameter("SSL_VERSION");
      super.removeParameter("SSL_CLIENT_AUTHENTICATION");
      removeValueFromParameterList(AUTH_SERVICES, "TCPS");
    }
  }

  /**
   * updateParameter removes whitespace, so a directory path with spaces is stored without them.
   * The nested value is parsed into SOURCE, METHOD and METHOD_DATA nodes.
   */
  public void updateWallet(String walletLocation) {
    updateParameter("SQLNET.WALLET_OVERRIDE", "true");
    updateParameter(
        "WALLET_LOCATION",
        "(SOURCE=(METHOD=FILE)(METHOD_DATA=(DIRECTORY=" + walletLocation + ")))");
  }
}
