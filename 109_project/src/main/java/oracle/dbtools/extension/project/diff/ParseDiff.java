/*
 * Matches two ordered lists of definition nodes, old ones from t1 and new ones from t2, and sorts
 * them into add, modify, delete and rename entries holding SQL text. A first pass treats identical
 * texts as unchanged and treats equal names as a modify, or as a delete plus an add when the type
 * is not a plain built-in one; it deletes old entries left without a partner. A second pass turns
 * unmatched pairs with equal type and constraint at the same relative position into renames. A
 * last pass adds every new entry that is still unmatched. Subclasses supply nameIndex, the token
 * offset of the name inside a definition.
 */
package oracle.dbtools.extension.project.diff;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.arbori.util.Array;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;

public abstract class ParseDiff {
  public Map<String, String> add= new TreeMap<>(); // name -> definition
  public Map<String, String> modify= new TreeMap<>(); // name -> definition
  public List<String> delete = new LinkedList<>();
  public Map<String, String> rename = new TreeMap<>(); // old name --> new name
  
  public ParseDiff(List<ParseNode> dl1, Parsed t1, List<ParseNode> dl2, Parsed t2) {
    int[] matches1=null, matches2=null;
    // matches1 and matches2 collect indices already paired through Array.insert, and the test
    // before each inner loop skips those.
    nextPrev: for(int i1=0; i1<dl1.size(); i1++)
      if((matches1==null) || (matches1[Array.indexOf(matches1, i1)]!=i1)) {
        for(int i2=0; i2<dl2.size(); i2++)
          if((matches2==null) || (matches2[Array.indexOf(matches2, i2)]!=i2)) {
            String def1=t1.content(dl1.get(i1));
            String def2=t2.content(dl2.get(i2));
            if(LexerToken.equals(def1, def2)) {
              matches1=Array.insert(matches1, i1);
              matches2=Array.insert(matches2, i2);
              continue nextPrev;
            }
            ColProperties cp1=new ColProperties(t1, dl1.get(i1));
            ColProperties cp2=new ColProperties(t2, dl2.get(i2));
            if(ColProperties.sameName(cp1, cp2)) {
              // Only ANSI or Oracle built-in types, or XML types of equal token length, are
              // changed in place; any other same-name change becomes a drop and an add.
              if(cp1.type!=null && 
                  (cp1.type.contains("ANSI_supported_datatypes") 
                      ||  cp1.type.contains("Oracle_built_in_datatypes") 
                      || (cp1.type.contains("XML_types") && cp2.type!=null && cp1.type.to-cp1.type.from==cp2.type.to-cp2.type.from)
                  ))
                {
                String newChange =new ColProperties(t2, dl2.get(i2)).reduce(cp1);
                // A modify that merely leaves out the not null text keeps the column NOT NULL, so
                // " null" is appended to relax it.
                if(def1.contains("not null") && !def2.contains("not null")) {
                  newChange += " null";
                }
                modify.put(t1.getSrc().get(dl1.get(i1).from+nameIndex()).content, newChange);
              }
              else {
                delete.add(t1.getSrc().get(dl1.get(i1).from+nameIndex()).content);
                add.put(t2.getSrc().get(dl2.get(i2).from+nameIndex()).content, new ColProperties(t2, dl2.get(i2)).reduce(cp1));
              }
              matches1=Array.insert(matches1, i1);
              matches2=Array.insert(matches2, i2);
              continue nextPrev;
            }
          }
        // Reached only when no new definition matched by text or by name, since each match jumps
        // to the next i1.
        delete.add(t1.getSrc().get(dl1.get(i1).from+nameIndex()).content);
      }

    for(int i1=0; i1<dl1.size(); i1++)
      if((matches1==null) || (matches1[Array.indexOf(matches1, i1)]!=i1)) {
        for(int i2=0; i2<dl2.size(); i2++)
          if((matches2==null) || (matches2[Array.indexOf(matches2, i2)]!=i2)) {
            ColProperties cp1=new ColProperties(t1, dl1.get(i1));
            ColProperties cp2=new ColProperties(t2, dl2.get(i2));
            if(ColProperties.sameType(cp1, cp2) && ColProperties.sameConstraint(cp1, cp2)) { 
              // catch editor's moves of columns
              if(i1-adjustedPos(i1, matches1)==i2-adjustedPos(i2, matches2)) {
                rename.put(t1.getSrc().get(dl1.get(i1).from+nameIndex()).content, t2.getSrc().get(dl2.get(i2).from+nameIndex()).content);
                delete.remove(t1.getSrc().get(dl1.get(i1).from+nameIndex()).content);
                matches1=Array.insert(matches1, i1);
                matches2=Array.insert(matches2, i2);
                break;
              }
            }
          }
      }

    for(int i2=0; i2<dl2.size(); i2++)
      if((matches2==null) || (matches2[Array.indexOf(matches2, i2)]!=i2)) 
        add.put(t2.getSrc().get(dl2.get(i2).from+nameIndex()).content, new ColProperties(t2, dl2.get(i2)).reduce(null));
  }

  /**
   * Counts the entries of skip smaller than p; null means nothing is paired yet and gives 0.
   */
  static int adjustedPos(int p, int[] skip) {
    if(skip==null)
      return 0;
    int ret=0;
    for(int s: skip)
      if(s<p)
        ret++;
    return ret;
  }

  
  public abstract int nameIndex();

}
