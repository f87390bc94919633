/*
 * Puts every object of a type into one .sql file per object type inside its schema directory. Only
 * OBJECTTYPE calls to startFileWriting open a stream, and OBJECT text is then printed into that
 * same type file. endFileWriting closes the file on OBJECTTYPE, so a type must be started before
 * its objects are written and ended after them. startGeneration and endGeneration write the same
 * shared scripts as the per-object strategy.
 */
package oracle.dbtools.migration.generate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.ide.Ide;

public class FilesPerObjectTypeSqlGeneration extends BaseGeneration {

	public FilesPerObjectTypeSqlGeneration(GenerateWorker genWorker) {
		super(genWorker);
	}

	@Override
	public boolean startGeneration() throws GenerateException {
		generateRolesFile();
		generatePasswordDefinitionSqlFile();
		generateDropAllSchemasFile();
		generateReportAllStatusFileinMain();
		generateWrapperFile();

		createSchemaDirectories();

		//if create user option is selected
		if(MigrationAddin.getMigrationConfig().getCreateUser()) {
			generateUserFile();
		}
		generateEnableFile();
		generateDisableFile();
		generateDropObjectTypeFile();
		generateReportInvalidStatusFile();
		generateReportAllStatusFile();

		return true;
	}

	@Override
	public boolean startFileWriting(String schemaName, String objectTypeName,
			String objectName, GenerationType generationType) {
		boolean fileExists = false;
		if(generationType == GenerationType.OBJECTTYPE) {
			// Get the schema directory
			setOutputDir(getBaseDirectory() + File.separator + schemaName);
			//set output stream to objecttypes
			fileExists = setGenerationOutputStream(GenerationType.OBJECTTYPE, objectTypeName);
		}
		// For OBJECT requests no stream is opened and false is returned.
		return fileExists;
	}

	@Override
	public void processFileWriting(String textToWrite, GenerationType genType) {
		//objects are written into the file of their object type
		if(genType == GenerationType.OBJECT) {
			// Text passed with OBJECTTYPE is ignored; only object text reaches the file.
			getGenerationOutputStreamForObjectTypes().println(textToWrite);
		}
	}

	@Override
	public void endFileWriting(GenerationType genType) {
		if(genType == GenerationType.OBJECTTYPE) {
			getGenerationOutputStreamForObjectTypes().close();
		}
	}

	@Override
	public void endFileWriting(GenerationType genType, boolean isEmpty) {
		if(genType == GenerationType.OBJECTTYPE) {
			getGenerationOutputStreamForObjectTypes().close();
			if(!isEmpty) {
				File fileToDelete = genType.getObjectTypeFileLocation();
				if (fileToDelete.exists() && (fileToDelete.isFile())) {
				  fileToDelete.delete();
				}
			}
		}
	}

	@Override
	public boolean setGenerationOutputStream(GenerationType genType, String objectTypeName) {
		FileDumpGenerationOutputStream gos;
		PrintStream ps;
		boolean fileExists = false;

		// Example: schema directory /out/HR and objectTypeName tables give the file name
		// tables.sql. An existing-file flag on genType makes the stream append instead of
		// truncate.
		File file = genType.getFileLocation(getOutputDir(), objectTypeName + ".sql");
		fileExists = genType.isFileExists();
		try {
			String encoding = Ide.getEnvironOptions().getEncoding();
			if (encoding == null) {
				if (fileExists) {
					ps = new PrintStream(new FileOutputStream(file, true));
				}
				else {
					ps = new PrintStream(file);
				}
				gos = new FileDumpGenerationOutputStream(ps);
			}
			else {
				if (fileExists) {
					ps = new PrintStream(new FileOutputStream(file, true), false, encoding);
				}
				else {
					ps = new PrintStream(file, encoding);
				}
				gos = new FileDumpGenerationOutputStream(ps);
			}
			// The stream always goes into the object-type slot, whatever genType is, because
			// objects share their type's file.
			setGenerationOutputStreamForObjectTypes(gos);
			//set file exist back to false
			genType.setIsFileExists(false);

		} catch (FileNotFoundException e) {
			// On failure the error is only logged, and the old stream and the existing-file flag
			// remain.
			MigrationLogUtil.logThrowable(e.getLocalizedMessage(), Messages.getString("GenerateWorker.39"), e); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			MigrationLogUtil.logThrowable(e.getLocalizedMessage(), Messages.getString("GenerateWorker.39"), e); //$NON-NLS-1$
		}
		return fileExists;
	}


	@Override
	public boolean endGeneration() throws GenerateException {

		try {
			generatePostFile();
			generateRebuildSqlFile();
			generateRecompileViewsSqlFile();
		} catch (Exception e) {
			// Wraps any failure of the closing scripts in GenerateException.
			throw new GenerateException(e);
		}

		return true;
	}
}
