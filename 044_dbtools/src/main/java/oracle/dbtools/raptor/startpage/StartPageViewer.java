/*
 * Shows an HTML start page inside an IDE editor by embedding a JavaFX WebView in a Swing panel.
 * getEditorContent builds the panel and waits until the FX thread has created the Browser.
 * doSetContext then loads the context node's URL on the FX thread. When that load succeeds,
 * updateDocument fills in the version banner, adds a show-on-startup checkbox, starts a second
 * load that may reveal a new-version alert, translates page text, and routes clicks on http links
 * to the desktop browser. The contentModelLoaded flag, guarded by this object's lock, tells the
 * editor framework when the page is ready.
 */
package oracle.dbtools.raptor.startpage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.layout.Region;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.javafx.scene.SceneFactory;
import oracle.dbtools.raptor.RaptorExtrasResources;
import oracle.dbtools.raptor.editors.IStatusMessageProvider;
import oracle.dbtools.raptor.javafx.ui.JFXPanelFactory;
import oracle.dbtools.raptor.utils.XLIFFHelper;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.editor.AsynchronousEditor;
import oracle.ide.editor.EditorManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventTarget;

public class StartPageViewer extends AsynchronousEditor implements IStatusMessageProvider{
	@Override
    public String getStatusMessage() {
        return StartPageAddin.getStartPageProvider().getStatusMessage();
    }

	/**
	 * Reads under the same lock that updateDocument's Swing task uses to set the flag. It stays
	 * false until the page load reaches SUCCEEDED, so a failed load never reports the content as
	 * loaded.
	 */
	@Override
    protected boolean isContentModelLoaded() {
        synchronized (this) {
            return contentModelLoaded;
        }
    }

    @Override
    protected Component getGUIComponent() {
        return guiComponent;
    }
    
    /**
     * Builds the GUI on the first call only. Failures are logged and not thrown.
     */
    @Override
    protected void getEditorContent(Context context) {
        try {
        	if (null==getGUIComponent()) {
        		createGUIComponent();
        	}
        }
        catch (Exception e) {
            Logger.severe(getClass(), e);
        }
    }

    /**
     * Loading needs webView, which only exists after getEditorContent has run initFX; a context
     * set earlier loads nothing.
     */
    @Override
    protected void doSetContext(Context context) {
        loadContentModel(context);
    }

    @Override
    protected void openImpl(boolean flag) {
    }

    /**
     * Asks the editor manager to refresh so the replaced component is shown.
     */
    @Override
    protected void switchEditorGUI(Component component) {
        super.switchEditorGUI(component);
        EditorManager.getEditorManager().refreshEditorUI(this);
    }

    /**
     * The panel is assigned before the FX panel is created, so a later failure still leaves an
     * empty panel as the editor component. When no FX panel can be made, the editor closes itself.
     */
    private void createGUIComponent() {
        if (null==guiComponent) {
            try {
                guiComponent = new JPanel(new BorderLayout());
                fxPanel = JFXPanelFactory.createJFXPanel();
                if (fxPanel!=null) {
                	guiComponent.add(fxPanel, BorderLayout.CENTER);
                	// The scene must be built on the FX thread. The calling thread polls
                	// initFxComplete every 200 ms until this task ends, and the finally block sets
                	// the flag even if initFX throws.
                	Platform.runLater(() -> {
                        try { initFX(fxPanel); }
                        finally {initFxComplete=true;}
                	});
                	while (!initFxComplete)	Thread.sleep(200);
                } else {
                	//javafx not supported, close editor...
                	SwingUtilities.invokeLater(() -> {
                        // Posted to the Swing event queue, so the close runs after the current
                        // call has returned.
                        EditorManager.getEditorManager().closeEditors(Collections.singletonList(StartPageViewer.this));
                	});
                }
            }
            catch (Exception e) {
                Logger.severe(getClass(), e);
            }
        }
    }
    
