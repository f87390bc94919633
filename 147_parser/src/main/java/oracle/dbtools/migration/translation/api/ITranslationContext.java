package oracle.dbtools.migration.translation.api;

import java.util.LinkedList;

import oracle.dbtools.migration.translation.api.exceptions.TranslationObjectNotFoundException;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObjectReference;
import oracle.dbtools.migration.translation.api.prefs.TranslationPreferences;

/**
 * What a translator asks of the model it translates in: the converted names of objects and of
 * the items inside them, the converted object a source object became, the translation's settings,
 * the order in which views are generated, the default schema, notes kept for the statement being
 * translated (key and value), and where the translation is in its list of objects.
 */
public interface ITranslationContext {
    /** The converted names of an item (objectType, objectName) of a main object of a schema. */
    IObjectNameEntity getTransformedObjectIdentifier(String schemaName, String mainObjectType, String mainObjectName,
            String objectType, String objectName) throws Exception;

    /** As getTransformedObjectIdentifier, making the converted names where none are stored yet. */
    IObjectNameEntity getTransformedObjectIdentifierForce(String schemaName, String mainObjectType, String mainObjectName,
            String objectType, String objectName) throws Exception;

    TranslationDBObjectReference getTargetDBObjectReference(TranslationDBObjectReference source, Object omwbObject)
            throws TranslationObjectNotFoundException;

    TranslationPreferences getTranslationPreferences(Object omwbObject);

    void addInfoKeyValue(String key, String value);

    void clearInfoKey();

    LinkedList<Long> getViewGenOrderList();

    void setDefaultSchema(String defaultSchemaName);

    int getObjIndex();

    void setObjIndex(int objIndex);

    int getObjCount();

    void setObjCount(int objCount);
}
