/*
 * Parses an XML graph-editor description with a reusable DOM parser and turns it into a
 * GraphEngineModel. processDocument reads the flags on the grapheditor root, then sends each
 * definitions child to processDefinitions and each data child to processGraph. Definitions collect
 * node types, edge types and generators, and each type gathers its actions, popups and drops
 * through processAction, processActions, processItem and processDrops. Classes named in attributes
 * are built reflectively by getObject. The parser and the last document are per-instance state,
 * while queries carrying an id are cached statically across all instances.
 */
package oracle.dbtools.scheduler.editors.graphical.xmlmodel;

import com.mxgraph.util.mxConstants;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.controls.display.SQLDevXMLFactory;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.query.ObjectQueries;
import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.dbtools.scheduler.editors.graphical.controller.GraphicalEditorArb;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineAction;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineDefinitions;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineDrop;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdgeGenerator;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdgeType;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineGraph;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineModel;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNode;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNodeGenerator;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNodeType;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineResultSetValueProcessor;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineType;
import oracle.ide.net.JarUtil;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A Library class that reads an XML document and creates an
 * instance of <code>GraphEngineModel</code>.
 * <p>
 * The class has a number of utility methods for parsing the XML
 * document.
 */

public class GraphEngineXML {
	protected Logger logger = Logger.getLogger(GraphEngineXML.class
			.getName());
	/**
	 * Holds the last document parsed or passed in; each processXML, processDocument and
	 * getModelName call overwrites it, and getDocument returns it.
	 */
	private Document _document;
	/**
	 * Created lazily by resetParser and then reused for every later parse on this instance.
	 */
	private DOMParser parser;
	/**
	 * Static, so it is shared by every instance and never cleared; entries are keyed by the id
	 * attribute of a queries element, and the first element parsed for an id is kept.
	 */
	private static Map<String, ObjectQueries> queriesCache = new HashMap<String, ObjectQueries>();

	/**
	 * Reset and create the parser.
	 */
	public void resetParser() {
		// The first call creates the parser; later calls reset it so that nothing from the
		// previous parse carries over.
		if (parser == null) {
			parser = new DOMParser();
		} else {
			parser.reset();
		}
		// Applied after both creation and reset, so whitespace-only text nodes are left out of
		// every parsed tree and child loops see fewer text nodes.
		parser.setPreserveWhitespace(false);
	}

	/**
	 * Takes in a single URL for the XML document.  The document can be
	 * either packed in a JAR file, or stored as separate file.
	 *   
	 * @param stream The InputStream to read.
	 * @param url The URL to read.
	 * @return A <code>GraphEngineModel</code>
	 * @throws Exception Thrown if an error occurs.
	 */
	public GraphEngineModel processXML(InputStream stream, URL url)
			throws Exception {
		String path = JarUtil.getJarEntry(url);
		String resourcePath = null;
		if (path != null && !path.startsWith("/")) {
			resourcePath = "/" + path;
		}
		// Delegates to the stream-only overload, which does the parsing and builds the model.
		return processXML(stream);
	}

	public GraphEngineModel processXML(InputStream stream) throws Exception {
		resetParser();
		parser.parse(stream);
		// The stream is closed here, so callers must not read from it again.
		stream.close();
		_document = parser.getDocument();
		return processDocument(_document);
	}

