/*
 * Static helpers for the REST editor. Most methods read data held by the RestRoot and
 * RestConnection singletons or load data into them, or turn that data into lists of names, URI
 * prefixes or URIs with one value left out. Others resolve a character set with fallbacks, find a
 * navigator tree node from an IDE context, a database object or a URL, test strings and iterables
 * for emptiness, and map type keys to localized labels. The class keeps no state of its own apart
 * from its two constants.
 */
package oracle.dbtools.rest.utils;

import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.navigator.core.NavigatorContext;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.db.DBNavigatorManager;
import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.connection.RestConnection;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.model.RestPrivilege;
import oracle.dbtools.rest.navigator.RestFolder;
import oracle.dbtools.rest.navigator.RestModuleFolder;
import oracle.dbtools.rest.navigator.RestModuleNode;
import oracle.dbtools.rest.navigator.RestRoot;
import oracle.dbtools.rest.navigator.RestTemplateNode;
import oracle.ide.Context;
import oracle.ide.model.Element;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.WildcardURLFilter;
import oracle.ide.view.View;

public class RestUtils {

  /**
   * The mask and the display name come from localized resources, and matching is case-sensitive
   * only when the local file system is.
   */
  public static final WildcardURLFilter ZIP_FILTER = new WildcardURLFilter(RestArb.getString("ZIP_FILTER_MASK"),
                                                                           URLFileSystem.isLocalFileSystemCaseSensitive(),
                                                                           RestArb.getString("ZIP_FILTER_NAME"));

  // default character set
  public static final String DEFAULT_CHARSET = "UTF-8";


  /**
   * Get all loaded modules.
   */
  public static List<RestModule> getModules() {
    return RestRoot.getInstance().getModules();
  }

  /**
   * Get all loaded privileges.
   */
  public static List<RestPrivilege> getPrivileges() {
    return RestRoot.getInstance().getPrivileges();
  }

  /**
   * Get all loaded roles.
   */
  public static List<String> getRoles() {
    return RestRoot.getInstance().getRoles();
  }

  /**
   * Both lists go to RestRoot.loadData, and the result is true whatever that call does.
   */
  public static boolean loadAdmin(List<RestModule> modules, List<RestPrivilege> privileges) {
    RestRoot.getInstance().loadData(modules, privileges);
    return true;
  }

  public static void loadRoles(final List<String> roles) {
    RestRoot.getInstance().loadRoles(roles);
  }

  public static void loadSchemas(final List<String> schemas) {
    RestRoot.getInstance().loadSchemas(schemas);
  }

  public static RestModuleNode createModuleNode(final RestModule module) {
    return RestRoot.getInstance().createModuleNode(module);
  }

  /**
   * Returns the non-null names of the loaded modules, leaving out any that equal
   * moduleNameExcluded exactly (case-sensitive). A null exclusion keeps every name, and a null
   * module list gives an empty list. Example: names "a", null, "b" with exclusion "b" give ["a"];
   * duplicates stay.
   */
  public static List<String> getModuleNames(String moduleNameExcluded) {
    List<String> moduleNames = new ArrayList<String>();

    List<RestModule> modules = getModules();
    if (modules != null) {
      for (RestModule module : modules) {
        String moduleName = module.getName();
        if ( (moduleName != null) && ((moduleNameExcluded == null) || !moduleNameExcluded
          .equals(moduleName))) {
          moduleNames.add(moduleName);
        }
      }
    }

    return moduleNames;
  }

  /**
   * Same filtering as getModuleNames, applied to each module's URI prefix: nulls are dropped and
   * exact matches of moduleUriPrefixExcluded are removed.
   */
  public static List<String> getModuleUriPrefixes(String moduleUriPrefixExcluded) {
    List<String> moduleUriPrefixes = new ArrayList<String>();

    List<RestModule> modules = getModules();
    if (modules != null) {
      for (RestModule module : modules) {
        String moduleUriPrefix = module.getURIPrefix();
        if ( (moduleUriPrefix != null) &&
             ((moduleUriPrefixExcluded == null) || !moduleUriPrefixExcluded
               .equals(moduleUriPrefix))) {
          moduleUriPrefixes.add(moduleUriPrefix);
        }
      }
    }

    return moduleUriPrefixes;
  }

  /**
   * Same filtering as getModuleNames, applied to the loaded privileges' names.
   */
  public static List<String> getPrivilegeNames(String privilegeNameExcluded) {
    List<String> privilegeNames = new ArrayList<String>();

    List<RestPrivilege> privileges = getPrivileges();
    if (privileges != null) {
      for (RestPrivilege privilege : privileges) {
        String privilegeName = privilege.getName();
        if ( (privilegeName != null) &&
             ((privilegeNameExcluded == null) || !privilegeNameExcluded.equals(privilegeName))) {
          privilegeNames.add(privilegeName);
        }
      }
    }

    return privilegeNames;
  }

