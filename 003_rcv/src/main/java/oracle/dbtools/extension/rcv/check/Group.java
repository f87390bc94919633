/*
 * Selects which set of checks Checks.getChecks builds.
 */
package oracle.dbtools.extension.rcv.check;

public enum Group {
    ALL,
    ONBOARDING_PRECHECKS,
};
