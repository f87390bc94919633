/*
 * Renders a panel template off screen into a PNG image and reports the outcome through a
 * completion callback. generate resolves the image path beside the 'FilePath' attribute and builds
 * a new panel instance. It places the panel's root in a scene of the configured width and height,
 * adds stylesheets gathered from enclosing contexts, and waits on the panel's available flag. Once
 * that flag is true, the snapshot and file write run later on the JavaFX application thread, so
 * the completer is called after generate has returned. findSceneStylesheets supplies the inherited
 * stylesheets unless inheritance is disabled.
 */
package oracle.dbtools.raptor.metrics.generation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.DefaultProperty;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.StackPane;

import javax.imageio.ImageIO;

import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.GenerationResult;
import oracle.dbtools.raptor.metrics.panel.PanelTemplate;
import oracle.dbtools.raptor.metrics.panel.TemplateInstance;

/**
 * Generates an image file from a template. The 'FilePath' attribute must be set to specify the location.
 */
@DefaultProperty("panelTemplate")
public class Snapshot extends AbstractGenerationElement {

    /**
     * A template to render.
     */
    private final ObjectProperty<PanelTemplate<Parent>> panelTemplateProperty = new SimpleObjectProperty<>(this,
                                                                                                           "panelTemplate");

    public PanelTemplate<Parent> getPanelTemplate() {
        return panelTemplateProperty.get();
    }

    public void setPanelTemplate(final PanelTemplate<Parent> panelTemplate) {
        this.panelTemplateProperty.set(panelTemplate);
    }

    public ObjectProperty<PanelTemplate<Parent>> panelTemplateProperty() {
        return panelTemplateProperty;
    }

    /**
     * The width of the image.
     */
    private final DoubleProperty widthProperty = new SimpleDoubleProperty(this, "width", 400d);

    public double getWidth() {
        return widthProperty.get();
    }

    public void setWidth(final double width) {
        this.widthProperty.set(width);
    }

    public DoubleProperty widthProperty() {
        return widthProperty;
    }

    /**
     * The height of the image.
     */
    private final DoubleProperty heightProperty = new SimpleDoubleProperty(this, "height", 300d);

    public double getHeight() {
        return heightProperty.get();
    }

    public void setHeight(final double height) {
        this.heightProperty.set(height);
    }

    public DoubleProperty heightProperty() {
        return heightProperty;
    }

    /**
     * The relative path to the generated image.
     */
    private final StringProperty imageProperty = new SimpleStringProperty(this, "image");

    public String getImage() {
        return imageProperty.get();
    }

    public void setImage(final String image) {
        this.imageProperty.set(image);
    }

    public StringProperty imageProperty() {
        return imageProperty;
    }

    /**
     * If true, disable inheriting stylesheets from parent scenes.
     */
    private final BooleanProperty disableStylesheetInheritanceProperty = new SimpleBooleanProperty(this,
                                                                                                   "disableStylesheetInheritance");

    public boolean isDisableStylesheetInheritance() {
        return disableStylesheetInheritanceProperty.get();
    }

    public void setDisableStylesheetInheritance(final boolean disable) {
        this.disableStylesheetInheritanceProperty.set(disable);
    }

    public BooleanProperty disableStylesheetInheritanceProperty() {
        return disableStylesheetInheritanceProperty;
    }

    /**
     * Returns false because the result is delivered later from a Platform.runLater task rather
     * than before generate returns.
     */
    @Override
    boolean isSynchronous() {
        return false;
    }

