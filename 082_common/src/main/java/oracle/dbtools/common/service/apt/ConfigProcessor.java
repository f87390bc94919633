package oracle.dbtools.common.service.apt;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.file.NoSuchFileException;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Filer;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.tools.FileObject;
import javax.tools.StandardLocation;

/**
 * Annotation processor for scanning the annotated classes so contributions get picked up.
 *
 */
@SupportedAnnotationTypes("oracle.dbtools.common.service.model.Service")
public class ConfigProcessor extends AbstractProcessor {
  /*
   * (non-Javadoc)
   * @see javax.annotation.processing.AbstractProcessor#getSupportedSourceVersion()
   */
  @Override
  public SourceVersion getSupportedSourceVersion() {
    return SourceVersion.latest();
  }

  /*
   * (non-Javadoc)
   * @see javax.annotation.processing.AbstractProcessor#process(java.util.Set, javax.annotation.processing.RoundEnvironment)
   */
  @Override
  public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
    // The service list is written only once, in the final round, so entries gathered across all
    // earlier rounds end up in a single resource.
    if (roundEnv.processingOver()) {
      generateServices(this.processingEnv.getFiler());
    } else {
      TypeElement service = this.processingEnv.getElementUtils().getTypeElement(ANNOTATION_TYPE);
      // Entries already in the output location are merged in first, so an incremental build that
      // compiles only some annotated classes keeps the ones it did not recompile.
      loadExisting(this.processingEnv.getFiler());
      for (Element element : roundEnv.getElementsAnnotatedWith(service)) {
        TypeElement type = TypeElement.class.cast(element);
        // The sorted set drops duplicates and fixes the order, so re-reading the existing file and
        // re-adding the same class gives identical output.
        this.services.add(type.getQualifiedName().toString());
      }
    }
    // Returning true claims the Service annotation, so later processors are not asked to handle
    // it.
    return true;
  }

  /**
   * Persist the newly created configurations to disk.
   * 
   * @param filer
   */
  private void generateServices(Filer filer) {
    // With nothing found and nothing on disk, no resource is created, leaving any absent file
    // absent.
    if (this.services.isEmpty()) {
      return;
    }
    Writer w = null;
    FileObject file = null;
    try {
      // Filer allows one creation of a given resource per compilation; this runs only in the final
      // round for that reason.
      file = filer.createResource(StandardLocation.CLASS_OUTPUT, "", SERVICE_PATH);
      w = file.openWriter();
      for (String service : this.services) {
        w.write(service);
        w.write("\n");
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    } finally {
      close(w);
    }

  }

  /**
   * Load the configurations already persisted in the output location, if any.
   * 
   * @param filer
   */
  private void loadExisting(Filer filer) {
    FileObject file = null;
    BufferedReader r = null;
    try {
      file = filer.getResource(StandardLocation.CLASS_OUTPUT, "", SERVICE_PATH);
      // Read as UTF-8; each line is taken as one fully qualified class name, blank lines included.
      r = new BufferedReader(new InputStreamReader(file.openInputStream(), "UTF-8"));

      String line = null;
      while ((line = r.readLine()) != null) {
        this.services.add(line);
      }
    } catch (FileNotFoundException | NoSuchFileException e) {
      /*
       * ignore
       */
    } catch (IOException e) {
      throw new RuntimeException(e);
    } finally {
      close(r);
    }
  }

  /**
   * Null is accepted so callers can close in a finally block even when opening failed.
   */
  private static void close(Closeable closeable) {
    try {
      if (closeable != null) {
        closeable.close();
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * We keep track of the configurations found on disk, if any, plus
   * ones processed within the current compilation unit.
   */
  private final SortedSet<String> services = new TreeSet<>();

  /**
   * The path to the configurations.
   */
  public static final String SERVICE_PATH = "META-INF/oracle.dbtools.common.services";

  /**
   * The fully qualified name of the annotation.
   */
  static final String ANNOTATION_TYPE = "oracle.dbtools.common.service.model.Service";

}
