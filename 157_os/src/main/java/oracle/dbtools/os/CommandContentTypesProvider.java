/*
 * Decides the HTTP content type of command output. One path maps a declared output type directly.
 * The other reads the text and tries to parse it, first as JSON and then as XML. Text is the
 * fallback whenever neither parse succeeds or the input is empty. mapType returns null for any
 * type it does not know, and CommandHandler takes that null as its cue to run discovery on the
 * output instead.
 */
package oracle.dbtools.os;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.util.XPaths;
import oracle.dbtools.http.ContentType;
import oracle.dbtools.http.ContentTypes;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.objects.JSONObjects;
import oracle.dbtools.plugin.api.logging.Log;

import org.apache.commons.fileupload.util.Streams;

@Provides
public class CommandContentTypesProvider implements CommandContentTypes {
    private final Log log;
    private final JSONObjects JSON;

    @Inject
    public CommandContentTypesProvider(final Log log, final JSONObjects json) {
        super();
        this.log = log;
        this.JSON = json;
    }
    @Override
    public ContentType discoverType(InputStream is) {

        // If reading fails, the input stays empty, and the String overload then returns text.
        String input = "";
        try {
            input = Streams.asString(is);

        } catch (IOException e) {
            this.log.finest("Empty or null input from the Command Execution.");
            this.log.finest(e);
        }

        return discoverType(input);
    }
    @Override
    public ContentType discoverType(String input) {

        ContentType contentType = ContentTypes.TEXT;

        this.log.finest("OS command autodiscovery");

        // Empty or null output cannot be parsed, so it is reported as text without attempting
        // either parser.
        if (input == null || "".equals(input)) {

            return contentType;

        }

        try {

            // The parsed value is discarded; only the fact that parsing did not throw matters. Any
            // Throwable, not just parse errors, falls through to the XML check.
            this.JSON.read(input);

            return ContentTypes.JSON;

        } catch (Throwable e) {

            this.log.finest("Execution out stream is not JSON.");

        }

        /*
         * In case the output is not JSON the following variable will contain
         * the stream copy used for the XML check.
         */
        InputStream commandStream = null;

        // The XML parser needs a stream, so the string is wrapped again. That stream is closed
        // only on the IOException path.
        try {

            commandStream = StreamCopy.toInputStream(input);

            XPaths.parse(commandStream);

            return ContentTypes.XML;

        } catch (IOException e) {

            Closeables.close(commandStream);

        }

        // We can't find the content type, defaulting to text...
        return contentType;

    }
    @Override
    public ContentType mapType(Types type) {
        // Types outside JSON, XML and TEXT, including null, yield null rather than text.
        if (Types.JSON.equals(type)) {
            return ContentTypes.JSON;
        } else if (Types.XML.equals(type)) {
            return ContentTypes.XML;
        } else if (Types.TEXT.equals(type)) {
            return ContentTypes.TEXT;
        } else {
            return null;
        }
    }

}
