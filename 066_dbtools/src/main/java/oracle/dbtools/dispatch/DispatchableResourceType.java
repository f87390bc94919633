package oracle.dbtools.dispatch;

import java.util.Comparator;

/**
 * Types of resources that are dispatchable.
 */
public enum DispatchableResourceType
implements Comparable<DispatchableResourceType>{

  /** Built in resources. */
  BUILT_IN_RESOURCE(Integer.MAX_VALUE),

  /** User defined resources. */
  USER_DEFINED_RESOURCE(10),

  /** User enabled resources. */
  USER_ENABLED_RESOURCE(20) ;

  private final int priority;
  /**
   * Shared stateless instance, so comparator() always returns the same object.
   */
  private static final Comparator<DispatchableResourceType> COMPARATOR = new PriorityComparator();

  /**
   * Constructor
   * 
   * @param priority The priority of this resource type.
   */
  DispatchableResourceType(int priority){
    this.priority = priority;
  }

  /**
   * Static method to get the comparator used to to order these.
   * 
   * @return Comparator used to order these.
   */
  public static Comparator<DispatchableResourceType> comparator(){
    return COMPARATOR;
  }

  /**
   * Compares one resource type with another based on its priority. User
   * defined resources are lowest, user enabled resources are next, then built
   * in resources. Null sorts before any type.
   * 
   * @param o1 A resource type.
   * @param o2 A resource type.
   * @return Positive if o1 > o2
   */
  public static int compare(DispatchableResourceType o1, DispatchableResourceType o2){
    return comparator().compare(o1, o2);
  }

  /**
   * Comparator used to compare resource types by priority.
   */
  private static final class PriorityComparator 
  implements Comparator<DispatchableResourceType>{


    @Override
    public int compare(DispatchableResourceType o1, DispatchableResourceType o2){
      // Null sorts before every type, and two nulls compare equal.
      if (o1 == null) {
        if (o2 == null) return 0;
        return -1;
      } else {
        if (o2 == null) return 1;
      }
      // Integer.compare rather than subtraction, because subtracting 10 from Integer.MAX_VALUE and
      // the reverse would overflow for BUILT_IN_RESOURCE.
      return Integer.compare(o1.priority,o2.priority);
    }
  }
}
