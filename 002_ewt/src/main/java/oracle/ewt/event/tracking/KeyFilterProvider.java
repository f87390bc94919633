package oracle.ewt.event.tracking;

import java.awt.event.KeyListener;

/**
 * A component that hands the key events of its whole tree to key filters.
 */
public interface KeyFilterProvider
{
  public void addKeyFilter(KeyListener listener);

  public void removeKeyFilter(KeyListener listener);
}
