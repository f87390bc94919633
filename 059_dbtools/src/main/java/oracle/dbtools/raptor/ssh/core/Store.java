/*
 * Keeps SSH host and tunnel settings in a HashStructure tree that is read from and written to an
 * XML document at a URL, and tells registered listeners about each change. The tree runs root,
 * then "hosts" keyed by host name, then each host's "tunnels" keyed by tunnel name. createStore
 * builds an empty tree and loads it. Each mutator edits the tree, saves it through doSave, and
 * then fires one StoreEvent. Read methods return null or an empty set when part of the path is
 * missing.
 */
package oracle.dbtools.raptor.ssh.core;

import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.util.Logger;
import oracle.ide.marshal.xml.HashStructureIO;
import oracle.ide.net.URLFileSystem;
import oracle.ide.xml.XMLUtil;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;

public final class Store extends HashStructureAdapter {
   
   /**
    * Key of the child structure under each host entry that maps tunnel names to tunnel structures.
    */
   private static final String TUNNELS_KEY = "tunnels";

   /**
    * Key under the root that maps host names to host structures.
    */
   private static final String HOSTS_KEY = "hosts";

   public static final String DEFAULT_HOST = "localhost";
   
   public static final int DEFAULT_SSH_PORT = 22;
   
   /**
    * Namespace and root element name of the XML document. getIO pairs them with ROOT_NAME, so load
    * and save use the same format.
    */
   private static final String NAMESPACE_URI = XMLUtil.toNamespaceURI("sqldeveloper-ssh");


   private static final String ROOT_NAME = "ssh-hosts";
   
   /**
    * Location of the saved document, fixed for the life of the store and used by both load and
    * save.
    */
   private final URL mStoreURL;
   
   /**
    * Builds a store over a fresh empty tree and loads it from the URL. A load failure is only
    * logged, so callers still get a store.
    */
   static Store createStore(URL url)   {
      HashStructure model = HashStructure.newInstance();
      Store store = new Store(model, url);
      try {
         store.load();
      } catch (IOException e) {
         Logger.severe(Store.class, e);
      }
      return store;
   }
   
   private static HashStructureIO getIO() {
      return new HashStructureIO(NAMESPACE_URI, ROOT_NAME);
   }


   /**
    * Copy-on-write list: each fire method iterates a snapshot, so a listener may add or remove
    * listeners during dispatch without a ConcurrentModificationException.
    */
   private List<StoreListener> listeners = new CopyOnWriteArrayList<>(); 
   
   
   private Store(HashStructure hashStructure, URL url) {
      super(hashStructure);
      mStoreURL = url;
   }

   // --- Persistence --- //

   void load() throws IOException {
      // A missing document is not an error. The tree is left as it was, which is empty for a store
      // made by createStore.
      if (URLFileSystem.exists(mStoreURL)) {
         getIO().open(mStoreURL, getHashStructure());
      }
   }
   
   void save() throws IOException {
      HashStructure root = getHashStructure();
      // Writes only when the tree changed since the last save, then clears the flag, so a repeated
      // save with no edits skips the write.
      if (root.isDirty()) {
         getIO().save(mStoreURL, root);
         root.markDirty(false);
      }
   }
   
   /**
    * Every mutator uses this. An IOException is logged instead of thrown, so the in-memory change
    * stays and the event still fires even when the write failed.
    */
   private void doSave()   {
      try {
         save();
      } catch (IOException e) {
         Logger.severe(Store.class, e);
      }
   }
   
   
   /**
    * Creates and attaches the hosts node only when doCreate is set. Readers pass false, so a
    * lookup never adds an empty node to the tree.
    */
   private HashStructure getHosts(boolean doCreate)   {
      HashStructure root = getHashStructure();
      HashStructure hostsModel = root.getHashStructure(HOSTS_KEY);
      if (doCreate && hostsModel == null)   {
         hostsModel = HashStructure.newInstance();
         root.putHashStructure(HOSTS_KEY, hostsModel);
      }
      return hostsModel;
   }
   
   /**
    * Walks hosts, then the named host, then its tunnels node. doCreate only creates the tunnels
    * node: if the host itself is not stored, null comes back even with doCreate set.
    */
   private HashStructure getTunnels(String hostname, boolean doCreate)   {
      HashStructure tunnelsModel = null;
      HashStructure hostsModel = getHosts(false);
      if (hostsModel != null)   {
         HashStructure hostModel = hostsModel.getHashStructure(hostname);
         if (hostModel != null)   {
            tunnelsModel = hostModel.getHashStructure(TUNNELS_KEY);
            if (tunnelsModel == null && doCreate)   {
               tunnelsModel = HashStructure.newInstance();
               hostModel.putHashStructure(TUNNELS_KEY, tunnelsModel);
            }
         }
      }
      return tunnelsModel;
   }

