/*
 * Builds the parser type for the mdb command: a base MDB type with LIST and COPY subtypes, each
 * tied to Help for its help texts. Both subtypes share a required -file option and the -tables and
 * -views flags, made by the two helpers. COPY adds the -table, -prefix and -mode options.
 */
package oracle.dbtools.extension.mdb.command;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.StringEnum;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.ToUpperCase;

/**
 * The syntax of the mdb command: MDB LIST -file f [-tables] [-views], MDB COPY -file f [-tables]
 * [-views] [-table t] [-prefix p] [-mode append|replace|truncate|skip]; help texts in Help.
 */
public class MDBType {

    public static Type createType() {
        // -mode goes through ToUpperCase before StringEnum, so "append" is accepted as APPEND and
        // anything outside the four words is rejected. When left out, -mode is REPLACE.
        return Factory.type(MDBSymbols.MDB).helpId().base().addHelpContainerFor(Help.class)
                .add(Factory.type(MDBSymbols.LIST).helpId().addHelpContainerFor(Help.class)
                        .add(file())
                        .add(flag(MDBSymbols.TABLES))
                        .add(flag(MDBSymbols.VIEWS))
                        .build())
                .add(Factory.type(MDBSymbols.COPY).helpId().addHelpContainerFor(Help.class)
                        .add(file())
                        .add(flag(MDBSymbols.TABLES))
                        .add(flag(MDBSymbols.VIEWS))
                        .add(Factory.option(MDBSymbols.TABLE).dataType(String.class).build())
                        .add(Factory.option(MDBSymbols.PREFIX).dataType(String.class).build())
                        .add(Factory.option(MDBSymbols.MODE).dataType(String.class)
                                .transformer(new ToUpperCase(), new StringEnum("APPEND", "REPLACE", "TRUNCATE", "SKIP"))
                                .defaultValue("REPLACE").build())
                        .build())
                .build();
    }

    /**
     * Each call makes a new option, so LIST and COPY each hold their own required -file.
     */
    private static Option<String> file() {
        return Factory.option(MDBSymbols.FILE).dataType(String.class).required().build();
    }

    /**
     * Flags take no value and default to false, so an absent -tables reads as false rather than
     * null.
     */
    private static Option<Boolean> flag(MDBSymbols symbol) {
        return Factory.option(symbol).dataType(Boolean.class).defaultValue(false).flag().build();
    }
}