    /**
     * Runs on the FX thread. If the Browser cannot be built, webView stays null and later loads
     * are skipped.
     */
    private void initFX(JFXPanel fxPanel) {
        try {
        	Logger.fine(getClass(), "initFX START");
            webView = new Browser();
            showVersionInfo(webView.getEngine());
            fxPanel.setScene(SceneFactory.createScene(webView));
            Logger.fine(getClass(), "initFX END");
        }
        catch (Exception e) {
            Logger.severe(getClass(), e);
        }
    }
    
    /**
     * Only logs runtime, OS and WebKit details; the engine's user agent carries the WebKit
     * version.
     */
    private void showVersionInfo(WebEngine engine) {
        final StringBuilder buf=new StringBuilder(1024);
        buf.append(  "Java:   ").append(System.getProperty("java.runtime.version")).append('\n')
           .append(  "JavaFX: ").append(System.getProperty("javafx.runtime.version")).append('\n')
           .append(  "OS:     ").append(System.getProperty("os.name")).append(',').append(System.getProperty("os.arch")).append('\n')
           .append(  "WebKit: ").append(engine.getUserAgent()).append('\n')
           .append(  " JS ON: ").append(engine.isJavaScriptEnabled()).append('\n');
        Logger.info(getClass(), buf.toString());
    }
    
	/**
	 * Set only by initFX; null when JavaFX is unavailable or Browser creation failed.
	 */
	private Browser webView;

    /**
     * The URL comes from the context node and is stored in a field that the FX task reads. Both
     * listeners are registered before engine.load, so no state change of this load is missed.
     */
    private void loadContentModel(Context context) {
        if (null!=webView) {
            try {
                url = context.getNode().getURL().toExternalForm();
                Platform.runLater(() -> {
                    try {
                    	Logger.fine(getClass(), "loadContent START " + url);
                        WebEngine engine=webView.getEngine();

                        Worker loadWorker=engine.getLoadWorker();
                        loadWorker.stateProperty().addListener((property,oldState,newState) -> {
                            logWorkerStatus(loadWorker);
                            // Only SUCCEEDED triggers page processing; FAILED or CANCELLED states
                            // are just logged.
                            if (Worker.State.SUCCEEDED==newState) updateDocument(engine.getDocument());
                        });
                        loadWorker.messageProperty().addListener((property,oldMessage,newMessage) -> logWorkerStatus(loadWorker, newMessage));

                        engine.load(url);
                        Logger.fine(getClass(), "loadContent END " + url);
                    }
                    catch (Exception e1) {
                        Logger.severe(getClass(), e1);
                    }
                });
            }
            catch (Exception e) {
                Logger.severe(getClass(), e);
            }
        }
    }

    /**
     * Runs on the FX thread from the load listener. The page must contain elements with ids
     * versionString and showOnStartup, because both lookups are used without a null check.
     * Translation runs after the checkbox is inserted, so the checkbox label also goes through the
     * XLIFF lookup. Content added by the provider's postProcess is not translated.
     */
    private void updateDocument(Document document) {
        Logger.fine(getClass(), "updateDocument");
        document.getElementById("versionString").
        	setTextContent(RaptorExtrasResources.format("BANNER_VERSION_STRING", Ide.getProductVersion()));

        addShowOnStartupCheckbox(document);

        checkNewVersion(document);

        xliffNLS();

        IStartPageProvider startPageProvider = StartPageAddin.getStartPageProvider();
        startPageProvider.postProcess(document);

        // Only anchors whose href starts with "http" get the click handler. Relative, file or
        // script links are left to the WebView's own navigation.
        NodeList nodeList=document.getElementsByTagName("a");
        int nodeCount=nodeList.getLength();
        if (nodeCount>0)
            for (int i=0; i<nodeCount; i++) {
                EventTarget item=(EventTarget)nodeList.item(i);

                String href=((Element)item).getAttribute("href");
                if (null==href || !href.startsWith("http")) continue;

                item.addEventListener("click", (clickEvent) -> sqldevCallback.openHref(clickEvent), false);
            }

        // mark the content as loaded on the event thread
        SwingUtilities.invokeLater(() -> {
            // The write goes through the Swing queue and the same lock as isContentModelLoaded.
            synchronized (this) {
                contentModelLoaded=true;
            }
        });
    }