   // --- Listeners --- //
   public void addStoreListener(StoreListener listener)  {
      listeners .add(listener);
   }
   
   public void removeStoreListener(StoreListener listener)  {
      listeners.remove(listener);
   }

   // --- Hosts --- //
   public Collection<String> listHosts()   {
      HashStructure hostsModel = getHosts(false);
      Set<String> result;
      if (hostsModel != null)   {
         result = hostsModel.keySet();
      } else   {
         // Returned when no host has ever been added.
         result = Collections.emptySet();
      }
      return result;
   }
   

   
   public HostDescriptor getHostDescriptor(String hostname)   {
      HostDescriptor desc = null;
      HashStructure hostsModel = getHosts(false);
      if (hostsModel != null)  {
         HashStructure hostModel = hostsModel.getHashStructure(hostname);
         if (hostModel != null)   {
            desc = HostDescriptor.createHostDescriptor(hostModel);
         }
      }
      return desc;
   }
   
   // --- Tunnels --- //

   public Collection<String> listTunnels(String hostname)   {
      HashStructure tunnelsModel = getTunnels(hostname, false);
      Set<String> result;
      if (tunnelsModel != null)   {
         result = tunnelsModel.keySet();
      } else   {
         result = Collections.emptySet();
      }
      return result;
   }
   
   public TunnelDescriptor getTunnelDescriptor(String hostname, String name)   {
      TunnelDescriptor result = null;
      HashStructure tunnelsModel = getTunnels(hostname, false);
      if (tunnelsModel != null)   {
         HashStructure tunnelModel = tunnelsModel.getHashStructure(name);
         if (tunnelModel != null)   {
            result = TunnelDescriptor.createTunnelDescriptor(tunnelModel);
            // Tunnel structures hold no host link, so the host descriptor is looked up by name and
            // attached here.
            result.setHost(getHostDescriptor(hostname));
         }
      }
      return result;
   }
   
   
   // --- Mutators --- //
   public void addHost(HostDescriptor desc) {
      String name = desc.getName();
      // Creates the hosts node on first use. The host is keyed by desc's name, which is the key
      // getHostDescriptor and removeHost look up.
      getHosts(true).putHashStructure(name, desc.toHashStructure());
      doSave();
      fireHostAddedEvent(desc);
   }
   
   public void removeHost(String name) {
      HashStructure hostsModel = getHosts(false);
      if (hostsModel != null)  {
         HashStructure hostModel = hostsModel.getHashStructure(name);
         if (hostModel != null)   {
            // The descriptor is built before removal so the event carries the removed host's data.
            // The host's tunnels go with it, because they are nested in its structure.
            HostDescriptor desc = HostDescriptor.createHostDescriptor(hostModel);
            hostsModel.remove(name);
            doSave();
            fireHostRemovedEvent(desc);
         }
      }
   }
   
   public void updateHost(HostDescriptor desc, HostDescriptor newDesc) {
      HashStructure hostsModel = getHosts(false);
      // Nothing happens unless some host was stored before and the two descriptors differ.
      if (hostsModel != null && ModelUtil.areDifferent(desc, newDesc))  {
         final String oldHostName = desc.getName();
         final String newHostName = newDesc.getName();
         
         HashStructure tunnelsModel = null;
         HashStructure oldHostModel = hostsModel.getHashStructure(oldHostName);
         if (oldHostModel != null)   {
            // The tunnels subtree is taken from the old entry and attached to the structure built
            // from newDesc, so renaming a host keeps its tunnels under the new name.
            tunnelsModel = oldHostModel.getHashStructure(TUNNELS_KEY);
            hostsModel.remove(oldHostName);
         } 
         
         // If the old name was not found, the new entry is still added, so in that case the update
         // acts as an add.
         HashStructure newHostModel = newDesc.toHashStructure();
         if (tunnelsModel != null)   {
            newHostModel.putHashStructure(TUNNELS_KEY, tunnelsModel);
         }
         
         hostsModel.putHashStructure(newHostName, newHostModel);
         doSave();
         fireHostChangedEvent(newDesc, desc);
         
      }
   }
   
