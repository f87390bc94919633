package oracle.adf.share.common.impl;

import java.util.Iterator;

/**
 * Iterator over the stack trace elements of the point where it was created.
 */
public class StackTraceIterator implements Iterator<StackTraceElement> {

  private static final boolean    JLA_AVAILABLE = initJLACheck();

  private final Throwable          t;
  private final int                elemLen;
  private final Object             jla;
  private final StackTraceElement[]      elems;
  
  private int                      curr = 0;

  private static boolean initJLACheck() {

    boolean jla = false;
    return jla;
  }

  public StackTraceIterator() {

    // The trace is captured here, so its first element is this constructor's own frame, followed
    // by the code that created the iterator.
    t = new Throwable();
    StackTraceElement[] el = null;
    int elLen = -1;
    Object jl = null;
    if (JLA_AVAILABLE) {
    }
    // Take a copy of all elements of the stack trace
    if(elLen == -1 || jl == null) {
      el = t.getStackTrace();
      elLen = el.length;
    }
    this.elemLen = elLen;
    this.elems = el;
    this.jla = jl;
  }

  @Override
  public void remove() {

    throw new UnsupportedOperationException("remove");

  }

  @Override
  public boolean hasNext() {

    return curr < elemLen;

  }

  @Override
  public StackTraceElement next() {
    
    // Callers must check hasNext first. Each call advances the index by one.
    return elems[curr++];
    
  }

}
