package oracle.dbtools.migration.translation.api;

import java.util.ArrayList;

import oracle.dbtools.migration.translation.api.components.TranslationParameter;

/** What a translation learnt of the object it translated: its parameters before and after. */
public interface ITranslationMetaData {
    ArrayList<TranslationParameter> getSourceParameters();

    ArrayList<TranslationParameter> getTargetParameters();
}
