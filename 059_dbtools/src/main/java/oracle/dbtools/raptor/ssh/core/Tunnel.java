/*
 * Opens and closes one SSH port forward on the JSch session of the owning HostConnection, using
 * the settings in a TunnelDescriptor. connect picks local or remote forwarding from the descriptor
 * type and records the port returned. disconnect deletes that forward and resets the port. Both
 * are synchronized, so a connect and a disconnect on the same tunnel cannot interleave.
 */
package oracle.dbtools.raptor.ssh.core;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

public final class Tunnel  {
   
   private final HostConnection mOwningConnection;
   private final TunnelDescriptor mDesc;
   
   // A negative local port is sent as 0 so the server assigns one.
   private static String getForwarding(TunnelDescriptor desc) {
      final int lport = desc.getPort();
      final String rhost = desc.getHostname();
      final int rport = desc.getHostport();
      // For example, port 5000, host dbhost and hostport 1521 give "5000:dbhost:1521".
      return (lport < 0 ? 0 : lport) + ":" + rhost + ":" + rport;
   }

   /**
    * -1 means no forward is recorded. connect sets it and disconnect resets it.
    */
   private int mPort = -1;
   
   Tunnel(HostConnection connection, TunnelDescriptor desc)   {
      mOwningConnection = connection;
      mDesc = desc;
   }
   
   public int getPort()   {
      return mPort;
   }
   
   public HostConnection getConnection()   {
      return mOwningConnection;
   }
   
   public TunnelDescriptor getDescriptor()   {
      return mDesc;
   }
   
   synchronized int connect() throws JSchException   {
      final Session session = mOwningConnection.getSession();
      final String fwd = getForwarding(mDesc);

      switch (mDesc.getType()) {
         case LOCAL:
            // For local forwarding the session returns the local port actually bound, which is the
            // useful value when 0 was sent.
            mPort = session.setPortForwardingL(fwd);
            break;
         case REMOTE:
            mPort = session.setPortForwardingR(fwd);
            break;
         default:
            mPort = -1;
            break;
      }
      return mPort;
   }
   
   synchronized void disconnect() throws JSchException  {
      final Session session = mOwningConnection.getSession();
      // Only a forward that connect recorded with a positive port is deleted, so calling
      // disconnect twice, or before connect, does nothing.
      if (mPort > 0)   {
         switch (mDesc.getType()) {
           case LOCAL:
              session.delPortForwardingL(mPort);
              break;
           case REMOTE:
              session.delPortForwardingR(mPort);
              break;
           default:
              break;
         }
         mPort = -1;
      }
   }



}
