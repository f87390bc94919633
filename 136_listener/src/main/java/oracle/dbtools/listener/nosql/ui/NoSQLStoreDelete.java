/*
 * Asks the user to confirm, then deletes a NoSQL store's directory and removes the store from the
 * listener panel and from the saved store properties. Once the user confirms, the panel entry and
 * the properties are removed and true is returned even when the directory was missing or its
 * deletion threw; both cases are logged, and a failed deletion is also shown in an error dialog.
 * Declining returns false and changes nothing.
 */
package oracle.dbtools.listener.nosql.ui;

import java.io.File;

import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.listener.nosql.NoSQLUtils;
import oracle.dbtools.listener.ui.ListenerPanel;
import oracle.dbtools.listener.utils.ListenerUtils;
import oracle.dbtools.listener.xml.ListenerImportAdmin;
import oracle.dbtools.util.Logger;
import oracle.javatools.dialogs.MessageDialog;

public class NoSQLStoreDelete {
    /**
     * index is passed unchanged to ListenerPanel.deleteNoSQLStore, and store is used for the
     * confirmation text, the directory lookup and the properties removal.
     */
    public static final boolean deleteNoSQLStore(String path, String store, int index) {
        NoSQLStoreDelete storeDelete = new NoSQLStoreDelete();
        return storeDelete.deleteStore(path, store, index);
    }


    private boolean deleteStore(String path, String store, int index) {
        boolean deleted = false;
        if (MessageDialog.confirm(null, ListenerArb.format("NOSQL_DELETE_CONFIRM", store),
                                ListenerArb.getString("NOSQL_DELETE_STORE_TITLE"), null)) {
            File storeDirFile = NoSQLUtils.getStoreDirFile(path, store);
            // A null result from getStoreDirFile is handled like a directory that does not exist.
            if (storeDirFile != null && storeDirFile.exists()) {
                try {
                    ListenerUtils.delete(storeDirFile);
                } catch (Exception e) {
                    Logger.warn(getClass(), e.getLocalizedMessage());
                    MessageDialog.error(null, e.getLocalizedMessage(), ListenerArb.format("ERROR_TITLE", ListenerArb.getString("NOSQL_DELETE_STORE_TITLE")), null);
                }
            } else {
                Logger.warn(getClass(), "Store does not exist parentPath: " + path + " storeName: " + store);
            }
            ListenerPanel.getInstance().deleteNoSQLStore(index);
            ListenerImportAdmin.getInstance().deleteNoSQLStoresProperties(store);
            deleted = true;
        }
        return deleted;        
    }
}
