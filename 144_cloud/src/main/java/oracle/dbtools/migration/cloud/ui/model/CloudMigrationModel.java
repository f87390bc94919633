package oracle.dbtools.migration.cloud.ui.model;

import java.util.ArrayList;
import java.util.Set;

import oracle.dbtools.migration.cloud.ui.backendDelegation.BackendDelegator;
import oracle.dbtools.util.Logger;
import oracle.ide.panels.ApplyEvent;
import oracle.ide.panels.CommitListener;
import oracle.ide.panels.TraversalException;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;

/**
 * Shared model - used by all wizard panes.
 */
public class CloudMigrationModel extends HashStructureAdapter implements CommitListener {

	/**
	 * Key under which the wizard's traversable context holds this model; the commit listener
	 * methods compare against the object stored here.
	 */
	public static final String KEY = CloudMigrationModel.class.getSimpleName();
	private static CloudMigrationModel _model = null;
	boolean navigatorContext = false;
	boolean menuContext = false;
	BackendDelegator backendDelegator = null;

	/**
	 * Lazily creates one shared instance with no synchronization, so the first call is expected to
	 * come from a single thread.
	 */
	public static CloudMigrationModel getInstance() {
		if (null == _model) {
			_model = new CloudMigrationModel();
		}
		return _model;
	}

