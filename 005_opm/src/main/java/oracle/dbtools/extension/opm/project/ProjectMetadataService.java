/*
 * Manages a project's metadata.json: it creates the file from a fixed template, reads and
 * validates it, renders a summary, and gets or edits single values addressed by dot paths such as
 * "version" or "dependencies.lib". Each public edit reads the file, changes a deep copy, validates
 * the whole copy, reorders its fields and truncates and rewrites the file, so a change that breaks
 * a rule leaves the file as it was. Lookups read and validate the whole file before returning a
 * value. One pretty-printer writes every file, so files from initialize and from edits share one
 * layout. All members are static, and the shared ObjectMapper is the only shared object.
 */
package oracle.dbtools.extension.opm.project;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import oracle.dbtools.extension.project.core.utils.ProjectFileUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class ProjectMetadataService {

	public static final String METADATA_FILE_NAME = "metadata.json";
	/**
	 * Version the template writes; it satisfies SEMVER.
	 */
	public static final String DEFAULT_VERSION = "1.0.0";

	private static final String NAME = "name";
	private static final String VERSION = "version";
	private static final String AUTHORS = "authors";
	private static final String ORGANIZATION = "organization";
	private static final String LICENSE = "license";
	private static final String DOCUMENTATION = "documentation";
	private static final String DEPENDENCIES = "dependencies";

	/**
	 * The order of this set fixes the order in which canonicalize writes known fields; any other
	 * fields follow them.
	 */
	private static final Set<String> KNOWN_FIELDS = Collections.unmodifiableSet(new LinkedHashSet<>(List.of(NAME,
	                VERSION, AUTHORS, ORGANIZATION, LICENSE, DOCUMENTATION, DEPENDENCIES)));
	/**
	 * matches() needs the whole string, so "1.0.0-beta" and "v1.0.0" both fail.
	 */
	private static final Pattern SEMVER = Pattern.compile("\\d+\\.\\d+\\.\\d+");
	/**
	 * Accepts an exact version or one prefixed by ">=", e.g. ">=2.1.0"; "^2.1.0" or "2.1" are
	 * rejected.
	 */
	private static final Pattern DEPENDENCY_CONSTRAINT = Pattern.compile("(?:>=)?\\d+\\.\\d+\\.\\d+");
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private ProjectMetadataService() {
	}

	/**
	 * Turns a null answer from ProjectFileUtils into a ProjectMetadataException instead of
	 * returning null.
	 */
	public static Path resolveProjectRoot(ScriptRunnerContext context) throws ProjectMetadataException {
		String projectRoot = ProjectFileUtils.findProjectRoot(context);
		if (projectRoot == null) {
			throw new ProjectMetadataException("Unable to locate a SQLcl project root from the current directory.");
		}
		return Path.of(projectRoot);
	}

	public static Path metadataPath(Path projectRoot) {
		return projectRoot.resolve(METADATA_FILE_NAME);
	}

	/**
	 * Fields go in KNOWN_FIELDS order: name and version are filled, authors is an empty array, the
	 * optional text fields are explicit JSON null and dependencies is an empty object; this
	 * document passes validate.
	 */
	public static ObjectNode canonicalTemplate(String projectName) {
		ObjectNode metadata = JsonNodeFactory.instance.objectNode();
		metadata.put(NAME, projectName);
		metadata.put(VERSION, DEFAULT_VERSION);
		metadata.set(AUTHORS, JsonNodeFactory.instance.arrayNode());
		metadata.set(ORGANIZATION, NullNode.getInstance());
		metadata.set(LICENSE, NullNode.getInstance());
		metadata.set(DOCUMENTATION, NullNode.getInstance());
		metadata.set(DEPENDENCIES, JsonNodeFactory.instance.objectNode());
		return metadata;
	}

	/**
	 * The project name is the last segment of the root, e.g. /work/shop gives "shop"; an existing
	 * file is reported rather than replaced.
	 */
	public static Path initialize(Path projectRoot) throws ProjectMetadataException {
		Path metadataPath = metadataPath(projectRoot);
		if (Files.exists(metadataPath)) {
			throw new ProjectMetadataException("Metadata file already exists: " + metadataPath);
		}
		ObjectNode metadata = canonicalTemplate(projectRoot.getFileName().toString());
		writeNew(metadataPath, metadata);
		return metadataPath;
	}

	/**
	 * JsonProcessingException is caught before IOException because Jackson's type extends it, so
	 * malformed content gets its own message; a top-level array or scalar is rejected too.
	 */
	public static ObjectNode read(Path projectRoot) throws ProjectMetadataException {
		Path metadataPath = requireMetadataPath(projectRoot);
		try {
			JsonNode metadata = MAPPER.readTree(metadataPath.toFile());
			if (!metadata.isObject()) {
				throw new ProjectMetadataException("Metadata file must contain one top-level JSON object: " + metadataPath);
			}
			return (ObjectNode) metadata;
		} catch (JsonProcessingException e) {
			throw new ProjectMetadataException("Malformed metadata JSON: " + metadataPath, e);
		} catch (IOException e) {
			throw new ProjectMetadataException("Unable to read metadata file: " + metadataPath, e);
		}
	}

	/**
	 * Reads and validates without returning anything and throws on the first problem found.
	 */
	public static void validate(Path projectRoot) throws ProjectMetadataException {
		validate(read(projectRoot));
	}

	/**
	 * Validation first guarantees that name and version are present text. A missing authors field
	 * shows as [], absent or null optional fields as null, and dependencies as one indented "name:
	 * constraint" line each in file order, or "none" when the object is absent or empty.
	 */
	public static String show(Path projectRoot) throws ProjectMetadataException {
		ObjectNode metadata = read(projectRoot);
		validate(metadata);
		JsonNode authors = metadata.get(AUTHORS);
		JsonNode dependencies = metadata.get(DEPENDENCIES);
		StringBuilder summary = new StringBuilder(
				String.format(
						"Metadata file: %s%nName: %s%nVersion: %s%nAuthors: %s%nOrganization: %s%nLicense: %s%nDocumentation: %s",
						metadataPath(projectRoot), metadata.get(NAME).asText(), metadata.get(VERSION).asText(),
						authors == null ? "[]" : canonicalJson(authors), nullText(metadata.get(ORGANIZATION)),
						nullText(metadata.get(LICENSE)), nullText(metadata.get(DOCUMENTATION))));
		if (dependencies == null || dependencies.size() == 0) {
			summary.append(System.lineSeparator()).append("Dependencies: none");
			return summary.toString();
		}
		summary.append(System.lineSeparator()).append("Dependencies:");
		Iterator<Map.Entry<String, JsonNode>> fields = dependencies.fields();
		while (fields.hasNext()) {
			Map.Entry<String, JsonNode> dependency = fields.next();
			summary.append(System.lineSeparator()).append("  ").append(dependency.getKey()).append(": ")
			                .append(dependency.getValue().asText());
		}
		return summary.toString();
	}

	/**
	 * The whole file is validated before the single lookup, so any invalid field anywhere makes
	 * the lookup fail.
	 */
	public static JsonNode get(Path projectRoot, String dotPath) throws ProjectMetadataException {
		ObjectNode metadata = read(projectRoot);
		validate(metadata);
		return get(metadata, dotPath);
	}

	/**
	 * The file is not validated before the edit, only the edited copy, so an edit that fixes the
	 * only invalid field succeeds and one that breaks any rule leaves the file unchanged.
	 */
	public static void set(Path projectRoot, String dotPath, String value) throws ProjectMetadataException {
		ObjectNode metadata = read(projectRoot);
		ObjectNode updated = metadata.deepCopy();
		set(updated, dotPath, value);
		validate(updated);
		writeExisting(metadataPath(projectRoot), canonicalize(updated));
	}

	/**
	 * Follows the same read, copy, validate and rewrite order as set; the file is rewritten in
	 * canonical order even when the removal changes nothing.
	 */
	public static void unset(Path projectRoot, String dotPath) throws ProjectMetadataException {
		ObjectNode metadata = read(projectRoot);
		ObjectNode updated = metadata.deepCopy();
		unset(updated, dotPath);
		validate(updated);
		writeExisting(metadataPath(projectRoot), canonicalize(updated));
	}

	/**
	 * Goes through the path "dependencies.<name>", so a name with a dot such as "a.b" becomes
	 * three parts and fails as an unsupported path. An existing entry is replaced.
	 */
	public static void addDependency(Path projectRoot, String name, String constraint) throws ProjectMetadataException {
		set(projectRoot, dependencyPath(name), constraint);
	}

	/**
	 * Removing a name that is not listed is not an error.
	 */
	public static void removeDependency(Path projectRoot, String name) throws ProjectMetadataException {
		unset(projectRoot, dependencyPath(name));
	}

	/**
	 * Scalars print as raw text without JSON quotes (the string "1.0.0" prints as 1.0.0), JSON
	 * null prints as null, and objects and arrays use the pretty layout; a null or missing node
	 * counts as a field that does not exist.
	 */
	public static String format(JsonNode value) throws ProjectMetadataException {
		if (value == null || value.isMissingNode()) {
			throw new ProjectMetadataException("Requested metadata field does not exist.");
		}
		if (value.isValueNode()) {
			return value.isNull() ? "null" : value.asText();
		}
		return canonicalJson(value);
	}

	/**
	 * Stops at the first failure. Only name and version must exist; the other known fields may be
	 * absent. Fields outside KNOWN_FIELDS are neither checked nor rejected.
	 */
	public static void validate(ObjectNode metadata) throws ProjectMetadataException {
		requireText(metadata, NAME, true);
		String version = requireText(metadata, VERSION, true);
		if (!SEMVER.matcher(version).matches()) {
			throw new ProjectMetadataException("Metadata field 'version' must use MAJOR.MINOR.PATCH format.");
		}
		validateAuthors(metadata.get(AUTHORS));
		validateOptionalText(metadata, ORGANIZATION);
		validateOptionalText(metadata, LICENSE);
		validateOptionalText(metadata, DOCUMENTATION);
		validateDependencies(metadata.get(DEPENDENCIES));
	}

	/**
	 * A one-part path returns any top-level field, unknown ones included, and a JSON null value
	 * comes back as a null node rather than an error; two parts are allowed only under
	 * dependencies.
	 */
	private static JsonNode get(ObjectNode metadata, String dotPath) throws ProjectMetadataException {
		String[] parts = dotPathParts(dotPath);
		if (parts.length == 1) {
			JsonNode value = metadata.get(parts[0]);
			if (value == null) {
				throw new ProjectMetadataException("Unsupported metadata field: " + dotPath);
			}
			return value;
		}
		if (parts.length == 2 && DEPENDENCIES.equals(parts[0])) {
			// If dependencies is absent, this attaches an empty object to the in-memory tree only;
			// nothing is written.
			JsonNode dependency = dependencies(metadata).get(parts[1]);
			if (dependency == null) {
				throw new ProjectMetadataException("Dependency does not exist: " + parts[1]);
			}
			return dependency;
		}
		throw new ProjectMetadataException("Unsupported metadata path: " + dotPath);
	}

	/**
	 * Raw text is read per field: name and version are stored as unquoted strings, authors and
	 * dependencies must be JSON text, and the three optional text fields accept null in any letter
	 * case to clear them. Type and format checks are left to validate.
	 */
	private static void set(ObjectNode metadata, String dotPath, String value) throws ProjectMetadataException {
		String[] parts = dotPathParts(dotPath);
		if (parts.length == 1) {
			switch (parts[0]) {
			case NAME:
			case VERSION:
				metadata.put(parts[0], unquote(value));
				return;
			case AUTHORS:
				metadata.set(AUTHORS, parseAuthors(value));
				return;
			case ORGANIZATION:
			case LICENSE:
			case DOCUMENTATION:
				// Quotes are stripped before the null test, so 'null' also clears the field and
				// the literal string "null" cannot be stored.
				metadata.set(parts[0], parseNullableText(unquote(value)));
				return;
			case DEPENDENCIES:
				metadata.set(DEPENDENCIES, parseDependencies(value));
				return;
			default:
				throw new ProjectMetadataException("Unsupported metadata field: " + dotPath);
			}
		}
		if (parts.length == 2 && DEPENDENCIES.equals(parts[0])) {
			// Adds or replaces the entry with the unquoted constraint, e.g. '>=1.2.0' is stored as
			// >=1.2.0.
			dependencies(metadata).put(parts[1], unquote(value));
			return;
		}
		throw new ProjectMetadataException("Unsupported metadata path: " + dotPath);
	}

	/**
	 * Name and version cannot be cleared. Other known fields are reset to the template's empty
	 * values and stay in the file. Only a dependency entry is actually deleted, and unknown
	 * top-level fields cannot be removed this way.
	 */
	private static void unset(ObjectNode metadata, String dotPath) throws ProjectMetadataException {
		String[] parts = dotPathParts(dotPath);
		if (parts.length == 1) {
			switch (parts[0]) {
			case NAME:
			case VERSION:
				throw new ProjectMetadataException("Required metadata field cannot be removed: " + parts[0]);
			case AUTHORS:
				metadata.set(AUTHORS, JsonNodeFactory.instance.arrayNode());
				return;
			case ORGANIZATION:
			case LICENSE:
			case DOCUMENTATION:
				metadata.set(parts[0], NullNode.getInstance());
				return;
			case DEPENDENCIES:
				metadata.set(DEPENDENCIES, JsonNodeFactory.instance.objectNode());
				return;
			default:
				throw new ProjectMetadataException("Unsupported metadata field: " + dotPath);
			}
		}
		if (parts.length == 2 && DEPENDENCIES.equals(parts[0])) {
			dependencies(metadata).remove(parts[1]);
			return;
		}
		throw new ProjectMetadataException("Unsupported metadata path: " + dotPath);
	}

	/**
	 * Known fields come first in KNOWN_FIELDS order, then every other field in its current order;
	 * e.g. {"x":1,"version":"1.0.0","name":"a"} is written as name, version, x.
	 */
	private static ObjectNode canonicalize(ObjectNode metadata) {
		ObjectNode canonical = JsonNodeFactory.instance.objectNode();
		for (String field : KNOWN_FIELDS) {
			JsonNode value = metadata.get(field);
			if (value != null) {
				canonical.set(field, value);
			}
		}
		Iterator<Map.Entry<String, JsonNode>> fields = metadata.fields();
		while (fields.hasNext()) {
			Map.Entry<String, JsonNode> field = fields.next();
			if (!KNOWN_FIELDS.contains(field.getKey())) {
				canonical.set(field.getKey(), field.getValue());
			}
		}
		return canonical;
	}

	private static Path requireMetadataPath(Path projectRoot) throws ProjectMetadataException {
		Path metadataPath = metadataPath(projectRoot);
		if (!Files.exists(metadataPath)) {
			throw new ProjectMetadataException("Metadata file does not exist: " + metadataPath);
		}
		return metadataPath;
	}

	/**
	 * CREATE_NEW makes the write fail if the file appeared after initialize's existence check, so
	 * an existing file is not overwritten.
	 */
	private static void writeNew(Path metadataPath, ObjectNode metadata) throws ProjectMetadataException {
		try {
			Files.writeString(metadataPath, canonicalJson(metadata) + "\n", StandardCharsets.UTF_8,
					StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
		} catch (IOException e) {
			throw new ProjectMetadataException("Unable to create metadata file: " + metadataPath, e);
		}
	}

	/**
	 * Without CREATE, TRUNCATE_EXISTING needs the file to still exist; if it was deleted after
	 * read, the write fails.
	 */
	private static void writeExisting(Path metadataPath, ObjectNode metadata) throws ProjectMetadataException {
		try {
			Files.writeString(metadataPath, canonicalJson(metadata) + "\n", StandardCharsets.UTF_8,
					StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
		} catch (IOException e) {
			throw new ProjectMetadataException("Unable to write metadata file: " + metadataPath, e);
		}
	}

	/**
	 * The value must be a JSON string that is not blank; numbers, booleans and JSON null are
	 * rejected, not coerced. A missing field gives null only when required is false.
	 */
	private static String requireText(ObjectNode metadata, String field, boolean required)
			throws ProjectMetadataException {
		JsonNode value = metadata.get(field);
		if (value == null) {
			if (required) {
				throw new ProjectMetadataException("Required metadata field is missing: " + field);
			}
			return null;
		}
		if (!value.isTextual() || value.asText().isBlank()) {
			throw new ProjectMetadataException("Metadata field '" + field + "' must be a non-empty string.");
		}
		return value.asText();
	}

	/**
	 * A field that is absent or JSON null passes; anything else must be non-blank text, so "" or "
	 * " fail.
	 */
	private static void validateOptionalText(ObjectNode metadata, String field) throws ProjectMetadataException {
		JsonNode value = metadata.get(field);
		if (value == null || value.isNull()) {
			return;
		}
		requireText(metadata, field, false);
	}

	/**
	 * An absent field or an empty array passes; every element must be a non-blank string, so ["a",
	 * 3] fails at 3.
	 */
	private static void validateAuthors(JsonNode authors) throws ProjectMetadataException {
		if (authors == null) {
			return;
		}
		if (!authors.isArray()) {
			throw new ProjectMetadataException("Metadata field 'authors' must be an array.");
		}
		for (JsonNode author : authors) {
			if (!author.isTextual() || author.asText().isBlank()) {
				throw new ProjectMetadataException("Metadata field 'authors' must contain only non-empty strings.");
			}
		}
	}

	/**
	 * A blank or non-text constraint is reported before the pattern check, giving it a separate
	 * message; "lib": "1.2" then fails the pattern because it needs three numbers.
	 */
	private static void validateDependencies(JsonNode dependencies) throws ProjectMetadataException {
		if (dependencies == null) {
			return;
		}
		if (!dependencies.isObject()) {
			throw new ProjectMetadataException("Metadata field 'dependencies' must be an object.");
		}
		Iterator<Map.Entry<String, JsonNode>> fields = dependencies.fields();
		while (fields.hasNext()) {
			Map.Entry<String, JsonNode> dependency = fields.next();
			if (dependency.getKey().isBlank()) {
				throw new ProjectMetadataException("Dependency names must be non-empty strings.");
			}
			JsonNode constraint = dependency.getValue();
			if (!constraint.isTextual() || constraint.asText().isBlank()) {
				throw new ProjectMetadataException("Dependency constraints must be non-empty strings.");
			}
			if (!DEPENDENCY_CONSTRAINT.matcher(constraint.asText()).matches()) {
				throw new ProjectMetadataException(
						"Unsupported dependency constraint for '" + dependency.getKey() + "': " + constraint.asText());
			}
		}
	}

	/**
	 * The value must be JSON array text such as ["a","b"]; validate checks the element types
	 * later.
	 */
	private static ArrayNode parseAuthors(String value) throws ProjectMetadataException {
		JsonNode parsed = parseJson(value, AUTHORS);
		if (!parsed.isArray()) {
			throw new ProjectMetadataException("Metadata field 'authors' must be a JSON array.");
		}
		return (ArrayNode) parsed;
	}

	/**
	 * Any letter case of null maps to JSON null; all other input, an empty string included,
	 * becomes text for validate to judge.
	 */
	private static JsonNode parseNullableText(String value) {
		if ("null".equalsIgnoreCase(value)) {
			return NullNode.getInstance();
		}
		return TextNode.valueOf(value);
	}

	/**
	 * The value must be JSON object text such as {"lib":">=1.0.0"}; validate checks each
	 * constraint later.
	 */
	private static ObjectNode parseDependencies(String value) throws ProjectMetadataException {
		JsonNode parsed = parseJson(value, DEPENDENCIES);
		if (!parsed.isObject()) {
			throw new ProjectMetadataException("Metadata field 'dependencies' must be a JSON object.");
		}
		return (ObjectNode) parsed;
	}

	/**
	 * Returns the live dependencies object so callers can put or remove entries in place, and
	 * creates and attaches an empty one when it is absent; a value that is not an object is
	 * rejected rather than overwritten.
	 */
	private static ObjectNode dependencies(ObjectNode metadata) throws ProjectMetadataException {
		JsonNode dependencies = metadata.get(DEPENDENCIES);
		if (dependencies == null) {
			ObjectNode dependencyNode = JsonNodeFactory.instance.objectNode();
			metadata.set(DEPENDENCIES, dependencyNode);
			return dependencyNode;
		}
		if (!dependencies.isObject()) {
			throw new ProjectMetadataException("Metadata field 'dependencies' must be an object.");
		}
		return (ObjectNode) dependencies;
	}

	/**
	 * Syntax errors become a message naming the field; the caller checks the type of the parsed
	 * node.
	 */
	private static JsonNode parseJson(String value, String field) throws ProjectMetadataException {
		try {
			return MAPPER.readTree(value);
		} catch (JsonProcessingException e) {
			throw new ProjectMetadataException("Metadata field '" + field + "' must be valid JSON.", e);
		}
	}

	/**
	 * A split limit of -1 keeps trailing empty parts so they can be rejected: "dependencies."
	 * gives ["dependencies", ""] and fails, as do ".name" and "a..b".
	 */
	private static String[] dotPathParts(String dotPath) throws ProjectMetadataException {
		if (dotPath == null || dotPath.isBlank()) {
			throw new ProjectMetadataException("Metadata dot path must not be empty.");
		}
		String[] parts = dotPath.split("\\.", -1);
		for (String part : parts) {
			if (part.isBlank()) {
				throw new ProjectMetadataException("Invalid metadata dot path: " + dotPath);
			}
		}
		return parts;
	}

	/**
	 * Blank names are caught here so the message names the dependency rather than the dot path.
	 */
	private static String dependencyPath(String name) throws ProjectMetadataException {
		if (name == null || name.isBlank()) {
			throw new ProjectMetadataException("Dependency name must not be empty.");
		}
		return DEPENDENCIES + "." + name;
	}

	/**
	 * An absent field and JSON null both render as null.
	 */
	private static String nullText(JsonNode value) {
		return value == null || value.isNull() ? "null" : value.asText();
	}

	/**
	 * Two spaces per level, one entry per line, and {} or [] for empty containers; e.g. {"a":[1]}
	 * becomes {, then  "a": [, then    1, then  ], then } on five lines.
	 */
	private static String canonicalJson(JsonNode value) throws ProjectMetadataException {
		StringBuilder builder = new StringBuilder();
		appendJson(builder, value, 0);
		return builder.toString();
	}

	/**
	 * Java null and JSON null both print null; containers recurse one level deeper, and MAPPER
	 * serializes other nodes, so strings keep JSON quoting and escaping.
	 */
	private static void appendJson(StringBuilder builder, JsonNode value, int depth) throws ProjectMetadataException {
		if (value == null || value.isNull()) {
			builder.append("null");
			return;
		}
		if (value.isObject()) {
			appendObject(builder, (ObjectNode) value, depth);
			return;
		}
		if (value.isArray()) {
			appendArray(builder, (ArrayNode) value, depth);
			return;
		}
		try {
			builder.append(MAPPER.writeValueAsString(value));
		} catch (JsonProcessingException e) {
			throw new ProjectMetadataException("Unable to format metadata value.", e);
		}
	}

	/**
	 * A comma follows only an entry that has a next one, so there is no trailing comma; keys pass
	 * through MAPPER so quotes in names are escaped, and the closing brace uses the parent's
	 * indentation.
	 */
	private static void appendObject(StringBuilder builder, ObjectNode object, int depth) throws ProjectMetadataException {
		if (object.size() == 0) {
			builder.append("{}");
			return;
		}
		builder.append("{\n");
		Iterator<Map.Entry<String, JsonNode>> fields = object.fields();
		while (fields.hasNext()) {
			Map.Entry<String, JsonNode> field = fields.next();
			indent(builder, depth + 1);
			try {
				builder.append(MAPPER.writeValueAsString(field.getKey()));
			} catch (JsonProcessingException e) {
				throw new ProjectMetadataException("Unable to format metadata field name.", e);
			}
			builder.append(": ");
			appendJson(builder, field.getValue(), depth + 1);
			if (fields.hasNext()) {
				builder.append(',');
			}
			builder.append('\n');
		}
		indent(builder, depth);
		builder.append('}');
	}

	/**
	 * Uses the same comma and indentation rules as appendObject, with elements taken by index.
	 */
	private static void appendArray(StringBuilder builder, ArrayNode array, int depth) throws ProjectMetadataException {
		if (array.size() == 0) {
			builder.append("[]");
			return;
		}
		builder.append("[\n");
		for (int i = 0; i < array.size(); i++) {
			indent(builder, depth + 1);
			appendJson(builder, array.get(i), depth + 1);
			if (i + 1 < array.size()) {
				builder.append(',');
			}
			builder.append('\n');
		}
		indent(builder, depth);
		builder.append(']');
	}

	/**
	 * A negative depth gives no indentation.
	 */
	private static void indent(StringBuilder builder, int depth) {
		builder.append("  ".repeat(Math.max(0, depth)));
	}

	/**
	 * Strips one pair of matching outer quotes, double or single: '1.0.0' becomes 1.0.0, while a
	 * mismatched pair or a one-character value is returned unchanged, and two quotes alone give an
	 * empty string.
	 */
	private static String unquote(String value) {
		if (value == null || value.length() < 2) {
			return value;
		}
		char first = value.charAt(0);
		char last = value.charAt(value.length() - 1);
		if ((first == '"' && last == '"') || (first == '\'' && last == '\'')) {
			return value.substring(1, value.length() - 1);
		}
		return value;
	}

}
