/*
 * Stores what the translator reports in the migration repository. Object references become
 * dependency rows, and limitations become warning messages in the multi-level log manager. Source
 * and target dependencies are handled the same way. A reference resolved to a repository object is
 * saved as a full dependency between the two keys. An unresolved one is saved as a weak dependency
 * holding the referenced name and type. Parameter, statement-usage and progress callbacks do
 * nothing, and persistence errors are logged as warnings, not rethrown.
 */
package oracle.dbtools.migration.convert;

import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.DBObjectHierarchy;
import oracle.dbtools.metadata.persistence.MdMigrDependency;
import oracle.dbtools.metadata.persistence.MdMigrWeakdep;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.core.util.MultiLevelLogManager;
import oracle.dbtools.migration.parser.analysis.action.TSQLAnalysisAction;
import oracle.dbtools.migration.translation.api.ITranslationLogging;
import oracle.dbtools.migration.translation.api.TranslationLimitation;
import oracle.dbtools.migration.translation.api.TranslationProgress;
import oracle.dbtools.migration.translation.api.components.TranslationParameter;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObjectReference;

public class TranslationLogging implements ITranslationLogging {
	
	private PersistenceManager m_pm = null;
	private MultiLevelLogManager m_translationLogManager;
	/**
	 * Maps a repository object type to the wording placed in limitation messages; it is loaded
	 * once for all instances.
	 */
	private static ResourceBundle s_bundle = ResourceBundle.getBundle("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
	public TranslationLogging(PersistenceManager pm, MultiLevelLogManager translationLogManager){
		this.m_pm = pm;
		this.m_translationLogManager = translationLogManager;
		
	}
	public void saveSourceDependency(TranslationDBObjectReference origin,
			TranslationDBObjectReference referObjRef) {
		// A null OMWB object means the referenced name was not resolved to a repository object, so
		// only its name and type can be kept.
		if (referObjRef.getOMWBObj() == null) {
			saveWeakDependency(origin, referObjRef);
		} else {
			saveDependency(origin, referObjRef);
		}
	}

	public void saveTargetDependency(TranslationDBObjectReference origin,
			TranslationDBObjectReference referObjRef) {
		if (referObjRef.getOMWBObj() == null) {
			saveWeakDependency(origin, referObjRef);
		} else {
			saveDependency(origin, referObjRef);
		}
	}

	public void saveSourceParameters(TranslationDBObjectReference origine,
			ArrayList<TranslationParameter> parameters) {
		
	}

	public void saveTargetParameters(TranslationDBObjectReference origin,
			ArrayList<TranslationParameter> parameters) {
		
	}

	public void saveSourceStatementUsage(TranslationDBObjectReference origin,
			TSQLAnalysisAction statement) {
		
	}

	public void saveTargetStatementUsage(TranslationDBObjectReference origin,
			TSQLAnalysisAction statement) {
		
	}

	public void reportLimitation(TranslationLimitation limitation) {
		// Any exception here, such as a failed cast or an object type missing from the bundle, is
		// caught and the limitation is not logged.
		try{
			PersistableObject masterTableObject = (PersistableObject)limitation.getSourceDBObject().getOMWBObj();
			String semantics = s_bundle.getString(masterTableObject.getObjectType());
			// Message arguments, in order: limitation label, object-type wording, the source
			// object's full name, start line, start column.
			m_translationLogManager.logMessage(masterTableObject, Level.WARNING, "Convert.TRANSLATION_LIMITATION", new Object[]{limitation.getLabel(), semantics, limitation.getSourceDBObject().getFullName(), limitation.getStartLine(), limitation.getStartColumn()});			
		}
		catch(Exception e){
			
		}
	}

	public void reportTranslationProgress(TranslationProgress progress) {
		
	}

	
	private void saveDependency(final TranslationDBObjectReference origin, final TranslationDBObjectReference target) {

		// Both references must be resolved, or nothing is saved.
		if ((origin != null) && (target != null) && (origin.getOMWBObj() != null) && (target.getOMWBObj() != null)) {
			PersistableObject o1 = (PersistableObject)origin.getOMWBObj();
			PersistableObject o2 = (PersistableObject)target.getOMWBObj();
			final DBObjectHierarchy dbObjectHierarchy = new DBObjectHierarchy(o1, m_pm);
			// The connection key comes from the origin object's hierarchy, and the row links the
			// origin and target keys and types.
			final MdMigrDependency md = new MdMigrDependency(dbObjectHierarchy.getConnection().getKey(), o1.getKey(), o2.getKey(), 
					o1.getObjectType(), o2.getObjectType());
			try {
				md.save(m_pm);
			} catch (final PersistenceException e) {
				// The first stack frame of the failure is used as the log message, with the
				// exception attached.
				Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			}
			
		}
	}

	private void saveWeakDependency(final TranslationDBObjectReference origin, final TranslationDBObjectReference target) {

		if ((origin != null) && (target != null)) {
            PersistableObject o1 = (PersistableObject)origin.getOMWBObj();
            // A weak dependency still needs a resolved origin, since its connection, schema and
            // key come from that object.
            if (o1 == null) {
               return;
            }
			final DBObjectHierarchy dbObjectHierarchy = new DBObjectHierarchy(o1, m_pm);
			PersistableObject o2 = null;
			// The row stores the connection and schema keys, the origin key and type, and the
			// target's full name and simple type name.
			final MdMigrWeakdep md = new MdMigrWeakdep(dbObjectHierarchy.getConnection().getKey(), dbObjectHierarchy.getSchema().getKey(), 
					o1.getKey(), target.getFullName(), o1.getObjectType(), target.getType().getSimpleTypeName());
			try {
				md.save(m_pm);
			} catch (final PersistenceException e) {
				Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			}
		}
	}
}
