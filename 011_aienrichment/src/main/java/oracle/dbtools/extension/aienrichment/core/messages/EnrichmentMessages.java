/*
 * Writes status, result and error lines for the AI enrichment commands to a script runner's
 * output. Each method takes the ScriptRunnerContext to write to, looks up a text by a fixed key
 * through AIEnrichmentExtensionMessages, and writes it with a single writeln call. Methods that
 * carry no data use getString. The others pass their arguments to format in the order listed in
 * the call, and that order decides which position in the keyed text each value fills. The class
 * has no fields, so one instance can serve any number of calls in any order.
 */
package oracle.dbtools.extension.aienrichment.core.messages;

import oracle.dbtools.extension.aienrichment.AIEnrichmentExtensionMessages;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Holds no state, and every method makes exactly one writeln call on the context it is given.
 */
public class EnrichmentMessages {

    /**
     * Fixed text with no arguments; it is looked up by key on every call, because this class keeps
     * no copy of it.
     */
    public void ScriptRunningMessage(ScriptRunnerContext ctx) {
        ctx.writeln(AIEnrichmentExtensionMessages.getString("SCRIPT_RUNNING"));
    }

    public void scriptInstalledMessage(ScriptRunnerContext ctx) {
        ctx.writeln(AIEnrichmentExtensionMessages.getString("SCRIPT_INSTALLED_SUCCESSFULLY"));
    }

    public void scriptAlreadyInstalledMessage(ScriptRunnerContext ctx) {
        ctx.writeln(AIEnrichmentExtensionMessages.getString("SCRIPT_ALREADY_INSTALLED"));
    }

    public void scriptNotInstalledMessage(ScriptRunnerContext ctx) {
        ctx.writeln(AIEnrichmentExtensionMessages.getString("SCRIPT_NOT_INSTALLED"));
    }

    public void noConnectionMessage(ScriptRunnerContext ctx) {
        ctx.writeln(AIEnrichmentExtensionMessages.getString("NO_CONN"));
    }

    public void scriptNotFoundMessage(ScriptRunnerContext ctx) {
        ctx.writeln(AIEnrichmentExtensionMessages.getString("SCRIPT_NOT_FOUND"));
    }

    public void listTablesMessage(ScriptRunnerContext ctx) {
        ctx.writeln(AIEnrichmentExtensionMessages.getString("LIST_TABLES_MESSAGE"));
    }
    
    /**
     * The caller's error text is the only format argument, so the line shows the cause next to the
     * fixed wording stored under LIST_TABLES_ERROR.
     */
    public void listTablesErrorMessage(ScriptRunnerContext ctx, String error) {
        ctx.writeln(AIEnrichmentExtensionMessages.format("LIST_TABLES_ERROR", error));
    }
    
    // aienrichmentGroups messages
    public void createGroupMessage(ScriptRunnerContext ctx,String groupName){
    	// Group messages pass the group name first. The add and delete methods below also pass the
    	// object name second.
    	ctx.writeln(AIEnrichmentExtensionMessages.format("CREATE_GROUP_MESSAGE", groupName));
    }

    public void createGroupErrorMessage(ScriptRunnerContext ctx,String groupName, String error){
    	// Here the group name comes before the error, the reverse of the group error methods
    	// further down, so callers must follow each method's own parameter order.
    	ctx.writeln(AIEnrichmentExtensionMessages.format("CREATE_GROUP_ERROR", groupName, error));
    }
    
    public void dropGroupMessage(ScriptRunnerContext ctx,String groupName){
    	ctx.writeln(AIEnrichmentExtensionMessages.format("DROP_GROUP_MESSAGE",groupName));
    }
    
    public void addToGroupMessage(ScriptRunnerContext ctx,String groupName, String objectName){
    	ctx.writeln(AIEnrichmentExtensionMessages.format("ADD_TO_GROUP_MESSAGE", groupName, objectName));

    }

    public void deleteFromGroupMessage(ScriptRunnerContext ctx, String groupName, String objectName) {
        ctx.writeln(AIEnrichmentExtensionMessages.format("DELETE_FROM_GROUP_MESSAGE", groupName, objectName));
    }
    
