package oracle.dbtools.arbori;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.parser.ParseNode;

/**
 * The result of an arbori query: a relation whose tuples hold one parse node per attribute.
 */
public class MaterializedPredicate {
  private final List<String> attributes;
  private final List<ParseNode[]> tuples = new ArrayList<ParseNode[]>();
  private final List<Tuple> tupleList = new ArrayList<Tuple>();

  public MaterializedPredicate(List<String> attributes) {
    this.attributes = attributes;
  }

  void add(ParseNode[] tuple) {
    tuples.add(tuple);
    tupleList.add(new Tuple(tuple));
  }

  /** The number of tuples. */
  public int cardinality() {
    return tuples.size();
  }

  /** The position of the named attribute in the tuples, or null when the relation has none. */
  public Integer getAttribute(String attribute) {
    int i = attributes.indexOf(attribute);
    return i < 0 ? null : i;
  }

  /** The number of attributes. */
  public int arity() {
    return attributes.size();
  }

  /** The name of the i-th attribute. */
  public String getAttribute(int i) {
    return attributes.get(i);
  }

  public List<Tuple> getTuples() {
    return tupleList;
  }

  /** The node of the named attribute in the tuple. */
  public ParseNode getAttribute(Tuple t, String attribute) {
    int i = attributes.indexOf(attribute);
    if (i < 0) {
      throw new IllegalArgumentException("no attribute " + attribute + " in " + attributes);
    }
    return t.values[i];
  }

  /** The node of the named attribute in tuple t. */
  public ParseNode getAttribute(int t, String attribute) {
    int i = attributes.indexOf(attribute);
    if (i < 0) {
      throw new IllegalArgumentException("no attribute " + attribute + " in " + attributes);
    }
    return tuples.get(t)[i];
  }
}
