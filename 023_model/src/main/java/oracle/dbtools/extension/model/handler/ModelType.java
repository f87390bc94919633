/*
 * Builds the parser Type tree for the model command from the static options in ModelOptions. The
 * base MODEL type has three children: CONFIG holds the chat-model and embedding-model subcommands
 * plus the LIST flag, INGEST takes a path and a target table, and DELETE takes a document id. Each
 * leaf command also takes the shared DEBUG and VERBOSE flags.
 */
package oracle.dbtools.extension.model.handler;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

/**
 * getCommandType creates new Type builders on every call, yet the options it adds are the same
 * static instances each time. SERVING_TYPE_O, COMPARTMENT_ID_O and CONFIG_PATH_O therefore appear
 * in both the chat and embedding subcommands, while the model-name option differs between them to
 * give capability-specific completion. The LIST flag is attached to CONFIG itself, not to a
 * subcommand.
 */
public class ModelType {

  /**
   * <pre>
   * MODEL
   * |  CONFIG
   * |  |  CHAT_MODEL
   * |  |  |  MODEL_NAME [REQUIRED]
   * |  |  |  SERVING_TYPE [REQUIRED] = ON-DEMAND | DEDICATED
   * |  |  |  COMPARTMENT_ID [COMPLETER] [REQUIRED]
   * |  |  |  CONFIG_PATH [FILE_PATH]
   * |  |  EMBEDDING_MODEL
   * |  |  |  MODEL_NAME [REQUIRED]
   * |  |  |  SERVING_TYPE [REQUIRED] = ON-DEMAND | DEDICATED
   * |  |  |  COMPARTMENT_ID  [COMPLETER] [REQUIRED]
   * |  |  |  CONFIG_PATH [FILE_PATH]
   * |  |  LIST
   * |  INGEST
   * |  |  PATH [FILE_PATH] [REQUIRED]
   * |  |  TARGET_TABLE [REQUIRED]
   * |  DELETE
   * |  |  DOCUMENT_ID [REQUIRED]
   * </pre>
   */

  public static Type getCommandType() {
    //@formatter: off
    return Factory.type(ModelCommands.MODEL)
        .abbrevs(ModelOptions.MODEL_S)
        .base()
        .add(Factory.type(ModelCommands.CONFIG)
            .abbrevs(ModelOptions.CONFIG_S)
            .add(Factory.type(ModelCommands.CHAT_MODEL)
                .abbrevs(ModelOptions.CHAT_MODEL_S)
                .add(ModelOptions.CHAT_MODEL_NAME_O)
                .add(ModelOptions.SERVING_TYPE_O)
                .add(ModelOptions.COMPARTMENT_ID_O)
                .add(ModelOptions.CONFIG_PATH_O)
                .with(ModelOptions.DEBUG_O)
                .with(ModelOptions.VERBOSE_O)
                .build())
            .add(Factory.type(ModelCommands.EMBEDDING_MODEL)
                .abbrevs(ModelOptions.EMBEDDING_MODEL_S)
                .add(ModelOptions.EMBEDDING_MODEL_NAME_O)
                .add(ModelOptions.SERVING_TYPE_O)
                .add(ModelOptions.COMPARTMENT_ID_O)
                .add(ModelOptions.CONFIG_PATH_O)
                .with(ModelOptions.DEBUG_O)
                .with(ModelOptions.VERBOSE_O)
                .build())
            .add(ModelOptions.LIST_0)
            .build())
        .add(Factory.type(ModelCommands.INGEST)
            .abbrevs(ModelOptions.INGEST_S)
            .add(ModelOptions.PATH_O)
            .add(ModelOptions.TARGET_TABLE_O)
            .with(ModelOptions.DEBUG_O)
            .with(ModelOptions.VERBOSE_O)
            .build())
        .add(Factory.type(ModelCommands.DELETE)
            .abbrevs(ModelOptions.DELETE_S)
            .add(ModelOptions.DOCUMENT_ID_O)
            .with(ModelOptions.DEBUG_O)
            .with(ModelOptions.VERBOSE_O)
            .build())
        .build();
    //@formatter: on
  }
}
