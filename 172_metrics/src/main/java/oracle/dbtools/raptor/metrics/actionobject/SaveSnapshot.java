package oracle.dbtools.raptor.metrics.actionobject;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Scene;
import javafx.scene.image.WritableImage;

import javax.imageio.ImageIO;

import oracle.dbtools.raptor.metrics.MetricsResources;

/**
 * Action used to save a snapshot of the current scene.
 */
public class SaveSnapshot extends AbstractFileSelectionAction {
  
  /**
   * The save image listener.
   */
  protected class Listener extends AbstractFileSelectionAction.Listener {
    /**
     * Inherits all file selection behaviour from the base listener.
     */
    protected Listener() { }
  }
  
  /**
   * public class constructor.
   */
  public SaveSnapshot() {
    init(new Listener());
  }
  
  /**
   * The snapshot is taken on the calling thread before the file dialog opens. Only the file write
   * runs in the background.
   */
  @Override
  public Boolean get() {
    Scene scene = getScene();
    // Scene dimensions are truncated to ints; for example, a width of 800.7 gives an 800-pixel
    // image.
    final WritableImage image = new WritableImage((int)scene.getWidth(), (int)scene.getHeight());
    scene.snapshot(image);

    // identify the filter extensions that correspond to the available image writers
    String[] coll = ImageIO.getWriterFormatNames();
    Set<String> filterNames = new HashSet<String>();
    // Writer format names are offered as allowed extensions, while png, jpg and gif are the
    // suggested filters.
    filterNames.addAll(Arrays.asList(coll));
    
    // select the image file
    // recommended filters for image selection dialog
    List<String> filters = Arrays.asList("png", "jpg", "gif");
    final File selectedFile = selectFile(MetricsResources.getString("METRICS_SAVE_IMAGE_TITLE"), MetricsResources.getString("METRICS_IMAGE_FILES_FILTER_NAME"), filterNames, filters);
    if(selectedFile != null) { 
      // retrieve the format to be used by the image writer
      final String formatName;
      String fileName = selectedFile.getName();
      int idx = fileName.lastIndexOf(".");
      // The extension after the last dot sets the format: "chart.jpg" gives "jpg". With no dot, or
      // a trailing dot such as "chart.", the format is png.
      if(idx >= 0 && idx < fileName.length()-1) {
        formatName = fileName.substring(idx+1);
      }
      else formatName = "png";
      
      // the image to be written
      final BufferedImage renderedImage = SwingFXUtils.fromFXImage(image, null);
      
      // the image save background task
      final BackgroundTask saveTask = new BackgroundTask() {
        @Override
        protected void doTask(Context context) {
          writeImageFile(context, renderedImage, selectedFile, formatName);
        }
      };
      saveTask.enqueue();
    }
    // Returns true even when the file dialog is cancelled.
    return true;
  }
  
  /**
   * Image saving helper method.
   * @param context
   * @param image
   * @param selectedFile
   * @param formatName
   */
  private void writeImageFile(BackgroundTask.Context context, RenderedImage image, File selectedFile, String formatName) {
    // ImageIO.write returns false when no writer exists for the format, which is reported as an
    // unsupported format rather than an error.
    try {
      // trigger the image write
      boolean result = ImageIO.write(image, formatName, selectedFile);
      // publish the write result
      if(result) {
        context.setStatus(true, MetricsResources.format("METRICS_SNAPSHOT_SUCCESS", selectedFile.getAbsolutePath()));
      }
      else context.setStatus(false, MetricsResources.format("METRICS_SNAPSHOT_FORMAT_NOT_SUPPORTED", selectedFile.getAbsolutePath()));
    } 
    catch (IOException ex) {
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
      context.setStatus(false, MetricsResources.format("METRICS_SNAPSHOT_FAILURE", selectedFile.getAbsolutePath(), ex.getLocalizedMessage()));
    }
  }
}
