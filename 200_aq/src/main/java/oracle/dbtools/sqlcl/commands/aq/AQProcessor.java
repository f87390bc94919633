/*
 * Carries out queue commands on the model's database connection. Each public method checks that
 * the command's compulsory parameters are present, fetches the command's SQL text by id from the
 * aqQueries.xml resource, gathers bind values with collectParams and runs the statement.
 * Parameters are read from the context's parameter set under AQ_PARAMS, by exact name first, then
 * by alias, then from the parameter's default. Boolean parameters are not bound: collectParams
 * leaves them as text in the shared booleanBinds list, which several commands then format into the
 * SQL, so that formatting has to follow collectParams before it is called again. Most commands run
 * through DBUtil, while enqueue and dequeue prepare their own callable statement under
 * LockManager, register out parameters directly after the input binds, and report results by
 * printing them, writing a file or setting session bind variables.
 */
package oracle.dbtools.sqlcl.commands.aq;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonReader;
import javax.json.JsonStructure;
import javax.json.stream.JsonParsingException;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidParameterException;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleType;
import oracle.sql.RAW;
import oracle.sql.json.OracleJsonValue;

/**
 * Class to process the commands of AQ.
 */
public class AQProcessor {

    //Constant for Parameters
    static final String AQ_PARAMS = "sqlcl.aq.params";

    //List to store Boolean Binds
    static List<String> booleanBinds = new ArrayList<>();

    /**
     * Function to Bind the collected paramters into the Query generated
     *
     * @param statement
     * @param binds
     * @throws SQLException
     */
    private static void bind(OracleCallableStatement statement, List<Object> binds) throws SQLException {
        // Callable statement indexes start at 1, so the first element of binds fills the first
        // placeholder. Enqueue and dequeue rely on this count to place their out parameters at
        // binds.size() + 1 and later.
        int bindIdx = 1;
        for (Object bind : binds) {
            // The NULL_OBJECT marker and the empty string both become a VARCHAR null. A plain Java
            // null does not match this test and falls through to setObject in the last branch.
            if (bind == AQOptions.NULL_OBJECT || (bind instanceof String && ((String) bind).equals(""))) {
                statement.setNull(bindIdx, Types.VARCHAR);
            } else {
                // Strings and Integers use their typed setters; the Integer values come from
                // NUMBER parameters, which getValue reads through getParameterAsInt.
                if (bind instanceof String) {
                    statement.setString(bindIdx, (String) bind);
                } else if (bind instanceof Integer) {
                    statement.setInt(bindIdx, (Integer) bind);
                }else if(bind instanceof JsonStructure){
                    statement.setObject(bindIdx,bind,OracleType.JSON);
                } else {
                    // Anything else, including the null that dequeue adds when no message id is
                    // given, is passed to setObject without a target type.
                    statement.setObject(bindIdx, bind);
                }
            }
            // The index advances for every element, null or not, so positions stay aligned with
            // the list order.
            bindIdx++;
        }
    }

    /**
     * Function to bind payloads based on its Type
     *
     * @param payload
     * @param binds
     * @param payloadType
     */
    private static void bindPayload(String payload, List<Object> binds, int payloadType) {
        // Only the JSON mapping parses the text; every other payload type appends the string as
        // is, which bind then sends with setString, or as a VARCHAR null when it is empty.
        if (payloadType == AQOptions.JSON_MAPPING) {
            // Parsing happens here, before the enqueue lock is taken, so malformed JSON raises
            // JsonParsingException and no statement is prepared.
            binds.add(getJSON(payload));
        } else {
            binds.add(payload);
        }
    }

    /**
     * Function collects a list of parameters
     *
     * @param model
     * @param option string specifies the set of operation from the operations available
     * @return
     * @throws InvalidParameterException
     */
    private static List<Object> collectParams(AQModel model, String option) throws InvalidParameterException {
        // The option string, such as "add,subscriber", selects the ordered parameter list for the
        // command; that order decides both the positional bind order and the order of the boolean
        // texts.
        List<AQParams> params = AQOptions.params.get(option);
        List<Object> binds = new ArrayList<>();
        // booleanBinds is static and shared, so it is emptied here and refilled for this command;
        // callers that format it into the SQL must do so before any later collectParams call
        // replaces its contents.
        booleanBinds.clear();
        for (AQParams param : params) {
            // The value comes by name, then alias, then default. For a boolean with no user value
            // and a null default, String.valueOf turns it into the text "null".
            Object val = getParameter(model, param);
            // Boolean values stay out of the positional binds and are recorded as text, in
            // parameter order, for the caller to substitute into the SQL with String.format.
            if (param.getType() == AQParams.ParameterType.BOOLEAN) {
                booleanBinds.add(String.valueOf(val));
            } else {

                // Non-boolean values are bound positionally, so an element's index in this list is
                // its placeholder index minus one.
                binds.add(getParameter(model, param));
            }
        }
        return binds;
    }

    /**
     * Function checks if a parameter exists
     *
     * @param model
     * @param parameter
     * @return
     */
    private static boolean containsParameter(AQModel model, String parameter) {
        // True when the parameter set holds the exact name or its alias from AQOptions.aliases.
        // Only the presence of the key is tested, so a parameter given with a null or empty value
        // still counts as present.
        return model.getContext().getParameterInstance().getParameters(AQ_PARAMS).containsKey(parameter) ? true : model.getContext().getParameterInstance().getParameters(AQ_PARAMS).containsKey(AQOptions.aliases.get(parameter));
    }

    /**
     * Function used to Execute a reformated Query
     *
     * @param model
     * @param query
     * @param binds
     * @throws AQException
     */
    private static void executeQuery(AQModel model, String query, List<Object> binds) throws AQException {
        // The DBUtil instance is obtained for the model's connection; this path does not take the
        // LockManager lock that enqueue and dequeue use.
        DBUtil dBUtil = DBUtil.getInstance(model.getConnection());
        dBUtil.execute(query, binds);
        // Failure is detected by asking DBUtil for its last exception after execute; a non-null
        // one becomes an AQException carrying the database message, which aborts the calling
        // command.
        SQLException e = dBUtil.getLastException();
        if (e != null) {
            throw new AQException(null, String.format(e.getMessage()));
        }
    }

