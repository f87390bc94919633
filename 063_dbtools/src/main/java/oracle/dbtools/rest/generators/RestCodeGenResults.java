/*
 * Builds PL/SQL text by filling named templates of the RestCodeGenerator singleton with maps whose
 * values are already SQL literals or raw numbers, so the templates only place them. The public
 * generators compose private pieces: a module definition, then for each template its definition
 * followed by its handlers, each handler followed by its parameters, all joined with NEWLINE.
 * Wrapping in the beginEnd template is always the last step and covers the whole joined text. The
 * class keeps no state between calls, so the constructors set nothing and any instance gives the
 * same output.
 */
package oracle.dbtools.rest.generators;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.rest.model.RestHandlerParameter;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.model.RestPrivilege;
import oracle.dbtools.rest.model.RestResourceHandler;
import oracle.dbtools.rest.model.RestResourceHandler.HTTP_METHOD_TYPE;
import oracle.dbtools.rest.model.RestTemplate;

/**
 * The ORDS PL/SQL calls that define a REST module, its templates and their handlers in the
 * database, from the REST model: rendered from the "ordsgen" templates of {@link RestCodeGenerator}
 * (oracle/dbtools/rest/generators/templates/ordsgen.stg). With beginEnd the calls stand in one
 * anonymous block; with commit the block commits.
 */
public class RestCodeGenResults {
    public static final String NEWLINE = "\n";

    public RestCodeGenResults() {
    }

    /** The calls are the same for each database release. */
    public RestCodeGenResults(String dbVersion) {
    }

    /** The module, each of its templates and each template's handlers. */
    public String generateModuleTemplatesHandlers(RestModule module, boolean beginEnd, boolean commit) {
        // The module definition comes first, so that the module exists before the templates and
        // handlers appended after it refer to it.
        StringBuilder sb = new StringBuilder(defineModule(module));
        // A null template list, like an empty one, leaves the module definition alone in the
        // result.
        if (module.getTemplates() != null) {
            for (RestTemplate template : module.getTemplates()) {
                sb.append(NEWLINE).append(templateAndHandlers(module.getName(), template));
            }
        }
        // Wrapping happens once around the joined text, so every definition shares one block and,
        // with commit, one commit at its end.
        return beginEnd ? getBeginStatementsEnd(sb.toString(), commit) : sb.toString();
    }

    /** The module, its templates and their handlers, in one committed block with beginEnd. */
    public String generateModuleTemplatesHandlers(RestModule module, boolean beginEnd) {
        // commit only matters when beginEnd is true; without the block the text is returned as is.
        return generateModuleTemplatesHandlers(module, beginEnd, true);
    }

    /** A template of the named module with its handlers (its definition replaces the stored one). */
    public String generateTemplateHandlers(String moduleName, RestTemplate template, boolean beginEnd) {
        // Delegates to generateTemplate, whose block always commits.
        return generateTemplate(moduleName, template, beginEnd);
    }

    public String getDeleteModule(String name, boolean beginEnd) {
        // call quotes the name, so a name O'Brien reaches the template as 'O''Brien'.
        return call("deleteModule", beginEnd, "name", name);
    }

    /** A null new name or base path keeps the module's. */
    public String getRenameModule(String name, String newName, String newBasePath, boolean beginEnd) {
        // A null value goes through q and reaches the template as the bare word NULL.
        return call("renameModule", beginEnd, "name", name, "newName", newName, "newBasePath", newBasePath);
    }

    /** The privilege with its roles, protected URI patterns and modules. */
    public String generatePrivilege(RestPrivilege privilege, boolean beginEnd) {
        // Scalars are quoted one by one through q; roles, patterns and modules go in as lists of
        // quoted literals for the template to lay out.
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("name", q(privilege.getName()));
        // qs turns a null list into an empty one, so the template gets no entries rather than a
        // null.
        p.put("roles", qs(privilege.getRoles()));
        p.put("patterns", qs(privilege.getURIPatterns()));
        p.put("modules", qs(privilege.getModules()));
        p.put("label", q(privilege.getTitle()));
        p.put("description", q(privilege.getDescription()));
        p.put("comments", q(privilege.getComments()));
        String code = RestCodeGenerator.getInstance().getTemplate("definePrivilege", p);
        return beginEnd ? getBeginStatementsEnd(code, true) : code;
    }

    public String getDeletePrivilege(String name, boolean beginEnd) {
        return call("deletePrivilege", beginEnd, "name", name);
    }

    public String getRenamePrivilege(String name, String newName, boolean beginEnd) {
        return call("renamePrivilege", beginEnd, "name", name, "newName", newName);
    }

