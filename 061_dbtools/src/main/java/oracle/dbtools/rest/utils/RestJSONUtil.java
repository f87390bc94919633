/*
 * Converts REST privilege objects to JSON text by building the string by hand, and turns parsed
 * JSON objects back into privileges. The public static methods return null for null input, and the
 * list writer also returns null for an empty list; otherwise each call creates a fresh instance,
 * because converting one privilege overwrites the instance buffer _buf. The list writer wraps each
 * privilege's object in an "items" array. The reader expects that same "items" array and passes
 * each element to the single-privilege reader.
 */
package oracle.dbtools.rest.utils;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.plugin.api.json.objects.JSONArray;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.raptor.utils.JSONUtils;
import oracle.dbtools.rest.model.RestPrivilege;

public class RestJSONUtil {
  private static final String INDENT = "  ";
  private static final String REPLACE_BACKWARDSLASH = "\\\"";
  private StringBuilder _buf;

  public RestJSONUtil() {
  }

  /**
   * Returns null rather than an empty items array when there is nothing to write.
   */
  public static String restPrivilegestoJSON(List<RestPrivilege> privileges) {
    if (privileges == null || privileges.isEmpty()) {
      return null;
    }
    RestJSONUtil privileges2JSON = new RestJSONUtil();
    return privileges2JSON.privilegestoJSON(privileges);
  }

  public static String restPrivilegetoJSON(RestPrivilege privilege) {
    if (privilege == null) {
      return null;
    }
    RestJSONUtil privilege2JSON = new RestJSONUtil();
    return privilege2JSON.privilegetoJSON(privilege);
  }

  public static List<RestPrivilege> getPrivileges(JSONObject json) {
    if (json == null) {
      return null;
    }
    RestJSONUtil json2Privileges = new RestJSONUtil();
    return json2Privileges.createPrivileges(json);
  }

  public static RestPrivilege getPrivilege(JSONObject json) {
    if (json == null) {
      return null;
    }
    RestJSONUtil json2Privilege = new RestJSONUtil();
    return json2Privilege.getPrivilegeDetails(json);
  }

  private String privilegestoJSON(List<RestPrivilege> privileges) {
    StringBuilder buf = new StringBuilder();
    buf.append("{").append("\"items\"").append(":[").append("\n");
    for (int i = 0; i < privileges.size(); i++) {
      RestPrivilege privilege = privileges.get(i);
      // A null element gives null here and is skipped. A comma follows each written entry whose
      // index is not the last, so with three privileges, entries 0 and 1 get commas.
      if (restPrivilegetoJSON(privilege) != null) {
        buf.append(restPrivilegetoJSON(privilege));
        if (i < privileges.size() - 1) {
          buf.append(",");
        }
        buf.append("\n");
      }
    }
    buf.append("]").append("}");
    return buf.toString();
  }

  /**
   * The name key is always written first, so each optional key after it can begin with a comma.
   */
  private String privilegetoJSON(RestPrivilege privilege) {
    _buf = new StringBuilder(INDENT);
    //root
    _buf.append("{");
    //name
    _buf.append("\"").append("name").append("\"").append(":").append("\"").append(privilege.getName()).append("\"");
    //title
    if (!RestUtils.emptyValue(privilege.getTitle())) {
      String title = privilege.getTitle();
      // Each double quote becomes backslash-quote so the value stays inside its JSON string; for
      // example, a"b is written as a\"b.
      title = title.replace("\"", REPLACE_BACKWARDSLASH);
      _buf.append(",");
      _buf.append("\"").append("title").append("\"").append(":").append("\"").append(title).append("\"");
    }
    //description
    if (!RestUtils.emptyValue(privilege.getDescription())) {
      String desc = privilege.getDescription();
      _buf.append(",");
      desc = desc.replace("\"", REPLACE_BACKWARDSLASH);
      _buf.append("\"").append("description").append("\"").append(":").append("\"").append(desc).append("\"");
    }
    //roles, module, and pattern lists are optional
    List roles = privilege.getRoles();
    if (roles != null && !roles.isEmpty()) {
      String rolesList = formatCommaDelimitedDoubleQuotedList(privilege.getRoles());
      if (!RestUtils.emptyValue(rolesList)) {
        _buf.append(",");
        _buf.append("\"").append("roles").append("\"").append(":");
        _buf.append("[").append(rolesList).append("]");
      }
    }

    List modules = privilege.getModules();
    if (modules != null && !modules.isEmpty()) {
      String modulesList = formatCommaDelimitedDoubleQuotedList(privilege.getModules());
      if (!RestUtils.emptyValue(modulesList)) {
        _buf.append(",");
        _buf.append("\"").append("modules").append("\"").append(":");
        _buf.append("[").append(modulesList).append("]");
      }
    }

    List patterns = privilege.getURIPatterns();
    if (patterns != null && !patterns.isEmpty()) {
      String patternsList = formatCommaDelimitedDoubleQuotedList(privilege.getURIPatterns());
      if (!RestUtils.emptyValue(patternsList)) {
        _buf.append(",");
        _buf.append("\"").append("patterns").append("\"").append(":");
        _buf.append("[").append(patternsList).append("]");
      }
    }

    //close root
    _buf.append("}");
    return _buf.toString();
  }

