/*
 * Navigator filter for a cloud connection node that fills it with one folder per entry the service
 * lists at the connection's default URI. getTask builds a background task that gets the
 * connection, runs the query and parses the JSON reply into CloudFolder elements, each carrying
 * its object type, remote URI and connection name; the base filter then shows them under the node.
 * Connection and I/O failures are logged and rethrown as TaskException, which reaches the base
 * filter's failure listener.
 */
package oracle.dbtools.raptor.cloud.navigator;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.ide.net.URIFactory;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.cloud.CloudBrowserResources;
import oracle.dbtools.raptor.cloud.connection.CConnection;
import oracle.dbtools.raptor.cloud.connection.CConnectionException;
import oracle.dbtools.raptor.cloud.connection.CloudTask;
import oracle.dbtools.raptor.cloud.connection.JSONNodeHandler;
import oracle.dbtools.raptor.cloud.connection.JSONUtils;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.rt.json.JSONArray;
import oracle.dbtools.rt.json.JSONNode;
import oracle.dbtools.rt.json.JSONObject;
import oracle.dbtools.rt.json.JSONValue;
import oracle.dbtools.util.Logger;
import oracle.ide.model.Element;
import oracle.ide.model.Locatable;

public class CloudConnectionFilter extends AbstractCloudFilter<CloudConnection> {

    public CloudConnectionFilter() {
    }

    @Override
    protected CloudTask<List<Element>> getTask() {
        // Owner and name are copied into final locals so the anonymous task and its JSON handler
        // can use them.
        final CloudConnection owner = getOwningElement();
        final String cName = owner.getConnectionName();
        return new CloudTask<List<Element>>(CloudBrowserResources.getString("TASK_CLOUD_CONNECT"),
                true, IRaptorTaskRunMode.TASKVIEWER) {

            @Override
            protected String getConnectionName() {
                return cName;
            }

            @Override
            protected List<Element> doWork() throws TaskException {
                try {
                    final CConnection connection = owner.getConnection();
                    return connection.executeQuery(connection.getDefaultServiceURI(), new JSONNodeHandler<List<Element>>() {

                        @Override
                        protected List<Element> build(JSONNode root) throws IOException {
                            List<Element> elements = new ArrayList<Element>();
                            // Expected reply shape: a root object whose items array holds objects
                            // with a type string and a uri object carrying $ref; {items:[{type:T,
                            // uri:{$ref:R}}]} yields one folder of type T with remote URI R.
                            JSONArray items = (JSONArray) JSONUtils.getValue((JSONObject) root, CloudConstants.ITEMS_TAG);
                            checkJSONElement(items, CloudConstants.ITEMS_TAG);
                            // The raw-type cast lets the values collection be looped over as
                            // JSONValue elements.
                            for (JSONValue value : (Iterable<JSONValue>) (Iterable) items.values()) {
                                JSONObject json = (JSONObject) value.value();
                                String theType = (String) JSONUtils.getValue(json, CloudConstants.TYPE_TAG);
                                checkJSONElement(theType, CloudConstants.TYPE_TAG);
                                JSONObject link = (JSONObject) JSONUtils.getValue(json, CloudConstants.URI_TAG);
                                checkJSONElement(link, CloudConstants.URI_TAG);
                                // Unlike type and uri, $ref gets no checkJSONElement call; any
                                // failure building the folder from it is caught below.
                                String ref = (String) JSONUtils.getValue(link, CloudConstants.REF_TAG);
                                try {
                                    CloudObjectType type = new CloudObjectType(theType);
                                    // The folder URL comes from the fixed sqldev.cloud name, the
                                    // connection name and the type, so two items of the same type
                                    // under one connection get equal URLs.
                                    URL url = DBURLFormatHelper.getURL("sqldev.cloud", cName, null, null, theType);
                                    CloudFolder folder = createFolder(url, type);
                                    folder.setRemoteURI(URIFactory.newURI(ref));
                                    folder.setConnectionName(cName);
                                    elements.add(folder);
                                } catch (Exception urlNoGood) {
                                }
                            }
                            return elements;
                        }

                    });
                } catch (CConnectionException conX) {
                    Logger.warn(CloudConnectionFilter.class, conX);
                    throw new TaskException(conX);
                } catch (IOException ioX) {
                    Logger.warn(CloudConnectionFilter.class, ioX);
                    throw new TaskException(ioX);
                }
            }
        };
    }

    private CloudFolder createFolder(URL url, CloudObjectType type) {
        CloudFolder folder = new CloudFolder(url);
        folder.setObjectType(type);
        return folder;
    }

    /**
     * Returns false; getChildren in the base class already runs the query as a background task.
     */
    protected boolean loadInThread() {
        return false;
    }
    @Override
    public Comparator<?> getComparator() {
        // Returning null supplies no comparator from this filter.
        return null;
    }

    @Override
    protected Object getKey(Object obj) {
        // Folders are keyed by object type, other locatable elements by URL, and anything else by
        // null.
        if (obj instanceof CloudFolder) {
            return ((CloudFolder) obj).getType();
        } else if (obj instanceof Locatable) {
            return ((Locatable) obj).getURL();
        }
        return null;
    }


}