	/**
	 * Redshift credential keys are written as null up front so they exist in the hash before any
	 * pane reads them.
	 */
	protected CloudMigrationModel() {
		super(HashStructure.newInstance());
		backendDelegator = new BackendDelegator(this);
		setString("REDSHIFT_S3_BUCKET_KEY", null);
		setString("REDSHIFT_AWS_SECRET_ACCESS_TYPE_KEY", null);
		setString("REDSHIFT_AWS_ACCESS_TYPE_KEY", null);
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public String toString() {
		HashStructure hash = getHashStructure();
		StringBuilder output = new StringBuilder(1024);
		// The raw Set cast is needed because keySet is untyped; values are printed via
		// String.valueOf, so a null shows as "null".
		for (String key: (Set<String>) (Set) hash.keySet()) {
			output.append(key);
			output.append(" = ");
			output.append(String.valueOf(hash.getObject(key)));
			output.append('\n');
		}
		return output.toString();
	}

	public HashStructure getHash() {
		return getHashStructure();
	}

	public static final String SOURCE_CONNECTION = "source_connection";
	public static final String TARGET_CONNECTION = "target_connection";

	public String getSourceConnection() {
		return getHashStructure().getString(SOURCE_CONNECTION);
	}

	public void setSourceConnection(String value) {
		getHashStructure().putString(SOURCE_CONNECTION, value);
	}

	public String getTargetConnection() {
		return getHashStructure().getString(TARGET_CONNECTION);
	}

	public void setTargetConnection(String value) {
		getHashStructure().putString(TARGET_CONNECTION, value);
	}

	/*
	 * List of available source schemas to migrate
	 * This list is filled when the user chooses the source connection
	 */
	private ArrayList<String> availableSchemasList = null;

	/*
	 * List of selected source schemas to migrate
	 * This list is filled when the user make its choice
	 */
	private ArrayList<String> selectedSchemasList = null;

	/*
	 * List of previously deployed schemas
	 * a subset of selected schemas that the user wants to redeploy.
	 * This list is filled when the deployment list is created
	 */
	private ArrayList<String> previouslyDeployedSchemasList = null;

	/*
	 * List of new schemas deployable
	 * 
	 * e.g.
	 *  List of schemas is previously deployed: emp01, emp02
	 *  List of selected source schemas to migrate: emp01, emp02, emp03 and emp04
	 *  so the list of schemas to deploy will be
	 *  emp01, emp02 -> user choice between converting the table and/or deploying the conversion
	 *  emp03, emp04 -> no user choice they will just be converted and deployed
	 *  the last two schemas will be filled in this list
	 */
	private ArrayList<String> newDeployableSchemasList = null;

	{
		availableSchemasList = new ArrayList<String>();
		selectedSchemasList = new ArrayList<String>();
		previouslyDeployedSchemasList = new ArrayList<String>();
		newDeployableSchemasList = new ArrayList<String>();
	}

	@Override
	public void checkCommit(ApplyEvent e) throws TraversalException {
		if (this == e.getTraversableContext().get(CloudMigrationModel.KEY)) {
			Logger.info(getClass(), "checkCommit");
		}
	}

	@Override
	public void commit(ApplyEvent e) throws TraversalException {
		if (this == e.getTraversableContext().get(CloudMigrationModel.KEY)) {
			Logger.info(getClass(), "commit");
			backendDelegator.startBackendThread2();
		}
	}

	@Override
	public void rollback(ApplyEvent e) {
		if (this == e.getTraversableContext().get(CloudMigrationModel.KEY)) {
			Logger.info(getClass(), "rollback");
		}
	}

	@Override
	public void cancel(ApplyEvent e) {
		// The cast fails if something other than a CloudMigrationModel is stored under KEY; a
		// missing entry gives null and skips the cleanup.
		CloudMigrationModel model = (CloudMigrationModel) e.getTraversableContext().get(CloudMigrationModel.KEY);
		if (this == model) {
			Logger.info(getClass(), "cancel");
			cleanSelectedSchemas();
			cleanAvailableSchemas();
			cleanRedshiftCredentials(model);
		}

		// Setting the local variable to null only drops this method's reference; the context entry
		// and the singleton are unchanged.
		if (null != model) {
			model = null;
		}
	}

	/*
	 * 
	 * Migration key
	 * 
	 */

	/**
	 * Set Boolean  value for a given key
	 */
	public void setBoolean(String key, Boolean value) {
		getHashStructure().putBoolean(key, value);
	}

	/**
	 * Get Boolean value for a given key
	 */
	public Boolean getBoolean(String key) {
		return getHashStructure().getBoolean(key);
	}

	/**
	 * Set Integer  value for a given key
	 */
	public void setInteger(String key, Integer value) {
		getHashStructure().putInt(key, value);
	}

	/**
	 * Get Integer value for a given key
	 */
	public Integer getInteger(String key) {
		return getHashStructure().getInt(key);
	}

	/**
	 * Set String value for a given key
	 */
	public void setString(String key, String value) {
		getHashStructure().putString(key, value);
	}

	/**
	 * Get String value for a given key
	 */
	public String getString(String key) {
		return getHashStructure().getString(key);
	}


	/*
	 * ================================================================
	 * Selected schemas (to migrate to Redshift)
	 * =================================================================
	 */

	/**
	 * Add a schema to the available schemas list
	 * @param schemaName
	 */
	public void addSchemaToAvailableSchemasList(String schemaName) {
		// Duplicates are not checked, so adding the same name twice lists it twice.
		availableSchemasList.add(schemaName);
	}

	/**
	 * Get available schemas
	 * @return list of available schemas
	 */
	public String[] getAvailableSchemas() {
		// Returns a new array copy, so changes to it do not affect the list.
		String[] availableSchemas = new String[availableSchemasList.size()];
		return availableSchemasList.toArray(availableSchemas);
	}


	/**
	 * Add a schema to the selected schemas list
	 * @param schemaName
	 */
	public void addSchemaToSelectedSchemasList(String schemaName) {
		selectedSchemasList.add(schemaName);
	}

	/**
	 * Get selected schemas to migrate 
	 * @return list of selected schemas to migrate 
	 */
	public String[] getSelectedSchemas() {
		String[] selectedSchemas = new String[selectedSchemasList.size()];
		return selectedSchemasList.toArray(selectedSchemas);
	}

	/**
	 * Remove a schema from the available schemas list
	 * @param schemaName
	 */
	public void removeFromAvailableSchemas(String schemaName) {
		// Removes only the first matching entry; a name absent from the list is ignored.
		availableSchemasList.remove(schemaName);
	}

	/**
	 * Remove a schema from the selected schemas list
	 * @param schemaName
	 */
	public void removeFromSelectedSchemas(String schemaName) {
		selectedSchemasList.remove(schemaName);
	}


	/**
	 * Clean the selected schemas to migrate list (ex: when cancel)
	 */
	public void cleanSelectedSchemas()
	{
		selectedSchemasList.clear();
	}


	/**
	 * Clean the available schemas to migrate list
	 */
	public void cleanAvailableSchemas()
	{
		availableSchemasList.clear();
	}


	/**
	 * Clean Redshift credentials
	 */
	public void cleanRedshiftCredentials(CloudMigrationModel model)
	{
		model.setString("REDSHIFT_S3_BUCKET_KEY", null);
		model.setString("REDSHIFT_AWS_SECRET_ACCESS_TYPE_KEY", null);
		model.setString("REDSHIFT_AWS_ACCESS_TYPE_KEY", null);
	}

	/*
	 * =================================================================
	 *  To redeploy (when changes into existing table)
	 * =================================================================
	 */	


	/**
	 * Add a schema to the Previously deployed schemas list
	 * @param schemaName
	 */
	public void addSchemaToPreviouslyDeployedSchemasList(String schemaName) {
		previouslyDeployedSchemasList.add(schemaName);
	}


	/**
	 * Get the list of previously deployed schemas
	 * @return list of previously deployed schemas 
	 */
	public String[] getPreviouslyDeployedSchemas() {
		String[] previouslyDeployedSchemas = new String[previouslyDeployedSchemasList.size()];
		return previouslyDeployedSchemasList.toArray(previouslyDeployedSchemas);
	}


	/**
	 * Remove the Previously deployed schemas list
	 */
	public void removePreviouslyDeployedSchemasList() {
		previouslyDeployedSchemasList.clear();
	}


	/*
	 * =================================================================
	 *  To deploy (new schemas)
	 * ================================================================
	 */	

	/**
	 * Get the list new deployable schemas
	 * @return list of new deployable schemas 
	 */
	public String[] getNewDeployableSchemas() {
		String[] newDeployableSchemas = new String[newDeployableSchemasList.size()];
		return newDeployableSchemasList.toArray(newDeployableSchemas);
	}

	/**
	 * Add a schema to the New deployable schemas list
	 * @param schemaName
	 */
	public void addSchemaToNewDeployableSchemasList(String schemaName) {
		newDeployableSchemasList.add(schemaName);
	}

	/**
	 * Remove the new deployable schemas list
	 */
	public void removeNewDeployableSchemasList() {
		newDeployableSchemasList.clear();
	}

	/*
	 * =================================================================
	 * Invocation context
	 * =================================================================
	 */
	public void setNavigatorInvocationContext() {
		navigatorContext = true;
		menuContext = false;
	}

	public void setMenuInvocationContext() {
		navigatorContext = false;
		menuContext = true;
	}

	public boolean getNavigatorInvocationContext() {
		return navigatorContext;
	}

	public boolean getMenuInvocationContext() {
		return menuContext;
	}

	/**
	 * The null checks cannot fail after construction, since the initializer always creates all
	 * four lists.
	 */
	public void clearAllLists() {
		if (availableSchemasList != null) {
			availableSchemasList.clear();
		}
		if (selectedSchemasList != null) {
			selectedSchemasList.clear();
		}
		if (previouslyDeployedSchemasList != null) {
			previouslyDeployedSchemasList.clear();
		}
		if (newDeployableSchemasList != null) {
			newDeployableSchemasList.clear();
		}
	}

}
