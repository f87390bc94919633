package oracle.dbtools.dispatch.db;

import java.lang.annotation.Annotation;

import javax.inject.Named;

import oracle.dbtools.common.di.DependencyConstraints;
import oracle.dbtools.plugin.api.di.Annotations;

/**
 * Defines constants for supported named connections.
 *
 */
public interface NamedConnections {
    /** 
     * Name given to the metadata database connection.
     */
    String METADATA = "metadata";
    
    /**
     * Name given to the PL/SQL database connection.
     */
    String PLSQL = "plsql";
    
    /**
     * Named annotation for injecting the serviceObject against a
     * metadata connection to the database. 
     */
    Named NAMED_METADATA = Annotations.INSTANCE.literal(Named.class,
                                                        METADATA);

    /**
     * Constraint for injecting the serviceObject against a
     * metadata connection to the database. 
     */
    DependencyConstraints NAMED_METADATA_CONSTRAINT = DependencyConstraints.constraints(new Annotation[]{NamedConnections.NAMED_METADATA});
    
    /**
     * Named annotation for injecting the serviceObject against a
     * plsql connection to the database. 
     */
    Named NAMED_PLSQL = Annotations.INSTANCE.literal(Named.class,
                    PLSQL);

   /**
    * Constraint for injecting the serviceObject against a
    * plsql connection to the database. 
    */
     DependencyConstraints NAMED_PLSQL_CONSTRAINT = DependencyConstraints.constraints(new Annotation[]{NamedConnections.NAMED_PLSQL});

}
