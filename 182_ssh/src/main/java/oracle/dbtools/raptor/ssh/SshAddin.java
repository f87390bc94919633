package oracle.dbtools.raptor.ssh;

import oracle.dbtools.raptor.ssh.core.Client;
import oracle.ide.Addin;

public class SshAddin implements Addin {

	public SshAddin() {
		super();
	}

	@Override
	public void initialize() {
		// initialize our implementation of the ssh client
		Client.setImplementationClass(ClientImpl.class);
	}

}
