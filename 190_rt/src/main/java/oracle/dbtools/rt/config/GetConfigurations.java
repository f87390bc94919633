/*
 * Serves a GET on _/conf that returns every configuration plus the URL mappings as one zip
 * download. The response is built only when the returned HttpResource is asked for it. At that
 * point it opens the URL mappings stream and hands it, with ConfigurationsProvider, to
 * compressedConfigurations. The resulting zip stream is wrapped in an entity with a zip content
 * type and an attachment file name. Entry names follow the layout ZipConfigurations reads back, so
 * a downloaded archive can be sent to PutConfigurations.
 */
package oracle.dbtools.rt.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import oracle.dbtools.common.config.Configuration;
import oracle.dbtools.common.config.Configurations;
import oracle.dbtools.common.config.ConfigurationsProvider;
import oracle.dbtools.common.config.db.UrlMappings;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.util.AssociativeArray;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.ConfigFiles;
import oracle.dbtools.common.util.ZipBuilder;
import oracle.dbtools.rt.entity.Entities;
import oracle.dbtools.rt.entity.Entity;
import oracle.dbtools.rt.uri.URITemplate;
import oracle.dbtools.rt.web.ContentTypes;
import oracle.dbtools.rt.web.HttpHeader;
import oracle.dbtools.rt.web.HttpMethod;
import oracle.dbtools.rt.web.HttpResource;
import oracle.dbtools.rt.web.RequestDispatcher;
import oracle.dbtools.rt.web.RequestEntity;
import oracle.dbtools.rt.web.RequestHandler;

/**
 * Gets all configurations as a zip archive.
 */
@Service(provides = RequestDispatcher.class)
public class GetConfigurations extends RequestHandler {
	public GetConfigurations() {
		super(HttpMethod.GET, SECURE_RESOURCE_TEMPLATE, URI_TEMPLATE, false);
	}
	
	@Override
	protected HttpResource dispatch(final RequestEntity request)
			throws IOException {
		return new HttpResource() {
			@Override
			public Entity response() throws IOException {
				InputStream urlMappings = null;
				try {
					urlMappings = UrlMappings.urlMappings().content();
					
					InputStream zipStream = compressedConfigurations(
						ConfigurationsProvider.INSTANCE,
						urlMappings);

					return Entities.entity(
						zipStream,
						Entities.headers(
							HttpHeader.CONTENT_TYPE, ContentTypes.ZIP,
							"Content-Disposition", "attachment; filename=confs.zip"));
				} finally {
					// Runs after build returns or on any failure, so the mappings stream must
					// already be fully read into the zip by then.
					Closeables.close(urlMappings);
				}
			}

			@Override
			public String version() {
				return null;
			}
		};
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private InputStream asXmlPropertyFile(Configuration conf) throws IOException {
		// The raw cast lets the Configuration be passed to unmerge; the unmerged view is flattened
		// to Properties and turned into a stream by ConfigFiles.
		AssociativeArray<String, String> unmerged = AssociativeArrays.unmerge((AssociativeArray) conf);
		Properties props = AssociativeArrays.asProperties(unmerged);
		return ConfigFiles.toInputStream(props);
	}

	private InputStream compressedConfigurations(Configurations confs, InputStream urlMappings)
			throws IOException {
		ZipBuilder zip = ZipBuilder.builder();
		for (String name : confs) {
			Configuration conf = confs.get(name);
			String entryName = entryName(name);
			zip.addEntry(entryName, asXmlPropertyFile(conf));
		}
		// The mappings may be null, in which case the archive holds only configuration entries.
		if (urlMappings != null) {
			zip.addEntry("url-mapping.xml", urlMappings);
		}
		return zip.build();
	}

	/**
	 * Maps a configuration name to its archive path: defaults goes to the root as defaults.xml,
	 * while any other name, such as apex, becomes conf/apex.xml.
	 */
	private String entryName(String name) {
		StringBuilder b = new StringBuilder();
		if (!"defaults".equals(name)) {
			b.append("conf/");
		}
		b.append(name);
		b.append(".xml");
		return b.toString();
	}
	
	public static final URITemplate URI_TEMPLATE = new URITemplate("_/conf");
}
