package oracle.dbtools.app;

/**
 * The scanner of the performance rules ("PSR-" rules) over SQL and PL/SQL files. Its arbori
 * rule pack, psrChecks.arbori beside the arbori Program, is not in the tree; without it the
 * scanner reports no issue.
 */
public class PsrChecks extends SqlCodeScan {
	private static PsrChecks instance;

	public static synchronized PsrChecks getInstance() {
		if (instance == null) {
			instance = new PsrChecks();
		}
		return instance;
	}

	protected PsrChecks() {
		super(new String[] {"psrChecks.arbori"});
	}

	@Override
	public String rulePrefix() {
		return "PSR-";
	}
}
