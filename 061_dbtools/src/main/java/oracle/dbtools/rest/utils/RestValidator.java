/*
 * Checks REST modules, templates, handlers and privileges, and collects localized error messages
 * instead of throwing. Each public isValid method clears the shared message list, runs the private
 * checks and returns true only if none added a message; getErrorMessages then renders the list.
 * _moduleName and _templateURI are set before the template and handler checks run, so headers and
 * URI-parameter checks refer to the current module and template. These fields and the message list
 * live on the instance, so one instance should not run two validations at once.
 */
package oracle.dbtools.rest.utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestHandlerParameter;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.model.RestPrivilege;
import oracle.dbtools.rest.model.RestResourceHandler;
import oracle.dbtools.rest.model.RestTemplate;

public class RestValidator {
  /**
   * Platform line separator, used to frame headers and to join messages in getErrorMessages.
   */
  private static final String NEWLINE = System.getProperty("line.separator");
  private static final List<String> IMPLICIT_BIND_PARAMETERS = new ArrayList<String>();
  static {
    IMPLICIT_BIND_PARAMETERS.add("page_offset");
    IMPLICIT_BIND_PARAMETERS.add("page_size");
    IMPLICIT_BIND_PARAMETERS.add("row_count");
    IMPLICIT_BIND_PARAMETERS.add("row_offset");
    IMPLICIT_BIND_PARAMETERS.add("current_user");
    IMPLICIT_BIND_PARAMETERS.add("content_type");
    IMPLICIT_BIND_PARAMETERS.add("body"); 
  }

  /**
   * Created by the first clearMessages or addErrorMessage call; it collects messages from every
   * check run by one isValid call.
   */
  private ArrayList<String> _messages;
  /**
   * Context for headers and for template URI parameters; it is kept from one call to the next
   * until overwritten.
   */
  private String _moduleName;
  private String _templateURI;

  public RestValidator() {}