    // aienrichmentAnnotations messages
    
    public void setAnnotationMessage(ScriptRunnerContext ctx,String objectName, String objectType) {
    	// Each annotation message passes the object name and then the object type, so the same
    	// pair from a caller fills the same two positions in each keyed text.
    	ctx.writeln(AIEnrichmentExtensionMessages.format("SET_ANNOTATION_MESSAGE", objectName, objectType));
    }

    public void editAnnotationMessage(ScriptRunnerContext ctx,String objectName, String objectType) {
    	ctx.writeln(AIEnrichmentExtensionMessages.format("EDIT_ANNOTATION_MESSAGE", objectName, objectType));
    }

    public void getAnnotationMessage(ScriptRunnerContext ctx,String objectName, String objectType){
    	ctx.writeln(AIEnrichmentExtensionMessages.format("GET_ANNOTATION_MESSAGE", objectName, objectType));

    }
    
    public void deleteAnnotationMessage(ScriptRunnerContext ctx,String objectName, String objectType){
    	ctx.writeln(AIEnrichmentExtensionMessages.format("DELETE_ANNOTATION_MESSAGE", objectName, objectType));
    }
    
    // aienrichmentEnrichments
    
    public void getGroupsMessage(ScriptRunnerContext ctx){	
    	// Fixed heading text with no data; this method does not write the groups themselves.
    	ctx.writeln(AIEnrichmentExtensionMessages.getString("GET_GROUPS_MESSAGE"));
    }
    
    public void enrichmentCompletedMessage(ScriptRunnerContext ctx, String objectName, String objectType) {
        ctx.writeln(AIEnrichmentExtensionMessages.format("ENRICHMENT_COMPLETED_MESSAGE", objectName, objectType));
    }

    
    // error messages
    
    public void errorDroppingGroup(ScriptRunnerContext ctx, String error, String groupName) {
    	// Group error methods take the error first and the group name second, and hand them to
    	// format in that order.
    	ctx.writeln(AIEnrichmentExtensionMessages.format("ERROR_DROPPING_GROUP", error, groupName));
    }

    
    public void errorAddingObjectToGroup(ScriptRunnerContext ctx, String error, String groupName) {
    	ctx.writeln(AIEnrichmentExtensionMessages.format("ERROR_ADDING_OBJECT_TO_GROUP", error, groupName));
    }

    public void errorDeletingObjectFromGroup(ScriptRunnerContext ctx, String error, String groupName) {
    	ctx.writeln(AIEnrichmentExtensionMessages.format("ERROR_DELETING_OBJECT_FROM_GROUP", error, groupName));}
    
    /**
     * Annotation error methods carry only the error text, not the object name or type, so the line
     * does not say which object failed.
     */
    public void errorSettingAnnotation(ScriptRunnerContext ctx, String error) {
    	ctx.writeln(AIEnrichmentExtensionMessages.format("ERROR_SETTING_ANNOTATION", error));
    }
    
    public void errorEditingAnnotation(ScriptRunnerContext ctx, String error) {
    	ctx.writeln(AIEnrichmentExtensionMessages.format("ERROR_EDITING_ANNOTATION", error));
    }
    
    public void errorGettingAnnotation(ScriptRunnerContext ctx, String error) {
    	ctx.writeln(AIEnrichmentExtensionMessages.format("ERROR_GETTING_ANNOTATION", error));
    }
    
    public void errorDeletingAnnotation(ScriptRunnerContext ctx, String error) {
    	ctx.writeln(AIEnrichmentExtensionMessages.format("ERROR_DELETING_ANNOTATION", error));
    }
    
    public void errorGettingGroups(ScriptRunnerContext ctx, String error) {
    	ctx.writeln(AIEnrichmentExtensionMessages.format("ERROR_GETTING_GROUPS", error));
    }
    
    // aienrichmentReports
    
    public void annotationsByObjectTypeMessage(ScriptRunnerContext ctx) {
        // Report headings without parameters are fixed text. The object-name and details methods
        // insert the values they are given.
        ctx.writeln(AIEnrichmentExtensionMessages.getString("ANNOTATIONS_BY_OBJECT_TYPE_MESSAGE"));
    }
    
