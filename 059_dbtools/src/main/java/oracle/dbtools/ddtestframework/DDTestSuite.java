/*
 * Runs the suite's tests through a DDTestResult wrapper, then prints counts of passes, failures,
 * errors and missing gold files. After the counts it prints one editor command line per failure
 * and per missing gold file. Missing gold files are registered through addGoldNotFound into a
 * static list shared by every instance.
 */
package oracle.dbtools.ddtestframework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import junit.framework.TestCase;
import junit.framework.TestFailure;
import junit.framework.TestResult;
import junit.framework.TestSuite;

public class DDTestSuite extends TestSuite {
	/**
	 * Static, so entries from all suites in the process accumulate; nothing shown ever clears it.
	 */
	protected static ArrayList<TestCase> m_goldNotFound = new ArrayList();

	public DDTestSuite() {
	}

	public void run(TestResult result) {
		// The wrapper supplies getSuccess, which the summary needs in addition to errors and
		// failures.
		result = new DDTestResult(result);
		super.run(result);
		displaySummary(result.errors(), result.failures(),
				((DDTestResult) result).getSuccess(), m_goldNotFound);
		System.out.println("DATA DRIVEN TEST COMPLETE");
	}

	private void displaySummary(Enumeration errors, Enumeration failures,
			Enumeration successes, ArrayList notFound) {

		ArrayList<?> el = Collections.list(errors);
		ArrayList fl = Collections.list(failures);

		ArrayList<?> sl = Collections.list(successes);
		System.out.println("++++++++++++++++++++++++++++++++"
				+ "\nDATA DRIVEN SUMMARY"
				+ "\n++++++++++++++++++++++++++++++++"
				+ "\nPassed:" + sl.size() + "\nFailed:" + fl.size() + "\nErrors:"
				+ el.size() + "\nNot Found:" + notFound.size()
				+ "\n++++++++++++++++++++++++++++++++"
				+ "\nFailed\n" + displayFailedDetails(fl)
				+ "\n++++++++++++++++++++++++++++++++"
				+ "\nNot Found\n" + displayNotFoundDetails(notFound)
				+ "\n++++++++++++++++++++++++++++++++\n");
	}

	/**
	 * Expects each entry to be an ADDTestCase and lists its gold file path.
	 */
	private String displayNotFoundDetails(ArrayList<ADDTestCase> notFound) {
		String out = "";
		for (ADDTestCase t: notFound) {
			String tempName = trimmer(t.m_pathGoldFile);
			out = out + "\ntextpad " + tempName ;
		}
		return out;
	}

	private String displayFailedDetails(ArrayList<TestFailure> fl) {
		String out = "";
		for (TestFailure tf: fl) {
			// The first line of the failure message is used as a relative name appended to the
			// source, gen and gold prefixes, so three versions can be opened side by side.
			String tempName = trimmer(tf.exceptionMessage());
			out = out + "\ntextpad -ah \"source" + tempName
					+ "\" \"gen" + tempName
					+ "\" \"gold" + tempName + "\"";
		}
		return out;
	}

	/**
	 * Returns the first line of the trimmed text, trimmed again; for "  a.sql\nexpected x" the
	 * result is "a.sql", and null passes through.
	 */
	private String trimmer(String cmp) {
		if (cmp == null) {
			return null;
		}
		int i = cmp.trim().indexOf('\n');
		if (i > 0) {
			cmp = cmp.trim().substring(0, i);
		}
		return cmp.trim();
	}

	public ArrayList<TestCase> getGoldNotFound() {
		return m_goldNotFound;
	}

	public void addGoldNotFound(TestCase goldNotFound) {
		m_goldNotFound.add(goldNotFound);
	}
}
