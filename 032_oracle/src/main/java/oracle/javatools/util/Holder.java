package oracle.javatools.util;

/**
 * A value that code in another scope (an inner class, a closure) sets and reads.
 */
public class Holder<T> {
  private T value;

  public Holder() {
  }

  public Holder(T value) {
    this.value = value;
  }

  public T get() {
    return value;
  }

  public void set(T value) {
    this.value = value;
  }
}
