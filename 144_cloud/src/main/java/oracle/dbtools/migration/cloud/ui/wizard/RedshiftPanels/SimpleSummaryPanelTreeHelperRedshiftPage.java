/*
 * Builds and updates the Redshift entries of a migration summary tree by passing fixed arguments
 * to inherited helper methods. Each entry has an add method and an edit method, and both pass the
 * same model key, integer and localized label to the inherited addNode or editNode. Schemas go
 * through separate inherited helpers that take no model key.
 */
package oracle.dbtools.migration.cloud.ui.wizard.RedshiftPanels;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dbtools.migration.cloud.ui.model.CloudMigrationModel;

/**
 * Support Class for the Cloud Migration Wizard. Handles
 * SimpleSummaryPanelTreeRedshiftPage calls to add and edit nodes.
 */
public class SimpleSummaryPanelTreeHelperRedshiftPage extends SimpleSummaryPanelTreeHelper {

	/**
	 * Passes the tree to the base helper, which every add and edit call in this class relies on.
	 */
	SimpleSummaryPanelTreeHelperRedshiftPage(JTree jtree) {
		super(jtree);
	}

	/**
	 * The database name entry uses the integer 0; the matching edit method must keep the same key
	 * and integer to stay in step with this one.
	 */
	public void addRedshiftDatabaseName(DefaultMutableTreeNode parentarg, CloudMigrationModel model) {
		addNode(parentarg, model, "REDSHIFT_DATABASE_DISPLAY_NAME_KEY", 0,
				getNLS("SUMMARY_REDSHIFT_TREENODE_DATABASE_LABEL"));
	}

	public void editRedshiftDatabaseName(DefaultMutableTreeNode parentarg, CloudMigrationModel model) {
		editNode(parentarg, model, "REDSHIFT_DATABASE_DISPLAY_NAME_KEY", 0,
				getNLS("SUMMARY_REDSHIFT_TREENODE_DATABASE_LABEL"));
	}

	/**
	 * Unlike the other entries, schemas pass no model key, so the inherited helper works out the
	 * selection from the model itself.
	 */
	public void addSelectedSchemas(DefaultMutableTreeNode parentarg, CloudMigrationModel model) {
		addSelectedSchemasNode(parentarg, model, 1,
				getNLS("SUMMARY_REDSHIFT_TREENODE_SELECTED_SCHEMAS_LABEL"));
	}

	public void editSelectedSchemas(DefaultMutableTreeNode parentarg, CloudMigrationModel model) {
		editSelectedSchemasNode(parentarg, model, 1,
				getNLS("SUMMARY_REDSHIFT_TREENODE_SELECTED_SCHEMAS_LABEL"));
	}
	/**
	 * Migration type uses the integer 2, after the schemas entry's 1.
	 */
	public void addMigrationType(DefaultMutableTreeNode parentarg, CloudMigrationModel model) {
		addNode(parentarg, model, "REDSHIFT_MIGRATION_TYPE_KEY", 2,
				getNLS("SUMMARY_REDSHIFT_TREENODE_MIGRATION_TYPE_LABEL"));
	}

	public void editMigrationType(DefaultMutableTreeNode parentarg, CloudMigrationModel model) {
		editNode(parentarg, model, "REDSHIFT_MIGRATION_TYPE_KEY", 2,
				getNLS("SUMMARY_REDSHIFT_TREENODE_MIGRATION_TYPE_LABEL"));
	}

	/**
	 * The access key entry uses the integer 3 and shares its key and label with editAWSAccessKey.
	 */
	public void addAWSAccessKey(DefaultMutableTreeNode parentarg, CloudMigrationModel model) {
		addNode(parentarg, model, "REDSHIFT_AWS_ACCESS_TYPE_KEY", 3,
				getNLS("SUMMARY_REDSHIFT_TREENODE_MIGRATION_AWS_ACCESS_KEY_LABEL"));
	}

	public void editAWSAccessKey(DefaultMutableTreeNode parentarg, CloudMigrationModel model) {
		editNode(parentarg, model, "REDSHIFT_AWS_ACCESS_TYPE_KEY", 3,
				getNLS("SUMMARY_REDSHIFT_TREENODE_MIGRATION_AWS_ACCESS_KEY_LABEL"));
	}

	/**
	 * Pairs with editAWSSecretAccess, which passes the same key, integer 4 and label.
	 */
	public void addSAWSSecretAccess(DefaultMutableTreeNode parentarg, CloudMigrationModel model) {
		addNode(parentarg, model, "REDSHIFT_AWS_SECRET_ACCESS_TYPE_KEY", 4,
				getNLS("SUMMARY_REDSHIFT_TREENODE_MIGRATION_AWS_SECRET_ACCESS_LABEL"));
	}

	public void editAWSSecretAccess(DefaultMutableTreeNode parentarg, CloudMigrationModel model) {
		editNode(parentarg, model, "REDSHIFT_AWS_SECRET_ACCESS_TYPE_KEY", 4,
				getNLS("SUMMARY_REDSHIFT_TREENODE_MIGRATION_AWS_SECRET_ACCESS_LABEL"));
	}
	
	/**
	 * The S3 bucket entry uses the integer 5, the last one in this class.
	 */
	public void addS3Bucket(DefaultMutableTreeNode parentarg, CloudMigrationModel model) {
		addNode(parentarg, model, "REDSHIFT_S3_BUCKET_KEY", 5,
				getNLS("SUMMARY_REDSHIFT_TREENODE_MIGRATION_S3BUCKET_LABEL"));
	}

	public void editS3Bucket(DefaultMutableTreeNode parentarg, CloudMigrationModel model) {
		editNode(parentarg, model, "REDSHIFT_S3_BUCKET_KEY", 5,
				getNLS("SUMMARY_REDSHIFT_TREENODE_MIGRATION_S3BUCKET_LABEL"));
	}

	
}