    public String getCreateRole(String name, boolean beginEnd) {
        return call("createRole", beginEnd, "name", name);
    }

    public String getDeleteRole(String name, boolean beginEnd) {
        return call("deleteRole", beginEnd, "name", name);
    }

    public String getRenameRole(String name, String newName, boolean beginEnd) {
        return call("renameRole", beginEnd, "name", name, "newName", newName);
    }

    /** The schema's REST enabling (its URL mapping and whether its objects need authorization). */
    public String getEnableSchema(String schema, String urlMappingType, String urlMappingPattern, boolean autoRestAuth) {
        // Never wrapped in a block; autoRestAuth is passed as the bare word TRUE or FALSE, a
        // PL/SQL boolean rather than a text literal.
        return call("enableSchema", false, "schema", schema, "urlMappingType", urlMappingType,
                "urlMappingPattern", urlMappingPattern, "autoRestAuth", autoRestAuth ? "TRUE" : "FALSE");
    }

    /** A template of literal arguments (name, value pairs; autoRestAuth is passed as written). */
    private String call(String template, boolean beginEnd, String... args) {
        Map<String, Object> p = new HashMap<String, Object>();
        // args alternate key and value: ("name", "A", "newName", "B") puts name='A' and
        // newName='B' into the map.
        for (int i = 0; i < args.length; i += 2) {
            // Only the value under the key autoRestAuth stays raw; every other value is quoted.
            p.put(args[i], "autoRestAuth".equals(args[i]) ? args[i + 1] : q(args[i + 1]));
        }
        String code = RestCodeGenerator.getInstance().getTemplate(template, p);
        return beginEnd ? getBeginStatementsEnd(code, true) : code;
    }

    private static List<String> qs(List<String> values) {
        // A new list is built even for null input, so callers never get null back.
        List<String> quoted = new java.util.ArrayList<String>();
        if (values != null) {
            for (String v : values) {
                quoted.add(q(v));
            }
        }
        return quoted;
    }

    /** The module and one template (with its handlers), the template left out when null. */
    public String generateModuleTemplate(RestModule module, RestTemplate template, boolean beginEnd) {
        String code = defineModule(module);
        // With a null template the result is the module definition alone.
        if (template != null) {
            code += NEWLINE + templateAndHandlers(module.getName(), template);
        }
        return beginEnd ? getBeginStatementsEnd(code, true) : code;
    }

    /** A template of the named module, with its handlers. */
    public String generateTemplate(String moduleName, RestTemplate template, boolean beginEnd) {
        String code = templateAndHandlers(moduleName, template);
        return beginEnd ? getBeginStatementsEnd(code, true) : code;
    }

    /** A handler of the module's template, with its parameters. */
    public String generateHandler(String moduleName, String uriPattern, RestResourceHandler handler, boolean beginEnd) {
        String code = getDefineHandler(moduleName, uriPattern, handler);
        // A null handler gives null, and the null check keeps it null instead of wrapping it in a
        // block.
        return beginEnd && code != null ? getBeginStatementsEnd(code, true) : code;
    }

