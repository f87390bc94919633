/*
 * Provides the shared base for SSH navigator nodes: a lazily loaded icon, an observer list created
 * on demand, and wiring from the SSH client and its store to overridable hooks. A subclass calls
 * initListeners to subscribe. Each store event then goes through processEvent, so its hook runs on
 * the Swing event thread. Client connection events go straight to processClientEvent on the thread
 * that fired them. Every hook does nothing by default, so a subclass overrides only the events it
 * needs.
 */
package oracle.dbtools.raptor.ssh.navigator;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.ssh.core.Client;
import oracle.dbtools.raptor.ssh.core.ClientEvent;
import oracle.dbtools.raptor.ssh.core.ClientListener;
import oracle.dbtools.raptor.ssh.core.StoreEvent;
import oracle.dbtools.raptor.ssh.core.StoreListener;
import oracle.ide.model.Attributes;
import oracle.ide.model.DefaultAttributes;
import oracle.ide.model.DefaultElement;
import oracle.ide.model.IdeSubject;
import oracle.ide.model.Observer;
import oracle.ide.model.Subject;
import oracle.ide.model.UpdateMessage;

public abstract class SshBaseElement extends DefaultElement implements Subject
{
  /**
   * Created on the first attach. Until then, detach and notifyObservers do nothing, so an element
   * nobody observes costs no observer list.
   */
  private IdeSubject m_delegate;
  private Icon mIcon;

  protected SshBaseElement()
  {
  }

  /**
   * Loads the icon on the first call and caches it. clearIcon empties the cache so the next call
   * reloads it. If loadIcon returns null, it is called again on each request.
   */
  public final Icon getIcon()
  {
    if (mIcon == null)
      mIcon = loadIcon();
    return mIcon;
  }

  protected abstract Icon loadIcon();

  protected final void clearIcon()
  {
    mIcon = null;
  }

  /**
   * Runs r at once when already on the Swing event thread, otherwise queues it there. A queued
   * hook therefore runs after the listener call has returned.
   */
  protected void processEvent(Runnable r)
  {
    if (SwingUtilities.isEventDispatchThread()) {
      r.run();
    } else {
      SwingUtilities.invokeLater(r);
    }
  }

  @Override
  public Attributes getAttributes()
  {
    return DefaultAttributes.EMPTY_ATTRIBUTES;
  }

  @Override
  public final synchronized void attach(Observer observer)
  {
    if (m_delegate == null) {
      m_delegate = new IdeSubject();
    }
    m_delegate.attach(observer);
  }

  @Override
  public final synchronized void detach(Observer observer)
  {
    if (m_delegate != null) {
      m_delegate.detach(observer);
    }
  }

  @Override
  public final void notifyObservers(Object obj, UpdateMessage hint)
  {
    if (m_delegate != null) {
      m_delegate.notifyObservers(obj, hint);
    }
  }

  /**
   * Each call adds a new store listener and a new client listener, so it should run once per
   * element; Hosts does so from its static initializer.
   */
  protected void initListeners()
  {
    final Client client = Client.getInstance();
    client.getStore().addStoreListener(new StoreListener() {
      public void hostAdded(final StoreEvent event)
      {
        // The event is captured as final so the deferred runnable hands the same object to the
        // hook.
        processEvent(new Runnable() {
          public void run()
          {
            handleHostAdded(event);
          };
        });
      }

      @Override
      public void hostRemoved(final StoreEvent event)
      {
        processEvent(new Runnable() {
          public void run()
          {
            handleHostRemoved(event);
          };
        });
      }

      @Override
      public void hostChanged(final StoreEvent event)
      {
        processEvent(new Runnable() {
          public void run()
          {
            handleHostChanged(event);
          };
        });
      }

      @Override
      public void tunnelAdded(final StoreEvent event)
      {
        processEvent(new Runnable() {
          public void run()
          {
            handleTunnelAdded(event);
          };
        });
      }

      @Override
      public void tunnelRemoved(final StoreEvent event)
      {
        processEvent(new Runnable() {
          public void run()
          {
            handleTunnelRemoved(event);
          };
        });
      }

      @Override
      public void tunnelChanged(final StoreEvent event)
      {
        processEvent(new Runnable() {
          public void run()
          {
            handleTunnelChanged(event);
          };
        });
      }
    });
    // Client events do not pass through processEvent. An override of processClientEvent that
    // touches Swing must switch to the event thread itself.
    client.addListener(new ClientListener() {
      public void connectionOpened(ClientEvent event)
      {
        processClientEvent(event);
      }

      @Override
      public void connectionClosed(ClientEvent event)
      {
        processClientEvent(event);
      }

      @Override
      public void tunnelOpened(ClientEvent event)
      {
        processClientEvent(event);
      }

      @Override
      public void tunnelClosed(ClientEvent event)
      {
        processClientEvent(event);
      }

    });
  }

  /**
   * The default hooks are empty; Hosts, for example, overrides only the host added and removed
   * hooks.
   */
  protected void handleHostAdded(StoreEvent event)
  {
  }

  protected void handleHostRemoved(StoreEvent event)
  {
  }

  protected void handleHostChanged(StoreEvent event)
  {
  }

  protected void handleTunnelAdded(StoreEvent event)
  {
  }

  protected void handleTunnelRemoved(StoreEvent event)
  {
  }

  protected void handleTunnelChanged(StoreEvent event)
  {
  }

  protected void processClientEvent(ClientEvent event)
  {
  }

}
