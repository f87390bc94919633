/*
 * Defines the parser grammar for the project command as one tree of Type objects. The root is the
 * project command, abbreviated "proj". Its children are init, export, config, gen artifact,
 * deploy, release, verify and stage, each with a short abbreviation. Config holds set and delete
 * as nested subcommands, verify holds a stage step and snapshot, and stage holds add custom. Each
 * node lists its own options through add, and takes the debug and verbose options through with.
 */
package oracle.dbtools.extension.project.commands.handler;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

/**
 * This class is the handler for all project related commands in parsing.
 */
public class ProjectType {
    
    /**
     * Nothing is cached here: each call runs the whole builder chain again from the Commands and
     * ProjectOptions constants and returns the finished root.
     */
    public static Type commandType() {
        
        // Each nested Factory.type chain must end in build() before it is passed to add, and the
        // outer chain ends with the last build(). A child is therefore finished before its parent,
        // so a new subcommand has to be built completely inside its parent's add call. Every node
        // below the root takes DEBUG_O and VERBOSE_O through with, but the root does not. Only the
        // verify stage node sets a helpId.
        return    Factory.type( Commands.PROJECT )
            .abbrevs( "proj" )
            .base()

            .add( Factory.type(  Commands.INIT )
                  .abbrevs( "in" )
                  .add( ProjectOptions.NAME_O)
                  .add( ProjectOptions.SCHEMAS_O)
                  .add( ProjectOptions.DIRECTORY_0 )
                  .add( ProjectOptions.CONNECTION_NAME_0 )
                  .add( ProjectOptions.MAKEROOT_O )
                  .with( ProjectOptions.DEBUG_O )
                  .with( ProjectOptions.VERBOSE_O )
                  .build() ) // INIT

                .add(Factory.type(Commands.EXPORT)
                .abbrevs("ex")
                .with( ProjectOptions.DEBUG_O )
                .with( ProjectOptions.VERBOSE_O )
                .add(ProjectOptions.LIST_0)
                .add(ProjectOptions.OBJECTS_O)
                .add(ProjectOptions.SCHEMAS_O)
                .add(ProjectOptions.THREADS_O)
                .build())

            .add(Factory.type(Commands.CONFIG)
                .abbrevs("cfg")
                .add(ProjectOptions.LIST_CFG_0)
                .add(ProjectOptions.NAME_CFG_0)
                .with( ProjectOptions.VERBOSE_O )
                .with( ProjectOptions.DEBUG_O )

                .add(Factory.type(Commands.SET)
                    .abbrevs("s")
                    .add(ProjectOptions.NAME_CFG_SET_0)
                    .add(ProjectOptions.VALUE_O)
                    .with( ProjectOptions.DEBUG_O )
                    .with( ProjectOptions.VERBOSE_O )
                    .build()) // SET

                .add(Factory.type(Commands.DELETE)
                    .abbrevs("d")
                    .add(ProjectOptions.NAME_CFG_0)
                    .with( ProjectOptions.DEBUG_O )
                    .with( ProjectOptions.VERBOSE_O )
                    .build()) // DELETE

                .build()) // CONFIG

            .add(Factory.type(Commands.GEN_ARTIFACT)
            .abbrevs("ga")
            .add(ProjectOptions.ARTIFACT_NAME_O)
            .add(ProjectOptions.ARTIFACT_FORMAT_O)
            .add(ProjectOptions.ARTIFACT_VERSION_O)
            .add(ProjectOptions.FORCE_0)
            .with( ProjectOptions.VERBOSE_O )
            .with( ProjectOptions.DEBUG_O )
            .build()) // GEN_ARTIFACT

            .add(Factory.type(Commands.DEPLOY)
            .abbrevs("dp")
            .add(ProjectOptions.FILE_O)
            .add(ProjectOptions.LOG_PATH_O)
            .with( ProjectOptions.DEBUG_O )
            .with( ProjectOptions.VERBOSE_O )
            .build()) // DEPLOY

            .add(Factory.type(Commands.RELEASE)
            .abbrevs("re")
            .add(ProjectOptions.REL_VERSION)
            .with( ProjectOptions.DEBUG_O )
            .with( ProjectOptions.VERBOSE_O )
            .build()) // RELEASE

            .add(Factory.type(Commands.VERIFY)
                .abbrevs("v")
                .add(ProjectOptions.GROUP_O)
                .add(ProjectOptions.TEST_O)
                .add(ProjectOptions.LISTGROUPS_O)
                .add(ProjectOptions.LIST_TESTS_O)
                .add(ProjectOptions.COMPARED_BRANCH_NAME_O)
                .with( ProjectOptions.DEBUG_O )
                .with( ProjectOptions.VERBOSE_O )

                .add(Factory.type(Commands.VERIFY_STAGE)
                    .helpId("VERIFY_STAGE")
                    .abbrevs("st")
                    .with( ProjectOptions.DEBUG_O )
                    .with( ProjectOptions.VERBOSE_O )
                    .build()) // VERIFY_STAGE

                .add(Factory.type(Commands.SNAPSHOT)
                    .abbrevs("ss")
                    .with( ProjectOptions.DEBUG_O )
                    .with( ProjectOptions.VERBOSE_O )
                    .build()) // SNAPSHOT

                .build()) // VERIFY

            .add(Factory.type(Commands.STAGE)
                .abbrevs("st")
                .add(ProjectOptions.BRANCH_NAME_O)
                .add(ProjectOptions.NO_RESORT_O)
                .with( ProjectOptions.DEBUG_O )
                .with( ProjectOptions.VERBOSE_O )

                .add(Factory.type(Commands.ADD_CUSTOM)
                    .abbrevs("ac")
                    .add(ProjectOptions.FILE_NAME_O)
                    .with( ProjectOptions.DEBUG_O )
                    .with( ProjectOptions.VERBOSE_O )
                    .build()) // ADD_CUSTOM

                .build()) // STAGE

             .build();
    }
}