  /**
   * Gathers URIs from the folder's children. Under a RestModuleFolder each child must be a
   * RestModuleNode, and its module's URI prefix is taken. Under a RestModuleNode each child must
   * be a RestTemplateNode, and its template's URI pattern is taken. Nulls and exact matches of
   * existingURIExcluded are left out.
   */
  public static List<String> getExistingURIs(final RestFolder folder, String existingURIExcluded) {
    List<String> existingURIList = new ArrayList<String>();
    Iterator iterator = folder.getChildren();
    if (iterator != null) {
      RestModuleNode moduleNode = null;
      RestTemplateNode templateNode = null;
      String existingURI = null;
      while (iterator.hasNext()) {
        // Reset on each pass, so a value from the previous child is not added again.
        existingURI = null;
        if (folder instanceof RestModuleFolder) {
          moduleNode = (RestModuleNode)iterator.next();
          existingURI =
              moduleNode.getModule().getURIPrefix();
        } else if (folder instanceof RestModuleNode) {
          templateNode = (RestTemplateNode)iterator.next();
          existingURI = templateNode.getTemplate().getURIPattern();
        }

        if ( (existingURI != null) &&
             ((existingURIExcluded == null) || !existingURIExcluded.equals(existingURI))) {
          existingURIList.add(existingURI);
        }
      }
    }

    return existingURIList;
  }
  
  /**
   * Resolves preferredEncoding first. If it is null, or if Charset.forName throws
   * UnsupportedCharsetException (logged as a warning), it falls back to UTF-8 and then to the
   * platform default. Example: "ISO-8859-1" returns that charset, and null returns UTF-8.
   */
  public static Charset getCharacterSet(String preferredEncoding) {
    Charset charset = null;
    
    if (preferredEncoding != null) {
      try {
        charset = Charset.forName(preferredEncoding);
      } catch (final UnsupportedCharsetException e) {        
        Logger.getLogger(RestUtils.class.getName()).log(Level.WARNING, 
                                                        RestArb.format("UNEXPECTED_CHARSET", preferredEncoding));
      }
    }
    
    if (charset == null) {
      try {
        charset = Charset.forName(DEFAULT_CHARSET);
      } catch (final UnsupportedCharsetException e) {
        
        Logger.getLogger(RestUtils.class.getName()).log(Level.WARNING, 
                                                        RestArb.format("UNEXPECTED_CHARSET", DEFAULT_CHARSET));
        
        // Every Java platform must support UTF-8, so this branch is only a last resort.
        charset = Charset.defaultCharset();
      }
    }
    
    return charset;
  }



  /**
   * Null whenever the REST connection is not open; otherwise the open connection's default service
   * URI.
   */
  public static URI getBaseURI() {
    return RestConnection.getInstance().isConnectionOpen()
      ? RestConnection.getInstance().getConnection().getDefaultServiceURI() : null;
  }

  public static void setAPEXRestfulServices(boolean apexRestfulServices) {
    RestConnection.getInstance().setAPEXRestfulServices(apexRestfulServices);
  }

  public static boolean isAPEXRestfulServices() {
    return RestConnection.getInstance().isAPEXRestfulServices();
  }

  /**
   * Resolves the node with findTreeNode(Context); if no node is found, the result is an empty
   * list.
   */
  public static List<String> getChildrenNames(final Context context) {
    return getChildrenNames(findTreeNode(context));
  }

  /**
   * Short labels of the node's direct children, in enumeration order, with null labels kept. A
   * null node gives an empty list.
   */
  public static List<String> getChildrenNames(final NavigatorTreeNode treeNode) {
    List<String> childrenNames = new ArrayList<String>();
    if (treeNode != null) {
      Enumeration children = treeNode.children();
      Element element;
      String childName;
      while (children.hasMoreElements()) {
        element = ((NavigatorTreeNode)children.nextElement()).getElement();
        childName = element.getShortLabel();
        childrenNames.add(childName);
      }
    }

    return childrenNames;
  }

  /**
   * Reads the "NAME" property of each child instance and skips nulls. Any exception is logged at
   * its top stack frame, and the names gathered before the failure are still returned.
   */
  public static List<String> getChildrenNames(final ObjectFolder folder) {
    List<String> childrenNames = new ArrayList<String>();

    List<DBChildInstance> childInstances;
    String childName;
    try {
      // The cast through the raw List changes the element type with no check, so a
      // non-DBChildInstance element fails only when the loop touches it.
      childInstances = (List<DBChildInstance>) (List) folder.getFolderInstance().listChildren();
      for (DBChildInstance childInstance : childInstances) {
        childName = (String)childInstance.getProperty("NAME");
        if (childName != null) {
          childrenNames.add(childName);
        }
      }
    } catch (final Exception e) {
      Logger.getLogger(RestUtils.class.getName()).log(Level.WARNING,
                                                      e.getStackTrace()[0].toString(), e);
    }

    return childrenNames;
  }

