/*
 * Builds the parse type for the awr command. The START rule picks one of three sub-rules and binds
 * each to an action constructor, so a parsed line yields a CreateSnapshotAction,
 * CreateReportAction or ListSnapshotAction that the command listeners run later. dataType requires
 * that value to be a BiConsumer, and the sub-rules fix the word order that the action constructors
 * read by child position.
 */
package oracle.dbtools.extension.awrash.command;

import static oracle.dbtools.extension.awrash.command.AWRSymbols.AWR;
import static oracle.dbtools.extension.awrash.command.AWRSymbols.CREATE_REPORT;
import static oracle.dbtools.extension.awrash.command.AWRSymbols.CREATE_SNAPSHOT;
import static oracle.dbtools.extension.awrash.command.AWRSymbols.LIST_SNAPSHOTS;
import static oracle.dbtools.extension.awrash.command.AWRSymbols.START;
import static oracle.dbtools.raptor.newscriptrunner.util.parser.Factory.choice;
import static oracle.dbtools.raptor.newscriptrunner.util.parser.Factory.grammar;
import static oracle.dbtools.raptor.newscriptrunner.util.parser.Factory.qmark;
import static oracle.dbtools.raptor.newscriptrunner.util.parser.Factory.ref;
import static oracle.dbtools.raptor.newscriptrunner.util.parser.Factory.rule;
import static oracle.dbtools.raptor.newscriptrunner.util.parser.Factory.seq;
import static oracle.dbtools.raptor.newscriptrunner.util.parser.Factory.type;
import static oracle.dbtools.raptor.newscriptrunner.util.parser.Factory.var;
import static oracle.dbtools.raptor.newscriptrunner.util.parser.Factory.word;

import java.util.function.BiConsumer;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Grammar;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

public class AWRGrammar {

  /**
   * Called from each listener's createType; a fresh grammar is built on every call.
   */
  public static Type createType() {
    // Child positions matter. CreateReportAction reads the mode at 1 and the two snapshot ids at 2
    // and 3, and CreateSnapshotAction reads the flush level at 2, so inserting a word into either
    // sequence shifts what they read. Both ids are captured as plain text and only AWREngine
    // checks that they are integers. Leaving out HTML or TEXT gives an HTML report.
    final Grammar awrGrammar =
        grammar()
            .required()
            .dataType(BiConsumer.class) // must return a BiConsumer<x, y>
            .add(
                 rule(START)
                 .helpId()
                 .eq(
                     choice(
                         ref(CreateSnapshotAction::new, CREATE_SNAPSHOT),
                         ref(CreateReportAction::new, CREATE_REPORT),
                         ref(ListSnapshotAction::new, LIST_SNAPSHOTS))))
            .add(
                rule(CREATE_SNAPSHOT)
                 .eq(
                     seq(
                         word("CREATE").helpId(),       // create
                         word("SNAP'SHOT").helpId(),    // snap'shot
                         qmark(
                             choice(                  // optional BESTFIT, LITE, TYPICAL, ALL
                                 word("BESTFIT").helpId(),
                                 word("LITE").helpId(),
                                 word("TYPICAL").helpId(),
                                 word("ALL").helpId())))))
            .add(
                rule(CREATE_REPORT)
                 .eq(
                     seq(
                         word("CREATE").helpId(),      // create
                         qmark(choice(
                             word("HTML").helpId(),    // HTML  Default
                             word("TEXT").helpId())),  // TEXT
                         // optional begin snapshot
                         qmark(var("begin-snapshot-id", String.class)),
                         // optional end snapshot
                         qmark(var("end-snapshot-id", String.class)))))

            .add(
                rule(LIST_SNAPSHOTS)
                    .eq(
                        seq(
                            word("LIST").helpId(),        // list
                            word("SNAP'SHOTS").helpId()))) // snap'shots


            .build();

    // Wraps the grammar in a type whose id is AWR, the id that handleEvent tests for.
    return type(AWR).set(awrGrammar).build();
  }

}
