/*
 * Extracts from one column or constraint definition node its name, datatype node and inline
 * constraint node, so that ParseDiff can compare two definitions by name, type and constraint
 * text. Type and constraint are compared as upper-cased source text, and an absent node reads as
 * the empty string. reduce parses the definition text on its own with a shared SqlEarley that
 * recognizes only col_properties. It then runs a shared Arbori program, compiled once at class
 * load, whose delete rule blanks precheck_state and XML_types nodes, and it can also cut out the
 * constraint text when that text matches the compared definition.
 */
package oracle.dbtools.extension.project.diff;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.arbori.util.DbObjNames;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.ScriptException;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.Substitutions;
import oracle.dbtools.parser.plsql.SqlEarley;

//Class containing all the relevant properties of a col to be compared for change
public class ColProperties {
  Parsed target;
  ParseNode definition, type;
  private ParseNode constraint;

  /**
   * Returns "" when no datatype child was found, so two definitions without a type compare as
   * equal in sameType.
   */
  String getType() {
    if(type==null)
      return "";
    String t=type.content(target.getSrc()).toUpperCase();
    return t;
  }
  
  String getConstraint() {
    if(constraint==null)
      return "";
    String c=constraint.content(target.getSrc()).toUpperCase();
    return c;
  }

  private String name;  // all names are converted to upper-case, which is the Oracle convention. Except for case sensitive names.
  
  String getName() {
    return name;
  }
    
  /**
   * Two layouts are handled: when a child holds a datatype, the name is the first token of the
   * definition and the constraint is the first inline_constraint child; otherwise the name comes
   * from the second token and the last child is kept as the constraint.
   */
  public ColProperties(Parsed target, ParseNode def) {
    this.target=target;
    definition=def;
    
    for(ParseNode candidate: def.children()) 
      if(candidate.contains("datatype")) {
        type=candidate;
        break;
      }
    
    if(type!=null) {
      name = target.getSrc().get(def.from).content;
      name = DbObjNames.handleMixedCase(name);
      
      for(ParseNode candidate: def.children()) 
        if(candidate.contains("inline_constraint")) {
          constraint=candidate;
          return;
        }
  
      return;
    }
    
    
    // id [alias] as datatype scenario
    name = target.getSrc().get(def.from+1).content;
    name = DbObjNames.handleMixedCase(name);
    
    for(ParseNode tmp : def.children()) 
      constraint = tmp; // keeps the last child
    
  }
  
  public static boolean sameName(ColProperties c1, ColProperties c2) {
    return c1.getName().equals(c2.getName()); 
  }
  
  public static boolean sameType(ColProperties c1, ColProperties c2) {
    return c1.getType().equalsIgnoreCase(c2.getType());
  }

  public static boolean sameConstraint(ColProperties c1, ColProperties c2) {
    return c1.getConstraint().equalsIgnoreCase(c2.getConstraint());
  }

  public String reduce(ColProperties cmp) { // new def ColProperties is "this".
    // The definition text is parsed standalone, so every offset in t1 counts from the start of the
    // definition rather than from the start of the whole source.
    Parsed t1 = new Parsed(target.content(definition), getEarley(), "col_properties"); 
    Substitutions replace=new Substitutions(t1);
    // A ScriptException is swallowed and leaves replace with no edits, so the definition comes
    // back unreduced.
    try {
      program.eval(t1, new Object() {
        @SuppressWarnings("unused")
        public void delete(Parsed target, Map<String, ParseNode> tuple) {
          ParseNode node=tuple.get("node");
          replace.replace(node, "");
        }
      });
    } catch(ScriptException e) {
    }
    
    // drop the constraint text when it is unchanged against cmp
    Substitutions ret=replace;
    // ret starts over from a new Substitutions on t1, so in this branch only the constraint cut is
    // applied; example: if the definition starts at character 100 and the constraint tokens span
    // 120 to 135, characters 20 to 35 of t1 are removed.
    if(cmp!=null && constraint != null && sameConstraint(this, cmp)) {
      ret=new Substitutions(t1);
      int offset=target.getSrc().get(definition.from).begin;
      int begin=target.getSrc().get(constraint.from).begin - offset;
      int end=target.getSrc().get(constraint.to-1).end - offset;
      ret.replace(begin, end, "");
    }

    return ret.transformInput();
  }
  /**
   * Must stay declared before program, since static initializers run in text order and a later
   * earley=null would clear the parser that getEarley had already built.
   */
  private static SqlEarley earley=null;
  private static SqlEarley getEarley() {
    if(earley!=null)
      return earley;
    earley=new SqlEarley() {{
    }};
    Set<String> exclude=new TreeSet<String>();
    // Recognition is limited to col_properties, the symbol that reduce parses definitions as.
    earley.nullifySymbol2Recognize();
    earley.addSymbol2Recognize("col_properties");
    return earley;
  }

  private static Program program = new Program(getEarley());
  static {
    
    String prg=""+
      "delete: [node) precheck_state \n"+
      "| [node) XML_types -- ? OK for test 31 \n"+
    "->";
    try {
      program.compile(prg);
    }catch(Exception ee) {}  
  }
}
