package oracle.xml.xquery.runtime.sort;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.iterators.MaterializedTokenStream;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The GroupNoSortIterator groups consecutive items with equal grouping
 * values, using a sequential grouping algorithm
 */
class GroupNoSortIterator extends GenericIterator {

  private TokenIterator m_sequence;

  private RTVariable[] m_sequencevariable;

  private TokenIterator[] m_groupingFunctions;

  private ComparisonIterator[] m_eqs;

  private Token[] m_groupValues;

  private Token[] m_itemValues;

  private MaterializedTokenStream m_firstItem;

  private MaterializedTokenStream m_curItem;

  private TokenIterator m_current;

  private boolean m_done;

  private boolean m_moreGroups;

  private ItemIterator m_ii;

  GroupNoSortIterator(Context context, Context staticContext,
                   TokenIterator sequence,
                   RTVariable[] sequencevariable,
                   TokenIterator[] groupingFunctions,
                   ComparisonIterator[] eqs) {
    super(context, staticContext);
    m_sequence = sequence;
    m_sequencevariable = sequencevariable;
    m_groupingFunctions = groupingFunctions;
    m_eqs = eqs;
    m_groupValues = new Token[m_groupingFunctions.length];
    m_itemValues = new Token[m_groupingFunctions.length];
    m_ii = new ItemIterator();
  }

  /**
   * Must run before the first open. It reads the first item of the sequence and records its
   * grouping values as the values of the current group.
   */
  void initialize() throws XQueryException {
    m_firstItem = MaterializedTokenStream.create();
    m_curItem = MaterializedTokenStream.create();
    m_moreGroups = true;
    //compose the first group
    extractItem(m_sequence, m_firstItem);
    compGroupingValues(m_firstItem, m_groupValues);

  }

  /**
   * implem of open.
   */
  public void open()
    throws XQueryException {
    super.open();
    // Each open replays the first item of the current group before fetchNext reads further items.
    m_current = m_firstItem.createIterator();
    m_current.open();
    m_done = false;
  }

  /**
   * implem of close.
   */
  public void close()
    throws XQueryException {
    m_done = true;

    if (m_current != null) {
      m_current.close();
    }

    super.close();
    // exchange current and first
    MaterializedTokenStream ms = m_curItem;
    m_curItem = m_firstItem;
    m_firstItem = ms;
  }

  /**
   * implem of clone
   *
   * @return clone of this iterator
   */
  public TokenIterator clone(CloningContext cloningContext)
    throws CloneNotSupportedException {
    throw new CloneNotSupportedException(getClass().getName());
  }

  /**
   * internal method.
   *
   * @return the next token of the current group, or null at its end
   */
  protected Token fetchNext()
    throws XQueryException {
    while (true) {
      if (m_done) {
        return null;
      }
      if (m_current.hasNext()) {
        return m_current.next();
      }
      m_current.close();
      m_current = null;
      if (!m_sequence.hasNext()) {
        m_moreGroups = false;
        m_done = true;
        return null;
      }
      extractItem(m_sequence, m_curItem);
      compGroupingValues(m_curItem, m_itemValues);
      boolean result = true;
      // A null value, from an empty grouping result, matches only null. The loop stops at the
      // first key that differs.
      for (int i = 0; result && i < m_groupValues.length; i++) {
        // Both must be null or both must be != null;
        result = m_groupValues[i] == null ? (m_itemValues[i] == null) :
                 m_itemValues[i] != null &&
                 m_eqs[i].compare(m_groupValues[i], m_itemValues[i]);
      }
      if (result) {
        m_current = m_curItem.createIterator();
        m_current.open();
        return m_current.next();
      }
      // The item that does not match ends this group but stays in m_curItem. Its values become the
      // group values through the swap below, so the next group starts with it.
      m_done = true;
      // swap group and item values
      Token[] tokens = m_groupValues;
      m_groupValues = m_itemValues;
      m_itemValues = tokens;
      return null;
    }
  }

  /**
   * Drains the current group. Afterwards either the item that starts the next group has been read
   * and its values recorded, or m_moreGroups is false.
   */
  void exhaust()
    throws XQueryException {
    while (fetchNext() != null) {
      // do nothing
    }
  }

  boolean moreGroupsAvailable() {
    return m_moreGroups;
  }

  Token[] getGroupingValues() {
    return m_groupValues;
  }

  MaterializedTokenStream getFirstItem() {
    return m_firstItem;
  }

  /**
   * Materializes the next item of seq into mts.
   *
   * @param seq TokenIterator
   * @param mts MaterializedTokenStream
   * @throws XQueryException
   */
  private final void extractItem(TokenIterator seq,
                                 MaterializedTokenStream mts)
    throws XQueryException {
    m_ii.bind(seq);
    m_ii.open();
    mts.init(m_ii, true);
    m_ii.close();
  }

  /**
   * Assigns mts to variables, then evaluates the grouping functions into res
   *
   * @param mts MaterializedTokenStream
   * @param res Token[]
   * @throws XQueryException
   */
  private void compGroupingValues(MaterializedTokenStream mts, Token[] res)
    throws XQueryException {
    // Every sequence variable gets its own iterator over the same item.
    for (int i = 0; i < m_sequencevariable.length; i++) {
      TokenIterator ti = mts.createIterator();
      m_sequencevariable[i].bind(ti);
    }
    for (int i = 0; i < res.length; i++) {
      TokenIterator ti = m_groupingFunctions[i];
      ti.open();
      Token t = ti.next();
      // Only the first token of each grouping function is kept, and null stands for an empty
      // result.
      res[i] = t == null ? t : t.materialize();
      ti.close();
    }
  }

}
