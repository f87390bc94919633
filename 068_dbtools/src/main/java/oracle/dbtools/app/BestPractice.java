package oracle.dbtools.app;

/**
 * The scanner of the coding guideline rules ("G-" rules) over SQL and PL/SQL files. Its arbori
 * rule pack, bestPractice.arbori beside the arbori Program, is not in the tree; without it the
 * scanner reports no issue.
 */
public class BestPractice extends SqlCodeScan {
	private static BestPractice instance;

	public static synchronized BestPractice getInstance() {
		if (instance == null) {
			instance = new BestPractice();
		}
		return instance;
	}

	protected BestPractice() {
		super(new String[] {"bestPractice.arbori"});
	}

	@Override
	public String rulePrefix() {
		return "G-";
	}
}
