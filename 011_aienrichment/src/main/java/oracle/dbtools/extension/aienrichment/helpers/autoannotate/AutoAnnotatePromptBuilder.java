/*
 * Builds the text prompt for AutoAnnotate by filling a Markdown template from the classpath with
 * four sections: target names, schema information, reference material and user guidance.
 * buildPrompt loads the template, renders each section, and substitutes it for its ${...}
 * placeholder, using [none] for any section that ends up blank. Reference sources are a
 * comma-separated list of local paths, file: URIs or http/https URLs. URLs are first downloaded
 * into a temporary file, and each source is turned into text by a langchain4j parser chosen from
 * its file extension. User guidance and reference text each have a character limit, and read
 * failures and limit breaches are raised as AIEnrichmentException.
 */
package oracle.dbtools.extension.aienrichment.helpers.autoannotate;

import dev.langchain4j.data.document.Document;
import dev.langchain4j.data.document.DocumentParser;
import dev.langchain4j.data.document.loader.FileSystemDocumentLoader;
import dev.langchain4j.data.document.parser.TextDocumentParser;
import dev.langchain4j.data.document.parser.apache.pdfbox.ApachePdfBoxDocumentParser;
import dev.langchain4j.data.document.parser.apache.poi.ApachePoiDocumentParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import oracle.dbtools.extension.aienrichment.exceptions.AIEnrichmentException;

/**
 * Constructs the LLM prompt used by AutoAnnotate.
 */
public final class AutoAnnotatePromptBuilder {

    /**
     * Maximum length in chars of the joined user guidance, counting its headings and separator; it
     * is checked once, after both parts are joined.
     */
    public static final int PROMPT_LIMIT = 4000;
    /**
     * Maximum length of the whole reference context, counting each "Reference source:" label and
     * the blank lines between sources; it is checked after each source is appended.
     */
    public static final int REFERENCE_LIMIT = 8000;
    /**
     * Connect and read timeouts for http/https downloads. The read timeout applies to each
     * blocking read, not to the whole transfer.
     */
    private static final int URL_CONNECT_TIMEOUT_MILLIS = 10_000;
    private static final int URL_READ_TIMEOUT_MILLIS = 30_000;
    /**
     * Classpath location of the template. A placeholder missing from the template leaves that
     * section out without any error.
     */
    private static final String PROMPT_RESOURCE =
            "oracle/dbtools/extension/aienrichment/prompts/auto_annotate_description.md";

    /**
     * Static-only helper that cannot be instantiated.
     */
    private AutoAnnotatePromptBuilder() {
    }

    /**
     * Builds the prompt sent to the LLM for the supplied objects.
     *
     * <p>When both {@code prompt} and {@code promptFile} are supplied, both are included in the
     * user guidance. When neither is supplied, the user guidance section is {@code [none]}.
     *
     * @param prompt user-supplied text added as user guidance; {@code null}
     *               or blank when not provided
     * @param promptFile file path to read additional guidance from; {@code null} or blank
     *               when not provided
     * @throws AIEnrichmentException when the template, prompt file or a reference source cannot be
     *                              read, or the user guidance exceeds {@value #PROMPT_LIMIT} characters
     *                              or the reference context exceeds {@value #REFERENCE_LIMIT} characters
     */
    public static String buildPrompt(List<AnnotationTarget> targets, String schemaInformation, String prompt,
            String promptFile, String referenceSources) throws AIEnrichmentException {
        // The template is read first, so a missing resource fails before any source is touched.
        // The replace arguments are evaluated left to right, so reference sources are read and
        // checked before the prompt file. String.replace swaps every occurrence of each
        // placeholder.
        String template = loadTemplate();
        return template
                .replace("${target_annotations}", renderTargetAnnotations(targets))
                .replace("${schema_information}", valueIfExistsOrNone(schemaInformation))
                .replace("${reference_context}", valueIfExistsOrNone(readReferenceSources(referenceSources)))
                .replace("${user_guidance}", valueIfExistsOrNone(readAdditionalPrompts(prompt, promptFile)));
    }

