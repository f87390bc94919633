package oracle.dbtools.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for constructing selectors
 */
public abstract class Selectors
{
  /**
   * Returns a Selector representing the logical conjunction of the specified collection
   * of selectors. If the value evaluates to true for all selectors true is returned.
   * 
   * @param <E> the param type
   * @param selectors the selectors to conjunct
   * 
   * @return a conjunction selector
   */
  public static final <E> Selector<E> and(final Iterable<Selector<E>> selectors) 
  {
    return new And<E>( selectors );
  }
  
  /**
   * Returns a Selector representing the logical conjunction of the specified collection
   * of selectors. If the value evaluates to true for all selectors true is returned.
   * 
   * @param <E> the param type
   * @param a the left hand side selector
   * @param b the right hand side selector
   * 
   * @return a conjunction selector
   */
  public static final <E> Selector<E> and(final Selector<E> a, final Selector<E> b) 
  {
    // list() drops null arguments, so and(a, null) behaves as a alone.
    return and( list(a,b) );
  }
  
  /**
   * Returns a Selector which selects distinct elements.
   * 
   * @param <E>the element type
   * 
   * @return A selector which selects non duplicate elements
   */
  /**
   * Returns a Selector that selects every item
   */
  public static final <E> Selector<E> all() {
    return new Selector<E>() {
      @Override
      public Boolean apply(final E item) {
        return Boolean.TRUE;
      }
    };
  }

  public static final <E> Selector<E> distinct() {
    // Stateful: every accepted element is remembered by equals in a list. One instance rejects
    // anything it has already accepted, across all later calls. Each check costs time linear in
    // the number seen.
    return new DistinctSelector<E>();
  }
  
  /**
   * Returns a Selector equality selector for the specified value. 
   *
   * @param <E> the value type
   * @param rhs the right hand side value to compare the arguments to
   * 
   * @return the equality Selector
   */
  public static final <E> Selector<E> eq( final E rhs ) 
  {
    return new Eq<E>( rhs );
  }
  
  /**
   * Returns a Selector that can be used to compare Strings ignoring case.
   * 
   * @param rhs
   * The right hand side String against which to compare.
   * 
   * @return
   * A Selector that can be used to compare strings ignoring case.
   */
  public static final Selector<String> equalsIgnoreCase( final String rhs )
  {
    return new EqualsIgnoreCase(rhs);
  }
  
  /**
   * Returns a Selector greater than selector for the specified value. 
   *
   * @param <E> the specific Comparable type
   * @param rhs the right hand side value to compare the arguments to
   * 
   * @return the greater than comparison selector
   */
  public static final <E extends Comparable<E>> Selector<E> gt( final E rhs ) 
  {
    return new Gt<E>( rhs );
  }
  
  /**
   * Returns a Selector less than selector for the specified value. 
   *
   * @param <E> the specific Comparable type
   * @param rhs the right hand side value to compare the arguments to
   * 
   * @return the less than comparison selector
   */
  public static final <E extends Comparable<E>> Selector<E> lt( final E rhs ) 
  {
    return new Lt<E>( rhs );
  }
  
  /**
   * Constructs a Selector that returns the opposite of the specified selector.
   * 
   * @param <E> the param type
   * @param selector the base selector for which to negate the result of
   * 
   * @return a negated Selector
   */
  public static final <E> Selector<E> not( final Selector<E> selector ) 
  {
    // not(null) wraps an empty list, so it selects everything.
    return new Not<E>( list(selector, null) );
  }
  
  /**
   * Returns a Selector representing the logical disjunction of the specified collection
   * of selectors. If the value evaluates to true for any selector true is returned.
   * 
   * @param <E> the param type
   * @param selectors the selectors to disjunct
   * 
   * @return a disjunction selector
   */
  public static final <E> Selector<E> or(final Iterable<Selector<E>> selectors) 
  {
    return new Or<E>( selectors );
  }
  
  /**
   * Returns a Selector representing the logical disjunction of the specified collection
   * of selectors. If the value evaluates to true for any selector true is returned.
   * 
   * @param <E> the param type
   * @param a the left hand side selector
   * @param b the right hand side selector
   * 
   * @return a disjunction selector
   */
  public static final <E> Selector<E> or(final Selector<E> a, final Selector<E> b) 
  {
    return or( list(a,b) );
  }
  
  /**
   * Null selectors are dropped; an empty result makes And select everything and Or select nothing.
   */
  private static <E> List<Selector<E>> list( final Selector<E> a, final Selector<E> b ) 
  {
    final List<Selector<E>> items = new ArrayList<Selector<E>>();
    if( null != a ) {
      items.add(a);
    }
    
    if( null != b ) {
      items.add(b);
    }
    
    return items;
  }
  
