/*
 * Wraps every occurrence of the match in the whole text in a block comment, with the match on its
 * own line, for use as a class replacement.
 */
package oracle.dbtools.raptor.migration.applications.scanner;

public class TestClassReplacement implements IScanner {
	
	@Override
	public String doReplacement(String source, String replacingString) {
		String replaced = source.replace(replacingString, "/*\n" + replacingString + "\n*/");
		return replaced;
	}

}
