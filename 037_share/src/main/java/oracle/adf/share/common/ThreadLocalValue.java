package oracle.adf.share.common;

/**
 * Holds a value, a Runnable and the ThreadLocal they belong to.
 *
 * tl == ThreadLocal
 */
public class ThreadLocalValue<T> {

  private final T t;
  private final Runnable r;
  private final ThreadLocal<T> tl;

/**
 * Keeps the three references exactly as passed. None of them is checked for null.
 */
public ThreadLocalValue(T t, Runnable r, ThreadLocal<T> tl) {
  this.t = t;
  this.r = r;
  this.tl = tl;
}

public final T t() {
  return t;
}

public final Runnable r() {
  return r;
}

public final ThreadLocal<T> tl() {
return tl;
}

public String toString() {
return "ThreadLocalValue t=" + this.t + " r=" + this.r + " tl=" + this.tl;
}

}
