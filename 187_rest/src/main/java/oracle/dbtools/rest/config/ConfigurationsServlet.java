/*
 * Serves the configuration archive at /_/conf to holders of the configuration privilege. GET zips
 * every named configuration as an XML properties file, adds url-mapping.xml when the pool mapping
 * file exists, and then lets each ConfigurationUpdater add its own entries. PUT accepts only a zip
 * body. It starts every updater, parses the archive, sends url-mapping.xml to the pool configs and
 * other unknown entries to the first updater that claims them, passes the result to the
 * configurations provider, and finally clears the URL mapping cache.
 */
package oracle.dbtools.rest.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.config.ConfigurationsProvider;
import oracle.dbtools.common.config.MutableConfigurations;
import oracle.dbtools.common.util.AssociativeArray;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.ConfigFiles;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.util.ZipBuilder;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.url.mapping.URLMappingCache;
import oracle.dbtools.url.mapping.file.PoolConfigs;
import oracle.dbtools.url.mapping.file.PoolMapping;

@SuppressWarnings("serial")
@Provides
@Dispatches({
	@PathTemplate(
			value="/_/conf",
			requiresPrivilege="oracle.dbtools.rest.config.ConfigurationPrivilege"
	)
})
public class ConfigurationsServlet extends HttpServlet {
	
	@Inject
	ConfigurationsServlet(MutableConfigurations confs, URLMappingCache mappingsCache, Collection<ConfigurationUpdater> updaters, PoolConfigs poolConfigs) {
		this.confs = confs;
		this.mappingsCache = mappingsCache;
		// Held as an indexed list so the fallback loop in doPut can call finishUpdate on exactly
		// the first "started" updaters, in start order.
		this.updaters = new ArrayList<>( updaters );
		this.poolConfigs = poolConfigs;
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Stays null when no pool mapping file exists, so the archive has no url-mapping.xml
		// entry; the finally block closes it even if building or copying fails.
		InputStream urlMappings = null;
		try {
			if (poolConfigs.exists()) {
				urlMappings = Files.inputStream(poolConfigs.file());
			}
			// The archive is built before any header is set, so a failure while building leaves
			// the response headers untouched.
			InputStream zipStream = compressedConfigurations(urlMappings);
			response.setContentType("application/zip");
			response.addHeader("Content-Disposition", "attachment; filename=confs.zip");
			OutputStream out = response.getOutputStream();
			StreamCopy.drain(zipStream, out);
			out.flush();
			response.setStatus(HttpServletResponse.SC_OK);
		}
		finally {
			Closeables.close(urlMappings);
		}
	}
	
	@Override
	protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String contentType = request.getContentType();
		// The header must match exactly: "application/zip; charset=x" gets 415 just as "text/xml"
		// does.
		if (!"application/zip".equals(contentType)) { response.setStatus(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE); return; }
		InputStream body = null;
		ZipConfigurations zip = null;
		// Counts only updaters whose startUpdate returned; if the third throws, started is 2 and
		// only the first two get finishUpdate.
		int started = 0;
		try {
			// notify updaters that an update is starting
			for (ConfigurationUpdater updater : updaters) {
				updater.startUpdate();
				++started;
			}

			body = request.getInputStream();
			// The overridden handler runs from the ZipConfigurations constructor, so
			// url-mapping.xml and updater files are written while the archive is read, before the
			// configurations update.
			zip = new ZipConfigurations(body) {
				@Override
				protected boolean handleNonConfigurationFile(String name, InputStream content) throws IOException {
					if (isUrlMapping(name)) {
						urlMapping(content);
						return true;
					}
					// The first updater that claims a name gets the entry; later updaters are not
					// asked.
					for (ConfigurationUpdater updater : updaters) {
						if (updater.isConfigurationFile(name)) {
							updater.processConfigurationFile(name, content );
							return true;
						}
					}
					// Returning false makes ZipConfigurations drain the entry and discard it.
					return false;
				}
				@Override
				public void close() throws IOException {
					// finishUpdate runs for all updaters even if closing the zip stream throws.
					try {
						super.close();
					}
					finally {
						// notify updaters that we've updated
						for (ConfigurationUpdater updater : updaters) {
							updater.finishUpdate();
						}
					}
				}
			};
			try {
				ConfigurationsProvider.INSTANCE.update(zip);
			}
			catch (IllegalArgumentException e) {
				// An IllegalArgumentException from the update becomes a bad request whose reason
				// is keyed "defaults".
				throw new BadRequestException(Reason.reason("defaults", new TranslatableMessage(e.getMessage())));
			}
			response.setStatus(HttpServletResponse.SC_NO_CONTENT);
		}
		finally {
			Closeables.close(zip,body);
			// The cache is cleared on failure too, because url-mapping.xml may already have been
			// rewritten during parsing.
			mappingsCache.clear();
			// When the archive could not be built, its close never runs, so started updaters are notified here.
			for (int i = 0; zip == null && i < started; i++) {
				updaters.get(i).finishUpdate();
			}
		}
	}


	private InputStream asXmlPropertyFile(Configuration conf) throws IOException {
		// The cast requires every stored configuration to be an AssociativeArray; any other
		// implementation throws ClassCastException here.
		AssociativeArray<String,String> asArray = (AssociativeArray<String,String>)conf;
		return ConfigFiles.toInputStream(AssociativeArrays.asProperties(AssociativeArrays.unmerge(asArray)));
	}

	private InputStream compressedConfigurations(InputStream urlMappings) throws IOException {
		ZipBuilder zip = ZipBuilder.builder();
		for (String name : confs) {
			Configuration conf = confs.get(name);
			String entryName = entryName(name);
			zip.addEntry(entryName, asXmlPropertyFile(conf));
		}
		if (urlMappings != null) {
			zip.addEntry("url-mapping.xml", urlMappings);
		}
		
		// Updaters write their entries after the standard ones and the url mapping, into the same
		// archive.
		for (ConfigurationUpdater updater : updaters) {
			updater.saveConfiguration( zip );
		}
		
		return zip.build();
	}
	
	// "defaults" maps to "defaults.xml" and "apex" to "conf/apex.xml", the same two shapes
	// ZipConfigurations accepts on upload.
	private String entryName(String name) {
		StringBuilder b = new StringBuilder();
		if (!"defaults".equals(name)) {
			b.append("conf/");
		}
		b.append(name);
		b.append(".xml");
		return b.toString();
	}
	
	private boolean isUrlMapping(String name) {
		return "url-mapping.xml".equals(name);
	}
	
	private void urlMapping( InputStream content ) throws IOException {
		// All uploaded pool mappings replace the stored ones; with no charset given, the reader
		// decodes using the platform default.
		Iterable<PoolMapping> mappings = poolConfigs.read(new InputStreamReader( content ));
		poolConfigs.write(mappings);
	}

	private final MutableConfigurations confs;
	private final ArrayList<ConfigurationUpdater> updaters;
	private final URLMappingCache mappingsCache;
	private final PoolConfigs poolConfigs;

	private static final long serialVersionUID = -7132724599226454542L;
	
}