   public void addTunnel(HostDescriptor host, TunnelDescriptor tunnelDesc) {
      // getTunnels creates the tunnels node only for a host already in the store. Adding a tunnel
      // to a host that is not stored changes nothing and fires no event.
      tunnelDesc.setHost(host);
      HashStructure tunnelsModel = getTunnels(host.getName(), true);
      if (tunnelsModel != null)   {
         String name = tunnelDesc.getName();
         tunnelsModel.putHashStructure(name, tunnelDesc.toHashStructure());
         doSave();
         fireTunnelAddedEvent(host, tunnelDesc);
      }
   }
   
   public void removeTunnel(HostDescriptor host, String tunnelName) {
      HashStructure tunnelsModel = getTunnels(host.getName(), false);
      if (tunnelsModel != null)  {
         HashStructure tunnelModel = tunnelsModel.getHashStructure(tunnelName);
         if (tunnelModel != null)   {
            // Built and linked to the host before removal, so the event describes the removed
            // tunnel.
            TunnelDescriptor tunnelDesc = TunnelDescriptor.createTunnelDescriptor(tunnelModel);
            tunnelDesc.setHost(host);
            tunnelsModel.remove(tunnelName);
            doSave();
            fireTunnelRemovedEvent(host, tunnelDesc);
         }
      }
   }
   
   
   
   
   public void updateTunnel(HostDescriptor host, TunnelDescriptor oldTunnel, TunnelDescriptor updatedTunnel) {
      HashStructure tunnelsModel = getTunnels(host.getName(), false);
      if (tunnelsModel != null)  {
         final String updatedTunnelName = updatedTunnel.getName();
         final String oldTunnelName = oldTunnel.getName();
         // On a rename the old key is dropped first. With the same name no removal is needed,
         // because the put below uses that same key.
         if (ModelUtil.areDifferent(oldTunnelName, updatedTunnelName)) {              
            tunnelsModel.remove(oldTunnelName);
         }
         tunnelsModel.putHashStructure(updatedTunnelName, updatedTunnel.toHashStructure());
         // The host link is not part of the saved structure, so setting it after the put only
         // affects the descriptor handed to listeners.
         updatedTunnel.setHost(host);
         doSave();
         fireTunnelChangedEvent(host, updatedTunnel, oldTunnel);
      }
   }

   
   // --- Event Support --- //
   private  void fireHostAddedEvent(HostDescriptor host) {
      // The event is created for the first listener only, so nothing is allocated when no one
      // listens and all listeners get the same instance. The other fire methods follow this
      // pattern.
      StoreEvent event = null; 
      for (StoreListener listener : listeners)   {
         if (event == null)   {
            event = StoreEvent.createHostAddedEvent(this, host); 
         }
         listener.hostAdded(event);
      }
   }
   
   private  void fireHostRemovedEvent(HostDescriptor host) {
      StoreEvent event = null; 
      for (StoreListener listener : listeners)   {
         if (event == null)   {
            event = StoreEvent.createHostRemovedEvent(this, host); 
         }
         listener.hostRemoved(event);
      }
   }
   
   private  void fireHostChangedEvent(HostDescriptor host, HostDescriptor oldHost) {
      StoreEvent event = null; 
      for (StoreListener listener : listeners)   {
         if (event == null)   {
            event = StoreEvent.createHostChangedEvent(this, host, oldHost); 
         }
         listener.hostChanged(event);
      }
   }
   
   private  void fireTunnelAddedEvent(HostDescriptor host, TunnelDescriptor tunnel) {
      StoreEvent event = null; 
      for (StoreListener listener : listeners)   {
         if (event == null)   {
            event = StoreEvent.createTunnelAddedEvent(this, host, tunnel); 
         }
         listener.tunnelAdded(event);
      }
   }
   
   private  void fireTunnelRemovedEvent(HostDescriptor host, TunnelDescriptor tunnel) {
      StoreEvent event = null; 
      for (StoreListener listener : listeners)   {
         if (event == null)   {
            event = StoreEvent.createTunnelRemovedEvent(this, host, tunnel); 
         }
         listener.tunnelRemoved(event);
      }
   }
   
   private  void fireTunnelChangedEvent(HostDescriptor host, TunnelDescriptor tunnel, TunnelDescriptor old) {
      StoreEvent event = null; 
      for (StoreListener listener : listeners)   {
         if (event == null)   {
            event = StoreEvent.createTunnelChangedEvent(this, host, tunnel, old); 
         }
         listener.tunnelChanged(event);
      }
   }

   
}
