/* Stand-in for the IDE platform's ReadWriteLock: a named reentrant read/write lock. */
package oracle.javatools.buffer;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ReadWriteLock {
  private final String name;
  private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

  public ReadWriteLock(String name) {
    this.name = name;
  }

  public void readLock() { lock.readLock().lock(); }
  public void readUnlock() { lock.readLock().unlock(); }
  public void writeLock() { lock.writeLock().lock(); }
  public void writeUnlock() { lock.writeLock().unlock(); }
  public String toString() { return name; }
}
