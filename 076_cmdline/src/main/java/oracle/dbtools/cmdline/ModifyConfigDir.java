/*
 * Reads or rewrites the config.dir setting held in WEB-INF/web.xml of the deployed archive. With
 * no argument, execute reports the current value from either a war file or an unpacked folder.
 * With an argument, it builds a new web.xml through WebXml.setConfigDir and copies the archive
 * back over the original file, with that entry replaced by MutatedZip. asMap exposes the current
 * value under the single key config.dir.
 */
package oracle.dbtools.cmdline;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.zip.MutatedZip;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Argument;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.plugin.api.logging.Log;

@Command(name = "configdir"
, description=@TranslatableText(
		type=CommandMessages.class
		,id="MODIFYCONFIGDIR"
		)
, arguments = { @Argument(name = "configdir"
, type = String[].class
, description=@TranslatableText(
		type=CommandMessages.class
		,id="CONFIGDIR_DESCRIPTION"
		,arguments="Oracle REST Data Services")) }
)
@Provides
public class ModifyConfigDir implements CommandProvider {

	private final Log log;
	private final File war;

	@Inject
	ModifyConfigDir(Log log,@Named("war") File war) {
		this.log=log;
		this.war=war;
	}
	public Map<String,String> asMap() throws IOException {
		String configDir=configDir(war);
		return Maps.toMap("config.dir",configDir);
	}

	// A regular file is read as a zip and a folder as an unpacked layout. A path that is neither,
	// for example one that does not exist, raises IllegalArgumentException carrying its canonical
	// path.
	private String configDir(File war) throws IOException {
		if(war.isFile()){
			return readWarFile(war);
		} else if(war.isDirectory()){
			return readFolder(war);
		}
		throw new IllegalArgumentException(war.getCanonicalPath());
	}

	@Override
	public void execute(Map<String, Object> values) throws Exception {
		String[] configDir = (String[]) values.get("configdir");	
		// When several values are given, only the first is used.
		if (NullOrEmpty.nullOrEmpty(configDir)){	
			String location=configDir(war);
			// A null or empty value from web.xml is reported with the NOCONFIGDIR message instead
			// of printing an empty location.
			if(NullOrEmpty.nullOrEmpty(location)){
				log.info(CommandMessages.format("NOCONFIGDIR"));
			} else {
			log.info(CommandMessages.format("GETCONFIGDIR",location));
			}
		} else {
			log.info(CommandMessages.format("SETCONFIGDIR",configDir[0],war.getAbsolutePath()));
			modify(configDir[0]);
		}
	}
        public void modify(String configDir) throws IOException, FileNotFoundException {
            // Nothing happens when the war does not exist. The output stream on the war is opened
            // only after the replacement stream has been built from it.
            if(war.exists()){
                InputStream modified=null;
                OutputStream out=null;
                try {
                    modified=modified(war,configDir);
                    System.gc();
                    out=Files.outputStream(war);
                    StreamCopy.drain(modified, out);
                } finally {
                    Closeables.close(modified,out);
                }
            }
	}
	private InputStream modified(File war,String configDir) throws IOException, FileNotFoundException {
					InputStream zip=null;
					InputStream content=null;
					InputStream modified = null;	
					try {
						content=content(war,configDir);
						zip=new BufferedInputStream(Files.inputStream(war),8192);
						return new MutatedZip(zip,"WEB-INF/web.xml",content);
					} finally {
						Closeables.close(zip,content);
					}
		}
	// Reads the web.xml entry through ZipFile and passes it to setConfigDir together with a
	// location label of the form "<absolute path>!/WEB-INF/web.xml". A missing entry throws
	// IllegalStateException, which, like any other failure here, is rethrown wrapped in
	// IOException.
	private static InputStream content(File war,String dir) throws IOException {
		ZipFile zip=null;
		InputStream content = null;
		try {
			zip=new ZipFile(war);
			ZipEntry entry=zip.getEntry("WEB-INF/web.xml");
			if(entry==null){
				throw new IllegalStateException(CommandMessages.format("WEBXMLNOTFOUND","WEB-INF/web.xml"));
			}
			content=zip.getInputStream(entry);
			return WebXml.setConfigDir(war.getAbsolutePath()+"!/WEB-INF/web.xml",content,dir);
		} catch(Exception e){
			throw new IOException(e);
		} finally{
			Closeables.close(content,zip);
		}
	}
	private static String readFolder(File war) throws IOException {
		InputStream content=null;
  		try {
  			// In an unpacked folder, web.xml is read straight from disk. Any failure, including a
  			// missing file, reaches the caller as an IOException.
  			File webXml=Files.file(war,"WEB-INF/web.xml");
			if(!webXml.exists()){
  				throw new IllegalStateException(CommandMessages.format("WEBXMLNOTFOUND","WEB-INF/web.xml"));
  			}
  			content=Files.inputStream(webXml);
  			return WebXml.getConfigDir(content);
  		} catch(Exception e){
			throw new IOException(e);
  		} finally {
  			Closeables.close(content);
  		}
    }
	private static String readWarFile(File war) throws IOException {
		ZipFile zip=null;
  		InputStream content=null;
  		try {
  			zip=new ZipFile(war);
  			// This does the same lookup as readFolder, but from the zip entry, and it closes both
  			// the entry stream and the ZipFile.
  			ZipEntry entry=zip.getEntry("WEB-INF/web.xml");
  			if(entry==null){
  				throw new IllegalStateException(CommandMessages.format("WEBXMLNOTFOUND","WEB-INF/web.xml"));
  			}
  			content=zip.getInputStream(entry);
  			return WebXml.getConfigDir(content);
  		} catch(Exception e){
			throw new IOException(e);
  		} finally {
  			Closeables.close(content,zip);
  		}
    }

}