    /**
     * Builds label > checkbox + text under the showOnStartup element. The initial checked state
     * mirrors the stored option, and each change event toggles it through SqldevCallback.
     */
    private void addShowOnStartupCheckbox(Document document) {
        Element parentElement = document.getElementById("showOnStartup");

        Element labelElement = document.createElement("label");
        Element checkboxElement = document.createElement("input");
        checkboxElement.setAttribute("type", "checkbox");
        checkboxElement.setAttribute("id", "showOnStartupCheckbox");
        if (Options.isShowOnStartup()) checkboxElement.setAttribute("checked", "checked");
        EventTarget item=(EventTarget)checkboxElement;
        item.addEventListener("change", (changeEvent) -> sqldevCallback.setShowOnStartup(changeEvent), false);
        Text textNode = document.createTextNode(RaptorExtrasResources.getString("SHOW_ON_STARTUP"));

        parentElement.appendChild(labelElement);
        labelElement.appendChild(checkboxElement);
        labelElement.appendChild(textNode);

    }

    /**
     * normalize merges adjacent text nodes and drops empty ones, so each visible run of text is
     * looked up as a single key.
     */
    private void xliffNLS() {
        Document document=webView.getEngine().getDocument();

        document.normalize();

        NodeList nodeList=document.getElementsByTagName("body");
        xliffNLS(nodeList);
    }

    /**
     * Walks the tree depth first from body. Element nodes only have an img alt attribute
     * translated. Text nodes are translated in place. Every node's children are visited, and text
     * nodes simply have none.
     */
    private void xliffNLS(NodeList nodeList) {
        int nodeCount=nodeList.getLength();
        if (nodeCount>0)
            for (int i=0; i<nodeCount; i++) {
                Node node=nodeList.item(i);

                if (Node.ELEMENT_NODE==node.getNodeType()) {
                    if ("img".equalsIgnoreCase(node.getNodeName()) ) {
                        String alt = ((Element)node).getAttribute("alt");
                        if (alt!=null && !alt.isEmpty()) {
                            String translation = xliffHelper.getTranslation(alt);  
                            ((Element)node).setAttribute("alt", translation);
                        } 
                    }
                } else if (Node.TEXT_NODE==node.getNodeType() ) {
                    String value=node.getNodeValue();
                    String whitespace = "";
                    // Only one leading space is peeled off and restored. For example, " Hello" is
                    // looked up as "Hello" and written back as " " plus its translation, while "
                    // Hi" is looked up as " Hi". Trailing whitespace stays part of the key.
                    if (value.startsWith(SPACE) ) {
                        value = value.substring(1);
                        whitespace = SPACE;
                    }
                    // The pattern needs at least one non-whitespace character, and DOTALL lets it
                    // match text spanning newlines. Whitespace-only nodes such as "\n  " are
                    // skipped.
                    if (null!=value && nonWhitespace.matcher(value).matches() ) {
                        String translation = xliffHelper.getTranslation(value);
                        node.setNodeValue(whitespace + translation);
                        injectAltText(node, translation);
                    }
                } 


                NodeList childNodes=node.getChildNodes();
                xliffNLS(childNodes);
            }
    }
    
