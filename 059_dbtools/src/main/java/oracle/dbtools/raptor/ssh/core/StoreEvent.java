/*
 * Describes one change made to a Store: which kind of change, the store as the event source, and
 * the descriptors involved. Only the static factories call the private constructor, and each one
 * fixes which fields are set. Host events leave the tunnel null. Only the two changed events carry
 * the previous descriptor, and the add and remove events leave it null.
 */
package oracle.dbtools.raptor.ssh.core;

import java.util.EventObject;

/**
 * Event that describes an operation performed on a store. 
 */
public final class StoreEvent extends EventObject {
   
   /**
    * Type of store operation
    */
   public enum EventType   {
      HOST_ADDED, HOST_REMOVED, HOST_CHANGED, 
      TUNNEL_ADDED, TUNNEL_REMOVED, TUNNEL_CHANGED
   }
   
   private final HostDescriptor host;
   /**
    * Null for the three host events.
    */
   private final TunnelDescriptor tunnel;
   /**
    * Typed as the common base so it can hold either the previous host or the previous tunnel.
    */
   private final Descriptor oldDesc;
   private final EventType type;
   
   public static StoreEvent createHostAddedEvent(Store store, HostDescriptor host)   {
      return new StoreEvent(store, EventType.HOST_ADDED, host, null, null);
   }
   
   public static StoreEvent createHostRemovedEvent(Store store, HostDescriptor host)   {
      return new StoreEvent(store, EventType.HOST_REMOVED, host, null, null);
   }
   
   public static StoreEvent createHostChangedEvent(Store store, HostDescriptor host, HostDescriptor old)   {
      return new StoreEvent(store, EventType.HOST_CHANGED, host, null, old);
   }
   
   public static StoreEvent createTunnelAddedEvent(Store store, HostDescriptor host, TunnelDescriptor tunnel)   {
      return new StoreEvent(store, EventType.TUNNEL_ADDED, host, tunnel, null);
   }
   
   public static StoreEvent createTunnelRemovedEvent(Store store, HostDescriptor host, TunnelDescriptor tunnel)   {
      return new StoreEvent(store, EventType.TUNNEL_REMOVED, host, tunnel, null);
   }
   
   public static StoreEvent createTunnelChangedEvent(Store store, HostDescriptor host, TunnelDescriptor tunnel, TunnelDescriptor old)   {
      return new StoreEvent(store, EventType.TUNNEL_CHANGED, host, tunnel, old);
   }
   
   

   private StoreEvent(Store store, EventType type, HostDescriptor host, TunnelDescriptor tunnel, Descriptor oldDesc)   {
      // The store becomes the EventObject source, available through getSource.
      super(store);
      this.host = host;
      this.tunnel = tunnel;
      this.type = type;
      this.oldDesc = oldDesc;
   }

   public HostDescriptor getHostDescriptor()   {
      return host;
   }
   
   public TunnelDescriptor getTunnelDescriptor()   {
      return tunnel;
   }
   
   public Descriptor getOldDescriptor()   {
      return oldDesc;
   }
   
   public EventType getType()   {
      return type;
   }
}
