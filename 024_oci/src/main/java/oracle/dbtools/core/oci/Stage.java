package oracle.dbtools.core.oci;

/** The stage the tools run in: development allows shortcuts (such as file-based secrets) that production refuses. */
public enum Stage {
    DEVELOPMENT, PRODUCTION
}