    /**
     * Copies a translated carousel caption onto its image's alt text. The text's parent, or the
     * parent's parent when the text sits in a p, must have a class containing "carousel-caption".
     * The image must be that container's previous sibling, with at most one text node between
     * them.
     */
    private void injectAltText(Node node, String translation) {
        Node parentNode = node.getParentNode();
        if (null == parentNode) return;
        // a caption paragraph sits one level below the caption container
        if ("p".equalsIgnoreCase(parentNode.getNodeName()) ) {
            parentNode = parentNode.getParentNode();
            if (null == parentNode) return;
        }
        NamedNodeMap attributes = parentNode.getAttributes();
        if (null == attributes ) return;
        Node classAttribute = attributes.getNamedItem("class");
        if (null == classAttribute) return;
        // Substring match, so a class list such as "carousel-caption d-none" also qualifies.
        if (classAttribute.getNodeValue().indexOf("carousel-caption") <= -1) return;
        Node sibling = parentNode.getPreviousSibling();
        // skip a text node between the image and the caption
        if (Node.TEXT_NODE == sibling.getNodeType() ) sibling = sibling.getPreviousSibling();
        if (!"img".equalsIgnoreCase(sibling.getNodeName())) return;
        ((Element)sibling).setAttribute("alt", translation);
    }
    
    /**
     * Loads the provider's current-version page in a separate Browser that is never shown. On
     * success, it looks up the element whose id is the provider's versionId and updates the alert
     * in the start page document. A later call replaces the held view.
     */
    private void checkNewVersion(Document document) {
    	try {
    		IStartPageProvider startPageProvider = StartPageAddin.getStartPageProvider();
            currentVersionView=new StartPageViewer.Browser();
            WebEngine engine=currentVersionView.getEngine();

            Worker loadWorker=engine.getLoadWorker();
            loadWorker.stateProperty().addListener((property,oldState,newState) -> {
                logWorkerStatus(loadWorker);
                if (Worker.State.SUCCEEDED==newState) {
                	Document currentVersionDocument=engine.getDocument();
                	String versionId = startPageProvider.getVersionId();
                    // If no document was produced, null is passed, which updateVersionAlert treats
                    // as version "0".
                    updateVersionAlert(document, null==currentVersionDocument ? null : currentVersionDocument.getElementById(versionId));
                }
            });
            loadWorker.messageProperty().addListener((property,oldMessage,newMessage) -> logWorkerStatus(loadWorker, newMessage));

            engine.load(startPageProvider.getCurrentVersionUrl());
        }
        catch(Throwable t) {
            Logger.severe(getClass(), t);
        }
    }

    /**
     * The alert is shown only when the fetched version compares strictly greater than the product
     * version; equal versions hide it. A missing version element yields "0" as the latest version
     * string.
     */
    private void updateVersionAlert(Document document, Element version) {
        String latestVersionString=(null==version ? "0" : version.getTextContent());
        Version latestVersion=new Version(latestVersionString);
        Version currentVersion=new Version(Ide.getProductVersion());

        String newerVersion=0<latestVersion.compareTo(currentVersion) ? latestVersionString : null;

        if (null!=newerVersion) {
            // The page's markup decides visibility from these class names: "collapse show"
            // displays the alert and "collapse" hides it.
            document.getElementById("newVersionAlert").setAttribute("class", "collapse show");

            Element aElement=document.getElementById("newVersion");
            aElement.setTextContent(newerVersion);
            Element parentElement=document.getElementById("newVersionAlertLabel");
            parentElement.setTextContent(RaptorExtrasResources.get("NEW_VERSION_ALERT_LABEL"));
            // setTextContent removes all of the label's children, so the link element is detached
            // if it was inside. Appending the held reference afterwards puts the link back, now
            // after the label text.
            parentElement.appendChild(aElement);
        } else {
            document.getElementById("newVersionAlert").setAttribute("class", "collapse");
        }
    }