    public void annotationsByObjectNameMessage(ScriptRunnerContext ctx, String objectName, String objectType) {
        ctx.writeln(AIEnrichmentExtensionMessages.format(
                "ANNOTATIONS_BY_OBJECT_NAME_MESSAGE", objectName, objectType));
    }

    public void annotationDetailsMessage(ScriptRunnerContext ctx, String objectType, String objectName, String label, String value) {
        // The four values are formatted in the order type, name, label, value, which starts with
        // the type, unlike the name-first annotation methods above.
        ctx.writeln(AIEnrichmentExtensionMessages.format(
                "ANNOTATION_DETAILS_MESSAGE", objectType, objectName, label, value));
    }
    
    public void groupsWithFewMembersMessage(ScriptRunnerContext ctx, int minMembers) {
        // The minimum member count is passed as an int and boxed for format, as are the counts in
        // the two count methods below.
        ctx.writeln(AIEnrichmentExtensionMessages.format("GROUPS_WITH_FEW_MEMBERS_MESSAGE", minMembers));
    }
    
    public void tablesWithNoDescriptionMessage(ScriptRunnerContext ctx) {
        ctx.writeln(AIEnrichmentExtensionMessages.getString("TABLES_WITH_NO_DESCRIPTION_MESSAGE"));
    }
    
    public void notFullyEnrichedTablesMessage(ScriptRunnerContext ctx) {
        ctx.writeln(AIEnrichmentExtensionMessages.getString("NOT_FULLY_ENRICHED_TABLES_MESSAGE"));
    }

    public void enrichedObjectsCountMessage(ScriptRunnerContext ctx, int count) {
        ctx.writeln(AIEnrichmentExtensionMessages.format("ENRICHED_OBJECTS_COUNT_MESSAGE", count));
    }

    public void enrichableObjectsCountMessage(ScriptRunnerContext ctx, int count) {
        ctx.writeln(AIEnrichmentExtensionMessages.format("ENRICHABLE_OBJECTS_COUNT_MESSAGE", count));
    }

    
    public void errorGettingAnnotationsByObjectType(ScriptRunnerContext ctx, String error) {
        // Each report error method carries only the error text, under its own key, with one method
        // per report above.
        ctx.writeln(AIEnrichmentExtensionMessages.format("ERROR_GETTING_ANNOTATIONS_BY_OBJECT_TYPE", error));
    }
    
    public void errorGettingAnnotationsByObjectName(ScriptRunnerContext ctx, String error) {
        ctx.writeln(AIEnrichmentExtensionMessages.format("ERROR_GETTING_ANNOTATIONS_BY_OBJECT_NAME", error));
    }
    
    public void errorGettingGroupsWithFewMembers(ScriptRunnerContext ctx, String error) {
        ctx.writeln(AIEnrichmentExtensionMessages.format("ERROR_GETTING_GROUPS_WITH_FEW_MEMBERS", error));
    }

    public void errorGettingTablesWithNoDescription(ScriptRunnerContext ctx, String error) {
        ctx.writeln(AIEnrichmentExtensionMessages.format("ERROR_GETTING_TABLES_WITH_NO_DESCRIPTION", error));
    }
    
    public void errorGettingNotFullyEnrichedTables(ScriptRunnerContext ctx, String error) {
        ctx.writeln(AIEnrichmentExtensionMessages.format("ERROR_GETTING_NOT_FULLY_ENRICHED_TABLES", error));
    }
    
    public void errorGettingEnrichedObjectsCount(ScriptRunnerContext ctx, String error) {
        ctx.writeln(AIEnrichmentExtensionMessages.format("ERROR_GETTING_ENRICHED_OBJECTS_COUNT", error));
    }
    
    public void errorGettingEnrichableObjectsCount(ScriptRunnerContext ctx, String error) {
        ctx.writeln(AIEnrichmentExtensionMessages.format("ERROR_GETTING_ENRICHABLE_OBJECTS_COUNT", error));
    }
    
}