    @Override
    void generate(final Consumer<GenerationResult> completer) {
        // 'FilePath' is read from the generation attributes as a String; only its parent directory
        // is used, as the base for the image path.
        final String filePath = getGenerationSettings().getAttributes().get(String.class,
                                                                            "FilePath");
        // Without a target path the element logs and reports an unsuccessful result, so
        // nothing is generated.
        if (filePath == null) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING,
                                                       "'FilePath' must be specified when calling Snapshot");
            completer.accept(new GenerationResult(false,
                                                  "'FilePath' must be specified when calling Snapshot"));
            return;
        }

        final File file = new File(filePath);
        // The image name is resolved against the directory of FilePath, so FilePath
        // '/out/report.html' with image 'img/chart.png' gives '/out/img/chart.png'.
        final File imageFile = new File(file.getParentFile(),
                                        getImage());
        // Creates any missing directories of the image path, including intermediate folders.
        imageFile.getParentFile().mkdirs();

        // allocate a panel
        final Map<String, Object> parameters = new HashMap<>();
        // The new panel receives a 'Snapshot' parameter set to true, in a fresh map created on
        // each generate call.
        parameters.put("Snapshot",
                       true);
        final TemplateInstance panelInstance = getPanelTemplate().newPanel(parameters);

        // snapshot the panel
        final Node rootNode = (Node)panelInstance.getRootObject();
        // The root node is wrapped in a StackPane and given its own Scene sized to the width and
        // height properties, which are 400 by 300 unless set.
        final Scene scene = new Scene(new StackPane(new Node[]{ rootNode }),
                                      getWidth(),
                                      getHeight());
        // Inheritance is on by default because the flag starts false; the stylesheets of the
        // enclosing contexts and of the outermost context's scene are then added to this
        // off-screen scene.
        if (!isDisableStylesheetInheritance()) {
            scene.getStylesheets().addAll(findSceneStylesheets());
        }
        // The snapshot is taken only after this flag reads true.
        final BooleanExpression availableProperty = panelInstance.availableProperty();
        // The listener fires only on invalidation, so it is also invoked directly when the panel
        // is already available when added; it removes itself once the panel is available.
        final InvalidationListener snapshotListener = new InvalidationListener() {
                                          @Override
                                          public void invalidated(final Observable observable) {
                                          // Invalidation can fire while the flag is still false;
                                          // such calls are ignored and the listener stays
                                          // registered.
                                          if (availableProperty.get()) {
                                              // Removing the listener first keeps a later
                                              // invalidation from scheduling a second snapshot and
                                              // a second completer call.
                                              availableProperty.removeListener(this);
                                              // The snapshot and write are deferred to the JavaFX
                                              // application thread, where Scene.snapshot has to
                                              // run, so the completer is also called from that
                                              // thread.
                                              Platform.runLater(() -> {
                                                                    // The image size comes from the width and height
                                                                    // properties, truncated by the int casts; a width of
                                                                    // 400.7 gives 400 pixels.
                                                                    final WritableImage writableImage = new WritableImage((int)getWidth(),
                                                                                                                          (int)getHeight());
                                                                    // Scene.snapshot renders the scene's content into
                                                                    // the supplied image.
                                                                    scene.snapshot(writableImage);

                                                                    // output the image
                                                                    try {
                                                                        // SwingFXUtils converts the JavaFX image to an AWT
                                                                        // image so ImageIO can encode it as PNG at
                                                                        // imageFile.
                                                                        ImageIO.write(SwingFXUtils.fromFXImage(writableImage,
                                                                                                               null),
                                                                                      "png",
                                                                                      imageFile);
                                                                    } catch (final IOException toLog) {
                                                                        // A write failure is logged and reported as an
                                                                        // unsuccessful result.
                                                                        Logger.getLogger(Snapshot.this.getClass().getName()).log(Level.SEVERE,
                                                                                                                   null,
                                                                                                                   toLog);
                                                                        completer.accept(new GenerationResult(false,
                                                                                                              toLog.toString()));
                                                                        return;
                                                                    }
                                                                    // Success is reported with an empty message only
                                                                    // after the file has been written.
                                                                    completer.accept(new GenerationResult(true,
                                                                                                                                                   ""));
                                                                });
                                          }
                                          }
                                      };
        // The listener is added before the flag is checked, so a change between the two steps is
        // still seen. If the flag is already true, the direct call below handles it and the
        // listener removes itself.
        availableProperty.addListener(snapshotListener);
        if (availableProperty.get()) {
            // The direct call passes the flag as the observable; the listener ignores that
            // argument and only reads the flag.
            snapshotListener.invalidated(availableProperty);
        }
    }

    /**
     * Walks from the current generation context up through each parent context. It collects the
     * stylesheets of every context whose root object is a Parent, in order from innermost to
     * outermost.
     */
    private List<String> findSceneStylesheets() {
        final List<String> styleSheets = new ArrayList<>();
        Parent recentParent = null;
        for (Context context = getGenerationSettings().getContext(); context != null; context = context.getParentContext()) {
            final Parent parent = context.getRootObject(Parent.class);
            if (parent != null) {
                styleSheets.addAll(parent.getStylesheets());
                recentParent = parent;
            }
        }
        // recentParent ends as the outermost Parent found, and its scene's stylesheets are
        // appended last; with no Parent in the chain the list stays empty.
        if (recentParent != null) {
            styleSheets.addAll(recentParent.getScene().getStylesheets());
        }
        return styleSheets;
    }
}