	public GraphEngineModel processDocument(Document document)
			throws Exception {
		XMLGraphEngineModel model = new XMLGraphEngineModel();
		// Storing the document keeps getDocument consistent when a caller hands in a document
		// parsed elsewhere.
		_document = document;
		Node node = XMLHelper.getChildNode(_document, "grapheditor");
		String grapheditor_name = XMLHelper.getAttributeNode(node, "name");
		String rsbundle_name = XMLHelper.getAttributeNode(node, "rsbundle");
		String enablePin_name = XMLHelper.getAttributeNode(node, "enablePin");
		String clearAllOnReload_name = XMLHelper.getAttributeNode(node, "clearAllOnReload");
		String editor_name = XMLHelper.getAttributeNode(node, "editor");

		model.setName(grapheditor_name);
		model.setResourceBundle(rsbundle_name);
		// An absent attribute gives false, and Boolean.valueOf ignores case, so "TRUE" gives true
		// while "yes" gives false; the next two flags follow the same rule.
		model.setEnablePin(enablePin_name != null && Boolean.valueOf(enablePin_name));
		model.setClearAllOnReload(clearAllOnReload_name != null && Boolean.valueOf(clearAllOnReload_name));
		model.setEditor(editor_name != null && Boolean.valueOf(editor_name));
		// Only definitions and data children build model parts; any other child, including text
		// and comments, goes to processNode, which leaves the model unchanged.
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			node = list.item(i);
			if (node.getNodeName().equals("definitions")) {
				model.setDefinitions(processDefinitions(model, node));
			} else if (node.getNodeName().equals("data")) {
				// processGraph reads the root definition already stored on the model, so it relies
				// on a definitions element having been handled earlier in this loop.
				model.setGraph(processGraph(model, node));
			} else {
				processNode(node);
			}
		}
		return model;
	}

	/**
	 * Parses only to read the root name attribute; the finally block closes the stream even when
	 * parsing fails.
	 */
	public String getModelName(URL url) throws Exception {
		InputStream stream = url.openStream();
		try {
			resetParser();
			parser.parse(stream);
		} finally {
			stream.close();
		}
		// This call also replaces the stored document, so getDocument afterwards returns this
		// file's tree.
		_document = parser.getDocument();
		return XMLHelper.getAttributeNode(XMLHelper.getChildNode(_document, "grapheditor"), "name");

	}

	public Document getDocument() {
		return _document;
	}

	protected GraphEngineDefinitions processDefinitions(
			GraphEngineModel model, Node node) {
		NodeList list;
		XMLGraphEngineDefinitions definitions = new XMLGraphEngineDefinitions(
				model);
		// The definitions element is itself parsed as a node type and becomes the root definition
		// that processGraph assigns to the graph.
		definitions.setRootDefinition(processNodeType(definitions,
				node));
		list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			node = list.item(i);
			if (node.getNodeName().equals("nodegen")) {
				definitions
						.addNodeGenerator(processNodeGenerator(
								definitions, node));
			} else if (node.getNodeName().equals("edgegen")) {
				definitions
						.addEdgeGenerator(processEdgeGenerator(definitions, node));
			} else if (node.getNodeName().equals("nodetype")) {
				definitions.addNodeType(processNodeType(definitions,
						node));
			} else if (node.getNodeName().equals("edgetype")) {
				definitions.addEdgeType(processEdgeType(definitions,
						node));
			} else if (node.getNodeName().equals("layout")) {
				// processLayout returns null in this class, so the layout is null unless a
				// subclass overrides it.
				definitions.setLayout(processLayout(node));
			} else {
				processNode(node);
			}
		}
		return definitions;
	}

	protected GraphEngineGraph processGraph(GraphEngineModel model,
			Node node) {
		XMLGraphEngineGraph graph = new XMLGraphEngineGraph(model);
		// The graph takes the root node type built from the definitions element.
		graph.setNodeType(model.getDefinitions().getRootDefinition());
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			node = list.item(i);
			if (node.getNodeName().equals("node")) {
				// Both processNode(graph, node) and processEdge return null in this class; a
				// subclass can override them to build graph elements.
				graph.add(processNode(graph, node));
			} else if (node.getNodeName().equals("edge")) {
				graph.add(processEdge(graph, node));
			} else {
				processNode(node);
			}
		}
		return graph;
	}

	protected void processNode(Node node) {
		String signature;
		String pref;
		Node parent;
		signature = "";
		pref = "";
		// Comment nodes return at once; other nodes walk up the parent chain to the document root,
		// one step per ancestor.
		if (node.getNodeName().equalsIgnoreCase("#comment")) {
			return;
		}
		for (parent = node; parent != null; parent = parent
				.getParentNode()) {
			signature = node.getNodeName() + pref + signature;
			pref = ".";
		}
	}

	protected GraphEngineNodeType processNodeType(
			XMLGraphEngineDefinitions definitions, Node node) {
		String type_name;
		String display_name=null;
		String icon = null;
		String tooltip = null;
		Node subnode;
		String style = null;
		XMLGraphEngineNodeType type = new XMLGraphEngineNodeType(definitions);

		type_name = XMLHelper.getAttributeNode(node, "id");
		type.setTypeId(type_name);

		display_name = XMLHelper.getAttributeNode(node, "displaytype");
		// allowDrop is set only when the attribute is present, so without it the type keeps its
		// own default.
		String allow_name= XMLHelper.getAttributeNode(node, "allowDrop");
		if(allow_name!=null){
			type.setAllowDrop(Boolean.valueOf(allow_name));
		}
		style = XMLHelper.getNodeValue(node, "style");
		// An empty style element counts as no style.
		if (style != null && style.length() == 0)
			style = null;
		// displaytype "icon", in any case, replaces any style with an image style taken from the
		// mxGraph constants; with icon element "x.png" this gives
		// "verticalLabelPosition=bottom;shape=image;image=x.png".
		if (display_name != null && display_name.equalsIgnoreCase("icon")) {
			icon = XMLHelper.getNodeValue(node, "icon");
			style = mxConstants.STYLE_VERTICAL_LABEL_POSITION + "=bottom;" + mxConstants.STYLE_SHAPE + "="
					+ mxConstants.STYLE_IMAGE + ";" + mxConstants.STYLE_IMAGE + "=" + icon;
		}

		// Version bounds are parsed only when present; otherwise none is set on the type.
		String minVersion = XMLHelper.getAttributeNode(node, "minVersion");
		if(minVersion!=null){
			type.setMinVersion(new Version(minVersion));
		}
		String maxVersion = XMLHelper.getAttributeNode(node, "maxVersion");
		if(maxVersion!=null){
			type.setMaxVersion(new Version(maxVersion));
		}
		
		type.setStyle(style);
		tooltip = XMLHelper.getAttributeNode(node, "tooltip");

		// The tooltip attribute is treated as a resource key and resolved through getString; with
		// no attribute the tooltip is null.
		type.setToolTip(getString(definitions.getModel().getResourceBundle(), tooltip));
		// Only action, actions, popups, drops and externaldrop children are read, and list
		// elements are added in document order; every other child is ignored.
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			subnode = list.item(i);
			if (subnode.getNodeName().equals("action")) {
				type.addAction(processAction(type, subnode));
			} else if (subnode.getNodeName().equals("actions")) {
				List<GraphEngineAction> al = processActions(type,
						subnode);
				for (GraphEngineAction item : al) {
					type.addAction(item);
				}
			} else if (subnode.getNodeName().equals("popups")) {
				List<GraphEngineAction> al = processActions(type,
						subnode);
				for (GraphEngineAction item : al) {
					type.addPopupAction(item);
				}
			} else if (subnode.getNodeName().equals("drops")) {
				List<GraphEngineDrop> al = processDrops(type, subnode);
				for (GraphEngineDrop item : al) {
					type.addDropAction(item);
				}
			} 
			else if (subnode.getNodeName().equals("externaldrop")) {
				// The external-drop flag is set even when the element has no action child, in
				// which case the action is null.
				type.setExternalDropAllowed(true);
				type.setExternalDropAction(processExternalDrop(type,subnode));
			}
		}
		return type;
	}

	protected List<GraphEngineAction> processActions(
			XMLGraphEngineType type, Node node) {
		// Returns an empty list when the element has no action or item children; all other
		// children are ignored.
		List<GraphEngineAction> al;
		al = new Vector<GraphEngineAction>();
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			node = list.item(i);
			if (node.getNodeName().equals("action")) {
				al.add(processAction(type, node));
			} else if (node.getNodeName().equals("item")) {
				// item children become wrapped ObjectActions built by processItem rather than SQL
				// actions.
				al.add(processItem(type, node));
			} 
		}
		return al;
	}

	protected List<GraphEngineDrop> processDrops(
			XMLGraphEngineType type, Node node) {
		List<GraphEngineDrop> al;
		al = new Vector<GraphEngineDrop>();
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			node = list.item(i);
			// Each drop pairs the type named in its type attribute with the action in its first
			// action child; other children are skipped.
			if (node.getNodeName().equals("drop")) {
				XMLGraphEngineDrop drop = new XMLGraphEngineDrop(
						type);
				drop.setDropSourceTypeId(XMLHelper.getAttributeNode(node,
						"type"));
				drop.setAction(processAction(type, XMLHelper
						.getChildNode(node, "action")));
				al.add(drop);
			}
		}
		return al;
	}

	protected GraphEngineEdgeType processEdgeType(
			XMLGraphEngineDefinitions definitions, Node node) {
		String type_name = null;
		boolean _directed = false;
		boolean _loadSource = false;
		boolean _loadTarget =false;
		boolean _reversed=false;
		String tooltip = null;
		Node subnode;
		String style = null;
		XMLGraphEngineEdgeType type = new XMLGraphEngineEdgeType(
				definitions);

		type_name = XMLHelper.getAttributeNode(node, "id");
		type.setTypeId(type_name);
		// Source and target are stored as type ids exactly as written in the attributes.
		type.setSourceType(XMLHelper.getAttributeNode(node, "source"));
		type.setTargetType(XMLHelper.getAttributeNode(node, "target"));

		String directed_name = XMLHelper.getAttributeNode(node, "directed");
		String loadSource_name= XMLHelper.getAttributeNode(node, "loadSource");
		String loadTarget_name= XMLHelper.getAttributeNode(node, "loadTarget");
		String createReversed_name= XMLHelper.getAttributeNode(node, "createReversed");
		style = XMLHelper.getNodeValue(node, "style");
		String minVersion = XMLHelper.getAttributeNode(node, "minVersion");
		String maxVersion = XMLHelper.getAttributeNode(node, "maxVersion");
		if (style != null && style.length() == 0)
			style = null;
		// Unlike node types, an empty or absent style leaves the edge type's existing style
		// untouched instead of setting null.
		if (style != null)
			type.setStyle(style);
		// Each flag is true only for "true" in any case; absent or other values give false.
		if (directed_name != null)
			_directed = directed_name.equalsIgnoreCase("true");	
		if (loadSource_name != null)
			_loadSource = loadSource_name.equalsIgnoreCase("true");	
		if (loadTarget_name != null)
			_loadTarget = loadTarget_name.equalsIgnoreCase("true");	
		if (createReversed_name != null)
			_reversed = createReversed_name.equalsIgnoreCase("true");	
		if(minVersion!=null){
			type.setMinVersion(new Version(minVersion));
		}
		if(maxVersion!=null){
			type.setMaxVersion(new Version(maxVersion));
		}
		
		type.setDirected(_directed);
		type.setLoadSource(_loadSource);
		type.setLoadTarget(_loadTarget);
		type.setCreateReversed(_reversed);
		tooltip = XMLHelper.getAttributeNode(node, "tooltip");

		type.setToolTip(getString(definitions.getModel().getResourceBundle(), tooltip));
		String display_name = XMLHelper.getAttributeNode(node, "displaytype");
		if (display_name != null)
			;
		// Edge types accept action, actions, popups and bare item elements, but no drops or
		// externaldrop.
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			subnode = list.item(i);
			if (subnode.getNodeName().equals("action")) {
				type.addAction(processAction(type, subnode));
			} else if (subnode.getNodeName().equals("actions")) {
				List<GraphEngineAction> al = processActions(type,
						subnode);
				for (GraphEngineAction item : al) {
					type.addAction(item);
				}
			} else if (subnode.getNodeName().equals("popups")) {
				List<GraphEngineAction> al = processActions(type,
						subnode);
				for (GraphEngineAction item : al) {
					type.addPopupAction(item);
				}
			} else if (subnode.getNodeName().equals("item")) {
				// A bare item goes to processAction, not processItem, so it becomes a SQL action
				// with its item flag set because the element is named item.
				type.addAction(processAction(type, subnode));
			} 
		}
		return type;
	}

	protected Object processLayout(Node node) {
		// Returns null in this class; no layout is read from the XML here.
		return null;
	}

	protected GraphEngineNode processNode(GraphEngineGraph graph,
			Node node) {
		return null;
	}

	protected GraphEngineNode processEdge(GraphEngineGraph graph,
			Node node) {
		return null;
	}

	protected GraphEngineNodeGenerator processNodeGenerator(
			GraphEngineDefinitions definitions, Node node) {
		String classname = null;
		GraphEngineNodeGenerator generator;
		// A class attribute selects a custom generator built by getObject, trying a
		// (GraphEngineDefinitions, Node) constructor first.
		classname = XMLHelper.getAttributeNode(node, "class");
		if (classname != null) {
			try {
				generator = (GraphEngineNodeGenerator) getObject(Class.forName(classname), node,
						GraphEngineDefinitions.class, definitions);
			} catch (Exception e) {
				// Failure to load the class or cast the result makes the generator null; a
				// construction failure inside getObject also yields null.
				return null;
			}
		} else {
			XMLGraphEngineNodeGenerator gen = new XMLGraphEngineNodeGenerator(
					definitions);
			generator = gen;
			Node subnode;
			String type_name = XMLHelper.getAttributeNode(node, "id");
			// Without a class attribute, the generator's object type is the element's id, and its
			// queries child supplies the SQL.
			gen.setObjectType(type_name);
			NodeList list = node.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				subnode = list.item(i);
				if (subnode.getNodeName().equals("queries")) {
					gen.setQueries(processQueries(subnode));
				} else {
					processNode(subnode);
				}
			}
		}
		return generator;
	}

	protected ObjectQueries processQueries(Node node) {
		// Only Oracle parser XMLNode elements can build ObjectQueries; any other Node
		// implementation gives null.
		if (node instanceof XMLNode) {
			String id = XMLHelper.getAttributeNode((XMLNode) node, "id");
			ObjectQueries queries;
			// Two queries elements with the same id, say "q1", share one ObjectQueries built from
			// whichever was parsed first, even if their contents differ.
			if (id != null) {
				// Queries with an id are shared through the cache.
				queries = queriesCache.get(id);
				if (queries == null) {
					queries = new ObjectQueries((XMLNode) node);
					queriesCache.put(id, queries);
				}
			} else
				queries = new ObjectQueries((XMLNode) node);
			return queries;
		}
		return null;
	}

	protected GraphEngineAction processAction(
			XMLGraphEngineType type, Node node) {
		String classname = null;
		GraphEngineAction action;
		// A className attribute selects a custom action built reflectively with the owning type;
		// otherwise a SQL action is filled from attributes and child elements.
		classname = XMLHelper.getAttributeNode(node, "className");
		if (classname != null) {
			try {
				action = (GraphEngineAction) getObject(Class.forName(classname), node,
						GraphEngineType.class, type);
			} catch (Exception e) {
				// If the class cannot be loaded or is not an action, null is returned.
				return null;
			}
		} else {
			XMLGraphEngineSqlAction sqlaction = new XMLGraphEngineSqlAction(
					type);
			action = sqlaction;

			String id = XMLHelper.getAttributeNode(node, "id");
			String action_name = XMLHelper.getAttributeNode(node,
					"actionID");
			String controller = XMLHelper.getAttributeNode(node,
					"controllerClass");
			String confirmMessage = null;
			String helpid = null;
			String reload_str = null;
			String delete_str = null;
			String allowedWhenreadseOnly_str = null;
			String sql = null;
			String template = null;
			String title = null;
			String icon = null;
			confirmMessage = XMLHelper.getNodeValue(node, "confirmmsg");
			helpid = XMLHelper.getNodeValue(node, "helpid");
			reload_str = XMLHelper.getAttributeNode(node, "reload");
			delete_str = XMLHelper.getAttributeNode(node, "delete");
			allowedWhenreadseOnly_str = XMLHelper.getAttributeNode(
					node, "allowedWhenReadOnly");
			sql = XMLHelper.getNodeValue(node, "sql");

			title = XMLHelper.getNodeValue(node, "title");
			icon = XMLHelper.getNodeValue(node, "icon");
			String nodename = node.getNodeName();

		
			// The default action ID joins the type id and the action id, so type "JOB" with id
			// "run" gives "JOB.run".
			if (action_name == null)
				action_name = type.getTypeId() + "." + id;
			Node child = XMLHelper.getChildNode(node, "sql"); //$NON-NLS-1$
			// The template name comes from the template attribute of the sql child element, not
			// from the action element.
			if (child != null)
				template = XMLHelper.getAttributeNode(child, "template");
			// Each action with non-empty sql and title is written to standard output as a named
			// text block whose name is "SCHEDULERGE_" followed by the title.
			if (sql != null && sql.length() > 0 && title!=null && title.length() > 0) {
				System.out.println("SCHEDULERGE_"+title+"(OBJECT, SOURCE, TARGET, NEWSOURCE, NEWTARGET) ::= <<");
				System.out.println(sql);
				System.out.println(">>\n");
			}

			sqlaction.setId(id);
			sqlaction.setActionIDName(action_name);
			sqlaction.setSql(sql);
			sqlaction.setTemplateName(template);
			sqlaction.setIcon(icon);
			sqlaction.setControllerClassName(controller);
			sqlaction.setConfirmMsg(confirmMessage);
			sqlaction.setHelpId(helpid);
			// Each boolean is true only for "true" in any case; absent or other values give false.
			sqlaction.setReload(reload_str == null ? false : reload_str
					.equalsIgnoreCase("true")); //$NON-NLS-1$
			sqlaction.setDelete(delete_str == null ? false : delete_str
					.equalsIgnoreCase("true")); //$NON-NLS-1$
			sqlaction.setAllowedWhenReadOnly(allowedWhenreadseOnly_str == null ? false
					: allowedWhenreadseOnly_str.equalsIgnoreCase("true")); //$NON-NLS-1$

			sqlaction.setTitle(title);
			// The item flag records whether the element was named item, in any case, which
			// separates items from plain actions.
			sqlaction.setItem(nodename.equalsIgnoreCase("item")); //$NON-NLS-1$
		}
		return action;
	}

	protected GraphEngineAction processItem(
			XMLGraphEngineType type, Node node) {
		ObjectAction action;
		// The shared SQLDevXMLFactory builds the ObjectAction from the element, using this class's
		// class loader to resolve classes it names.
		action = SQLDevXMLFactory.getInstance()
				.createObjectAction(node, this.getClass().getClassLoader(),
						null);

		// The ObjectAction is wrapped so that it can sit in the type's action lists beside SQL
		// actions.
		return new XMLGraphEngineObjectAction(type,
				action);
	}

	/*
	 * Tries a (owner, Node) constructor first, then a (Node) one, then
	 * the no-argument one; returns null if none can be used.
	 */
	protected <T> T getObject(Class<T> cls, Node node,
			Class<? extends Object> arg_class, Object arg) {
		// Class.getConstructor finds only public constructors whose parameter types match exactly,
		// so a constructor taking a subtype of arg_class is not found.
		Constructor<T> ctor;
		Object objs[];
		T t;
		t = null;
		try {
			ctor = null;
			objs = new Object[] { arg, node };
			try {
				ctor = cls.getConstructor(arg_class, org.w3c.dom.Node.class);
				objs = new Object[] { arg, node };
			} catch (NoSuchMethodException nse) {
						}
			if (ctor == null) {
				try {
					ctor = cls.getConstructor(org.w3c.dom.Node.class);
					objs = new Object[] { node };
				} catch (NoSuchMethodException nse) {
				}
			}
			// Reached when neither Node-taking constructor exists; if there is no public
			// no-argument constructor either, the exception is caught and null is returned.
			if (ctor == null) {
				ctor = cls.getConstructor();
				objs = null;
			}
			// Passing null as the argument array is accepted for a zero-parameter constructor; any
			// exception from the constructor itself also leaves t as null.
			t = ctor.newInstance(objs);
		} catch (Exception e) {
		}
		return t;
	}

	protected GraphEngineEdgeGenerator processEdgeGenerator(
			XMLGraphEngineDefinitions definitions, Node node) {
		String classname = null;
		GraphEngineEdgeGenerator generator;
		// This method reads the className attribute, while processNodeGenerator reads class.
		classname = XMLHelper.getAttributeNode(node, "className");
		if (classname != null) {
			try {
				generator = (GraphEngineEdgeGenerator) getObject(Class.forName(classname), node,
						GraphEngineGraph.class, definitions);
			} catch (Exception e) {
				return null;
			}
		} else {
			XMLGraphEngineEdgeGenerator gen = new XMLGraphEngineEdgeGenerator(
					definitions);
			generator = gen;
			GraphEngineResultSetValueProcessor columnNameValueProcessor;
			Node subnode;
			String type_name = XMLHelper.getAttributeNode(node, "id");
			String classname2 = null;

			columnNameValueProcessor = null;
			classname2 = XMLHelper.getAttributeNode(node,
					"columnNameValueProcessor");
			gen.setObjectType(type_name);
			// The edge type is looked up by the same id used as the generator's object type.
			gen.setEdgeType(definitions.getEdgeDefinition(type_name));
			// If the processor class cannot be loaded or is not a processor, the whole generator
			// is null; if getObject cannot construct it, only the processor is null.
			if (classname2 != null) {
				try {
					columnNameValueProcessor = (GraphEngineResultSetValueProcessor) getObject(
							Class.forName(classname2), node,
							GraphEngineEdgeGenerator.class, gen);
				} catch (Exception e) {
					return null;
				}

			}
			gen.setColumnNameValueProcessor(columnNameValueProcessor);

			NodeList list = node.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				subnode = list.item(i);

				String dir = XMLHelper.getAttributeNode(subnode, "direction");
				// Only children carrying a direction attribute are read.
				if (dir != null) {
					type_name = XMLHelper.getAttributeNode(subnode, "id");
					if (subnode.getNodeName().equals("queries")) {
						// direction "inbound", in any case, fills the inbound queries; any other
						// value, such as "OUT", fills the outbound queries.
						if (dir.equalsIgnoreCase("inbound")) {
							gen.setInboundQueries(processQueries(subnode));
						} else {
							gen.setOutboundQueries(processQueries(subnode));
						}
					} else {
						processNode(subnode);
					}
				}
			}
		}
		return generator;
	}

	protected GraphEngineAction processExternalDrop(
			XMLGraphEngineNodeType type, Node node) {
		GraphEngineAction action=null;
		Node subnode;
		// Only the first action child is used; with none, the external-drop action stays null.
		subnode = XMLHelper.getChildNode(node, "action");
		if (subnode != null) {
			action = processAction(type, subnode);
		}
		return action;
	}
	protected String getString(ResourceBundle rb,  String key,
			Object... params) {
		String msg=null;

		// A null key returns null before any lookup, so optional attributes such as tooltip stay
		// null.
		if (key == null) {
			return null;
		}
		
		if (rb != null) {
			try {
				msg = rb.getString(key);
			} catch (Exception e) {
				// key is not in the bundle; fall back to the editor resources
				msg=null;				
			}
		}
		// Reached when there is no bundle or the key is missing from it; if the editor resources
		// return the key wrapped in exclamation marks, that marks the key as unknown and the raw
		// key text is used.
		if (msg == null) {
			msg = GraphicalEditorArb
					.get(key);
			if (msg.equals("!" + key + "!"))
				msg = key;
		}

		// MessageFormat always runs, even with no params, so quotes and braces in the text are
		// interpreted; "It's" comes out as "Its".
		return (MessageFormat.format(msg, params));
	}

}
