/*
 * Mutable String holder; the no-argument constructor leaves the value null until set is called.
 */
package oracle.dbtools.migration.workbench.plugin.common;

public class TextAttrib {

	private String m_value;
	
	public TextAttrib(){

	}
	
	public TextAttrib(String value) {
		
		m_value = value;
		
	}
	
	public void set(String value) {
		
		m_value = value;
		
	}
	
	public String get() {
		
		return m_value;
		
	}
}
