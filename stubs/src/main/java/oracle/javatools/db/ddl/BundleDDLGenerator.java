/* Stand-in for the IDE platform's DDL generator over property bundles. Each bundle entry is the
   template of one statement: the key is the object type (create) or DROP, or, for the text that
   depends on a value, <object type>.<property path>.<value>. In a template
     ${path}   is the token generator of that name, or the value of the property path of the object
               (name, schema, type, columns, primaryKey, foreignKeys, table, columnExpressions, an
               object property or a getter; dots go further), written as DDL writes it: names
               quoted where need be, lists joined by commas, nothing for null;
     @{path}   is the template of the entry <object type>.<path>.<value>, if there is one;
     [...]     is written only when every ${} in it has a value.
   The kind of each statement (its terminator) comes from getDDLType(object type or DROP). */
package oracle.javatools.db.ddl;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;

import oracle.javatools.db.AbstractDBObject;
import oracle.javatools.db.Column;
import oracle.javatools.db.Constraint;
import oracle.javatools.db.DBObject;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.FKConstraint;
import oracle.javatools.db.Index;
import oracle.javatools.db.SchemaObject;
import oracle.javatools.db.Table;
import oracle.javatools.db.sql.IndexObject;

public abstract class BundleDDLGenerator<T extends DDLType> extends DDLGenerator {
  private final DBObjectProvider provider;
  private final Properties templates = new Properties();
  private final Map<String, TokenGenerator> tokens = new HashMap<>();

