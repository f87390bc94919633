package oracle.dbtools.extension.rcv.models;

/**
 * An RMAN script written to disk by RMANScriptFactory; RMANCommand passes its path as cmdfile.
 */
public class RMANScript {
    private final String scriptPath;

    public RMANScript(String scriptPath) {
        this.scriptPath = scriptPath;
    }

    public String getScriptPath() {
        return scriptPath;
    }
}