    /**
     * Helper function to Enqueue a JSON Payload
     *
     * @param payload
     * @return
     * @throws JsonParsingException
     */
    private static JsonStructure getJSON(String payload) throws JsonParsingException {
        // JsonReader.read returns either an object or an array; try-with-resources closes the
        // reader, and malformed text propagates as JsonParsingException to enqueue.
        try (JsonReader jsonReader = Json.createReader(new StringReader(payload))) {
            JsonStructure object = jsonReader.read();
            return object;
        }
    }

    /**
     * Function used to parse the user input parameters based on its type
     *
     * @param model
     * @param param
     * @return
     * @throws InvalidParameterException
     */
    private static Object getParameter(AQModel model, AQParams param) throws InvalidParameterException {
        // Resolution order is the exact name, then its alias, then param.getDefault(). A user who
        // supplied only the alias gets that value, typed by param.getType(); a user who supplied
        // neither gets the default, which for the ad hoc AQParams built in enqueue and dequeue is
        // null.
        return model.getContext().getParameterInstance().getParameters(AQ_PARAMS).containsKey(param.getName()) ? getValue(model, param.getType(), param.getName()) : model.getContext().getParameterInstance().getParameters(AQ_PARAMS).containsKey(AQOptions.aliases.get(param.getName())) ? getValue(model, param.getType(), AQOptions.aliases.get(param.getName())) : param.getDefault();
    }

    /**
     * Helper function to Dequeue a message specifying the type of payload
     *
     * @param model
     * @param statement
     * @param position
     * @param payloadType
     * @throws SQLException
     * @throws InvalidParameterException
     * @throws IOException
     */
    private static void getPayload(AQModel model, OracleCallableStatement statement, int position, int payloadType) throws SQLException, InvalidParameterException, IOException {
        // position must be the index that registerPayloadParameter registered with the same
        // payloadType, so the getter used here matches the registered out type.
        if (payloadType == AQOptions.JSON_MAPPING) {
            OracleJsonValue deqPayload = statement.getObject(position, OracleJsonValue.class);
            // The JSON value is rendered as text with toString and handed to writePayload.
            writePayload(model, deqPayload.toString());
        } else {
            // Non-JSON payloads come back as RAW and are rendered with stringValue before writing.
            RAW deqPayload = statement.getRAW(position);
            writePayload(model, deqPayload.stringValue());
        }
    }

    /**
     * Function fetches the correct Query to perform the operations
     *
     * @param id
     * @param conn
     * @return
     */
    private static String getQuery(String id, Connection conn) {
        // The query resource is located through this class's loader on every call; the result is
        // null when the id has no query for the connection.
        QueryXMLSupport xml = QueryXMLSupport.getQueryXMLSupport(new MetaResource(AQProcessor.class.getClassLoader(), "oracle/dbtools/sqlcl/commands/aq/aqQueries.xml"));
        Query q = xml.getQuery(id, conn);
        return q == null ? null : q.getSql();
    }

    /**
     * Helper function to return the Parameter Value based on its Type
     *
     * @param model
     * @param paramType
     * @param paramName
     * @return
     * @throws InvalidParameterException
     */
    private static Object getValue(AQModel model, AQParams.ParameterType paramType, String paramName) throws InvalidParameterException {
        // A null type, or a type other than STRING, NUMBER and BOOLEAN, yields null. NUMBER values
        // come from getParameterAsInt, which is why bind has an Integer branch.
        if (null != paramType) {
            switch (paramType) {
                case STRING:
                    return model.getContext().getParameterInstance().getParameterAsString(AQ_PARAMS, paramName);
                case NUMBER:
                    return model.getContext().getParameterInstance().getParameterAsInt(AQ_PARAMS, paramName);
                case BOOLEAN:
                    return model.getContext().getParameterInstance().getParameterAsBoolean(AQ_PARAMS, paramName);
                default:
                    return null;
            }
        }
        return null;
    }

    /**
     * Helper function to register the Out Parameter based on Its Type
     *
     * @param statement
     * @param position
     * @param payloadType
     * @throws SQLException
     */
    private static void registerPayloadParameter(OracleCallableStatement statement, int position, int payloadType) throws SQLException {
        // JSON payloads use the JSON out type and everything else RAW; getPayload must be called
        // with the same payloadType to read the slot with the matching getter.
        if (payloadType == AQOptions.JSON_MAPPING) {
            statement.registerOutParameter(position, OracleType.JSON);
        } else {
            statement.registerOutParameter(position, OracleType.RAW);
        }
    }

    /**
     * Checks if User has input Valid out parameter name ie starting with :. Returns true when the parameter is absent.
     *
     * @param model
     * @param parameter
     * @return
     * @throws InvalidParameterException
     */
    private static boolean validOutParameter(AQModel model, String parameter) throws InvalidParameterException {
        // The alias is consulted only when the exact name is missing; in either case the value is
        // read as a string and its first character compared with the colon that marks a session
        // bind variable.
        return model.getContext().getParameterInstance().getParameters(AQ_PARAMS).containsKey(parameter) ? getValue(model, AQParams.ParameterType.STRING, parameter).toString().charAt(0) == ':' : model.getContext().getParameterInstance().getParameters(AQ_PARAMS).containsKey(AQOptions.aliases.get(parameter)) ? getValue(model, AQParams.ParameterType.STRING, AQOptions.aliases.get(parameter)).toString().charAt(0) == ':' : true;
    }

