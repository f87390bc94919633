/*
 * Switches WEB-INF/web.xml inside the war to client-certificate login through
 * WebXml.setClientCertLogin. It then copies the archive back over itself, with MutatedZip
 * substituting the rewritten entry. The command takes no options or arguments, and execute always
 * targets the injected war.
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
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.zip.MutatedZip;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.plugin.api.logging.Log;

@Command(name = "oam-config"
, description=@TranslatableText(
		type=CommandMessages.class
		,id="OAM_CONFIG"
		)
)
@Provides
public class OAMIdentityAsserterConfig implements CommandProvider {

	private final Log log;
	private final File war;

	@Inject
	OAMIdentityAsserterConfig(Log log,@Named("war") File war) {
		this.log=log;
		this.war=war;
	}

	@Override
	public void execute(Map<String, Object> values) throws Exception {
		modify(war);
	}

	private void modify(File war) throws IOException {
		// When the war is absent, nothing is changed and nothing is logged.
		if(war.exists()){
			InputStream modified=null;
			OutputStream out=null;
			try {
				modified=modified(war);
				System.gc();
				// The war is opened for writing only after the replacement stream exists.
				out=Files.outputStream(war);
				StreamCopy.drain(modified, out);
			} finally {
				Closeables.close(modified,out);
			}
			// This is logged only after the copy finishes without an exception.
			log.info(CommandMessages.format("OAM_CONFIGURED", war.getAbsolutePath()));
		}
		
	}
	private InputStream modified(File war) throws IOException, FileNotFoundException {
		InputStream zip=null;
		InputStream content=null;
		InputStream modified = null;	
		try {
			content=content(war);
			zip=new BufferedInputStream(Files.inputStream(war),8192);
			return new MutatedZip(zip,"WEB-INF/web.xml",content);
		} finally {
			Closeables.close(zip,content);
		}
	}
	/**
	 * A missing web.xml entry throws IllegalStateException, which, like any other failure here, is
	 * rethrown wrapped in IOException.
	 */
	private static InputStream content(File war) throws IOException {
		ZipFile zip=null;
		InputStream content = null;
		try {
			zip=new ZipFile(war);
			ZipEntry entry=zip.getEntry("WEB-INF/web.xml");
			if(entry==null){
				throw new IllegalStateException(CommandMessages.format("WEBXMLNOTFOUND","WEB-INF/web.xml"));
			}
			content=zip.getInputStream(entry);
			return WebXml.setClientCertLogin(war.getAbsolutePath()+"!/WEB-INF/web.xml",content);
		} catch(Exception e){
			throw new IOException(e);
		} finally{
			Closeables.close(content,zip);
		}
	}
}