  /**
   * Wraps each non-empty item in double quotes and puts commas between them, so ["a","b"] becomes
   * "a","b". The result is empty for a null or empty list.
   */
  private String formatCommaDelimitedDoubleQuotedList(List<String> list) {
    String commaDelimitedList = "";
    if (list == null || list.isEmpty()) {
      return commaDelimitedList;
    }
    String item = null;
    for (int i = 0; i < list.size(); i++) {
      item = list.get(i);
      if (!RestUtils.emptyValue(item)) {
        item = "\"" + item + "\"";

        commaDelimitedList += item;
        if (i < list.size() - 1) {
          commaDelimitedList += ",";
        }
      }
    }
    return commaDelimitedList;
  }

  /*
    * From JSON to model classes
   */

  public List<RestPrivilege> createPrivileges(JSONObject json) {
    if (json == null) {
      return null;
    }
    // Reads the "items" array and converts each element, which must be a JSONObject, through
    // getPrivilegeDetails in array order.
    List modules = new ArrayList();
    JSONArray privs = (JSONArray) JSONUtils.getValue(json, "items");
    for (Object elem : privs.values()) {
      RestPrivilege p = getPrivilegeDetails((JSONObject) elem);
      modules.add(p);
    }
    return modules;
  }

  /**
   * Name, title and description are copied as strings. Each of the three arrays is copied into a
   * new list only when its key is present, so an absent key leaves that list on the privilege
   * unset; each array element must be a String.
   */
  private RestPrivilege getPrivilegeDetails(JSONObject json) {
    if (json == null) {
      return null;
    }
    RestPrivilege privilege = new RestPrivilege();
    //name
    privilege.setName((String) JSONUtils.getValue(json, "name"));
    //title
    privilege.setTitle((String) JSONUtils.getValue(json, "title"));
    //description
    privilege.setDescription((String) JSONUtils.getValue(json, "description"));
    //modules
    JSONArray modulesJSON = (JSONArray) JSONUtils.getValue(json, "modules");
    if (modulesJSON != null) {
      List modules = new ArrayList();
      String module = null;
      for (Object elem : modulesJSON.values()) {
        module = (String) elem;
        modules.add(module);
      }
      privilege.setModules(modules);
    }
    //roles
    JSONArray rolesJSON = (JSONArray) JSONUtils.getValue(json, "roles");
    if (rolesJSON != null) {
      List roles = new ArrayList();
      String role = null;
      for (Object elem : rolesJSON.values()) {
        role = (String) elem;
        roles.add(role);
      }
      privilege.setRoles(roles);
    }
    //URI Patterns
    JSONArray patternsJSON = (JSONArray) JSONUtils.getValue(json, "patterns");
    if (patternsJSON != null) {
      List patterns = new ArrayList();
      String pattern = null;
      for (Object elem : patternsJSON.values()) {
        pattern = (String) elem;
        patterns.add(pattern);
      }
      privilege.setURIPatterns(patterns);
    }
    return privilege;
  }
}
