/*
 * Turns an aq statement into at most one AQProcessor call. parse loads the statement text into the
 * context's parameter set under sqlcl.aq.params using the AQOptions tables, reads the command
 * parameter and maps it through AQOptions.commandAliases. It then splits the command on commas.
 * The first token sets a verb flag on the shared AQModel, and parseSubCommand walks the remaining
 * tokens through nested switches to an object kind such as queue, queue table, sharded queue or
 * subscriber. Each allowed verb and object pair calls one processor method; every other
 * combination throws AQException with the invalid-command message, which parse writes to the
 * context.
 */
package oracle.dbtools.sqlcl.commands.aq;

import java.io.IOException;

import javax.json.stream.JsonParsingException;

import oracle.dbtools.raptor.newscriptrunner.commands.HelpMessages;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ConnectionNotValidException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parser.CommandParserOld;

public class AQParser {

    /**
     * Shared with AQProcessor: parse sets a verb flag on it, parseSubCommand reads that flag, and
     * the same instance is passed to every processor call.
     */
    private final AQModel model;

    /**
     * Key of the parameter set that CommandParserOld fills and from which the command parameter is
     * read.
     */
    final String AQ_PARAMS = "sqlcl.aq.params";
    /**
     * The comma-separated command after alias mapping, set by parse before parseSubCommand runs;
     * both build messages from it, upper-cased with commas turned into spaces, so
     * create,queue,table appears as CREATE QUEUE TABLE.
     */
    String command;



    public AQParser(
            AQModel model) {
        this.model = model;
    }

