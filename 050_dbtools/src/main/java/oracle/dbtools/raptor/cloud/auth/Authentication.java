package oracle.dbtools.raptor.cloud.auth;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The answer of a cloud service's token endpoint: its properties as text, among them the access
 * token that signs the requests and the refresh token that gets a new one.
 */
public class Authentication {
  private static final String ACCESS_TOKEN = "access_token";
  private static final String REFRESH_TOKEN = "refresh_token";

  private final Map<String, String> m_values = new LinkedHashMap<String, String>();

  public void putValue(String name, String value) {
    m_values.put(name, value);
  }

  public String getValue(String name) {
    return m_values.get(name);
  }

  public String getToken() {
    return getValue(ACCESS_TOKEN);
  }

  public String getRefreshToken() {
    return getValue(REFRESH_TOKEN);
  }
}