    public String getPublishedModule(RestModule module) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("name", q(module.getName()));
        // The same PUBLISHED or NOT_PUBLISHED mapping as in defineModule; this text is never
        // wrapped in a block.
        p.put("status", q(module.isPublished() ? "PUBLISHED" : "NOT_PUBLISHED"));
        return RestCodeGenerator.getInstance().getTemplate("publishModule", p);
    }

    public String getDefineTemplate(String moduleName, RestTemplate template) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("module", q(moduleName));
        p.put("pattern", q(template.getURIPattern()));
        // The priority is a number, so it is placed unquoted.
        p.put("priority", String.valueOf(template.getPriority()));
        // A template without an entity tag gets NULL; the hash type becomes 'HASH', and any other
        // type string is quoted as it stands.
        String etag = template.getEntityTag() == null ? null : template.getEntityTag().getType();
        p.put("etagType", q(RestTemplate.ENTITY_TAG_HASH.equals(etag) ? "HASH" : etag));
        p.put("etagQuery", q(template.getEntityTagQuery()));
        p.put("comments", q(template.getComments()));
        return RestCodeGenerator.getInstance().getTemplate("defineTemplate", p);
    }

    /** The handler and its parameters; null for no handler. */
    public String getDefineHandler(String moduleName, String uriPattern, RestResourceHandler handler) {
        if (handler == null) {
            return null;
        }
        // A handler without a method type is defined as GET.
        String method = handler.getMethodType() == null ? HTTP_METHOD_TYPE.GET.getType() : handler.getMethodType().getType();
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("module", q(moduleName));
        p.put("pattern", q(uriPattern));
        // Locale.ROOT keeps the upper-casing the same in any default locale, e.g. "get" always
        // becomes 'GET'.
        p.put("method", q(method.toUpperCase(Locale.ROOT)));
        p.put("sourceType", q(handler.getGeneratorType()));
        p.put("itemsPerPage", String.valueOf(handler.getPaginationSize()));
        List<String> mimes = handler.getMimeTypes();
        // The MIME types become one comma-joined literal; a null list gives an empty text literal
        // rather than NULL.
        p.put("mimesAllowed", q(mimes == null ? "" : String.join(",", mimes)));
        p.put("comments", q(handler.getComments()));
        p.put("source", q(handler.getSQL()));
        // The handler definition comes first, then one parameter call per parameter, each
        // repeating module, pattern and method to name its handler.
        StringBuilder sb = new StringBuilder(RestCodeGenerator.getInstance().getTemplate("defineHandler", p));
        if (handler.getParameters() != null) {
            for (RestHandlerParameter param : handler.getParameters()) {
                Map<String, Object> a = new HashMap<String, Object>();
                a.put("module", q(moduleName));
                a.put("pattern", q(uriPattern));
                a.put("method", q(method.toUpperCase(Locale.ROOT)));
                a.put("name", q(param.getName()));
                a.put("bindVariable", q(param.getBindVariable()));
                // HTTP_HEADER maps to HEADER, RESPONSE to RESPONSE, any other source type to URI,
                // and a missing one to NULL.
                a.put("sourceType", q(param.getSourceType() == null ? null
                        : param.getSourceType() == RestHandlerParameter.SOURCE_TYPE.HTTP_HEADER ? "HEADER"
                        : param.getSourceType() == RestHandlerParameter.SOURCE_TYPE.RESPONSE ? "RESPONSE" : "URI"));
                // The data type is upper-cased with Locale.ROOT; the access method is passed as
                // its type string without case change.
                a.put("paramType", q(param.getDataType() == null ? null : param.getDataType().getType().toUpperCase(Locale.ROOT)));
                a.put("accessMethod", q(param.getAccessMethod() == null ? null : param.getAccessMethod().getType()));
                a.put("comments", q(param.getComments()));
                sb.append(NEWLINE).append(RestCodeGenerator.getInstance().getTemplate("defineParameter", a));
            }
        }
        return sb.toString();
    }

    /** The statements in one anonymous block, committed at its end with commit. */
    public String getBeginStatementsEnd(String statements, boolean commit) {
        Map<String, Object> p = new HashMap<String, Object>();
        // The statements are code, so they are placed raw, not through q.
        p.put("statements", statements);
        // The commit key is put only when commit is true, so without it the template finds no
        // commit value at all.
        if (commit) {
            p.put("commit", Boolean.TRUE);
        }
        return RestCodeGenerator.getInstance().getTemplate("beginEnd", p);
    }

    private String defineModule(RestModule module) {
        Map<String, Object> p = new HashMap<String, Object>();
        // Published maps to 'PUBLISHED', anything else to 'NOT_PUBLISHED', the same as in
        // getPublishedModule.
        p.put("name", q(module.getName()));
        p.put("basePath", q(module.getURIPrefix()));
        p.put("itemsPerPage", String.valueOf(module.getPaginationSize()));
        p.put("status", q(module.isPublished() ? "PUBLISHED" : "NOT_PUBLISHED"));
        p.put("comments", q(module.getComments()));
        return RestCodeGenerator.getInstance().getTemplate("defineModule", p);
    }

    private String templateAndHandlers(String moduleName, RestTemplate template) {
        StringBuilder sb = new StringBuilder(getDefineTemplate(moduleName, template));
        // Handlers follow the declaration order of HTTP_METHOD_TYPE, at most one per method;
        // methods with no handler are skipped.
        for (HTTP_METHOD_TYPE method : HTTP_METHOD_TYPE.values()) {
            RestResourceHandler handler = template.getResourceHandler(method);
            if (handler != null) {
                sb.append(NEWLINE).append(getDefineHandler(moduleName, template.getURIPattern(), handler));
            }
        }
        return sb.toString();
    }

    /** A SQL text literal of the value, NULL for none. */
    private static String q(String value) {
        // Single quotes are doubled, e.g. it's gives 'it''s'; null gives the unquoted keyword
        // NULL.
        return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
    }
}
