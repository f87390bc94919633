package oracle.dbtools.sdks.installer.utils;

import java.nio.file.Path;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Resolves the files managed by the SDKS installer without allowing caller-provided names to escape
 * the approved directory.
 */
public final class InstallerFilePaths {

  private static final Pattern SAFE_FILENAME_TOKEN =
      Pattern.compile("[A-Za-z0-9._-]+");

  private InstallerFilePaths() {
  }

  /**
   * Resolves {@code <nameParts joined by '-'><extension>} inside {@code baseDirectory}.
   *
   * @param baseDirectory approved parent directory
   * @param extension file extension including the leading dot
   * @param nameParts filename components
   *
   * @return normalized path guaranteed to remain inside {@code baseDirectory}
   */
  public static Path resolveFile(
      final Path baseDirectory,
      final String extension,
      final String... nameParts) {
    Objects.requireNonNull(baseDirectory, "baseDirectory");
    validateExtension(extension);

    // Every part is checked before any path is built, so one bad part rejects the whole name; with
    // zero parts the file name is just the extension.
    final String[] validatedParts = new String[nameParts.length];
    for (int i = 0; i < nameParts.length; i++) {
      validatedParts[i] = validateFileNameToken(nameParts[i], "nameParts[" + i + "]");
    }

    final Path normalizedBaseDirectory = baseDirectory.toAbsolutePath().normalize();
    // For example, parts "ojdbc" and "1.2" with ".jar" give "ojdbc-1.2.jar".
    final String fileName = String.join("-", validatedParts) + extension;
    final Path resolvedPath = normalizedBaseDirectory.resolve(fileName).normalize();

    // The check runs after normalization and compares path elements, not raw characters, so it
    // acts as a last guard even if token validation changes.
    if (!resolvedPath.startsWith(normalizedBaseDirectory)) {
      throw new IllegalArgumentException(
          "Resolved path escapes the approved directory: " + resolvedPath);
    }
    return resolvedPath;
  }

  /** Validates one filename token without accepting separators or traversal elements. */
  public static String validateFileNameToken(final String token, final String description) {
    if (token == null || token.isBlank()) {
      throw new IllegalArgumentException(description + " must not be blank");
    }
    // This is checked separately because the allowed character set includes '.', so ".." alone
    // would otherwise pass the pattern.
    if (token.contains("..")) {
      throw new IllegalArgumentException(description + " must not contain traversal markers");
    }
    // The pattern excludes '/' and '\', so a token can never name a subdirectory or an absolute
    // path.
    if (!SAFE_FILENAME_TOKEN.matcher(token).matches()) {
      throw new IllegalArgumentException(description + " contains unsupported characters");
    }
    return token;
  }

  private static void validateExtension(final String extension) {
    if (extension == null || extension.isBlank() || !extension.startsWith(".")) {
      throw new IllegalArgumentException("extension must start with '.'");
    }
    // The part after the dot follows the same token rules, so "." alone or "..x" is rejected.
    validateFileNameToken(extension.substring(1), "extension");
  }
}
