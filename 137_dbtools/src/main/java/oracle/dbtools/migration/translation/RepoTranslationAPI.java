/*
 * Turns source text into a target DDL script using repository metadata. The parser-name overload
 * looks up a parser and hands it to the parser overload. That overload builds a TranslationContext
 * from the schema details' converted connection id and the project's datatype transform map key.
 * It then wraps the text as a TranslationDBObject that references the captured schema and runs the
 * parser. Only the full DDL script of the TranslationResult is returned, inside a
 * TranslateResultWithASTs whose AST map is null. The schema and the map are fetched again from the
 * PersistenceManager on every call.
 */
package oracle.dbtools.migration.translation;

import java.util.HashMap;

import oracle.dbtools.metadata.persistence.DBObjectHierarchy;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.convert.ConvertUtils;
import oracle.dbtools.migration.convert.TranslationContext;
import oracle.dbtools.migration.parser.ParserFactoryProvider;
import oracle.dbtools.migration.parser.internalapi.ITranslationAll;
import oracle.dbtools.migration.parser.internalapi.TranslateResultWithASTs;
import oracle.dbtools.migration.persistence.MigrDatatypeTransformMap;
import oracle.dbtools.migration.translation.api.TranslationAPI;
import oracle.dbtools.migration.translation.api.TranslationResult;
import oracle.dbtools.migration.translation.api.exceptions.TranslationException;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObject;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObjectReference;

public class RepoTranslationAPI extends TranslationAPI {


	public static TranslateResultWithASTs translate(String sourceText,
			SchemaDetails schemaDetails, PersistenceManager pm,
			String parserName) throws TranslationException, PersistenceException,
			NoSuchObjectException {
		
		 // The factory result is cast to ITranslationAll, so a parser of another type fails here
		 // with ClassCastException. A null parser passes the cast and is then rejected by the
		 // argument check in the other overload.
		 ITranslationAll parser = (ITranslationAll) ParserFactoryProvider.getInstance().getParser(parserName);
		 
	        return RepoTranslationAPI.translate(sourceText, schemaDetails, pm, parser);

	}
	
	/**
	 * The reference half of the object is rebuilt from the repository on each call, so every
	 * translation reads the current captured schema.
	 */
	public static TranslationDBObject getSourceObject(String sourceText, SchemaDetails schemaDetails, PersistenceManager pm) 
			throws PersistenceException, NoSuchObjectException{
		return new TranslationDBObject(getReference(schemaDetails, pm), sourceText);		
	}
	
	/**
	 * Returns the key of the datatype transform map for the project. A PersistenceException is
	 * rethrown wrapped in an IllegalStateException.
	 */
	public static DBObjectId getMapId(SchemaDetails schemaDetails, PersistenceManager pm){
		MigrDatatypeTransformMap map = null;
		try {
			// The project id held in schemaDetails is wrapped in a DBObjectId to find the
			// project's map. Only the map's key is passed on to the TranslationContext.
			map = ConvertUtils.getMapForProjectId(pm, new DBObjectId(schemaDetails.getProjectId()));
		} catch (PersistenceException e) {
			throw new IllegalStateException(e);
		}
		return map.getKey();
	}
	
	/**
	 * Loads the captured schema by its capture schema id and derives a translation reference from
	 * its DBObjectHierarchy. It then attaches the MdSchema itself to that reference.
	 */
	private static TranslationDBObjectReference getReference(SchemaDetails schemaDetails, PersistenceManager pm) throws PersistenceException, NoSuchObjectException
	{
		MdSchema schema = MdSchema.retrieveExistingInstance(pm, new DBObjectId(schemaDetails.getCapSchemaId()));
        DBObjectHierarchy hierarchy = new DBObjectHierarchy(schema, pm);

        final TranslationDBObjectReference reference = new TranslationDBObjectReference(hierarchy.getTranslationDBObjectReference());
        reference.setOMWBObj(schema);
	
		return reference;
	}
	
	public static TranslateResultWithASTs translate(String sourceText, SchemaDetails schemaDetails, PersistenceManager pm,ITranslationAll parser) throws TranslationException, PersistenceException, NoSuchObjectException{
		
		       
        TranslationContext translationContext = null;
        
        // All four guards run before any repository access. sourceText is not checked here.
        if (schemaDetails == null || !schemaDetails.hasMigrationContext() || pm == null || parser==null
        		){
            throw new IllegalArgumentException(
                "Invalid schemaDetails or PersistenceManager or ParserString");
            }
        		
		// Create a translation context
        try {
			// The context uses the converted connection id, a fixed value of 100 and the project's
			// map key. If construction throws PersistenceException, the exception propagates
			// to the caller.
			translationContext = new TranslationContext(pm, new DBObjectId(schemaDetails.getConConnId()), 100,getMapId(schemaDetails, pm));
		} catch (PersistenceException e) {
			throw e;
		}
        // Preferences are switched on before the parser runs, so the translation reads the context
        // with them enabled.
        translationContext.enablePreferences(true);
        TranslationResult transResult = null;
		transResult = parser.translate(getSourceObject(sourceText, schemaDetails, pm), translationContext, null, null, null);
        // Statement ASTs are not kept: only getFullDdlScript survives, and the null is typed as
        // HashMap for that constructor parameter.
        return new TranslateResultWithASTs(transResult.getFullDdlScript(),(HashMap) null);	
	}
	

	
	
}