  public BundleDDLGenerator(DBObjectProvider provider, String[] bundles) {
    this.provider = provider;
    for (String bundle : bundles) {
      try (InputStream in = getClass().getResourceAsStream(bundle)) {
        if (in == null) {
          throw new IllegalStateException("DDL bundle not found: " + bundle);
        }
        templates.load(in);
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  public BundleDDLGenerator(Class<?> databaseClass, DBObjectProvider provider, String[] bundles) {
    this(provider, bundles);
  }

  public DBObjectProvider getProvider() {
    return provider;
  }

  /** The kind of statement the entry (an object type, or DROP) writes. */
  protected abstract T getDDLType(String property);

  public void registerTokenGenerator(String name, TokenGenerator generator) {
    tokens.put(name, generator);
  }

  /** Adds (or replaces) the template of an entry. */
  public void addTemplate(String key, String template) {
    templates.setProperty(key, template);
  }

  public boolean hasTemplate(String key) {
    return templates.containsKey(key);
  }

  public DDL getCreateDDL(DDLOptions options, DBObject[] objects) {
    DDL ddl = new DDL();
    for (DBObject o : objects) {
      add(ddl, o, o.getType());
    }
    return ddl;
  }

  public DDL getDropDDL(DDLOptions options, DBObject[] objects) {
    DDL ddl = new DDL();
    for (DBObject o : objects) {
      add(ddl, o, "DROP");
    }
    return ddl;
  }

  private void add(DDL ddl, DBObject o, String key) {
    String template = templates.getProperty(key);
    if (template == null) {
      throw new UnsupportedDDLException("No DDL for " + key + " " + o.getName());
    }
    T type = getDDLType(key);
    ddl.addStatement(expand(template, o), type == null ? ";\n" : type.getTerminator());
  }

  private String expand(String template, DBObject o) {
    StringBuilder out = new StringBuilder();
    int i = 0;
    while (i < template.length()) {
      char c = template.charAt(i);
      if (c == '[') {
        int end = closing(template, i);
        String part = template.substring(i + 1, end);
        boolean complete = true;
        for (String path : paths(part)) {
          complete &= !render(getValueOrToken(o, path)).isEmpty();
        }
        if (complete) {
          out.append(expand(part, o));
        }
        i = end + 1;
      } else if ((c == '$' || c == '@') && template.startsWith("{", i + 1)) {
        int end = template.indexOf('}', i);
        String path = template.substring(i + 2, end);
        String value = render(getValueOrToken(o, path));
        if (c == '$') {
          out.append(value);
        } else {
          String sub = templates.getProperty(o.getType() + "." + path + "." + value);
          out.append(sub == null ? "" : expand(sub, o));
        }
        i = end + 1;
      } else {
        out.append(c);
        i++;
      }
    }
    return out.toString();
  }

  private static int closing(String s, int open) {
    int depth = 0;
    for (int i = open; i < s.length(); i++) {
      depth += s.charAt(i) == '[' ? 1 : s.charAt(i) == ']' ? -1 : 0;
      if (depth == 0) {
        return i;
      }
    }
    throw new IllegalArgumentException("Unclosed [ in " + s);
  }

  private static List<String> paths(String part) {
    List<String> paths = new ArrayList<>();
    for (int i = part.indexOf("${"); i >= 0; i = part.indexOf("${", i + 1)) {
      paths.add(part.substring(i + 2, part.indexOf('}', i)));
    }
    return paths;
  }

  private Object getValueOrToken(DBObject o, String path) {
    TokenGenerator t = tokens.get(path);
    if (t == null) {
      return getValue(o, path);
    }
    TokenContext ctx = new TokenContext(this, o);
    Object eval = t.evaluateToken(ctx);
    if (eval == null || Boolean.FALSE.equals(eval)) {
      return null;
    }
    t.generateToken(ctx);
    return ctx.getText();
  }

  /** The value of the property path of the object. */
  Object getValue(DBObject o, String path) {
    Object v = o;
    for (String seg : path.split("\\.")) {
      if (v == null) {
        return null;
      }
      v = segment(v, seg);
    }
    return v;
  }

  private Object segment(Object v, String seg) {
    if (v instanceof DBObject) {
      DBObject o = (DBObject) v;
      switch (seg) {
        case "name":
          return qualifiedName(o);
        case "columns":
          if (o instanceof Table) {
            StringJoiner j = new StringJoiner(",\n  ");
            for (Column c : ((Table) o).getColumns()) {
              j.add(quote(c.getName()) + " " + c.getDataTypeText() + (c.getDefaultValue() == null ? "" : " DEFAULT " + c.getDefaultValue())
                  + (c.isNotNull() ? " NOT NULL" : ""));
            }
            return j.toString();
          }
          break;
        case "primaryKey":
          if (o instanceof Table) {
            return ((Table) o).getPrimaryKey();
          }
          break;
        case "foreignKeys":
          if (o instanceof Table) {
            StringJoiner j = new StringJoiner(",\n  ");
            for (Constraint c : ((Table) o).getConstraints()) {
              if (c instanceof FKConstraint && ((FKConstraint) c).getReferencedTable() != null) {
                FKConstraint fk = (FKConstraint) c;
                j.add((fk.getName() == null ? "" : "CONSTRAINT " + quote(fk.getName()) + " ") + "FOREIGN KEY ("
                    + render(fk.getColumns()) + ") REFERENCES " + qualifiedName(fk.getReferencedTable()) + " ("
                    + render(fk.getReferencedConstraint().getColumns()) + ")"
                    + (fk.getOnDeleteAction() == FKConstraint.ReferentialAction.CASCADE ? " ON DELETE CASCADE" : ""));
              }
            }
            return j.toString();
          }
          break;
        case "columnExpressions":
          if (o instanceof Index) {
            StringJoiner j = new StringJoiner(", ");
            for (IndexObject io : ((Index) o).getColumnExpressions()) {
              String text = io.getExpression().getSQLText();
              j.add((text.matches("[A-Za-z][\\w$#]*") ? quote(text) : text) + ("DESC".equals(io.getOrder()) ? " DESC" : ""));
            }
            return j.toString();
          }
          break;
        default:
          Object p = o.getProperty(seg);
          if (p != null || (o instanceof AbstractDBObject && ((AbstractDBObject) o).hasProperty(seg))) {
            return p;
          }
      }
    }
    for (String prefix : new String[] { "get", "is" }) {
      try {
        Method m = v.getClass().getMethod(prefix + Character.toUpperCase(seg.charAt(0)) + seg.substring(1));
        return m.invoke(v);
      } catch (ReflectiveOperationException e) {
        // no such getter
      }
    }
    return null;
  }

  private static String qualifiedName(DBObject o) {
    String name = quote(o.getName());
    if (o instanceof SchemaObject && ((SchemaObject) o).getSchema() != null) {
      return quote(((SchemaObject) o).getSchema().getName()) + "." + name;
    }
    return name;
  }

  /** The name as DDL writes it: as is when it is a plain upper-case identifier and no reserved word, else quoted (a quote inside doubled). */
  private static String quote(String name) {
    return name == null || name.startsWith("\"") ? name : oracle.dbtools.db.DBUtil.quoteIdentifier(name.replace("\"", "\"\""), '"');
  }

  private static String render(Object v) {
    if (v == null) {
      return "";
    }
    if (v instanceof Constraint) {
      Constraint c = (Constraint) v;
      return (c.getName() == null ? "" : "CONSTRAINT " + quote(c.getName()) + " ") + c.getType() + " (" + render(c.getColumns()) + ")";
    }
    if (v instanceof DBObject) {
      return quote(((DBObject) v).getName());
    }
    if (v.getClass().isArray()) {
      List<Object> items = new ArrayList<>();
      for (int i = 0; i < Array.getLength(v); i++) {
        items.add(Array.get(v, i));
      }
      v = items;
    }
    if (v instanceof Collection) {
      StringJoiner j = new StringJoiner(", ");
      for (Object item : (Collection<?>) v) {
        j.add(render(item));
      }
      return j.toString();
    }
    if (v instanceof Enum) {
      return ((Enum<?>) v).name();
    }
    return v.toString();
  }

  /** Whether the property of objects of the class can be written in DDL. */
  public boolean supportsProperty(Class<? extends DBObject> objectClass, String property) {
    return true;
  }

  @SuppressWarnings("rawtypes")
  public Collection getAllowedPropertyValues(DBObject object, DBObject reference, String property) {
    return super.getAllowedPropertyValues(object, reference, property);
  }

  protected boolean canChangeWithAlter(oracle.javatools.db.SystemObject object,
      oracle.javatools.db.SystemObject otherObject, String property) {
    return super.canChangeWithAlter(object, otherObject, property);
  }
}
