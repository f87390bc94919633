package oracle.dmt.dataminer.core.model.common.build.partition;

import oracle.dmt.dataminer.core.model.common.build.ModelDescriptor;

/**
 * What test results are compared: those of the model, or of the partition its descriptor names.
 */
public class CompareMode {
    private final ModelDescriptor model;

    public CompareMode(ModelDescriptor model) {
        this.model = model;
    }

    public ModelDescriptor getModel() {
        return model;
    }
}
