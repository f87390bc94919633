// Stand-in for the cloud SDK (the maker's library, not served): the RelatedResourceEntityType enum, the members the OCI connector
// calls.
package com.oracle.bmc.databasetools.model;

public enum RelatedResourceEntityType {
    Autonomousdatabase, Database, Pluggabledatabase, Mysqldbsystem
}