  /**
   * Checks all modules first, then all privileges; either list may be null.
   */
  public boolean isValidRESTfulServices(final List<RestModule> modules,
                                        final List<RestPrivilege> privileges) {
    clearMessages();
    validateRESTfulServices(modules, privileges);
    if (_messages.size() == 0) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isValidResourceModule(final RestModule module) {
    clearMessages();
    validate(module);
    if (_messages.size() == 0) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isValidPrivilege(final RestPrivilege privilege) {
    clearMessages();
    validate(privilege);
    if (_messages.size() == 0) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * Null names become "", so the handler header always uses the module, template and handler form.
   * A null handler adds no message and so returns true.
   */
  public boolean isValidHandler(final String moduleName, final String templateURI, 
                                final RestResourceHandler handler) {
    clearMessages();    
    _moduleName = moduleName != null ? moduleName : "";
    _templateURI = templateURI != null ? templateURI : "";
    validateHandlers(handler);
    if (_messages.size() == 0) {
      return true;
    } else {
      return false;
    }    
  }

  private void validateRESTfulServices(final List<RestModule> modules,
                                       final List<RestPrivilege> privileges) {

    if (modules != null) {
      for (final RestModule module : modules) {
        validate(module);
      }
    }

    if (privileges != null) {
      for (final RestPrivilege privilege : privileges) {
        validate(privilege);
      }
    }
  }

  /**
   * The module must not be null, because validateModule reads its name first. Each template is
   * checked, and then each handler in the template's map, in the map's iteration order, with
   * _templateURI set to that template's pattern. Templates must not be null, since their handler
   * map is read directly.
   */
  private void validate(RestModule module) {
    validateModule(module);

    _moduleName = (module != null) ? module.getName() : "";

    if (module.getTemplates() != null) {
      for (final RestTemplate template : (List<RestTemplate>) (List) module.getTemplates()) {
        _templateURI = (template != null) ? template.getURIPattern() : "";
        validateTemplates(template);

        Map<RestResourceHandler.HTTP_METHOD_TYPE, RestResourceHandler> handlers =
          template.getResourceHandlers();
        for (final RestResourceHandler.HTTP_METHOD_TYPE methodType : handlers.keySet()) {
          validateHandlers(handlers.get(methodType));
        }
      }
    }
  }

  private void validate(RestPrivilege privilege) {
    validatePrivilege(privilege);
  }

  /**
   * The name is required; when it is missing, a header built from that name goes before the
   * message.
   */
  private void validatePrivilege(final RestPrivilege privilege) {
    final List<String> errorMsgs = new ArrayList<String>();
    
    final String privilegeName = privilege.getName();
    
    if (RestUtils.emptyValue(privilegeName)) {
      errorMsgs.add(RestArb.format("ERROR_VALUE_REQUIRED", RestArb.getString("LABEL_SEC_NAME")));
    }

    if (errorMsgs.size() > 0) {
      // add a blank line and header to errorMsgs
      errorMsgs.add(0, getPrivilegeHeader(privilegeName));

      addErrorMessage(errorMsgs);
    }
  }

  /**
   * The module name is required. A non-blank URI prefix must parse as java.net.URI; for example,
   * "a b/" fails because of the space. Because template and handler are null here, getHeader picks
   * the module-only header.
   */
  private void validateModule(final RestModule module) {
    final List<String> errorMsgs = new ArrayList<String>();

    final String moduleName = module.getName();
    final String moduleURIPrefix = module.getURIPrefix();
    if (RestUtils.emptyValue(moduleName)) {
      errorMsgs.add(RestArb.format("ERROR_VALUE_REQUIRED", RestArb.getString("LABEL_MODULE_NAME")));
    }

    if (!RestUtils.emptyValue(moduleURIPrefix)) {
      try {
        new URI(moduleURIPrefix);
      } catch (final URISyntaxException e) {
        errorMsgs.add(RestArb.format("ERROR_URI_SYNTAX", RestArb.getString("LABEL_URI_PREFIX")));
      }
    }

    if (errorMsgs.size() > 0) {
      // add a blank line and header to errorMsgs
      errorMsgs.add(0, getHeader(moduleName, null, null));

      addErrorMessage(errorMsgs);
    }
  }

  /**
   * A blank pattern reports MISSING_URI. Otherwise a pattern that RestTemplatePattern recognizes
   * as a URI template is checked as one, and any other pattern is checked as a route pattern, each
   * with its own label.
   */
  private void validateTemplates(final RestTemplate template) {
    final List<String> errorMsgs = new ArrayList<String>();

    final String uriTemplate = template.getURIPattern();
    if (RestUtils.emptyValue(uriTemplate)) {
      errorMsgs.add(RestArb.format("MISSING_URI", _moduleName));
    } else {
      if (RestTemplatePattern.isURITemplatePattern(uriTemplate)) {
        if (!RestTemplatePattern.isValidURITemplate(uriTemplate)) {
          errorMsgs.add(RestArb.format("URI_SYNTAX_ERROR", RestArb.getString("LABEL_URI_TEMPLATE")));
        }
      } else {
        if (!RestTemplatePattern.isValidRoutePattern(uriTemplate)) {
          errorMsgs.add(RestArb.format("URI_SYNTAX_ERROR", RestArb.getString("LABEL_ROUTE_PATTERN")));
        }
      }
    }
    
    if (errorMsgs.size() > 0) {
      // add blank line and header to errorMsgs
      errorMsgs.add(0, getHeader(_moduleName, _templateURI, null));

      addErrorMessage(errorMsgs);
    }
  }

  /**
   * Null handlers are ignored. SQL checks run before parameter checks, and their messages share
   * one header naming the module, the template and the localized HTTP method.
   */
  private void validateHandlers(final RestResourceHandler handler) {
    if (handler == null) {
      return;
    }

    final ArrayList<String> errorMsgs = new ArrayList<String>();

    validateSQL(handler, errorMsgs);
    validateHandlerParameters(handler, errorMsgs);

    if (!errorMsgs.isEmpty()) {
      // add a blank line and header to errorMsgs
      errorMsgs.add(0, getHeader(_moduleName, _templateURI, handler.getMethodType().getNLS()));

      addErrorMessage(errorMsgs);
    }
  }

  /**
   * With empty SQL, GET handlers get MISSING_STATEMENT naming PL/SQL or query by source type;
   * other methods get MISSING_PLSQL with the raw method type. With SQL present, the lexical and
   * syntax checks run.
   */
  private void validateSQL(final RestResourceHandler handler, List<String> errorMsgs) {
    if (RestUtils.emptyValue(handler.getSQL())) {
      if (handler.getMethodType() == RestResourceHandler.HTTP_METHOD_TYPE.GET) {
        if (handler.getSourceType() == RestResourceHandler.SOURCE_TYPE.PLSQL) {
          errorMsgs.add(RestArb.format("MISSING_STATEMENT", RestArb.getString("PL_SQL"),
                                       handler.getMethodType().getNLS()));
        } else {
          errorMsgs.add(RestArb.format("MISSING_STATEMENT", RestArb.getString("QUERY"),
                                       handler.getMethodType().getNLS()));
        }
      } else {
        errorMsgs.add(RestArb.format("MISSING_PLSQL", handler.getMethodType()));
      }
    } else {
      checkSQLLegalForHandler(handler, errorMsgs);
    }
  }

  /**
   * Walks the lexer tokens. The counter i counts every token, so the start-word rule applies only
   * when token 0 is itself an identifier. PL/SQL must start with declare or begin, and queries
   * with select or with. For non-PL/SQL sources, a later delete, update or insert identifier is
   * flagged. Example: query "update t set x=1" fails the start rule, and "select 1 from dual"
   * passes.
   */
  private void checkSQLLegalForHandler(final RestResourceHandler handler, List<String> errorMsgs) {
    List<String> msgs = new ArrayList<String>();

    List<LexerToken> tokens = LexerToken.parse(handler.getSQL(), false);
    boolean hasDeleteOp = false;
    boolean hasUpdateOP = false;
    boolean hasInsert = false;
    boolean isBad = false;
    String badMsg = null;
    int i = 0;
    for (LexerToken t : tokens) {
      if (t.type == Token.IDENTIFIER) {
        if (i == 0) {
          // only declare/begin for plsql and select/with for query are allowed as the first token
          if (handler.getSourceType() == RestResourceHandler.SOURCE_TYPE.PLSQL) {
            if (!t.content.equalsIgnoreCase("declare") && !t.content.equalsIgnoreCase("begin")) {
              badMsg = RestArb.format("INVALID_PLSQL_STMT", handler.getMethodType()
                      .getNLS());
              isBad = true;
              break;
            }
          } else {
            if (!t.content.equalsIgnoreCase("select") && !t.content.equalsIgnoreCase("with")) {
              badMsg = RestArb.format("INVALID_QUERY_STMT", handler.getSourceType()
                      .getNLS());
              isBad = true;
              break;
            }

          }
        } else {
          if (handler.getSourceType() != RestResourceHandler.SOURCE_TYPE.PLSQL) {
            if (t.content.equalsIgnoreCase("delete")) {
              hasDeleteOp = true;
            }
            else if (t.content.equalsIgnoreCase("update")) {
              hasUpdateOP = true;
            }
            else if (t.content.equalsIgnoreCase("insert")) {
              hasInsert = true;
            }
          }
        }
      }
      i++;
    }

    // A bad first word replaces the DML findings; otherwise at most one message is added per DML
    // kind.
    if (isBad) {
      msgs.add(badMsg);
    }
    else {
      // Exclude any DML operation
      if (hasDeleteOp) {
        msgs.add(RestArb.format("HANDLER_SQL_ERROR", RestArb.getString("DML_DELETE"),
                                handler.getMethodType().getNLS(),
                                handler.getSourceType().getNLS()));
      }

      if (hasUpdateOP) {
        msgs.add(RestArb.format("HANDLER_SQL_ERROR", RestArb.getString("DML_UPDATE"),
                                handler.getMethodType().getNLS(),
                                handler.getSourceType().getNLS()));
      }

      if (hasInsert) {
        msgs.add(RestArb.format("HANDLER_SQL_ERROR", RestArb.getString("DML_INSERT"),
                                handler.getMethodType().getNLS(),
                                handler.getSourceType().getNLS()));
      }
    }

    // Syntax is parsed only when the lexical checks passed, so one handler never reports both
    // kinds. PL/SQL is checked against the "sql_statements" and "subprg_body" rules, and queries
    // with checkSQLQuerySyntax.
    if (msgs.size() == 0) {
      //check syntax
      SyntaxError error=null;
      if (handler.getSourceType() == RestResourceHandler.SOURCE_TYPE.PLSQL) {
        error = SyntaxError.checkSyntax( handler.getSQL(), new String[]{ "sql_statements", "subprg_body"});
      }else{
        error = SyntaxError.checkSQLQuerySyntax( handler.getSQL() );
      }
      if( error!=null ){
        msgs.add( error.getDetailedMessage() );
      }
    }
 
    if (msgs.size() > 0) {
      errorMsgs.addAll(msgs);
    }
  }
  
  /**
   * Skipped when SQL is empty, since validateSQL has already reported that. A parameter's binding
   * name is its bind variable, or its name when the bind variable is blank. Each URI parameter and
   * each binding name must match a SQL bind name, ignoring case. Example: if getParameters gives
   * [id] and getBindNames gives [EMPNO], MISSING_BINDVAR_URIPARM is reported for id.
   */
  private void validateHandlerParameters(final RestResourceHandler handler, 
                                         List<String> errorMsgs) {

    if ( (handler == null) || RestUtils.emptyValue(handler.getSQL())) {
      return;
    }

    List<RestHandlerParameter> params = handler.getParameters();
    List<String> bindValues = new ArrayList<String>();

    if (params != null && !params.isEmpty()) {
      // A 1-based position that counts every parameter, including ones with errors, so the
      // reported number matches the row in the list.
      int paramNum = 1;
      String paramName;
      String paramBindVar;

      for (final RestHandlerParameter handlerParam : params) {
        paramName = handlerParam.getName();
        paramBindVar = handlerParam.getBindVariable();
        if (RestUtils.emptyValue(paramName)) {
          errorMsgs.add(RestArb.format("PARAM_MISSING_NAME", String.valueOf(paramNum)));
        } else {
          if (RestUtils.emptyValue(paramBindVar)) {
            bindValues.add(paramName);
          } else {
            bindValues.add(paramBindVar);
          }
        }

        paramNum++;
      }
    }
    
    // Localized PL/SQL or query label for the missing-bind messages.
    String handlerSQLType = (handler.getSourceType() == RestResourceHandler.SOURCE_TYPE.PLSQL) ? 
                          RestArb.getString("PL_SQL") : RestArb.getString("QUERY");
    List<String> sqlBindValues = DBUtil.getBindNames(handler.getSQL());

    List<String> uriParameters = RestTemplatePattern.getParameters(_templateURI);
    boolean found = false;
    if (uriParameters != null && !uriParameters.isEmpty()) {
      for (final String uriParam : uriParameters) {
        found = false;
        if (sqlBindValues != null && !sqlBindValues.isEmpty()) {
          for (final String bindVar : sqlBindValues) {
            if (bindVar.equalsIgnoreCase(uriParam)) {
              found = true;
              break;
            }
          }
        }
        if (!found) {
          errorMsgs.add(RestArb.format("MISSING_BINDVAR_URIPARM", uriParam,
                                       handler.getMethodType().getNLS(), 
                                       handlerSQLType));
        }
      }
    }

    // Parameters without a name are not in bindValues, so they get only the PARAM_MISSING_NAME
    // message.
    if (bindValues != null && !bindValues.isEmpty()) {
      for (final String bVal : bindValues) {
        found = false;            
        if (sqlBindValues != null && !sqlBindValues.isEmpty()) {
          for (final String bindVar : sqlBindValues) {
            if (bindVar.equalsIgnoreCase(bVal)) {
              found = true;
              break;
            }
          }
        }
        if (!found) {
          errorMsgs.add(RestArb.format("MISSING_BINDVAR_HANDLERPARAM", 
                                       handler.getMethodType().getNLS(), bVal, handlerSQLType));
        }
      }
    }    
  }
  
  /**
   * Chooses the most specific header whose arguments are all non-null. The leading newline puts a
   * blank line between groups; with a null module name only two newlines are returned.
   */
  private String getHeader(final String moduleName, final String templateURI, 
                           final String handlerType) {
    if (moduleName != null && templateURI != null && handlerType != null) {
      return NEWLINE + RestArb.format("ERROR_HDR_MODULE_TEMPLATE_HANDLER", moduleName, templateURI, handlerType) + NEWLINE;
    } else if (moduleName != null && templateURI != null) {
      return NEWLINE + RestArb.format("ERROR_HDR_MODULE_TEMPLATE", moduleName, templateURI) + NEWLINE;
    } else if (moduleName != null) {
      return NEWLINE + RestArb.format("ERROR_HDR_MODULE", moduleName) + NEWLINE;
    } else {
      return NEWLINE + NEWLINE;
    }
  }

  /**
   * Same framing as getHeader, using the privilege header, or two newlines when the name is null.
   */
  private String getPrivilegeHeader(final String privilegeName) {
    if (privilegeName != null) {
      return NEWLINE + RestArb.format("ERROR_HDR_PRIVILEGE", privilegeName) + NEWLINE;
    } else {
      return NEWLINE + NEWLINE;
    }
  }

  /**
   * Null when there are no messages. Otherwise the current time comes first, then each message on
   * its own line, so headers already wrapped in newlines leave blank lines between groups.
   */
  public String getErrorMessages() {
    if (_messages != null && _messages.size() > 0) {
      final StringBuilder sb = new StringBuilder();
      
      sb.append(Calendar.getInstance().getTime()).append(NEWLINE);
      for (final String msg : _messages) {
        sb.append(msg).append(NEWLINE);
      }

      return sb.toString();
    } else {
      return null;
    }
  }

  /**
   * Appends in order after any earlier groups, creating the list if needed.
   */
  private void addErrorMessage(final List<String> errorMsgs) {
    if (_messages == null) {
      _messages = new ArrayList<String>();
    }

    _messages.addAll(errorMsgs);
  }
  
  /**
   * Keeps _messages non-null, which the isValid methods rely on when they read its size.
   */
  private void clearMessages() {
    if (_messages == null) {
      _messages = new ArrayList<String>();
    } else {
      _messages.clear();
    }
  }
}