    private static String loadTemplate() throws AIEnrichmentException {
        try (InputStream in = AutoAnnotatePromptBuilder.class.getClassLoader().getResourceAsStream(PROMPT_RESOURCE)) {
            // getResourceAsStream returns null instead of throwing when the resource is absent, so
            // this check is the only place that case is reported.
            if (in == null) {
                throw AIEnrichmentException.message("PROMPT_RESOURCE_NOT_FOUND", PROMPT_RESOURCE);
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                // Joining lines with \n turns CRLF into LF and drops the final line break.
                return reader.lines().collect(Collectors.joining("\n"));
            }
        } catch (AIEnrichmentException e) {
            // Rethrown unchanged so the not-found error above is not wrapped again by the generic
            // catch.
            throw e;
        } catch (Exception e) {
            throw AIEnrichmentException.wrap(e, "PROMPT_RESOURCE_LOAD_ERROR");
        }
    }

    private static String valueIfExistsOrNone(String value) {
        // Null, empty or whitespace-only input gives [none]; anything else is trimmed, so "
        // abc\n" becomes "abc".
        if (value == null || value.trim().isEmpty()) {
            return "[none]";
        }
        return value.trim();
    }

    private static String readAdditionalPrompts(String prompt, String promptFile) throws AIEnrichmentException {
        StringBuilder additionalPrompt = new StringBuilder();
        // Inline text comes first and file text second. Each gets its own heading, and a blank
        // line separates them only when both are present.
        String promptText = trim(prompt);
        if (!promptText.isEmpty()) {
            additionalPrompt.append("Additional user guidance:\n").append(promptText);
        }
        String promptFileText = trim(promptFile);
        if (!promptFileText.isEmpty()) {
            // The file is read whole before the length check, so a large file is loaded fully and
            // only then rejected.
            String content = readPromptFile(Paths.get(promptFileText)).trim();
            if (additionalPrompt.length() > 0) {
                additionalPrompt.append("\n\n");
            }
            additionalPrompt.append("Additional user guidance from file:\n").append(content);
        }
        // The limit counts headings too. An inline prompt of 3,975 chars plus the 26-char heading
        // makes 4,001 and throws, so 3,974 is the most it can hold. An empty result is returned as
        // is and becomes [none] in buildPrompt.
        if (additionalPrompt.length() > PROMPT_LIMIT) {
            throw AIEnrichmentException.message(
                    "AUTO_ANNOTATE_PROMPT_EXCEEDS_LIMIT", PROMPT_LIMIT);
        }
        return additionalPrompt.toString();
    }

