package oracle.ideimpl.deferredupdate.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A deferred extension install: the zip's files (not its META-INF) land in the destination, its
 * extension's bundle is listed in the bundles info, the zip goes on commit; a rollback puts back
 * the file it replaced, the bundles info and the zip.
 */
class InstallExtensionTaskTest {
  @TempDir
  Path dir;

  @Test
  void installsAndCommits() throws Exception {
    File zip = zip();
    TaskContext ctx = new TaskContext(dir.resolve("cfu_bundles.info").toFile());
    InstallExtensionTask task = new InstallExtensionTask(zip.getPath(), dir.resolve("ext").toString(), true, List.of("my.ext"));
    task.perform(ctx);
    task.commit(ctx);

    assertTrue(Files.exists(dir.resolve("ext/my.ext/my.ext.jar")));
    assertFalse(Files.exists(dir.resolve("ext/META-INF")));
    assertFalse(zip.exists());
    assertEquals(List.of("my.ext,1.2.0," + dir.resolve("ext/my.ext/my.ext.jar").toFile().getAbsolutePath() + ",4,false"),
                 Files.readAllLines(ctx.getBundlesInfo().toPath()));
  }

  @Test
  void rollbackRestoresWhatWasThere() throws Exception {
    File zip = zip();
    Path old = Files.createDirectories(dir.resolve("ext/my.ext")).resolve("my.ext.jar");
    Files.writeString(old, "old");
    TaskContext ctx = new TaskContext(dir.resolve("cfu_bundles.info").toFile());
    Files.writeString(ctx.getBundlesInfo().toPath(), "other,1.0,/x/other.jar,4,false\n");
    InstallExtensionTask task = new InstallExtensionTask(zip.getPath(), dir.resolve("ext").toString(), true, List.of("my.ext"));
    task.perform(ctx);
    task.rollback(ctx);

    assertEquals("old", Files.readString(old));
    assertEquals(List.of("my.ext.jar"), Arrays.asList(old.getParent().toFile().list()));
    assertEquals(List.of("other,1.0,/x/other.jar,4,false"), Files.readAllLines(ctx.getBundlesInfo().toPath()));
    assertTrue(zip.exists());
  }

  /** An update zip: META-INF/update.xml and the extension's bundle jar. */
  private File zip() throws IOException {
    Manifest mf = new Manifest();
    mf.getMainAttributes().putValue("Manifest-Version", "1.0");
    mf.getMainAttributes().putValue("Bundle-SymbolicName", "my.ext;singleton:=true");
    mf.getMainAttributes().putValue("Bundle-Version", "1.2.0");
    ByteArrayOutputStream jar = new ByteArrayOutputStream();
    new JarOutputStream(jar, mf).close();
    File zip = dir.resolve("update.zip").toFile();
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      out.putNextEntry(new ZipEntry("META-INF/update.xml"));
      out.write("<update/>".getBytes(StandardCharsets.UTF_8));
      out.putNextEntry(new ZipEntry("my.ext/my.ext.jar"));
      out.write(jar.toByteArray());
    }
    return zip;
  }
}
