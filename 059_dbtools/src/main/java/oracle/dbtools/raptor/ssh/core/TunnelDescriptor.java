/*
 * Holds the settings of one SSH tunnel: name, local or remote type, target host and port, and
 * local port. Only the host link can change. Builder defaults the host to "localhost" and the
 * local port to auto-assign. toHashStructure and createTunnelDescriptor use the same keys to save
 * and restore a tunnel. A local port is written only when positive, so an auto-assigned port is
 * restored as AUTO_ASSIGN_LOCAL_PORT. equals compares type, target host and both ports on top of
 * the base comparison, but ignores the host link.
 */
package oracle.dbtools.raptor.ssh.core;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.util.Logger;
import oracle.javatools.data.HashStructure;

/**
 * SSH tunnel configuration descriptor.
 */
public final class TunnelDescriptor extends Descriptor   {

   /**
    * Value to allow network server to assign port for local forwarding requests
    */
   public static final int AUTO_ASSIGN_LOCAL_PORT = -1;       
   
   private final String mHost;
   private final int mHostPort;
   private final int mPort;
   private final Type type;
   /**
    * Link to the owning host, set by Store. toHashStructure does not write it and equals does not
    * compare it.
    */
   private HostDescriptor host;

   
   /**
    * Type of tunnel
    */
   public enum Type   {
      LOCAL, REMOTE
   }

   public static final class Builder   {
      private final String name;
      private final Type type;
      private String mHostname = "localhost";
      /**
       * Stays 0 when hostPort is never called.
       */
      private int mHostPort;
      private int mPort = AUTO_ASSIGN_LOCAL_PORT;

      public Builder(String name, Type type) {
         this.name = name;
         this.type = type;
      }

      public Builder port(int port)   {
         mPort = port;
         return this;
      }

      public Builder host(String host)   {
         mHostname = host;
         return this;
      }

      public Builder hostPort(int port)   {
         mHostPort = port;
         return this;
      }

      public TunnelDescriptor getDescriptor()   {
         return new TunnelDescriptor(name, type, mHostname, mHostPort, mPort);
      }
   }

   static TunnelDescriptor createTunnelDescriptor(HashStructure model)   {
      TunnelDescriptor desc = null;
      final String name = model.getString("name");
      if (ModelUtil.hasLength(name))   {
         try {
            // A missing type becomes the string "null", so valueOf throws just as it does for an
            // unknown name. The exception is logged and null is returned.
            final Type type = Type.valueOf(String.valueOf(model.getString("type")));
            final Builder builder = new Builder(name, type);
            builder.host(model.getString("hostname"));
            builder.hostPort(model.getInt("hostport"));
            final int port = model.getInt("port", AUTO_ASSIGN_LOCAL_PORT);
            // Only a positive stored port is used. An absent, zero or negative value leaves the
            // builder's auto-assign default.
            if (port > 0) {
               builder.port(port);
            }
            desc = builder.getDescriptor();
         } catch (IllegalArgumentException ex) {
            Logger.severe(TunnelDescriptor.class, ex);
         }
      }
      return desc;
   }



   private TunnelDescriptor(String name, Type type, String host, int hostPort, int port) {
      super(name);
      mHost = host;
      mHostPort = hostPort;
      mPort = port;
      this.type = type;
   }

   public String getHostname()   {
      return mHost;
   }

   public int getHostport()  {
      return mHostPort;
   }

   public int getPort()   {
      return mPort;
   }
   
   public void setHost(HostDescriptor host)   {
      this.host = host;
   }
   
   
   public HostDescriptor getHost()   {
      return host;
   }
   
   public Type getType()   {
      return type;
   }

   // --- Comparison --- //
   public int hashCode() {
      // Derived from toString, which covers name, port, host and host port but not type, so
      // descriptors that differ only in type share a hash.
      return toString().hashCode();
   }

   public boolean equals(Object obj)   {
      if (obj == this)   {
         return true;
      } else if (obj instanceof TunnelDescriptor)   {
         TunnelDescriptor that = (TunnelDescriptor) obj;
         return equalsImpl(that);
      }
      return false;
   }

   protected boolean equalsImpl(TunnelDescriptor that) {
      return super.equalsImpl(that)
              && type == that.type
              && ModelUtil.areEqual(mHost, that.mHost)              
              && mHostPort == that.mHostPort
              && mPort == that.mPort;
   }


   @Override
   public String toString()  {
      // For example, name t1, port 5000, host h and host port 1521 give "t15000:h:1521". With port
      // -1 the port part is left out, giving "t1h:1521".
      return getName() + (mPort > 0 ? mPort + ":" : "") + mHost + ":" + mHostPort;
   }

   @Override
   HashStructure toHashStructure() {
      HashStructure model = HashStructure.newInstance();
      model.putString("name", getName());
      model.putString("type", type.name());
      model.putString("hostname", mHost);
      model.putInt("hostport", mHostPort);
      // An auto-assign port is not written, and the missing key reads back as
      // AUTO_ASSIGN_LOCAL_PORT in createTunnelDescriptor.
      if (mPort > 0) {
         model.putInt("port", mPort);
      }
      return model;
   }
   

}
