package oracle.dbtools.migration.convert;

import java.util.List;

/** The kinds of objects (e.g. VIEWS, TRIGGERS) a platform's translator converts. */
public interface ObjectTranslationList {
    List<String> getSupportedObjects();
}