    /**
     * curr is the index of the next unread token and commandLength the token count. Each level
     * reads a token with curr++ and then compares curr to commandLength to tell whether that token
     * was the last. A match runs the operation chosen by the verb flag, and a mismatch throws.
     * Trace create,queue,table: parse consumed create, leaving curr at 1. queue moves curr to 2,
     * which is not 3, so another token is read. table moves curr to 3, equal to the length, and
     * createQueueTable runs.
     */
    private void parseSubCommand(String[] splitCommand, int curr, int commandLength)
            throws InvalidParameterException, IOException, AQException {

        // No object word follows the verb. Only enqueue, dequeue and help stand alone; a lone
        // create, alter, drop, start, stop, add or remove reaches the final else and throws.
        if (curr == commandLength) {
            if (model.isEnqueueCommand()) {
                // enqueue and dequeue are complete as a single word and take no object.
                AQProcessor.enqueue(model);
            } else if (model.isDequeueCommand()) {
                AQProcessor.dequeue(model);
            } else if (model.isHelpCommand()) {
                // Writes the general aq help text, stored under the key AQ in this package's
                // HelpMessages bundle.
                String BUNDLE_NAME = "oracle.dbtools.sqlcl.commands.aq.HelpMessages";
                model
                        .getContext()
                        .write(
                                HelpMessages.getString("aq".toUpperCase(), BUNDLE_NAME));
            } else {
                // Covers verbs that need an object, such as a bare create, and reports the full
                // command text.
                throw new AQException(null,
                        String.format(
                                Messages.getString(
                                        "AQEXP.INVALID_COMMAND"),
                                command.toUpperCase().replace(',', ' ')
                        )
                );
            }
        } else {
            // The token after the verb, lower-cased so object words match in any case, selects the
            // object kind.
            switch (splitCommand[curr++].toLowerCase()) {
                case "queue":
                    // A plain queue accepts create, alter, drop, start and stop; add, remove,
                    // enqueue, dequeue and help fall to the else and throw.
                    if (curr == commandLength) {
                        if (model.isCreateCommand()) {
                            AQProcessor.createQueue(model);
                        } else if (model.isAlterCommand()) {
                            AQProcessor.alterQueue(model);
                        } else if (model.isDropCommand()) {
                            AQProcessor.dropQueue(model);
                        } else if (model.isStartCommand()) {
                            AQProcessor.startQueue(model);
                        } else if (model.isStopCommand()) {
                            AQProcessor.stopQueue(model);
                        } else {
                            // Reached for combinations such as add,queue or help,queue.
                            throw new AQException(null,
                                    String.format(
                                            Messages.getString(
                                                    "AQEXP.INVALID_COMMAND"),
                                            command.toUpperCase().replace(',', ' ')
                                    )
                            );
                        }
                    } else {
                        // Anything after queue must be table.
                        switch (splitCommand[curr++].toLowerCase()) {
                            case "table":
                                // A queue table accepts only create, alter and drop; start and
                                // stop have no queue-table form.
                                if (curr == commandLength) {
                                    if (model.isCreateCommand()) {
                                        AQProcessor.createQueueTable(model);
                                    } else if (model.isAlterCommand()) {
                                        AQProcessor.alterQueueTable(model);
                                    } else if (model.isDropCommand()) {
                                        AQProcessor.dropQueueTable(model);
                                    } else {
                                        throw new AQException(null,
                                                String.format(
                                                        Messages.getString(
                                                                "AQEXP.INVALID_COMMAND"),
                                                        command.toUpperCase().replace(',', ' ')
                                                )
                                        );
                                    }
                                } else {
                                    // A token after queue table, as in create,queue,table,x, is
                                    // rejected.
                                    throw new AQException(null,
                                            String.format(
                                                    Messages.getString(
                                                            "AQEXP.INVALID_COMMAND"),
                                                    command.toUpperCase().replace(',', ' ')
                                            )
                                    );
                                }
                                break;
                            default:
                                // queue followed by any word other than table, as in
                                // create,queue,x, is invalid.
                                throw new AQException(null,
                                        String.format(
                                                Messages.getString(
                                                        "AQEXP.INVALID_COMMAND"),
                                                command.toUpperCase().replace(',', ' ')
                                        )
                                );
                        }
                    }
                    break;
                case "sharded":
                    // sharded needs a following queue; on its own it is invalid.
                    if (curr == commandLength) {
                        throw new AQException(null,
                                String.format(
                                        Messages.getString(
                                                "AQEXP.INVALID_COMMAND"),
                                        command.toUpperCase().replace(',', ' ')
                                )
                        );
                    } else {
                        // Only queue may follow sharded.
                        switch (splitCommand[curr++].toLowerCase()) {
                            case "queue":
                                // A sharded queue accepts create, alter and drop, with nothing
                                // after queue.
                                if (curr == commandLength) {
                                    if (model.isCreateCommand()) {
                                        AQProcessor.createShardedQueue(model);
                                    } else if (model.isAlterCommand()) {
                                        AQProcessor.alterShardedQueue(model);
                                    } else if (model.isDropCommand()) {
                                        AQProcessor.dropShardedQueue(model);
                                    } else {
                                        throw new AQException(null,
                                                String.format(
                                                        Messages.getString(
                                                                "AQEXP.INVALID_COMMAND"),
                                                        command.toUpperCase().replace(',', ' ')
                                                )
                                        );
                                    }
                                } else {
                                    // Any token after sharded,queue is rejected.
                                    throw new AQException(null,
                                            String.format(
                                                    Messages.getString(
                                                            "AQEXP.INVALID_COMMAND"),
                                                    command.toUpperCase().replace(',', ' ')
                                            )
                                    );
                                }
                                break;
                            default:
                                throw new AQException(null,
                                        String.format(
                                                Messages.getString(
                                                        "AQEXP.INVALID_COMMAND"),
                                                command.toUpperCase().replace(',', ' ')
                                        )
                                );
                        }
                    }
                    break;
                case "transactional":
                    // transactional must be followed by event and then queue, three object words
                    // in all.
                    if (curr == commandLength) {
                        throw new AQException(null,
                                String.format(
                                        Messages.getString(
                                                "AQEXP.INVALID_COMMAND"),
                                        command.toUpperCase().replace(',', ' ')
                                )
                        );
                    } else {
                        switch (splitCommand[curr++].toLowerCase()) {
                            case "event":
                                if (curr == commandLength) {
                                    throw new AQException(null,
                                            String.format(
                                                    Messages.getString(
                                                            "AQEXP.INVALID_COMMAND"),
                                                    command.toUpperCase().replace(',', ' ')
                                            )
                                    );
                                } else {
                                    // After transactional,event the only accepted word is queue.
                                    switch (splitCommand[curr++].toLowerCase()) {
                                        case "queue":
                                            // A transactional event queue accepts create, alter
                                            // and drop.
                                            if (curr == commandLength) {
                                                if (model.isCreateCommand()) {
                                                    AQProcessor.createTransactionalEventQueue(model);
                                                } else if(model.isAlterCommand()) {
                                                    AQProcessor.alterTransactionalEventQueue(model);
                                                } else if(model.isDropCommand()){
                                                    AQProcessor.dropTransactionalEventQueue(model);
                                                } else {
                                                    throw new AQException(null,
                                                            String.format(
                                                                    Messages.getString(
                                                                            "AQEXP.INVALID_COMMAND"),
                                                                    command.toUpperCase().replace(',', ' ')
                                                            )
                                                    );
                                                }
                                            } else {
                                                // Any token after transactional,event,queue is
                                                // rejected.
                                                throw new AQException(null,
                                                        String.format(
                                                                Messages.getString(
                                                                        "AQEXP.INVALID_COMMAND"),
                                                                command.toUpperCase().replace(',', ' ')
                                                        )
                                                );
                                            }
                                            break;
                                        default:
                                            throw new AQException(null,
                                                    String.format(
                                                            Messages.getString(
                                                                    "AQEXP.INVALID_COMMAND"),
                                                            command.toUpperCase().replace(',', ' ')
                                                    )
                                            );
                                    }
                                }
                                break;
                            default:
                                throw new AQException(null,
                                        String.format(
                                                Messages.getString(
                                                        "AQEXP.INVALID_COMMAND"),
                                                command.toUpperCase().replace(',', ' ')
                                        )
                                );
                        }
                    }
                    break;
                case "exception":
                    // exception must be followed by queue.
                    if (curr == commandLength) {
                        throw new AQException(null,
                                String.format(
                                        Messages.getString(
                                                "AQEXP.INVALID_COMMAND"),
                                        command.toUpperCase().replace(',', ' ')
                                )
                        );
                    } else {
                        switch (splitCommand[curr++].toLowerCase()) {
                            case "queue":
                                // An exception queue accepts only create, and only with queue as
                                // the last token: create,exception,queue calls
                                // createExceptionQueue, while drop,exception,queue throws.
                                if (model.isCreateCommand() && curr == commandLength) {
                                    AQProcessor.createExceptionQueue(model);
                                } else {
                                    // Reached both for verbs other than create and for extra
                                    // tokens after queue.
                                    throw new AQException(null,
                                            String.format(
                                                    Messages.getString(
                                                            "AQEXP.INVALID_COMMAND"),
                                                    command.toUpperCase().replace(',', ' ')
                                            )
                                    );
                                }
                                break;
                            default:
                                throw new AQException(null,
                                        String.format(
                                                Messages.getString(
                                                        "AQEXP.INVALID_COMMAND"),
                                                command.toUpperCase().replace(',', ' ')
                                        )
                                );
                        }
                    }
                    break;
                case "eq":
                    // eq must be followed by exception and then queue.
                    if (curr == commandLength) {
                        throw new AQException(null,
                                String.format(
                                        Messages.getString(
                                                "AQEXP.INVALID_COMMAND"),
                                        command.toUpperCase().replace(',', ' ')
                                )
                        );
                    } else {
                        switch (splitCommand[curr++].toLowerCase()) {
                            case "exception":
                                // eq,exception without queue is incomplete.
                                if (curr == commandLength) {
                                    throw new AQException(null,
                                            String.format(
                                                    Messages.getString(
                                                            "AQEXP.INVALID_COMMAND"),
                                                    command.toUpperCase().replace(',', ' ')
                                            )
                                    );
                                } else {
                                    switch (splitCommand[curr++].toLowerCase()) {
                                        case "queue":
                                            // As with the exception queue, only create with
                                            // nothing after queue succeeds, and it calls
                                            // createEQExceptionQueue.
                                            if (model.isCreateCommand() && curr == commandLength) {
                                                AQProcessor.createEQExceptionQueue(model);
                                            } else {
                                                throw new AQException(null,
                                                        String.format(
                                                                Messages.getString(
                                                                        "AQEXP.INVALID_COMMAND"),
                                                                command.toUpperCase().replace(',', ' ')
                                                        )
                                                );
                                            }
                                            break;
                                        default:
                                            throw new AQException(null,
                                                    String.format(
                                                            Messages.getString(
                                                                    "AQEXP.INVALID_COMMAND"),
                                                            command.toUpperCase().replace(',', ' ')
                                                    )
                                            );
                                    }
                                }
                                break;
                            default:
                                throw new AQException(null,
                                        String.format(
                                                Messages.getString(
                                                        "AQEXP.INVALID_COMMAND"),
                                                command.toUpperCase().replace(',', ' ')
                                        )
                                );
                        }
                    }
                    break;
                case "subscriber":
                    // A subscriber takes add, alter or remove with no further token, so
                    // create,subscriber throws.
                    if (curr == commandLength) {
                        if (model.isAddCommand()) {
                            AQProcessor.addSubscriber(model);
                        } else if (model.isAlterCommand()) {
                            AQProcessor.alterSubscriber(model);
                        } else if (model.isRemoveCommand()) {
                            AQProcessor.removeSubscriber(model);
                        } else {
                            throw new AQException(null,
                                    String.format(
                                            Messages.getString(
                                                    "AQEXP.INVALID_COMMAND"),
                                            command.toUpperCase().replace(',', ' ')
                                    )
                            );
                        }
                    } else {
                        // Nothing may follow subscriber.
                        throw new AQException(null,
                                String.format(
                                        Messages.getString(
                                                "AQEXP.INVALID_COMMAND"),
                                        command.toUpperCase().replace(',', ' ')
                                )
                        );
                    }
                    break;
                case "examples":
                    // examples is valid only as help,examples, and it writes the help bundle entry
                    // stored under AQ_HELP_EXAMPLES.
                    if (curr == commandLength && model.isHelpCommand()) {
                        String BUNDLE_NAME = "oracle.dbtools.sqlcl.commands.aq.HelpMessages";
                        model
                                .getContext()
                                .write(
                                        HelpMessages.getString("aq_help_examples".toUpperCase(), BUNDLE_NAME));
                    } else {
                        // examples under any verb other than help, or with more words after it, is
                        // invalid.
                        throw new AQException(null,
                                String.format(
                                        Messages.getString(
                                                "AQEXP.INVALID_COMMAND"),
                                        command.toUpperCase().replace(',', ' ')
                                )
                        );
                    }
                    break;
                // An unknown object word throws, and the message names the whole command.
                default:
                    throw new AQException(null,
                            String.format(
                                    Messages.getString(
                                            "AQEXP.INVALID_COMMAND"),
                                    command.toUpperCase().replace(',', ' ')
                            )
                    );
            }
        }

        // Reached only when no branch threw, so the success line follows the return of the
        // processor call. Help and examples skip it because they have already written their text.
        // For create,queue,table the message is formatted with CREATE QUEUE TABLE.
        if (!model.isHelpCommand()) {
            model
                    .getContext()
                    .write(
                            "\n"
                                    + String.format(
                                    Messages.getString(
                                            "AQEXP.SUCCESS_COMMAND"),
                                    command.toUpperCase().replace(',', ' ')
                            )
                                    + "\n"
                    );
        }

    }

