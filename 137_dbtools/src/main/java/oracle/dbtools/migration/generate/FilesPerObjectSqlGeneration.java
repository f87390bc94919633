/*
 * Splits generated SQL into one .sql file per object type under a schema directory and one .sql
 * file per object under a schema/object-type directory. startGeneration first writes the shared
 * top-level and per-schema scripts. Each object or object type then goes through three calls:
 * startFileWriting sets the output directory and opens a stream, processFileWriting prints to it,
 * and endFileWriting closes it. The OBJECTTYPE and OBJECT streams sit in separate slots, so a type
 * file can stay open while its objects are written. endGeneration adds the post, rebuild and
 * recompile-views scripts.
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

public class FilesPerObjectSqlGeneration extends BaseGeneration {

	public FilesPerObjectSqlGeneration(GenerateWorker genWorker) {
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
			fileExists = setGenerationOutputStream(generationType, objectTypeName);
		} else if (generationType == GenerationType.OBJECT) {
			// Example: base /out, schema HR, type tables and object EMP give the directory
			// /out/HR/tables and a file named from EMP plus .sql.
			setOutputDir(getBaseDirectory() + File.separator + schemaName + File.separator + objectTypeName);
			//set output stream to objects
			fileExists = setGenerationOutputStream(generationType, objectName);
		}
		return fileExists;
	}

	@Override
	public void processFileWriting(String textToWrite, GenerationType genType) {
		//Go one level into the objectTypeName and write the objects
		//Go one level of the schema name and write the object types
		if(genType == GenerationType.OBJECTTYPE) {
			// The slot must have been filled by startFileWriting for the same type, since this
			// prints to whatever stream the slot holds.
			getGenerationOutputStreamForObjectTypes().println(textToWrite);
		} else if(genType == GenerationType.OBJECT) {
			getGenerationOutputStreamForObjects().println(textToWrite);
		}
	}

	@Override
	public void endFileWriting(GenerationType genType) {
		if(genType == GenerationType.OBJECTTYPE) {
			getGenerationOutputStreamForObjectTypes().close();
		} else if(genType == GenerationType.OBJECT) {
			getGenerationOutputStreamForObjects().close();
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

		// The flag stored on genType chooses append over truncate. It is reset to false once the
		// stream is open, so the next call truncates unless the flag is set again. A null IDE
		// encoding falls back to the platform default charset.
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
			if(GenerationType.OBJECTTYPE == genType) {
				setGenerationOutputStreamForObjectTypes(gos);
			} else if(GenerationType.OBJECT == genType) {
				setGenerationOutputStreamForObjects(gos);
			}
			//set file exist back to false
			genType.setIsFileExists(false);

		} catch (FileNotFoundException e) {
			// When the file cannot be opened or the encoding is unknown, the error is only logged,
			// the previous stream stays in its slot and the flag is not reset.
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
			// Any failure in the closing scripts is wrapped, so callers only see
			// GenerateException.
			throw new GenerateException(e);
		}
		return true;
	}


}
