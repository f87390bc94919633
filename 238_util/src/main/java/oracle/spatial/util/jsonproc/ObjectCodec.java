/*
 * Empty abstract base; JsonParser only stores and returns an instance.
 */
package oracle.spatial.util.jsonproc;

public abstract class ObjectCodec {
	
	protected ObjectCodec() {
		
	}
}