    /**
     * Entry point called by AQCommand once per statement; it reads the SQL from
     * model.getCommand(), so it expects a model built with an ISQLCommand.
     */
    public void parse() {

        // Everything below runs inside this try, including the processor calls made through
        // parseSubCommand, so the listed exceptions are written as output instead of reaching the
        // caller.
        try {
            // Parse user input into parameters
            CommandParserOld.loadParams(
                    AQ_PARAMS,
                    model.getCommand().getSql(),
                    model.getContext(),
                    AQOptions.subCommands,
                    AQOptions.coreOptions
            );

            // If the raw command value is a key of AQOptions.commandAliases, its mapped value is
            // used; otherwise the raw value is kept as is, null included. The result is a
            // comma-separated word sequence such as create,queue.
            command =
                    (AQOptions.commandAliases.containsKey(
                            model.getContext().getParameterInstance().getParameterAsString(AQ_PARAMS, "command")))
                            ? AQOptions.commandAliases.get(model.getContext().getParameterInstance().getParameterAsString(AQ_PARAMS, "command"))
                            : model.getContext().getParameterInstance().getParameterAsString(AQ_PARAMS, "command") == null ? null : model.getContext().getParameterInstance().getParameterAsString(AQ_PARAMS,"command");

            // A statement with no command parameter is reported as an invalid command named NULL.
            if (command == null) {
                throw new AQException(null, String.format(Messages.getString(
                        "AQEXP.INVALID_COMMAND"), "NULL"));
            } else {
                // String.split drops trailing empty strings, so create,queue, yields the same two
                // tokens as create,queue.
                String[] splitCommand = command.split(",");
                // Token count; parseSubCommand compares its cursor with this to detect the last
                // word.
                Integer commandLength = splitCommand.length;
                int curr = 0;

                // The post-increment consumes the verb and leaves curr at 1 for parseSubCommand;
                // matching on the lower-cased token makes verbs case-insensitive.
                switch (splitCommand[curr++].toLowerCase()) {
                    case "create":
                        model.setCreateCommand(true);
                        break;
                    case "alter":
                        model.setAlterCommand(true);
                        break;
                    case "drop":
                        model.setDropCommand(true);
                        break;
                    case "start":
                        model.setStartCommand(true);
                        break;
                    case "stop":
                        model.setStopCommand(true);
                        break;
                    case "add":
                        model.setAddCommand(true);
                        break;
                    case "remove":
                        model.setRemoveCommand(true);
                        break;
                    case "enqueue":
                        model.setEnqueueCommand(true);
                        break;
                    case "dequeue":
                        model.setDequeueCommand(true);
                        break;
                    case "help":
                        model.setHelpCommand(true);
                        break;
                    // An unknown verb throws before any flag is set or any processor call is made.
                    default:
                        throw new AQException(null,
                                String.format(
                                        Messages.getString(
                                                "AQEXP.INVALID_COMMAND"),
                                        command.toUpperCase().replace(',', ' ')
                                )
                        );
                }

                // Runs only after exactly one verb flag has been set, because the object branches
                // decide what to call from that flag.
                parseSubCommand(splitCommand, curr, commandLength);
            }

        } catch(
                InvalidParameterException
                |IOException
                |JsonParsingException
                |AQException
                |java.security.InvalidParameterException
                |ParameterFailedValidationException
                |ConnectionNotValidException
                ex) {
            // Each caught error's message is written unchanged, and the throw skips the success
            // line.
            model
                    .getContext()
                    .write(ex.getMessage());

        }

    }

}
