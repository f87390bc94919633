/*
 * Pulls logon credentials out of a request's posted form fields, matched by the field-name
 * constants declared below.
 */
package oracle.dbtools.rt.authentication;

import java.util.List;

import oracle.dbtools.common.util.Pair;
import oracle.dbtools.rt.web.RequestEntity;
import oracle.dbtools.rt.web.Requests;

abstract class HtmlFormAuthentication
{

  private HtmlFormAuthentication()
  {
    // nop
  }

  static Pair<String, char[]> credentials(RequestEntity request)
  {
    String username = null;
    char[] password = null;
    List<Pair<String, Object>> fields = Requests.formFields(request);
    for (Pair<String, Object> field : fields)
    {
      if (USERNAME_FIELD.equals(field.first()))
        username = (String)field.second();
      else if (PASSWORD_FIELD.equals(field.first()))
        password = ((String)field.second()).toCharArray();
    }
    // Both fields are required, so null is returned if either is absent. If a field repeats, its
    // last value wins, because the loop overwrites earlier values.
    if (username != null && password != null)
      return Pair.pair(username, password);
    return null;
  }
  
  public static final String USERNAME_FIELD = "j_username";
  public static final String PASSWORD_FIELD = "j_password";
  public static final String REFERRER_FIELD = "referrer";
}
