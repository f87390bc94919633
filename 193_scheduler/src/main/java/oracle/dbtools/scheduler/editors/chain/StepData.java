package oracle.dbtools.scheduler.editors.chain;

/**
 * One step of a scheduler chain as ALL_SCHEDULER_CHAIN_STEPS lists it: its name, what it runs (a
 * program, a sub-chain or an event schedule, by STEP_TYPE) and its flags.
 */
public class StepData {
    private final String name;
    private final String program;
    private final String eventScheduleName;
    private final String type;
    private final String owner;
    private final String chainName;
    private final String programOwner;
    private final String skip;
    private final String pause;
    private final String restartOnFailure;

    public StepData(String name, String program, String eventScheduleName, String type, String owner,
                    String chainName, String programOwner, String skip, String pause, String restartOnFailure) {
        this.name = name;
        this.program = program;
        this.eventScheduleName = eventScheduleName;
        this.type = type;
        this.owner = owner;
        this.chainName = chainName;
        this.programOwner = programOwner;
        this.skip = skip;
        this.pause = pause;
        this.restartOnFailure = restartOnFailure;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
