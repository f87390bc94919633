/*
 * Builds ALTER TYPE statements that turn one parsed object type definition into another. TypeInfo
 * extracts the name, attributes, methods, attributes added by alters, and extra alter clauses from
 * each source. alters gathers the new attributes into one ADD ATTRIBUTE … CASCADE statement and
 * drops each old method that a new method replaces by name. It then adds all new methods in one
 * statement and appends the remaining extra alter clauses, owner-qualified by prefixObjectName.
 */
package oracle.dbtools.extension.project.diff;

import java.util.List;

import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.plsql.ParsedSql;

public class TypeDiff extends ObjectDiff {

  TypeInfo ty1 = null;
  TypeInfo ty2 = null;

  public TypeDiff(ParsedSql parsed1, ParsedSql parsed2) throws Exception {
    super(parsed1, parsed2);
    ty1 = new TypeInfo(parsed1);
    ty2 = new TypeInfo(parsed2);
  }

  @Override
  public String alters() {
    String ret = "";
    String alterPrefix = "alter type " + ty1.name + "\n";
    int i = 0;
    List<ParseNode> fields = newClauses(ty1.fields, ty2.fields);
    String content = "";
    for (ParseNode n : fields) {
      // Skips an attribute that an ALTER in the old source already added.
      if (ty1.findInAlters(ty2.target.content(n)) != null) continue;
      // i counts emitted attributes so commas appear only between them.
      if (i++ != 0) content += ",";
      content += ty2.target.content(n);
    }
    if (0 < content.length()) {
      ret += alterPrefix + "add ATTRIBUTE (" + content + ") cascade;\n";
    }
    content = "";
    List<ParseNode> methods = newClauses(ty1.methods, ty2.methods);
    for (ParseNode n : methods) {
      // Entries are separated by commas only within the method clause, independent of the
      // attribute loop.
      if (content.length() != 0) content += ",";
      content += "add " + ty2.target.content(n) + " cascade";
      ParseNode dNode=null;
      for (ParseNode n1: ty1.methods){
        if (ty1.methodName(n1).equals(ty2.methodName(n))){
          dNode=n1;
          break;
        }
      }
      
      // A new method whose name equals an old one counts as a modification. Its drop is appended
      // to ret at once, so every drop precedes the combined add statement.
      if (dNode!=null){//modification
        String drop =ty1.target.content(dNode);
        ParseNode callSpecs=null;
        // Keeps the last descendant containing call_specification.
        for (ParseNode n1: dNode.descendants()){       
          if (n1.contains("call_specification"))
            callSpecs=n1;
        }

        if (callSpecs !=null) {
          // The drop text runs from the start of the method's first token to the start of the
          // token just before the call specification, leaving out the implementation part.
          drop=ty1.target.getInput().substring(ty1.target.getSrc().get(dNode.from).begin, ty1.target.getSrc().get(callSpecs.from-1).begin);
        }
        ret += alterPrefix + "drop " + drop + " cascade;\n";
      }
    }
    if (0 < content.length()) {
      ret += alterPrefix + content + ";\n";
    }
    List<ParseNode> clauses = newClauses(ty1.extraAlters, ty2.extraAlters);
    nextClause:
    for (ParseNode n : clauses) {
      for (ParseNode field : ty2.fieldsInAlters.keySet()) {
        ParseNode alter = ty2.fieldsInAlters.get(field);
        if (alter.equals(n)) { // skip the clause if its field is already in the old fields
          // A clause is skipped when the field it adds already exists among the old type's fields.
          if (ty1.findInFields(ty2.target.content(field)) != null) continue nextClause;
        }
      }
      String s = ty2.target.content(n);   
      s = prefixObjectName(s, n);
      ret += s + ";\n";
    }
    return ret;
  }
  //if owner is missing we need to add
  protected String prefixObjectName(String ddl, ParseNode node) {
    if (!node.contains("alt_ty_stmts")) return ddl;// only alter type statements get the prefix
    int pos=ty1.name.indexOf(".");
    if (pos<0)return ddl;//no owner
    String owner=ty1.name.substring(0, pos);
    String name=ty1.name.substring(pos+1);
    String lower=ddl.toLowerCase();
    // The search starts after the length of "alter type" so the keyword itself cannot match. For
    // type HR.ADDR, alter type addr add … becomes alter type HR.addr add ….
    int insertPos=lower.indexOf(name.toLowerCase(),"alter type".length());
    if (insertPos<0) return ddl;
    // Stops when the owner and a dot already precede the name.
    if (lower.substring(0,insertPos).endsWith(owner.toLowerCase()+".")) return ddl;// owner already given
    ddl=ddl.substring(0,insertPos)+owner+"."+ddl.substring(insertPos);
    return ddl;
  }
}