    /**
     * Region wrapping a WebView that fills its whole area, with a preferred size of 750 by 500.
     */
    class Browser extends Region {
        public Browser() {
            getStyleClass().add("browser");
            getChildren().add(browser);

            browser.setContextMenuEnabled(false);

            webEngine.setJavaScriptEnabled(true);

            // Errors are logged as severe and alerts as warnings. Status messages are sent to the
            // IDE status bar on the Swing thread, except those starting with file: or
            // bundleresource:.
            webEngine.setOnError(webErrorEvent -> Logger.severe(getClass(), webErrorEvent.getMessage(), webErrorEvent.getException()));
            webEngine.setOnAlert(webEvent -> Logger.warn(getClass(), webEvent.getData()));
            webEngine.setOnStatusChanged(webEvent -> SwingUtilities.invokeLater(() -> {
                String message=webEvent.getData();
                if (null!=message && (message.startsWith("file:") || message.startsWith("bundleresource:"))) return;
                Ide.getStatusBar().setText(message);
            }));
        }

        public WebEngine getEngine() {
            return webEngine;
        }

        @Override
        protected void layoutChildren() {
            double w = getWidth();
            double h = getHeight();
            // Gives the WebView the region's full width and height.
            layoutInArea(browser,0,0,w,h,0, HPos.CENTER, VPos.CENTER);
        }

        @Override
        protected double computePrefWidth(double height) {
            return 750;
        }

        @Override
        protected double computePrefHeight(double width) {
            return 500;
        }

        /**
         * Field initializers run before the constructor body, so browser and webEngine exist when
         * the constructor configures them.
         */
        final WebView browser=new WebView();
        final WebEngine webEngine=browser.getEngine();
    }

    /**
     * Handlers attached as DOM event listeners by updateDocument and addShowOnStartupCheckbox.
     */
    public class SqldevCallback {
        public void setShowOnStartup(Event event) {
            try {
                Element checkbox=(Element)event.getTarget();
                // Flips the stored option instead of reading the checkbox state, then makes the
                // checked attribute match the new value.
                boolean showOnStartup=!Options.getShowOnStartup();
                Options.setShowOnStartup(showOnStartup);
                if (showOnStartup) checkbox.setAttribute("checked", "checked");
                else checkbox.removeAttribute("checked");
            }
            catch (Throwable t) {
                Logger.severe(getClass(), t);
            }
        }

        /**
         * A click can land on a child of the link, such as an image or span, so the loop climbs
         * parent nodes until it reaches the enclosing anchor. preventDefault stops the WebView
         * from navigating when the link is opened externally.
         */
        public void openHref(Event event) {
            String href=null;
            try {
                Element target=(Element)event.getTarget();
                href=target.getAttribute("href");

                while (!"a".equalsIgnoreCase(target.getTagName())) {
                    target=(Element)target.getParentNode();
                    href=target.getAttribute("href");
                }
                if (openHref(href)) event.preventDefault();
            }
            catch (Throwable t) {
                Logger.severe(getClass(), href, t);
            }
        }

        /**
         * Accepts only URLs whose protocol starts with "http". Malformed URLs or other protocols
         * return false, so the WebView handles them itself. True is returned before the browser
         * actually opens, and any later browse failure is only logged.
         */
        public boolean openHref(String href) {
            try {
                URL url=new URL(href);
                if (null==url.getProtocol() || !url.getProtocol().startsWith("http")) return false;
            }
            catch (Throwable t) {
                Logger.severe(getClass(), href, t);
                return false;
            }

            SwingUtilities.invokeLater(() -> {
                try {
                    Desktop desktop=Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
                    if (null!=desktop && desktop.isSupported(Desktop.Action.BROWSE)) {
                        URI uri=new URL(href).toURI();
                        desktop.browse(uri);
                    } else {
                        Logger.severe(getClass(), RaptorExtrasResources.getString("BROWSE_UNSUPPORTED"));
                    }
                }
                catch (Throwable t1) {
                    Logger.severe(getClass(), t1);
                }
            });
            return true;
        }
    }

    private SqldevCallback sqldevCallback=new SqldevCallback();

    /**
     * Per-level indentation used by describe.
     */
    private static String INDENT="  ";

