/*
 * Builds, resolves and compares URIs after percent-escaping characters that java.net.URI rejects.
 * A jar URI is treated as an archive prefix plus an inner path, split at the first '!' by
 * parseJarUri. That split serves the path, resolution, containment and existence checks, and
 * reassembled jar URIs pass back through create. status tells a file, a folder or nothing apart by
 * a file lookup, a jar entry lookup or an opened connection.
 */
package oracle.dbtools.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.jar.JarEntry;

import oracle.dbtools.common.CommonMessages;
import oracle.dbtools.common.TranslatableException;
import oracle.dbtools.common.TranslatableMessage;

public abstract class URIs {

   /**
    * Null stays null; "a{b}" is parsed as "a%7Bb%7D", and a parse error surfaces as
    * IllegalURIException.
    */
   public static URI create(String text) {
      if (null == text)
         return null;

      try {
         return new URI(escape(text));
      } catch (URISyntaxException e) {
         throw illegalUri(e);
      }
   }
   
   public static boolean exists(URI uri) {
      return status(uri) != Status.DOES_NOT_EXIST;
   }
   
   public static IllegalURIException illegalUri(URISyntaxException e) {
      throw new IllegalURIException(e);
   }

   public static InputStream inputStream(URI uri) throws IOException {
      if ("file".equals(uri.getScheme()))
         return Files.inputStream(Files.file(uri));

      final URL url = uri.toURL();

      return url.openStream();
   }

   public static String path(URI uri) {
      // For jar URIs the path is the inner part, so "jar:file:/x.jar!/a/b" gives "/a/b".
      if (isJarUri(uri)) {
         Pair<String, URI> parsed = parseJarUri(uri);

         return parsed.second().getPath();
      }

      return uri.getPath();
   }

   public static URI resolve(URI base, String path) {
      if (NullOrEmpty.nullOrEmpty(path))
         return base;

      // Only the inner path is resolved, because URI.resolve does not resolve against an opaque
      // base such as a jar URI.
      if (isJarUri(base))
         return resolveJarUri(base, path);

      return base.resolve(create(escape(path)));
   }

   public static Status status(URI uri) {
      Status status = Status.DOES_NOT_EXIST;
      InputStream in = null;

      try {
         // File and jar URIs have their own checks. Any other scheme counts as existing once its
         // connection yields an input stream, and a trailing '/' then marks a folder.
         final String scheme = uri.getScheme().toLowerCase();

         if (scheme.equals("file"))
            return fileExists(uri);

         if (scheme.equals("jar"))
            return jarExists(uri);

         URLConnection conn = uri.toURL().openConnection();

         if (conn == null)
            return status;

         in = conn.getInputStream();

         if (in == null)
            return status;

         if (uri.getPath().endsWith("/"))
            return Status.FOLDER;

         return Status.FILE;
      } catch (IOException e) {
         status = Status.DOES_NOT_EXIST;
      } finally {
         // This runs on every return path, including the early returns above, so any opened stream
         // reaches Closeables.close.
         Closeables.close(in);
      }

      return status;
   }

   public static boolean within(URI uri, URI candidate) {
      // Jar URIs compare archive prefixes and then inner paths, scheme-less paths compare by
      // prefix, and absolute URIs count as within when relativize gives back a relative URI; any
      // other mix gives false.
      if (isJarUri(uri) && isJarUri(candidate))
         return withinJarUri(uri, candidate);

      if (isPathUri(uri) && isPathUri(candidate))
         return withinPathUri(uri, candidate);

      if (uri.isAbsolute() && candidate.isAbsolute())
         return !uri.relativize(candidate).isAbsolute();

      return false;
   }

   private static String escape(String text) {
      // UNWISE and ESCAPED are parallel: each character is replaced by the percent form at the
      // same index. '%' is left alone, so text that is already escaped is not escaped again.
      for (int i = 0; i < UNWISE.length; i++)
         text = text.replace(UNWISE[i], ESCAPED[i]);

      return text;
   }

   private static Status fileExists(URI uri) {
      final File f = Files.file(uri);

      if (f.exists()) {
         if (f.isDirectory())
            return Status.FOLDER;

         return Status.FILE;
      }

      return Status.DOES_NOT_EXIST;
   }

   private static boolean isJarUri(URI uri) {
      return "jar".equalsIgnoreCase(uri.getScheme());
   }

   private static boolean isPathUri(URI uri) {
      return uri.getScheme() == null && uri.getPath() != null;
   }

   private static Status jarExists(String jarPath, String withinJarPath) throws IOException {
      final URI uri = resolveJarUri(create(jarPath), withinJarPath);
      final URLConnection conn = uri.toURL().openConnection();

      if (conn != null) {
         // The URI was built by resolveJarUri, so its jar: scheme yields a JarURLConnection.
         final JarURLConnection jar = (JarURLConnection) conn;
         JarEntry entry = null;

         try {
            entry = jar.getJarEntry();
         } catch (IOException e) {
            return Status.DOES_NOT_EXIST;
         }

         // getJarEntry gives null when the URI names the archive itself rather than an entry.
         if (entry == null)
            return Status.DOES_NOT_EXIST;

         if (entry.isDirectory())
            return Status.FOLDER;

         return Status.FILE;
      }

      return Status.DOES_NOT_EXIST;
   }

