package oracle.dbtools.migration.translation.api;

import java.util.ArrayList;

import oracle.dbtools.migration.parser.analysis.action.TSQLAnalysisAction;
import oracle.dbtools.migration.translation.api.components.TranslationParameter;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObjectReference;

/**
 * What a translator reports while it translates an object: the objects the source and the target
 * refer to, their parameters and statements, the constructs it could not translate, and its
 * progress.
 */
public interface ITranslationLogging {
    void saveSourceDependency(TranslationDBObjectReference origin, TranslationDBObjectReference referenced);

    void saveTargetDependency(TranslationDBObjectReference origin, TranslationDBObjectReference referenced);

    void saveSourceParameters(TranslationDBObjectReference origin, ArrayList<TranslationParameter> parameters);

    void saveTargetParameters(TranslationDBObjectReference origin, ArrayList<TranslationParameter> parameters);

    void saveSourceStatementUsage(TranslationDBObjectReference origin, TSQLAnalysisAction statement);

    void saveTargetStatementUsage(TranslationDBObjectReference origin, TSQLAnalysisAction statement);

    void reportLimitation(TranslationLimitation limitation);

    void reportTranslationProgress(TranslationProgress progress);
}
