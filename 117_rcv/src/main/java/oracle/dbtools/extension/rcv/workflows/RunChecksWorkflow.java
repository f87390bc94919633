/*
 * Runs database health and readiness checks and logs each result. A single check is chosen by id,
 * or a list by group; with neither, the ALL group is used. The command-based constructor reads the
 * NAME and GROUP options and rejects a command that gives both. The only step, RunChecks, turns
 * the selection into Check objects through getCheck or getChecks. It runs them through runCheck or
 * runChecks, which share the workflow logger, and finishes with one summary line.
 */
package oracle.dbtools.extension.rcv.workflows;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.check.Check;
import oracle.dbtools.extension.rcv.check.CheckResult;
import oracle.dbtools.extension.rcv.check.Group;
import oracle.dbtools.extension.rcv.check.health.BackupHealthCheck;
import oracle.dbtools.extension.rcv.check.health.RCVConnectivityCheck;
import oracle.dbtools.extension.rcv.check.health.SchedulerStatusCheck;
import oracle.dbtools.extension.rcv.check.onboarding.ArchiveLogModeCheck;
import oracle.dbtools.extension.rcv.check.onboarding.DatabaseStatusCheck;
import oracle.dbtools.extension.rcv.check.onboarding.DatabaseVersionCheck;
import oracle.dbtools.extension.rcv.check.onboarding.EncryptionWalletCheck;
import oracle.dbtools.extension.rcv.check.onboarding.RMANEncryptionSettingCheck;
import oracle.dbtools.extension.rcv.check.rtrt.RedoTransportUserCheck;
import oracle.dbtools.extension.rcv.check.rtrt.ServerSepsWalletCheck;
import oracle.dbtools.extension.rcv.check.rtrt.WalletRootCheck;
import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.commands.RcvMessages;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class RunChecksWorkflow extends Workflow {

	public static boolean REQUIRES_CONNECTION = true;

	/**
	 * Minimum database version passed to every DatabaseVersionCheck built here, whether by id or
	 * in the onboarding group.
	 */
	private static final String MIN_DB_VERSION = "19.18";

	private Connection conn;
	private ScriptRunnerContext ctx;

	private String checkId;
	/**
	 * Both selector fields may be null, in which case getChecks falls back to the ALL group.
	 */
	private Group checkGroup;

	public RunChecksWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
		super(RCVCommand.SubCommand.RUN_CHECKS, conn, ctx);

		// NAME may be absent, leaving checkId null. GROUP is upper-cased before the enum lookup,
		// so "health" resolves to HEALTH. A name that matches no constant makes Group.valueOf
		// throw IllegalArgumentException.
		checkId = (String)command.getOptionValue(RCVOptions.Options.NAME);
		if(command.getOptionValue(RCVOptions.Options.GROUP) != null) {
		    String group = (String)command.getOptionValue(RCVOptions.Options.GROUP);
		    checkGroup = Group.valueOf(group.toUpperCase());
		}

		// Called only after both options are read, so a command giving both is rejected before any
		// step is set. The other two constructors take a single selector and skip this check.
		checkOptions();

		this.conn = conn;
		this.ctx = ctx;

		setSteps();
    }

	public RunChecksWorkflow(String checkId, Connection conn, ScriptRunnerContext ctx) {
		super(RCVCommand.SubCommand.RUN_CHECKS, conn, ctx);

		this.checkId = checkId;

		this.conn = conn;
		this.ctx = ctx;

		setSteps();
    }

	public RunChecksWorkflow(Group checkGroup, Connection conn, ScriptRunnerContext ctx) {
		super(RCVCommand.SubCommand.RUN_CHECKS, conn, ctx);

		this.conn = conn;
		this.ctx = ctx;
		this.checkGroup = checkGroup;
        
		setSteps();
    }

	private void setSteps() {
		List<Step> steps = new ArrayList<Step>();

		// The single step does all of the check selection, running and summary logging.
		steps.add(new RunChecks());

		super.setSteps(steps);
	}

	private void checkOptions() {
		if(checkId != null && checkGroup != null) {
			throw Result.invalidOptionException(RcvMessages.format("WF_INVALID_MUTUALLY_EXCLUSIVE2",
					RCVOptions.Options.NAME.getName().toLowerCase(),
					RCVOptions.Options.GROUP.getName().toLowerCase()));
		}
	}

	private class RunChecks implements Step {
		@Override
		public Result run() {
			WorkflowLogger logger = getWorkflowLogger();
			boolean ok = false;

			if(checkId != null) {
				Check check = getCheck(checkId);
				if(check == null) {
					return Result.chwInvalidCheckNameError(checkId);
				} else {
                    CheckResult checkResult = runCheck(check);
					// Any status other than FAIL counts as ok, so a non-PASS result can still end
					// with "All checks passed."
					ok = !checkResult.getStatus().equals(CheckResult.Status.FAIL);
				}
			} else {
                List<Check> checks = getChecks();
				// A group with no case in getChecks(Group) comes back empty. The ALL fallback
				// never does, since it always adds five checks.
				if(checks.isEmpty()) {
					return Result.chwInvalidGroupNameError(checkGroup.name());
				} else {
                    ok = runChecks(checks);
				}
			}

            if(ok) {
                logger.log(Level.INFO, "All checks passed.");
            } else {
                logger.log(Level.INFO, "Some checks failed!");
            }
            
			return new Result(Status.SUCCESS);
		}
	}


	/**
	 * Maps an id, matched case-sensitively, to a new check that shares this workflow's connection.
	 * An unknown id returns null. The redo transport user, wallet root, archive log mode and
	 * database status checks have no id here, so they run only as part of a group.
	 */
	public Check getCheck(String checkId) {
        
        switch (checkId) {
			case "backup_health":
				return new BackupHealthCheck(conn);
			case "db_version":
				return new DatabaseVersionCheck(conn, MIN_DB_VERSION);
			case "encryption_wallet":
				return new EncryptionWalletCheck(conn, ctx);
			case "catalog_connectivity":
				return new RCVConnectivityCheck(conn);
			case "rman_encryption_check":
				return new RMANEncryptionSettingCheck(conn);
			case "scheduler_status":
				return new SchedulerStatusCheck(conn);
			case "server_seps_wallet":
				return new ServerSepsWalletCheck(conn);
			default:
				return null;
		
        }
    
    }

    /**
     * ALL falls through to HEALTH, so both yield the same five health checks. A group without a
     * case returns an empty list. Each call builds new instances.
     */
    public List<Check> getChecks(Group checkGroup) {
        List<Check> checks = new ArrayList<Check>();
        
        switch (checkGroup) {
			case ALL:
			case HEALTH:
                checks.add(new RCVConnectivityCheck(conn));
                checks.add(new BackupHealthCheck(conn));
                checks.add(new EncryptionWalletCheck(conn, ctx));
                checks.add(new RMANEncryptionSettingCheck(conn));
                checks.add(new SchedulerStatusCheck(conn));
				break;

            case REALTIME_REDO_PRECHECKS:
                checks.add(new RedoTransportUserCheck(conn));
                checks.add(new WalletRootCheck(conn));
                checks.add(new ServerSepsWalletCheck(conn));
                break;
                
            case ONBOARDING_PRECHECKS:
                checks.add(new DatabaseVersionCheck(conn, MIN_DB_VERSION));
                checks.add(new EncryptionWalletCheck(conn, ctx));
                checks.add(new ArchiveLogModeCheck(conn));
                checks.add(new DatabaseStatusCheck(conn));
                checks.add(new RMANEncryptionSettingCheck(conn));
                break;

            default:
                break;
        }
    
        return checks;
    
    }

	/**
	 * A check id takes precedence over a group, and with neither the ALL group is used. An unknown
	 * id yields an empty list, not null.
	 */
	public List<Check> getChecks() {
        List<Check> checks = new ArrayList<Check>();

        if(checkId != null) {
            Check check = getCheck(checkId);
            if(check != null) {
                checks.add(check);
            }
		} else if(checkGroup != null) {
            checks = getChecks(checkGroup);
		} else {
            checks = getChecks(Group.ALL);
        }

        return checks;
    }

    public CheckResult runCheck(Check check) {
        WorkflowLogger logger = getWorkflowLogger();

        logger.log(Level.INFO, check.getName());
        
        // Set before run() so that output from inside the check goes to the same workflow log.
        check.setLogger(logger);

        CheckResult checkResult = check.run();

        logger.log(Level.INFO, String.format("\tStatus:      " + checkResult.getStatus()));
            
        // If check passed, only show status. Otherwise, show details and action plan if one was included.
        if(!checkResult.getStatus().equals(CheckResult.Status.PASS)) {
            if(checkResult.getMessage() != null) {
                logger.log(Level.INFO, "\tDetails:     " + checkResult.getMessage());
            }
            if(checkResult.getActionPlan() != null) {
                logger.log(Level.INFO, "\tAction Plan: " + checkResult.getActionPlan());
            }
        }

        return checkResult;

    }

    /**
     * Keeps running every check after a failure and logs a separator after each one. Returns false
     * if at least one result is FAIL. An empty list returns true.
     */
    public boolean runChecks(List<Check> checks) {
        WorkflowLogger logger = getWorkflowLogger();
        CheckResult checkResult;
        boolean ok = true;

        for (Check check : checks) {
            checkResult = runCheck(check);
            
            if(checkResult.getStatus().equals(CheckResult.Status.FAIL)) {
                ok = false;
            }
            logger.log(Level.INFO, "--------------------------------------------------");
        }

        return ok;

    }

}