    /**
     * Writes the payload to a file or to output console based on User Input
     *
     * @param model
     * @param payload
     * @throws InvalidParameterException
     * @throws IOException
     */
    private static void writePayload(AQModel model, String payload) throws InvalidParameterException, IOException {
        // The presence of "payload" or its alias decides printing, whatever its value; "filename"
        // is used only when "payload" is absent. With neither present the dequeued payload is not
        // written anywhere.
        if (containsParameter(model, "payload")) {
            System.out.println("Payload : " + payload);
        } else if (containsParameter(model, "filename")) {
            // An ad hoc AQParams with a null default lets getParameter resolve the file name by
            // name or alias.
            AQParams fileNameParam = new AQParams("filename", AQParams.ParameterType.STRING, null);
            String fileName = (String) getParameter(model, fileNameParam);
            Path filepath = Path.of(fileName);
            // CREATE with TRUNCATE_EXISTING makes a new file or overwrites an existing one from
            // its start; writeString encodes the text as UTF-8.
            Files.writeString(filepath, payload, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
        }
    }

    /**
     * Function to Add a Subscriber to Queue
     *
     * @param model
     * @throws InvalidParameterException
     * @throws AQException
     */
    public static void addSubscriber(AQModel model) throws InvalidParameterException, AQException {
        // Same flow as the other simple commands: fetch the SQL by id, check compulsory
        // parameters, collect binds, format in the boolean texts, then run through executeQuery.
        String query = getQuery("addsub", model.getConnection());
        if (!containsParameter(model, "name")) {
            // The compulsory-parameter message takes the parameter name in upper case; the test
            // passes if the alias was given instead.
            throw new AQException(null, String.format(Messages.getString("AQEXP.MISSING_COMPULSORY"), "name".toUpperCase()));
        }
        if (!containsParameter(model, "queue_name")) {
            throw new AQException(null, String.format(Messages.getString("AQEXP.MISSING_COMPULSORY"), "queue_name".toUpperCase()));
        }
        List<Object> binds = collectParams(model, "add,subscriber");
        // This format call has to follow collectParams directly, since it reads the booleanBinds
        // filled by that call; the texts replace format specifiers in the SQL in parameter order,
        // e.g. a true flag becomes the word true in the statement.
        query = String.format(query, booleanBinds.toArray());
        executeQuery(model, query, binds);
    }

    /**
     * Function to Alter Queue
     *
     * @param model
     * @throws InvalidParameterException
     * @throws AQException
     */
    public static void alterQueue(AQModel model) throws InvalidParameterException, AQException {
        String query = getQuery("alterq", model.getConnection());
        if (!containsParameter(model, "name")) {
            throw new AQException(null, String.format(Messages.getString("AQEXP.MISSING_COMPULSORY"), "name".toUpperCase()));
        }
        // The values of alter,queue are bound positionally; the boolean texts collected here are
        // not formatted into this SQL.
        executeQuery(model, query, collectParams(model, "alter,queue"));
    }

    /**
     * Function to Alter Queue Table
     *
     * @param model
     * @throws InvalidParameterException
     * @throws AQException
     */
    public static void alterQueueTable(AQModel model) throws InvalidParameterException, AQException {
        String query = getQuery("alterqt", model.getConnection());
        if (!containsParameter(model, "name")) {
            throw new AQException(null, String.format(Messages.getString("AQEXP.MISSING_COMPULSORY"), "name".toUpperCase()));
        }
        // Queue tables are altered by name alone as the compulsory check; the remaining
        // alter,queue,table values are bound as collected.
        executeQuery(model, query, collectParams(model, "alter,queue,table"));
    }

    /**
     * Function to Alter Sharded Queue
     *
     * @param model
     * @throws InvalidParameterException
     * @throws AQException
     */
    public static void alterShardedQueue(AQModel model) throws InvalidParameterException, AQException {
        String query = getQuery("altersq", model.getConnection());
        if (!containsParameter(model, "name")) {
            throw new AQException(null, String.format(Messages.getString("AQEXP.MISSING_COMPULSORY"), "name".toUpperCase()));
        }
        // Like alterQueue, only the positional binds are used and the SQL text is run without
        // formatting.
        executeQuery(model, query, collectParams(model, "alter,sharded,queue"));
    }


    /**
     * Function to Alter Subscriber in a Queue
     *
     * @param model
     * @throws InvalidParameterException
     * @throws AQException
     */
    public static void alterSubscriber(AQModel model) throws InvalidParameterException, AQException {
        String query = getQuery("altersub", model.getConnection());
        if (!containsParameter(model, "name")) {
            throw new AQException(null, String.format(Messages.getString("AQEXP.MISSING_COMPULSORY"), "name".toUpperCase()));
        }
        // Subscriber commands need both the subscriber name and the queue it belongs to before any
        // binding is done.
        if (!containsParameter(model, "queue_name")) {
            throw new AQException(null, String.format(Messages.getString("AQEXP.MISSING_COMPULSORY"), "queue_name".toUpperCase()));
        }
        executeQuery(model, query, collectParams(model, "alter,subscriber"));
    }

    /**
     * Function to Alter TEQ
     *
     * @param model
     * @throws InvalidParameterException
     * @throws AQException
     */
    public static void alterTransactionalEventQueue(AQModel model) throws InvalidParameterException, AQException {
        String query = getQuery("alterteq", model.getConnection());
        if (!containsParameter(model, "name")) {
            throw new AQException(null, String.format(Messages.getString("AQEXP.MISSING_COMPULSORY"), "name".toUpperCase()));
        }
        // The TEQ variant follows the same path as alterQueue with its own parameter list.
        executeQuery(model, query, collectParams(model, "alter,transactional,event,queue"));
    }

    /**
     * Function to Create EQ Exception Queue
     *
     * @param model
     * @throws InvalidParameterException
     * @throws AQException
     */
    public static void createEQExceptionQueue(AQModel model) throws InvalidParameterException, AQException {
        String query = getQuery("createeqeq", model.getConnection());
        // The compulsory parameter here is teq_queue_name rather than name.
        if (!containsParameter(model, "teq_queue_name")) {
            throw new AQException(null, String.format(Messages.getString("AQEXP.MISSING_COMPULSORY"), "teq_queue_name".toUpperCase()));
        }
        executeQuery(model, query, collectParams(model, "create,eq,exception,queue"));
    }

    /**
     * Function to Create Exception Queue
     *
     * @param model
     * @throws InvalidParameterException
     * @throws AQException
     */
    public static void createExceptionQueue(AQModel model) throws InvalidParameterException, AQException {
        String query = getQuery("createeq", model.getConnection());
        // The compulsory parameter here is sharded_queue_name rather than name.
        if (!containsParameter(model, "sharded_queue_name")) {
            throw new AQException(null, String.format(Messages.getString("AQEXP.MISSING_COMPULSORY"), "sharded_queue_name".toUpperCase()));
        }
        executeQuery(model, query, collectParams(model, "create,exception,queue"));
    }

    /**
     * Function to Create Queue
     *
     * @param model
     * @throws InvalidParameterException
     * @throws AQException
     */
    public static void createQueue(AQModel model) throws InvalidParameterException, AQException {
        String query = getQuery("createq", model.getConnection());
        if (!containsParameter(model, "name")) {
            throw new AQException(null, String.format(Messages.getString("AQEXP.MISSING_COMPULSORY"), "name".toUpperCase()));
        }
        // Creating a queue needs the queue table that will hold it, checked as table_name or its
        // alias.
        if (!containsParameter(model, "table_name")) {
            throw new AQException(null, String.format(Messages.getString("AQEXP.MISSING_COMPULSORY"), "table_name".toUpperCase()));
        }
        executeQuery(model, query, collectParams(model, "create,queue"));
    }

    /**
     * Function to Create Queue Table
     *
     * @param model
     * @throws InvalidParameterException
     * @throws AQException
     */
    public static void createQueueTable(AQModel model) throws InvalidParameterException, AQException {
        String query = getQuery("createqt", model.getConnection());
        if (!containsParameter(model, "name")) {
            throw new AQException(null, String.format(Messages.getString("AQEXP.MISSING_COMPULSORY"), "name".toUpperCase()));
        }
        // payload_type is compulsory here but is not matched against AQOptions.payloadTypes; its
        // value goes through collectParams like any other parameter.
        if (!containsParameter(model, "payload_type")) {
            throw new AQException(null, String.format(Messages.getString("AQEXP.MISSING_COMPULSORY"), "payload_type".toUpperCase()));
        }
        List<Object> binds = collectParams(model, "create,queue,table");
        // The boolean texts from this collectParams call are formatted into the SQL before it
        // runs.
        query = String.format(query, booleanBinds.toArray());
        executeQuery(model, query, binds);
    }

    /**
     * Function to Create Sharded Queue
     *
     * @param model
     * @throws InvalidParameterException
     * @throws AQException
     */
    public static void createShardedQueue(AQModel model) throws InvalidParameterException, AQException {
        String query = getQuery("createsq", model.getConnection());
        if (!containsParameter(model, "name")) {
            throw new AQException(null, String.format(Messages.getString("AQEXP.MISSING_COMPULSORY"), "name".toUpperCase()));
        }
        List<Object> binds = collectParams(model, "create,sharded,queue");
        // Formatting uses the booleanBinds just filled for create,sharded,queue.
        query = String.format(query, booleanBinds.toArray());
        executeQuery(model, query, binds);
    }

    /**
     * Function to Create TEQ
     *
     * @param model
     * @throws InvalidParameterException
     * @throws AQException
     */
    public static void createTransactionalEventQueue(AQModel model) throws InvalidParameterException, AQException {
        String query = getQuery("createteq", model.getConnection());
        if (!containsParameter(model, "name")) {
            throw new AQException(null, String.format(Messages.getString("AQEXP.MISSING_COMPULSORY"), "name".toUpperCase()));
        }
        List<Object> binds = collectParams(model, "create,transactional,event,queue");
        // The boolean texts for create,transactional,event,queue are substituted into the SQL text
        // here.
        query = String.format(query, booleanBinds.toArray());
        executeQuery(model, query, binds);
    }

    /**
     * Function to Dequeue from Queue
     *
     * @param model
     * @throws InvalidParameterException
     * @throws IOException
     * @throws AQException
     */
    public static void dequeue(AQModel model) throws InvalidParameterException, IOException, AQException {
        // The name check runs before the query lookup here. The input binds are built in a fixed
        // order: the collected dequeue parameters, then the message id, then the queue name.
        if (!containsParameter(model, "name")) {
            throw new AQException(null, String.format(Messages.getString("AQEXP.MISSING_COMPULSORY"), "name".toUpperCase()));
        }
        String query = getQuery("deq", model.getConnection());
        List<Object> binds = collectParams(model, "dequeue");

        // A message id starting with a colon names a session bind variable whose stored value is
        // bound in place of the text; without message_id a null keeps its position filled.
        if (containsParameter(model, "message_id")) {
            AQParams messageIdParam = new AQParams("message_id", AQParams.ParameterType.STRING, null);
            String messageIdBind = (String) getParameter(model, messageIdParam);
            // The length check keeps charAt away from an empty value; an empty id is bound as the
            // empty string, which bind turns into a VARCHAR null.
            if (messageIdBind.length() > 0 && messageIdBind.charAt(0) == ':') {
                messageIdBind = messageIdBind.substring(1);
                // Bind variable names are kept upper case in the var map, so ":msg" is looked up
                // as "MSG"; an undefined variable fails with INVALID_BIND before any statement is
                // prepared.
                if (!model.getContext().getVarMap().containsKey(messageIdBind.toUpperCase())) {
                    throw new AQException(null, String.format(Messages.getString("AQEXP.INVALID_BIND"), messageIdBind.toUpperCase()));
                }
                Bind msgIdBind = model.getContext().getVarMap().get(messageIdBind.toUpperCase());
                binds.add(msgIdBind.getValue());
            } else {
                binds.add(messageIdBind);
            }
        } else {
            binds.add(null);
        }

        // The queue name is appended after the message id, resolved by name or alias through an ad
        // hoc AQParams with a null default.
        AQParams queueNameParam = new AQParams("name", AQParams.ParameterType.STRING, null);
        binds.add(getParameter(model, queueNameParam));

        // Payload type defaults to the JSON mapping. A given type is lower-cased before the
        // payloadTypes lookup, so the match ignores case, and an unknown type fails before the
        // lock is taken.
        Integer payloadType = AQOptions.JSON_MAPPING;
        if (containsParameter(model, "payload_type")) {
            AQParams payloadParam = new AQParams("payload_type", AQParams.ParameterType.STRING, null);
            String payloadTy = (String) getParameter(model, payloadParam);
            if (AQOptions.payloadTypes.containsKey(payloadTy.toLowerCase())) {
                payloadType = AQOptions.payloadTypes.get(payloadTy.toLowerCase());
            } else {
                throw new AQException(null, String.format(Messages.getString("AQEXP.INVALID_PAYLOAD"), payloadTy.toUpperCase()));
            }

        }


        OracleCallableStatement dequeueStatement = null;
        // The statement is prepared only when LockManager grants the connection lock; if lock
        // returns false the method returns without dequeuing or reporting anything.
        if (LockManager.lock(model.getConnection())) {
            try {
                dequeueStatement = (OracleCallableStatement) model.getConnection().prepareCall(query);
                bind(dequeueStatement, binds);
                // Out parameters follow the inputs directly. For example, with 5 input binds the
                // payload is at 6, message id 7, priority 8, delay 9, expiration 10, correlation
                // 11, attempts 12, exception queue 13, enqueue time 14, state 15, sender 16,
                // original message id 17 and mode 18.
                registerPayloadParameter(dequeueStatement, binds.size() + 1, payloadType);
                dequeueStatement.registerOutParameter(binds.size() + 2, OracleType.RAW);
                dequeueStatement.registerOutParameter(binds.size() + 3, OracleType.NUMBER);
                dequeueStatement.registerOutParameter(binds.size() + 4, OracleType.NUMBER);
                dequeueStatement.registerOutParameter(binds.size() + 5, OracleType.NUMBER);
                dequeueStatement.registerOutParameter(binds.size() + 6, OracleType.VARCHAR2);
                dequeueStatement.registerOutParameter(binds.size() + 7, OracleType.NUMBER);
                dequeueStatement.registerOutParameter(binds.size() + 8, OracleType.VARCHAR2);
                dequeueStatement.registerOutParameter(binds.size() + 9, OracleType.DATE);
                dequeueStatement.registerOutParameter(binds.size() + 10, OracleType.NUMBER);
                dequeueStatement.registerOutParameter(binds.size() + 11, OracleType.VARCHAR2);
                dequeueStatement.registerOutParameter(binds.size() + 12, OracleType.RAW);
                dequeueStatement.registerOutParameter(binds.size() + 13, OracleType.NUMBER);
                // The payload is written before any out value is reported, so an error while
                // writing it skips the out_ handling below.
                dequeueStatement.executeUpdate();
                getPayload(model, dequeueStatement, binds.size() + 1, payloadType);

                // Each out_ option follows one pattern: read its slot; if the option's value is
                // null, print it; else strip one leading colon and, if the upper-cased name is a
                // defined bind variable, set that variable's value, else print it. A value without
                // a colon is looked up the same way.
                if (containsParameter(model, "out_message_id")) {
                    RAW msg_id = dequeueStatement.getRAW(binds.size() + 2);
                    AQParams messageIdParam = new AQParams("out_message_id", AQParams.ParameterType.STRING, null);
                    String messageIdBind = (String) getParameter(model, messageIdParam);
                    // getParameter gives null when the option is present without a value, and then
                    // the id is printed to the console.
                    if (messageIdBind == null) {
                        System.out.println("Message ID : " + msg_id.stringValue());
                    } else {

                        if (messageIdBind.charAt(0) == ':') {
                            messageIdBind = messageIdBind.substring(1);
                        }
                        if (model.getContext().getVarMap().containsKey(messageIdBind.toUpperCase())) {
                            Bind msgIdBind = model.getContext().getVarMap().get(messageIdBind.toUpperCase());
                            // The bind is updated with the RAW's string form and put back under
                            // the same upper-case key.
                            msgIdBind.setValue(msg_id.stringValue());
                            model.getContext().getVarMap().put(messageIdBind.toUpperCase(), msgIdBind);
                        } else {
                            System.out.println("Message ID : " + msg_id.stringValue());
                        }

                    }
                }
                if (containsParameter(model, "out_priority")) {
                    // getInt returns 0 for an SQL NULL, so a missing priority is reported as 0
                    // rather than null.
                    Integer out_priority = dequeueStatement.getInt(binds.size() + 3);
                    AQParams priorityParam = new AQParams("out_priority", AQParams.ParameterType.STRING, null);
                    String priorityBind = (String) getParameter(model, priorityParam);

                    if (priorityBind == null) {
                        System.out.println("Priority : " + out_priority.toString());
                    } else {
                        if (priorityBind.charAt(0) == ':') {
                            priorityBind = priorityBind.substring(1);
                        }
                        if (model.getContext().getVarMap().containsKey(priorityBind.toUpperCase())) {
                            Bind pBind = model.getContext().getVarMap().get(priorityBind.toUpperCase());
                            // Numeric results are stored in the bind variable as their decimal
                            // text.
                            pBind.setValue(out_priority.toString());
                            model.getContext().getVarMap().put(priorityBind.toUpperCase(), pBind);
                        } else {
                            System.out.println("Priority : " + out_priority.toString());
                        }
                    }
                }
                if (containsParameter(model, "out_delay")) {
                    // As with priority, an SQL NULL delay is read by getInt as 0.
                    Integer out_delay = dequeueStatement.getInt(binds.size() + 4);
                    AQParams delayParam = new AQParams("out_delay", AQParams.ParameterType.STRING, null);
                    String delayBind = (String) getParameter(model, delayParam);

                    if (delayBind == null) {
                        System.out.println("Delay : " + out_delay.toString());
                    } else {
                        if (delayBind.charAt(0) == ':') {
                            delayBind = delayBind.substring(1);
                        }
                        if (model.getContext().getVarMap().containsKey(delayBind.toUpperCase())) {
                            Bind dBind = model.getContext().getVarMap().get(delayBind.toUpperCase());
                            dBind.setValue(out_delay.toString());
                            model.getContext().getVarMap().put(delayBind.toUpperCase(), dBind);
                        } else {
                            System.out.println("Delay : " + out_delay.toString());
                        }

                    }
                }
                if (containsParameter(model, "out_expiration")) {
                    // The expiration slot is read with getInt, so an SQL NULL is reported as 0.
                    Integer out_expiration = dequeueStatement.getInt(binds.size() + 5);
                    AQParams expParam = new AQParams("out_expiration", AQParams.ParameterType.STRING, null);
                    String expBind = (String) getParameter(model, expParam);
                    if (expBind == null) {
                        System.out.println("Expiration : " + out_expiration.toString());
                    } else {
                        if (expBind.charAt(0) == ':') {
                            expBind = expBind.substring(1);
                        }
                        if (model.getContext().getVarMap().containsKey(expBind.toUpperCase())) {
                            Bind eBind = model.getContext().getVarMap().get(expBind.toUpperCase());
                            eBind.setValue(out_expiration.toString());
                            model.getContext().getVarMap().put(expBind.toUpperCase(), eBind);
                        } else {
                            System.out.println("Expiration : " + out_expiration.toString());
                        }

                    }
                }
                if (containsParameter(model, "out_correlation")) {
                    // getString yields null for an SQL NULL, which is printed as "null" or stored
                    // as the bind's value.
                    String out_correlation = dequeueStatement.getString(binds.size() + 6);
                    AQParams corrParam = new AQParams("out_correlation", AQParams.ParameterType.STRING, null);
                    String corrBind = (String) getParameter(model, corrParam);

                    if (corrBind == null) {
                        System.out.println("Correlation : " + out_correlation);
                    } else {
                        if (corrBind.charAt(0) == ':') {
                            corrBind = corrBind.substring(1);
                        }
                        if (model.getContext().getVarMap().containsKey(corrBind.toUpperCase())) {
                            Bind cBind = model.getContext().getVarMap().get(corrBind.toUpperCase());
                            cBind.setValue(out_correlation);
                            model.getContext().getVarMap().put(corrBind.toUpperCase(), cBind);
                        } else {
                            System.out.println("Correlation : " + out_correlation);
                        }
                    }
                }
                if (containsParameter(model, "out_attempts")) {
                    // The attempt count is read with getInt, so an SQL NULL is reported as 0.
                    Integer out_attempts = dequeueStatement.getInt(binds.size() + 7);
                    AQParams attParam = new AQParams("out_attempts", AQParams.ParameterType.STRING, null);
                    String attBind = (String) getParameter(model, attParam);
                    if (attBind == null) {
                        System.out.println("Attempts : " + out_attempts.toString());
                    } else {
                        if (attBind.charAt(0) == ':') {
                            attBind = attBind.substring(1);
                        }
                        if (model.getContext().getVarMap().containsKey(attBind.toUpperCase())) {
                            Bind aBind = model.getContext().getVarMap().get(attBind.toUpperCase());
                            aBind.setValue(out_attempts.toString());
                            model.getContext().getVarMap().put(attBind.toUpperCase(), aBind);
                        } else {
                            System.out.println("Attempts : " + out_attempts.toString());
                        }
                    }
                }
                if (containsParameter(model, "out_exception_queue")) {
                    // The exception queue name is read as text; an SQL NULL prints as "null".
                    String out_eq = dequeueStatement.getString(binds.size() + 8);
                    AQParams eqParam = new AQParams("out_exception_queue", AQParams.ParameterType.STRING, null);
                    String eqBind = (String) getParameter(model, eqParam);

                    if (eqBind == null) {
                        System.out.println("Exception Queue : " + out_eq);
                    } else {
                        if (eqBind.charAt(0) == ':') {
                            eqBind = eqBind.substring(1);
                        }
                        if (model.getContext().getVarMap().containsKey(eqBind.toUpperCase())) {
                            Bind eBind = model.getContext().getVarMap().get(eqBind.toUpperCase());
                            eBind.setValue(out_eq);
                            model.getContext().getVarMap().put(eqBind.toUpperCase(), eBind);
                        } else {
                            System.out.println("Exception Queue : " + out_eq);
                        }
                    }
                }
                if (containsParameter(model, "out_enqueue_time")) {
                    // The enqueue time is read as java.sql.Date and converted with toString, which
                    // gives yyyy-mm-dd text without the time of day.
                    String out_eq_time = dequeueStatement.getDate(binds.size() + 9).toString();
                    AQParams eqdParam = new AQParams("out_enqueue_time", AQParams.ParameterType.STRING, null);
                    String eqdBind = (String) getParameter(model, eqdParam);
                    if (eqdBind == null) {
                        System.out.println("Enqueue Time : " + out_eq_time);
                    } else {
                        if (eqdBind.charAt(0) == ':') {
                            eqdBind = eqdBind.substring(1);
                        }
                        if (model.getContext().getVarMap().containsKey(eqdBind.toUpperCase())) {
                            Bind etBind = model.getContext().getVarMap().get(eqdBind.toUpperCase());
                            etBind.setValue(out_eq_time);
                            model.getContext().getVarMap().put(eqdBind.toUpperCase(), etBind);
                        } else {
                            System.out.println("Enqueue Time : " + out_eq_time);
                        }
                    }
                }
                if (containsParameter(model, "out_state")) {
                    // State is read with getInt, so an SQL NULL is reported as 0.
                    Integer out_state = dequeueStatement.getInt(binds.size() + 10);
                    AQParams stParam = new AQParams("out_state", AQParams.ParameterType.STRING, null);
                    String stBind = (String) getParameter(model, stParam);
                    if (stBind == null) {
                        System.out.println("State : " + out_state.toString());
                    } else {
                        if (stBind.charAt(0) == ':') {
                            stBind = stBind.substring(1);
                        }
                        if (model.getContext().getVarMap().containsKey(stBind.toUpperCase())) {
                            Bind sBind = model.getContext().getVarMap().get(stBind.toUpperCase());
                            sBind.setValue(out_state.toString());
                            model.getContext().getVarMap().put(stBind.toUpperCase(), sBind);
                        } else {
                            System.out.println("State : " + out_state.toString());
                        }
                    }
                }
                if (containsParameter(model, "out_sender_id")) {
                    // The sender is read as text from its VARCHAR2 slot.
                    String out_sender = dequeueStatement.getString(binds.size() + 11);
                    AQParams srParam = new AQParams("out_sender_id", AQParams.ParameterType.STRING, null);
                    String srBind = (String) getParameter(model, srParam);

                    if (srBind == null) {
                        System.out.println("Sender ID : " + out_sender);
                    } else {
                        if (srBind.charAt(0) == ':') {
                            srBind = srBind.substring(1);
                        }
                        if (model.getContext().getVarMap().containsKey(srBind.toUpperCase())) {
                            Bind sBind = model.getContext().getVarMap().get(srBind.toUpperCase());
                            sBind.setValue(out_sender);
                            model.getContext().getVarMap().put(srBind.toUpperCase(), sBind);
                        } else {
                            System.out.println("Sender ID : " + out_sender);
                        }
                    }
                }

                if (containsParameter(model, "out_original_message_id")) {
                    // msg_id stays null when the slot holds an SQL NULL, and every use below maps
                    // that to null instead of calling stringValue.
                    RAW msg_id = dequeueStatement.getRAW(binds.size() + 12) == null ? null : dequeueStatement.getRAW(binds.size() + 12);
                    AQParams messageIdParam = new AQParams("out_original_message_id", AQParams.ParameterType.STRING, null);
                    String messageIdBind = (String) getParameter(model, messageIdParam);
                    if (messageIdBind == null) {
                        System.out.println("Original Message ID : " + (msg_id == null ? null : msg_id.stringValue()));
                    } else {
                        if (messageIdBind.charAt(0) == ':') {
                            messageIdBind = messageIdBind.substring(1);
                        }
                        if (model.getContext().getVarMap().containsKey(messageIdBind.toUpperCase())) {
                            Bind msgIdBind = model.getContext().getVarMap().get(messageIdBind.toUpperCase());
                            msgIdBind.setValue(msg_id == null ? null : msg_id.stringValue());
                            model.getContext().getVarMap().put(messageIdBind.toUpperCase(), msgIdBind);
                        } else {
                            System.out.println("Original Message ID : " + (msg_id == null ? null : msg_id.stringValue()));
                        }
                    }
                }

                if (containsParameter(model, "out_mode")) {
                    // Mode is the last registered slot, binds.size() + 13, and is read with
                    // getInt.
                    Integer out_mode = dequeueStatement.getInt(binds.size() + 13);
                    AQParams modeParam = new AQParams("out_mode", AQParams.ParameterType.STRING, null);
                    String modeBind = (String) getParameter(model, modeParam);

                    if (modeBind == null) {
                        System.out.println("Mode : " + out_mode.toString());
                    } else {
                        if (modeBind.charAt(0) == ':') {
                            modeBind = modeBind.substring(1);
                        }
                        if (model.getContext().getVarMap().containsKey(modeBind.toUpperCase())) {
                            Bind mBind = model.getContext().getVarMap().get(modeBind.toUpperCase());
                            mBind.setValue(out_mode.toString());
                            model.getContext().getVarMap().put(modeBind.toUpperCase(), mBind);
                        } else {
                            System.out.println("Mode : " + out_mode.toString());
                        }

                    }
                }

            } catch (SQLException e1) {
                // An SQL error from preparing, binding, executing or reading becomes an
                // AQException with the driver message; the finally block still closes and unlocks.
                throw new AQException(null, String.format(e1.getMessage()));
            } finally {
                // Closing comes before unlocking. If close fails, the lock is released first and
                // the close error replaces anything already being thrown; otherwise the unlock
                // below releases it.
                if (dequeueStatement != null) {
                    try {
                        dequeueStatement.close();
                    } catch (SQLException e3) {
                        LockManager.unlock(model.getConnection());
                        throw new AQException(null, String.format(e3.getMessage()));
                    }
                }
                LockManager.unlock(model.getConnection());
            }
        }
    }

    /**
     * Function to Drop Queue
     *
     * @param model
     * @throws InvalidParameterException
     * @throws AQException
     */
    public static void dropQueue(AQModel model) throws InvalidParameterException, AQException {
        String query = getQuery("dropq", model.getConnection());
        if (!containsParameter(model, "name")) {
            throw new AQException(null, String.format(Messages.getString("AQEXP.MISSING_COMPULSORY"), "name".toUpperCase()));
        }
        // Dropping a queue binds the drop,queue values and does not format the SQL.
        executeQuery(model, query, collectParams(model, "drop,queue"));
    }


    /**
     * Function to Drop Queue Table
     *
     * @param model
     * @throws InvalidParameterException
     * @throws AQException
     */
    public static void dropQueueTable(AQModel model) throws InvalidParameterException, AQException {
        String query = getQuery("dropqt", model.getConnection());
        if (!containsParameter(model, "name")) {
            throw new AQException(null, String.format(Messages.getString("AQEXP.MISSING_COMPULSORY"), "name".toUpperCase()));
        }
        List<Object> binds = collectParams(model, "drop,queue,table");
        // The boolean texts for drop,queue,table are substituted into the SQL before it runs.
        query = String.format(query, booleanBinds.toArray());
        executeQuery(model, query, binds);
    }

    /**
     * Function to Drop Sharded Queue
     *
     * @param model
     * @throws InvalidParameterException
     * @throws AQException
     */
    public static void dropShardedQueue(AQModel model) throws InvalidParameterException, AQException {
        String query = getQuery("dropsq", model.getConnection());
        if (!containsParameter(model, "name")) {
            throw new AQException(null, String.format(Messages.getString("AQEXP.MISSING_COMPULSORY"), "name".toUpperCase()));
        }
        List<Object> binds = collectParams(model, "drop,sharded,queue");
        // Formatting uses the booleanBinds filled by the drop,sharded,queue call just above.
        query = String.format(query, booleanBinds.toArray());
        executeQuery(model, query, binds);
    }


    /**
     * Function to Drop TEQ
     *
     * @param model
     * @throws InvalidParameterException
     * @throws AQException
     */
    public static void dropTransactionalEventQueue(AQModel model) throws InvalidParameterException, AQException {
        String query = getQuery("dropteq", model.getConnection());
        if (!containsParameter(model, "name")) {
            throw new AQException(null, String.format(Messages.getString("AQEXP.MISSING_COMPULSORY"), "name".toUpperCase()));
        }
        List<Object> binds = collectParams(model, "drop,transactional,event,queue");
        // The boolean texts for drop,transactional,event,queue go into the SQL text here.
        query = String.format(query, booleanBinds.toArray());
        executeQuery(model, query, binds);
    }

    /**
     * Function to Enqueue into Queue
     *
     * @param model
     * @throws InvalidParameterException
     * @throws IOException
     * @throws JsonParsingException
     * @throws AQException
     */
    public static void enqueue(AQModel model) throws InvalidParameterException, IOException, JsonParsingException, AQException {
        // Name and a payload source are required; if both payload and filename are given, payload
        // is used and the file is ignored.
        if (!containsParameter(model, "name")) {
            throw new AQException(null, String.format(Messages.getString("AQEXP.MISSING_COMPULSORY"), "name".toUpperCase()));
        }
        if (!containsParameter(model, "payload") && !containsParameter(model, "filename")) {
            throw new AQException(null, String.format(Messages.getString("AQEXP.MISSING_COMPULSORY"), "payload".toUpperCase() + " OR " + "filename".toUpperCase()));
        }
        boolean isSenderPresent = false;
        Object senderVal = null;
        Integer payloadType = AQOptions.JSON_MAPPING;
        // With sender_id, the enqaddsub statement runs first through executeQuery, outside the
        // lock, with the sender value both formatted into its text and bound as its single
        // parameter; its failure aborts the enqueue.
        if (containsParameter(model, "sender_id")) {
            String senderQuery = getQuery("enqaddsub", model.getConnection());
            List<Object> senderBinds = new ArrayList<>();
            AQParams senderParam = new AQParams("sender_id", AQParams.ParameterType.STRING, null);
            senderVal = getParameter(model, senderParam);
            senderBinds.add(senderVal);
            senderQuery = String.format(senderQuery, (String) senderVal);
            executeQuery(model, senderQuery, senderBinds);
            isSenderPresent = true;
        }
        String query = getQuery("enq", model.getConnection());

        // The enq SQL has one format slot: "aq$_sender" joined to the sender value, e.g. sender_id
        // APP1 gives aq$_senderAPP1, or the literal NULL when no sender was given.
        if (isSenderPresent) {
            query = String.format(query, "aq$_sender".concat((String) senderVal));
        } else {
            query = String.format(query, "NULL");
        }
        // This collectParams call also clears and refills booleanBinds, which enqueue does not
        // format into its SQL.
        List<Object> binds = collectParams(model, "enqueue");
        // The payload type is matched case-insensitively against AQOptions.payloadTypes,
        // defaulting to the JSON mapping when not given.
        if (containsParameter(model, "payload_type")) {
            AQParams payloadParam = new AQParams("payload_type", AQParams.ParameterType.STRING, null);
            String payloadTy = (String) getParameter(model, payloadParam);
            if (AQOptions.payloadTypes.containsKey(payloadTy.toLowerCase())) {
                payloadType = AQOptions.payloadTypes.get(payloadTy.toLowerCase());
            } else {
                throw new AQException(null, String.format(Messages.getString("AQEXP.INVALID_PAYLOAD"), payloadTy.toUpperCase()));
            }
        }
        // The payload is appended as the last input bind, after the collected parameters, so the
        // SQL must expect it in that position.
        if (containsParameter(model, "payload")) {
            AQParams payloadParam = new AQParams("payload", AQParams.ParameterType.STRING, null);
            String payload = (String) getParameter(model, payloadParam);
            bindPayload(payload, binds, payloadType);
        } else if (containsParameter(model, "filename")) {
            AQParams fileNameParam = new AQParams("filename", AQParams.ParameterType.STRING, null);
            String fileName = (String) getParameter(model, fileNameParam);
            File file = new File(fileName);
            // File.exists is checked first so a missing file yields INVALID_FILE with the
            // upper-cased name; readString decodes as UTF-8 and can still throw IOException, for
            // instance on a directory or an unreadable file.
            if (file.exists()) {
                Path filepath = Path.of(fileName);
                String payload = Files.readString(filepath);
                bindPayload(payload, binds, payloadType);
            } else {
                throw new AQException(null, String.format(Messages.getString("AQEXP.INVALID_FILE"), fileName.toUpperCase()));
            }

        }

        OracleCallableStatement enqueueStatement = null;
        // As in dequeue, nothing is executed unless the connection lock is granted.
        if (LockManager.lock(model.getConnection())) {
            try {
                enqueueStatement = (OracleCallableStatement) model.getConnection().prepareCall(query);
                bind(enqueueStatement, binds);
                // The generated message id is the single out parameter, directly after the inputs:
                // with 4 input binds it sits at index 5.
                enqueueStatement.registerOutParameter(binds.size() + 1, OracleType.RAW);
                enqueueStatement.executeUpdate();
                // The id is read after every successful enqueue but reported only when
                // out_message_id is present.
                RAW msg_id = enqueueStatement.getRAW(binds.size() + 1);
                if (containsParameter(model, "out_message_id")) {
                    AQParams messageIdParam = new AQParams("out_message_id", AQParams.ParameterType.STRING, null);
                    String messageIdBind = (String) getParameter(model, messageIdParam);
                    if (messageIdBind == null) {
                        System.out.println("Message ID : " + msg_id.stringValue());
                    } else {
                        if (messageIdBind.charAt(0) == ':') {
                            messageIdBind = messageIdBind.substring(1);
                        }
                        // A value without a leading colon is also looked up as a variable name; an
                        // unknown name falls back to printing the id.
                        if (model.getContext().getVarMap().containsKey(messageIdBind.toUpperCase())) {
                            Bind msgIdBind = model.getContext().getVarMap().get(messageIdBind.toUpperCase());
                            msgIdBind.setValue(msg_id.stringValue());
                            model.getContext().getVarMap().put(messageIdBind.toUpperCase(), msgIdBind);
                        } else {
                            System.out.println("Message ID : " + msg_id.stringValue());
                        }

                    }
                }
            } catch (SQLException e) {
                // SQL errors from prepare, bind, execute or getRAW become an AQException with the
                // driver message.
                throw new AQException(null, String.format(e.getMessage()));
            } finally {
                // Close and unlock follow the same order as in dequeue, releasing the lock whether
                // or not close succeeds.
                if (enqueueStatement != null) {
                    try {
                        enqueueStatement.close();
                    } catch (SQLException e2) {
                        LockManager.unlock(model.getConnection());
                        throw new AQException(null, String.format(e2.getMessage()));
                    }
                }
                LockManager.unlock(model.getConnection());
            }
        }
    }

    /**
     * Function to remove subscriber from Queue
     *
     * @param model
     * @throws InvalidParameterException
     * @throws AQException
     */
    public static void removeSubscriber(AQModel model) throws InvalidParameterException, AQException {
        String query = getQuery("removesub", model.getConnection());
        if (!containsParameter(model, "name")) {
            throw new AQException(null, String.format(Messages.getString("AQEXP.MISSING_COMPULSORY"), "name".toUpperCase()));
        }
        if (!containsParameter(model, "queue_name")) {
            throw new AQException(null, String.format(Messages.getString("AQEXP.MISSING_COMPULSORY"), "queue_name".toUpperCase()));
        }
        // Removing a subscriber binds the remove,subscriber values after both compulsory checks
        // pass.
        executeQuery(model, query, collectParams(model, "remove,subscriber"));
    }

    /**
     * Function to start queue
     *
     * @param model
     * @throws InvalidParameterException
     * @throws AQException
     */
    public static void startQueue(AQModel model) throws InvalidParameterException, AQException {
        String query = getQuery("startq", model.getConnection());
        if (!containsParameter(model, "name")) {
            throw new AQException(null, String.format(Messages.getString("AQEXP.MISSING_COMPULSORY"), "name".toUpperCase()));
        }
        List<Object> binds = collectParams(model, "start,queue");
        // The boolean texts for start,queue are formatted into the SQL before execution.
        query = String.format(query, booleanBinds.toArray());
        executeQuery(model, query, binds);
    }

    /**
     * Function to stop queue
     *
     * @param model
     * @throws InvalidParameterException
     * @throws AQException
     */
    public static void stopQueue(AQModel model) throws InvalidParameterException, AQException {
        String query = getQuery("stopq", model.getConnection());
        if (!containsParameter(model, "name")) {
            throw new AQException(null, String.format(Messages.getString("AQEXP.MISSING_COMPULSORY"), "name".toUpperCase()));
        }
        List<Object> binds = collectParams(model, "stop,queue");
        // The boolean texts for stop,queue are formatted into the SQL before execution.
        query = String.format(query, booleanBinds.toArray());
        executeQuery(model, query, binds);
    }

}
