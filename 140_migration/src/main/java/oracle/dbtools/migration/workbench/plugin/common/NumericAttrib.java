/*
 * Mutable int holder, letting a callee change a value its caller still reads.
 */
package oracle.dbtools.migration.workbench.plugin.common;

public class NumericAttrib {

	private int m_value;
	
	public NumericAttrib(int value) {
		
		m_value = value;
	}
	
	public void set(int value) {
		
		m_value = value;
		
	}
	
	public int get() {
		
		return m_value;
		
	}

}