    /**
     * Serializes a DOM as indented UTF-8 XML with a declaration. The indent-amount key is the
     * Apache XSLT output property that sets two spaces per level.
     */
    public static void printDocument(Document doc, OutputStream out) throws IOException, TransformerException {
        TransformerFactory tf=TransformerFactory.newInstance();
        Transformer transformer=tf.newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

        transformer.transform(new DOMSource(doc), new StreamResult(new OutputStreamWriter(out, "UTF-8")));
    }

    /**
     * Produces a nested text dump of a node tree: name, value, text, attributes and children, each
     * level indented two more spaces.
     */
    public static String describe(Node node) {
        StringBuilder buf=new StringBuilder(1024);
        describe(buf, "", node);
        return buf.toString();
    }

    private static void describe(StringBuilder buf, String indent, Node node) {
        buf.append(indent).append('[').append('\n');
        buf.append(indent).append("Name: ").append(node.getNodeName()).append('\n');
        buf.append(indent).append("Value: ").append(node.getNodeValue()).append('\n');
        buf.append(indent).append("Text: ").append(node.getTextContent()).append('\n');

        NamedNodeMap attrs=node.getAttributes();
        // Non-element nodes return null attributes, which counts as zero.
        int attrCount=(null==attrs ? 0 : attrs.getLength());
        if (0<attrCount) {
            buf.append(indent).append("Attributes: ").append('\n');
            for (int i=0; i<attrCount; i++) {
                buf.append(indent+INDENT).append(attrs.item(i).getNodeName()).append(": ").append(attrs.item(i).getNodeValue()).append('\n');
            }
        }

        NodeList childNodes=node.getChildNodes();
        int childCount=(null==childNodes ? 0 : childNodes.getLength());
        if (0<childCount) {
            buf.append(indent).append("Children: ").append('\n');
            for (int i=0; i<childCount; i++) {
                describe(buf, indent+INDENT, childNodes.item(i));
            }
        }
        buf.append(indent).append(']').append('\n');
    }

    private void logWorkerStatus(Worker<Void> worker) {
        logWorkerStatus(worker, null);
    }

    /**
     * The line holds title, state and the optional message. FAILED states log at severe level and
     * all others at info, with the worker's exception attached when present.
     */
    private void logWorkerStatus(Worker<Void> worker, String message) {
        String worldView=worker.getTitle() + " " + worker.getState() + (null==message ? "" : " " + message);
        Throwable exception=worker.getException();
        if (Worker.State.FAILED==worker.getState()) {
            if (null==exception) Logger.severe(getClass(), worldView);
            else Logger.severe(getClass(), worldView, exception);
        } else {
            if (null==exception) Logger.info(getClass(), worldView);
            else Logger.info(getClass(), worldView, exception);
        }
    }

    /**
     * Only sets editor attributes; the GUI is built later by getEditorContent.
     */
    public StartPageViewer() {
        super();

        setEditorAttribute("horizontal_scrollbar_policy", 31);
        setEditorAttribute("vertical_scrollbar_policy", 21);
        setEditorAttribute("scrollable", Boolean.FALSE);
    }

    private JComponent guiComponent;
    private JFXPanel fxPanel;
    /**
     * Guarded by this object's lock; written on the Swing thread, read by isContentModelLoaded.
     */
    private boolean contentModelLoaded;
    // the current-version page's view, held while its page loads: an engine held by nothing is collected mid-load, unheard
    private Browser currentVersionView;
    /**
     * Volatile so the polling loop in createGUIComponent sees the write made on the FX thread.
     */
    private volatile boolean initFxComplete;
    /**
     * Written on the calling thread in loadContentModel and read by the FX task it posts.
     */
    private String url;
    /**
     * Lookups for page text and alt attributes are made against the StartPage.html resource.
     */
    private XLIFFHelper xliffHelper=new XLIFFHelper(getClass().getClassLoader(),"/oracle/dbtools/raptor/startpage/StartPage.html");
    /**
     * Matches any string with at least one non-whitespace character.
     */
    Pattern nonWhitespace = Pattern.compile(".*\\S.*", Pattern.DOTALL);
    private static final String SPACE = " ";
}
