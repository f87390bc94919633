/*
 * Mutable int holder; the value is 0 until set is called.
 */
package oracle.dbtools.migration.workbench.plugin.common;

/** This class enforces pass-by-ref */
public class PHKey {
	private int phkey;
	
	public void set(int phkey) {
		this.phkey = phkey;
	}
	
	public int get() {
		return phkey;
	}

}