  private Selectors() {
  }
  
  private static final class And<E>
    extends LogicalOperator<E>
  {
    protected And(final Iterable<Selector<E>> selectors) 
    {
      super("&&",selectors);
    }
    
    @Override
    public Boolean apply(final E x)
    {
      // Stops at the first false. With no selectors the result is true.
      for( final Selector<E> selector : args ) 
      {
        if( !selector.apply(x) ) 
        {
          return false;
        }
      }
      
      return true;
    }    
  }
  
  private abstract static class ComparisonSelector<E>
    extends Operator
    implements Selector<E>
  {
    protected ComparisonSelector( final E r, final String op ) {
      // The right-hand value is kept as the operator's argument list only so that toString can
      // print it.
      super( op, java.util.Arrays.asList(r) );
      this.r = r;
    }
    
    protected final E r;
  }
  
  private static class DistinctSelector<E> 
    implements Selector<E>
  {
    @Override
    public Boolean apply(final E x)
    {
      // Null elements are handled too: the first null is accepted and later nulls are rejected.
      if( existing.contains(x) ) {
        return false;
      }
      
      existing.add(x);
      
      return true;
    }
    
    private final List<E> existing = new ArrayList<E>();
  }
  
  private static final class Eq<E>
    extends ComparisonSelector<E>
  {
    private Eq( final E r ) {
      super( r, "==" );
    }

    @Override
    public Boolean apply(final E l)
    {
      // Null-safe: a null argument matches only a null right-hand value, and otherwise l.equals(r)
      // decides.
      if( l == null ) {
        return r == null;
      }
      else {
        return l.equals(r);
      }
    }    
  }
  
  private static final class EqualsIgnoreCase
    extends ComparisonSelector<String>
  {
    private EqualsIgnoreCase( final String r ) {
      super( r, "equalsIgnoreCase" );
    }
    
    @Override
    public Boolean apply(final String l)
    {
      // A null argument matches only a null right-hand value.
      if( l == null ) {
        return r == null;
      }
      else {
        return l.equalsIgnoreCase( r ); 
      }
    }    
  }
  
  private static final class Gt<E extends Comparable<E>>
    extends ComparisonSelector<E>
  {
    private Gt( final E r ) {
      super( r, ">" );
    }

    @Override
    public Boolean apply(final E l)
    {
      // The argument must not be null, because compareTo is called on it.
      final int c = l.compareTo(r);
      return c > 0;
    }    
  }
  
  private abstract static class LogicalOperator<E>
    extends Operator
    implements Selector<E>
  {
    protected LogicalOperator( final String op, final Iterable<Selector<E>> selectors )
    {
      super( op, selectors );
      // args is kept by reference and iterated on every apply, so it must support repeated
      // iteration and later changes to it are seen.
      this.args = selectors;
    }
    
    protected final Iterable<Selector<E>> args;    
  }
  
  private static final class Lt<E extends Comparable<E>>
    extends ComparisonSelector<E>
  {
    private Lt( final E a ) {
      super( a, "<" );
    }

    @Override
    public Boolean apply(final E l)
    {
      // The argument must not be null, because compareTo is called on it.
      final int c = l.compareTo(r);
      return c < 0;
    }
  }
  
  private static final class Not<E>
    extends LogicalOperator<E>
  {
    private Not( final List<Selector<E>> selectors )
    {
      super( "!", selectors );
    }
    
    @Override
    public Boolean apply(final E x)
    {
      // Selects x only when none of the wrapped selectors accept it.
      for( final Selector<E> selector : args ) 
      {
        if( selector.apply(x) ) 
        {
          return false;
        }
      }
      
      return true;
    }    
  }
  
  private abstract static class Operator
  {
    protected Operator( final String op, final Iterable<?> args ) 
    {
      this.op = op;
      this.args = args;
    }
    
    @Override
    public String toString() 
    {
      // Renders the operator and its arguments, e.g. "&&(a,b)" or ">(5)".
      final StringBuilder builder = new StringBuilder();
      builder.append(op);
      builder.append("(");
      builder.append( Iterables.join(args,",") );
      builder.append(")");
      return builder.toString();
    }
    
    protected final String op;
    private final Iterable<?> args;
  }
  
  private static final class Or<E>
    extends LogicalOperator<E>
  {
    protected Or(final Iterable<Selector<E>> selectors) 
    {
      super( "||", selectors );
    }   
    
    @Override
    public Boolean apply(final E x)
    {
      for( final Selector<E> selector : args ) 
      {
        // Stops at the first true. With no selectors the result is false.
        if( selector.apply(x) ) 
        {
          return true;
        }
      }
      
      return false;
    }    
  }
}
