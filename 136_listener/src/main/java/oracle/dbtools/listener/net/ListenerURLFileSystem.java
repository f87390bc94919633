/*
 * URLFileSystemHelper subclass that adds no behaviour of its own.
 */
package oracle.dbtools.listener.net;

import oracle.ide.net.URLFileSystemHelper;

public class ListenerURLFileSystem extends URLFileSystemHelper {

	public ListenerURLFileSystem() {
	}
	
	public void test() {
	}
	
}