    private static String readPromptFile(Path promptFile) throws AIEnrichmentException {
        try {
            // Bytes are decoded as UTF-8, and a relative path resolves against the process working
            // directory. Any read failure, including a missing file, is wrapped together with the
            // path.
            return new String(Files.readAllBytes(promptFile), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw AIEnrichmentException.wrap(e, "AUTO_ANNOTATE_PROMPT_FILE_READ_ERROR", promptFile);
        }
    }

    private static String readReferenceSources(String referenceSources) throws AIEnrichmentException {
        String referenceSourcesText = trim(referenceSources);
        if (referenceSourcesText.isEmpty()) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        // The -1 limit keeps empty items, so "a.txt," or "a.txt,,b.pdf" produces an empty entry
        // and fails instead of skipping it.
        for (String source : referenceSourcesText.split(",", -1)) {
            String referenceSource = trim(source);
            if (referenceSource.isEmpty()) {
                throw AIEnrichmentException.message("AUTO_ANNOTATE_REFERENCE_SOURCE_EMPTY");
            }
            String content = readReferenceSource(referenceSource);
            if (out.length() > 0) {
                out.append("\n\n");
            }
            out.append("Reference source: ").append(referenceSource).append('\n').append(content);
            // The check runs after each append, so processing stops at the first source that
            // pushes the total past the limit, and later sources are never fetched.
            if (out.length() > REFERENCE_LIMIT) {
                throw AIEnrichmentException.message("AUTO_ANNOTATE_REFERENCE_EXCEEDS_LIMIT", REFERENCE_LIMIT);
            }
        }
        return out.toString();
    }

    private static String readReferenceSource(String referenceSource) throws AIEnrichmentException {
        // HTML is rejected by name before any read or download, using the last path segment with
        // the query and fragment removed.
        if (isHtmlReference(referenceSource)) {
            throw AIEnrichmentException.message("AUTO_ANNOTATE_REFERENCE_HTML_UNSUPPORTED", referenceSource);
        }
        URI uri = toUri(referenceSource);
        // A string that failed to parse without looking like a URL, or one with no scheme such as
        // docs/notes.txt, is read as a local path.
        if (uri == null || uri.getScheme() == null) {
            return readReferenceLocalFile(referenceSource);
        }
        return readReferenceUrl(referenceSource, uri);
    }

    private static String readReferenceLocalFile(String referenceSource) throws AIEnrichmentException {
        // Strings without a URI scheme are treated as filesystem paths. InvalidPathException
        // from Paths.get() extends IllegalArgumentException, which the RuntimeException catch covers.
        try {
            return readReferenceFile(Paths.get(referenceSource), referenceSource);
        } catch (AIEnrichmentException e) {
            // Not-found and read errors from readReferenceFile pass through unchanged, so only
            // unchecked errors from the path conversion reach the next catch.
            throw e;
        } catch (RuntimeException e) {
            throw AIEnrichmentException.wrap(e, "AUTO_ANNOTATE_REFERENCE_FILE_READ_ERROR", referenceSource);
        }
    }

    private static String readReferenceFile(Path referencePath, String parserName) throws AIEnrichmentException {
        // Checked up front so a missing file gives the specific not-found error instead of a
        // wrapped parser failure.
        if (!Files.exists(referencePath)) {
            throw AIEnrichmentException.message("AUTO_ANNOTATE_REFERENCE_FILE_NOT_FOUND", referencePath.toString());
        }
        try {
            // The parser is chosen from the source string as given, not from the path. A
            // downloaded temp file is therefore parsed by the URL's extension, and a file: URI by
            // its own name.
            DocumentParser parser = inferParserFromName(parserName);
            Document document = FileSystemDocumentLoader.loadDocument(referencePath, parser);
            // The extracted text is trimmed. An empty document gives an empty string, which still
            // receives its label in readReferenceSources.
            return document.text().trim();
        } catch (Exception e) {
            throw AIEnrichmentException.wrap(e, "AUTO_ANNOTATE_REFERENCE_FILE_READ_ERROR", referencePath.toString());
        }
    }

    private static String readReferenceUrl(String referenceSource, URI uri) throws AIEnrichmentException {
        // Lower-cased so forms such as HTTPS or File are accepted like their lower-case versions.
        String scheme = uri.getScheme().toLowerCase(Locale.ROOT);
        if ("file".equals(scheme)) {
            try {
                // Paths.get(URI) can throw unchecked errors for URIs it cannot map to a path, and
                // the generic catch wraps those with the source string.
                return readReferenceFile(Paths.get(uri), referenceSource);
            } catch (AIEnrichmentException e) {
                throw e;
            } catch (Exception e) {
                throw AIEnrichmentException.wrap(e, "AUTO_ANNOTATE_REFERENCE_FILE_READ_ERROR", referenceSource);
            }
        }
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            throw AIEnrichmentException.message("AUTO_ANNOTATE_REFERENCE_URL_SCHEME_UNSUPPORTED", scheme);
        }

        Path tempFile = null;
        try {
            tempFile = Files.createTempFile("auto-annotate-reference-", suffix(referenceSource));
            URLConnection connection = uri.toURL().openConnection();
            connection.setConnectTimeout(URL_CONNECT_TIMEOUT_MILLIS);
            connection.setReadTimeout(URL_READ_TIMEOUT_MILLIS);
            try (InputStream in = connection.getInputStream()) {
                // REPLACE_EXISTING is required because createTempFile has already created the
                // file. Without it, the copy would fail with FileAlreadyExistsException.
                Files.copy(in, tempFile, StandardCopyOption.REPLACE_EXISTING);
            }
            return readReferenceFile(tempFile, referenceSource);
        } catch (AIEnrichmentException e) {
            throw e;
        } catch (IOException | RuntimeException e) {
            throw AIEnrichmentException.wrap(e, "AUTO_ANNOTATE_REFERENCE_URL_READ_ERROR", referenceSource);
        } finally {
            if (tempFile != null) {
                try {
                    // Runs on success and on every failure after the temp file exists, so the
                    // download is removed whether parsing works or not. A failed delete is
                    // ignored.
                    Files.deleteIfExists(tempFile);
                } catch (IOException ignored) {
                    // Failing to remove a temp file should not affect the run.
                }
            }
        }
    }