   private static Status jarExists(URI jarUri) throws IOException {
      final Pair<String, URI> parsed = parseJarUri(jarUri);
      final String jarPath = parsed.first();
      final String withinJarPath = parsed.second().toString();

      // Folder entries in a jar are named with a trailing '/', so that form is tried first and the
      // bare name only if it is missing; "!/lib" thus finds a "lib/" folder.
      if (withinJarPath.endsWith("/"))
         return jarExists(jarPath, withinJarPath);

      Status status = jarExists(jarPath, withinJarPath + "/");

      if (Status.DOES_NOT_EXIST == status)
         status = jarExists(jarPath, withinJarPath);

      return status;
   }

   private static Pair<String, URI> parseJarUri(URI jarUri) {
      final String text = jarUri.toString();
      int bang = text.indexOf("!");
      String prefix = null;
      String path = null;

      // No '!', or a '!' at the very end, means the whole archive with inner path "/";
      // "jar:file:/x.jar!" gives ("jar:file:/x.jar", "/"). Otherwise the split is at the first
      // '!'.
      if (bang == -1 || bang == (text.length() - 1)) {
         path = "/";
         
         if (bang == -1) {
            prefix = text;
         } else { // strip suffix 
            prefix = Text.stripSuffix(text, "!");
         }

      } else {
         path = text.substring(bang + 1);
         prefix = text.substring(0, bang);
      }

      return Pair.pair(prefix, create(path));
   }

   private static URI resolveJarUri(URI jarUri, String path) {
      final Pair<String, URI> jar = parseJarUri(jarUri);
      final String prefix = jar.first();
      final URI basePath = jar.second();
      // The inner path has no scheme, so this takes the plain URI.resolve route;
      // "jar:file:/x.jar!/a/" with "b.txt" becomes "jar:file:/x.jar!/a/b.txt".
      final URI pathResolved = resolve(basePath, path);
      final StringBuilder b = new StringBuilder();

      b.append(prefix);
      b.append("!");
      b.append(pathResolved.toString());

      return create(b.toString());
   }

   private static boolean withinJarUri(URI uri, URI candidate) {
      final Pair<String, URI> j1 = parseJarUri(uri);
      final Pair<String, URI> j2 = parseJarUri(candidate);

      // Different archives never contain each other; the inner paths have no scheme, so within
      // hands them to withinPathUri.
      if (j1.first().equals(j2.first()))
         return within(j1.second(), j2.second());

      return false;
   }

   private static boolean withinPathUri(URI uri, URI candidate) {
      String prefix = uri.getPath();

      // Appending '/' stops "/a" from claiming "/ab" while it still contains "/a/b".
      if (!prefix.endsWith("/"))
         prefix = prefix + "/";

      return candidate.getPath().startsWith(prefix);
   }

   private final static String[] ESCAPED = { "%7B", "%7D", "%7C", "%5C", "%5E", "%5B", "%5D", "%60" };
   private final static String[] UNWISE = { "{", "}", "|", "\\", "^", "[", "]", "`" };

   private URIs() {
      // unused
   }

   public static enum Status {
      DOES_NOT_EXIST, FILE, FOLDER
   }

   public static class IllegalURIException extends RuntimeException implements TranslatableException {

      private IllegalURIException(URISyntaxException e) {
         super(e);

         this.uri = e.getInput();

         final int position = e.getIndex();

         // URISyntaxException gives -1 when no position is known, and in that case the message
         // without a position is chosen.
         if (position < 0)
            this.msg = new TranslatableMessage(CommonMessages.class, "URIs.0", "The URI is not well-formed, reason: {0}", e.getReason());
         else
            this.msg = new TranslatableMessage(CommonMessages.class, "URIs.1", "The URI is not well-formed, reason: {0} at position: {1}", e.getReason(), e.getIndex());
      }

      @Override
      public String getMessage() {
         return msg.toString();
      }

      @Override
      public TranslatableMessage getTranslatableMessage() {
         return this.msg;
      }

      public String uri() {
         return this.uri;
      }

      private final TranslatableMessage msg;
      private final String uri;
      private static final long serialVersionUID = -2655880863766154319L;
   }
   /**
    * The part of path after folder, or null when path is not within folder.
    */
   public static String relativeTo(String folder, String path) {
      // This is a plain string prefix test; folder "/a/" and path "/a/b/c" give "b/c".
      return path.startsWith(folder) ? path.substring(folder.length()) : null;
   }

   /**
    * The part of path after folder, or null when path is not within folder.
    */
   public static String relativeTo(URI folder, URI path) {
      // The URIs are compared by their string forms, so both must be escaped the same way to
      // match.
      return relativeTo(folder.toString(), path.toString());
   }

}