  /**
   * When the context's view is a NavigatorWindow, the node comes straight from the context. If
   * that gives nothing, the window's tree is searched for the one selected element; zero or
   * several selected elements yield null. For any other view, the database navigator tree is
   * searched by the URL of a DBObject. That object is taken from the "ObjectAction.DBOBJECT"
   * context property or built from the context element.
   */
  public static NavigatorTreeNode findTreeNode(final Context context) {
    NavigatorTreeNode treeNode = null;

    final View view = context.getView();

    if ((Object) view instanceof NavigatorWindow) {
      treeNode = NavigatorContext.getSingleNavigatorTreeNodeFromContext(context);

      if (treeNode == null) {
        final Element[] selection = context.getSelection();
        if ( (selection != null) && (selection.length == 1)) {
          final Element element = selection[0];
          if (element != null) {
            final NavigatorWindow navigatorWindow = (NavigatorWindow) view;
            final NavigatorTree navigatorTree = navigatorWindow.getTree();
            treeNode = navigatorTree.findTreeNode(element, navigatorTree.getRoot());
          }
        }
      }
    } else {
      final NavigatorWindow navigatorWindow =
        DBNavigatorManager.getInstance().getNavigatorWindow();
      if (navigatorWindow != null) {
        final NavigatorTree navigatorTree = navigatorWindow.getTree();
        if (navigatorTree != null) {
          DBObject dbObject =
            (DBObject)context.getProperty("ObjectAction.DBOBJECT");
          if (dbObject == null) {
            dbObject = new DBObject(context.getElement());
          }


          treeNode = navigatorTree.findTreeNode(dbObject.getURL(), navigatorTree.getRoot());
        }
      }
    }

    return treeNode;
  }

  /**
   * Null object gives null; otherwise the search goes by the object's URL.
   */
  public static NavigatorTreeNode findTreeNode(final DBObject object) {
    NavigatorTreeNode treeNode = null;

    if (object != null) {
      treeNode = findTreeNode(object.getURL());
    }

    return treeNode;
  }

  /**
   * Searches the database navigator tree from its root. The result is null if the URL, the window
   * or the tree is missing.
   */
  public static NavigatorTreeNode findTreeNode(final URL objectURL) {
    NavigatorTreeNode treeNode = null;

    if (objectURL != null) {
      final NavigatorWindow navigatorWindow =
        DBNavigatorManager.getInstance().getNavigatorWindow();
      if (navigatorWindow != null) {
        final NavigatorTree navigatorTree = navigatorWindow.getTree();
        if (navigatorTree != null) {
          treeNode = navigatorTree.findTreeNode(objectURL, navigatorTree.getRoot());
        }
      }
    }

    return treeNode;
  }

  /**
   * Alias of nullOrEmpty(String), used by the validator for required values.
   */
  public static boolean emptyValue(final String stringValue) {
    return nullOrEmpty(stringValue);
  }

  /**
   * True for null, "" and whitespace-only strings such as " \t", because trim removes leading and
   * trailing characters up to U+0020.
   */
  public static boolean nullOrEmpty(final String s) {
    return ( (s == null) || s.isEmpty() || (s.trim().length() == 0));
  }

  /**
   * Takes one new iterator and checks only whether a first element exists.
   */
  public static boolean nullOrEmpty(final Iterable<?> iterable) {
    return ( (iterable == null) || !iterable.iterator().hasNext());
  }

  /**
   * Null counts as "", so (null, "") are not different, while ("a", "A") are, since equals is
   * case-sensitive.
   */
  public static boolean valuesDifferent(final String firstValue, final String secondValue) {
    final String fv = firstValue != null ? firstValue : "";
    final String sv = secondValue != null ? secondValue : "";
    boolean areDifferent = false;

    if (!fv.equals(sv)) {
      areDifferent = true;
    }

    return areDifferent;
  }

  /**
   * Maps the six REST type keys to localized labels; an unknown key gives "". The type must not be
   * null, because a switch on a null String throws NullPointerException.
   */
  public static String getNLSObjectType(final String type) {
    String nlsObjectType = "";

    switch (type) {
      case "REST_MODULE":
        nlsObjectType = RestArb.getString("LABEL_MODULE");
        break;
      case "REST_MODULE_FOLDER":
        nlsObjectType = RestArb.getString("MODULES_FOLDER");
        break;
      case "REST_PRIVILEGE":
        nlsObjectType = RestArb.getString("LABEL_PRIVILEGE");
        break;
      case "REST_PRIVILEGE_FOLDER":
        nlsObjectType = RestArb.getString("PRIVILEGES_FOLDER");
        break;
      case "REST_ROLE":
        nlsObjectType = RestArb.getString("LABEL_ROLE");
        break;
      case "REST_ROLE_FOLDER":
        nlsObjectType = RestArb.getString("ROLES_FOLDER");
        break;
      default:
        break;
    }

    return nlsObjectType;
  }


}