    private static URI toUri(String referenceSource) throws AIEnrichmentException {
        try {
            // Strings containing spaces or backslashes, such as many Windows paths, fail to parse
            // here.
            return new URI(referenceSource);
        } catch (URISyntaxException e) {
            if (looksLikeUrl(referenceSource)) {
                throw AIEnrichmentException.wrap(e, "AUTO_ANNOTATE_REFERENCE_URL_READ_ERROR", referenceSource);
            }
            return null;
        }
    }

    private static boolean looksLikeUrl(String referenceSource) {
        int schemeSeparator = referenceSource.indexOf("://");
        // Greater than 0 means at least one character must come before ://, so a string that
        // starts with :// is not treated as a URL.
        return schemeSeparator > 0;
    }

    private static boolean isHtmlReference(String referenceSource) {
        String name = referenceName(referenceSource);
        // The name is already lower-cased, so .HTML and .Htm also match.
        return name.endsWith(".html") || name.endsWith(".htm");
    }

    private static String suffix(String referenceSource) {
        String name = referenceName(referenceSource);
        // Only the last segment is searched, so a dot in a directory name is ignored; for a.tar.gz
        // the suffix is .gz.
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return ".tmp";
        }
        String suffix = name.substring(dot);
        // A trailing dot, as in "report.", leaves just ".", so .tmp is used instead.
        return suffix.length() > 1 ? suffix : ".tmp";
    }

    private static DocumentParser inferParserFromName(String referenceName) {
        String name = referenceName(referenceName);
        // Extensions are matched on the lower-cased last segment. PDF goes to PDFBox and the
        // Office formats to POI, while everything else, including names with no extension, is read
        // as plain text.
        if (name.endsWith(".pdf")) {
            return new ApachePdfBoxDocumentParser();
        }
        if (name.endsWith(".doc") || name.endsWith(".docx")
                || name.endsWith(".xls") || name.endsWith(".xlsx")
                || name.endsWith(".ppt") || name.endsWith(".pptx")) {
            return new ApachePoiDocumentParser();
        }
        return new TextDocumentParser();
    }

    private static String referenceName(String referenceSource) {
        String value = trim(referenceSource).toLowerCase(Locale.ROOT);
        int query = value.indexOf('?');
        if (query >= 0) {
            value = value.substring(0, query);
        }
        int fragment = value.indexOf('#');
        if (fragment >= 0) {
            value = value.substring(0, fragment);
        }
        // Keep only the last path segment, for both '/' and '\\' separators.
        int slash = Math.max(value.lastIndexOf('/'), value.lastIndexOf('\\'));
        return slash >= 0 ? value.substring(slash + 1) : value;
    }

    private static String trim(String value) {
        // Null becomes empty so callers can test isEmpty without a separate null check.
        return value == null ? "" : value.trim();
    }

    private static String renderTargetAnnotations(List<AnnotationTarget> targets) {
        StringBuilder out = new StringBuilder();
        if (targets != null) {
            for (AnnotationTarget target : targets) {
                // Each target adds one "- name" line. A null or empty list renders as [none], and
                // the trim in valueIfExistsOrNone removes the trailing newline.
                out.append("- ").append(target.getName()).append('\n');
            }
        }
        return valueIfExistsOrNone(out.toString());
    }
}
