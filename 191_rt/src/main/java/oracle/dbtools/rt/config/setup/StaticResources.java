/*
 * Builds a .war archive that holds only three WEB-INF descriptor files, each rendered from a
 * classpath template using a location and a context path. execute picks and normalizes the context
 * path and renders every template through parse. It then zips the results under their template
 * paths, writes the archive to a file named by warName, and prints a completion message.
 */
package oracle.dbtools.rt.config.setup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.util.Template;
import oracle.dbtools.common.util.URLEncoding;
import oracle.dbtools.common.util.ZipBuilder;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Argument;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.cmdline.annotations.Option;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

/**
 * The option and argument names declared here are the keys that execute reads from its values map.
 */
@Provides @Command(
                   name = "static",
                   description = @TranslatableText(type = SetupMessages.class, id="STATIC_DESCRIPTION"),
                   options = @Option(
                       name = "context-path",
                       description = @TranslatableText(type = SetupMessages.class, id = "STATIC_CONTEXT_PATH")),
                   arguments = @Argument(
                       name = "location",
                       description = @TranslatableText(type = SetupMessages.class, id="STATIC_LOCATION")))
public class StaticResources implements CommandProvider {
    
    @Override
    public void execute(Map<String, Object> values) throws Exception {
        String contextPath = (String) values.get("context-path");
        // A missing or empty option falls back to /i before normalizing.
        if ( NullOrEmpty.nullOrEmpty(contextPath) ) {
            contextPath = DEFAULT_CONTEXT_PATH;
        }

        // Normalizing comes after the default, so "ords/" becomes "/ords", while "/" becomes
        // empty. The templates receive that empty path as is, but warName still maps it to i.war.
        contextPath = normalizeContextPath(contextPath);

        String location = (String) values.get("location");
    
        Map<String, String> params = new HashMap<>();
        params.put("location", location);
        params.put("context-path", contextPath);
        
        ZipBuilder zip = ZipBuilder.builder();
        for ( String p : RESOURCE_PATHS ) {
            // Each template is rendered in full to a string, then added to the zip under the same
            // path it was read from.
            String encoded = parse(p, params);
            zip.addEntry(p, StreamCopy.toInputStream(encoded));
        }
        
        InputStream zipped = null;
        OutputStream out = null;
        // Both streams are closed in finally even when building, opening or draining fails.
        try {
            zipped = zip.build();
            File war = Files.file(warName(contextPath));
            out = Files.outputStream(war);
            StreamCopy.drain(zipped, out);
            // STATIC_COMPLETE receives the war's canonical path, the context path and the location
            // as {0}, {1} and {2}.
            oracle.dbtools.common.util.Console.instance().printf("%s \n", SetupMessages.format("STATIC_COMPLETE", war.getCanonicalPath(), contextPath, location));
        } finally {
            Closeables.close(zipped, out);
        }
    }

    /**
     * Derives the war file name from the context path, without its leading slash.
     */
    private String warName(String contextPath) {
        // Expects the leading slash added by normalizeContextPath, which substring(1) then drops.
        // An empty path maps to the default, so "/ords" gives "ords" and "" gives "i" before URL
        // encoding and the .war suffix.
        if ( contextPath.isEmpty() ) {
            contextPath = DEFAULT_CONTEXT_PATH;
        }
        contextPath = contextPath.substring(1);
        
        return URLEncoding.encode(contextPath) + ".war";
    }
    
    private String normalizeContextPath(String contextPath) {
        // Every trailing slash is stripped first, so "//" and "/" both become empty.
        while (contextPath.endsWith("/")) {
            contextPath = contextPath.substring(0, contextPath.length() - 1);
        }
        if ( contextPath.isEmpty() ) {
            return contextPath;
        }
        if ( ! contextPath.startsWith("/") ) {
            contextPath = "/" + contextPath;
        }
        return contextPath;
    }

    private String parse(String path, Map<String, String> params) throws IOException {
        InputStream in = null;
        try {
            in = StaticResources.class.getResourceAsStream(path);
            String template = StreamCopy.string(in);
            Template t = new Template(template);
            return t.encode(params);
        } finally {
            Closeables.close(in);
        }
    }
    
    // Each entry is both the classpath template and the entry name inside the war.
    private static final String[] RESOURCE_PATHS = new String[] {
        "WEB-INF/web.xml",
        "WEB-INF/weblogic.xml",
        "WEB-INF/sun-web.xml"
    };
    
    private static final String DEFAULT_CONTEXT_PATH = "/i";
    
}
