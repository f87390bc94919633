package oracle.xml.xquery.util;

/** Two values, either of which may be null; also holds helpers for values that may be null. */
public class Pair<F, S>
{
  private final F m_first;
  private final S m_second;

  public Pair(F first, S second)
  {
    m_first = first;
    m_second = second;
  }

  public F first()
  {
    return m_first;
  }

  public S second()
  {
    return m_second;
  }

  public boolean equals(Object obj)
  {
    return obj instanceof Pair && nullEquals(m_first, ((Pair<?, ?>) obj).m_first)
        && nullEquals(m_second, ((Pair<?, ?>) obj).m_second);
  }

  public int hashCode()
  {
    return java.util.Objects.hash(m_first, m_second);
  }

  /** The first of the two values that is not null (the second when both are null). */
  public static <T> T coalesce(T a, T b)
  {
    return a != null ? a : b;
  }

  /** Whether both are null or both are equal. */
  public static boolean nullEquals(Object a, Object b)
  {
    return a == null ? b == null : a.equals(b);
  }
}
