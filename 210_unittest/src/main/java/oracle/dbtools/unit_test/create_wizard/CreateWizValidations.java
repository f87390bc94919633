/*
 * Adds the chosen validation, if any, to the test's first implementation rather than to the test,
 * with subtypes and instances from the validation registry.
 */
package oracle.dbtools.unit_test.create_wizard;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.unit_test.codehook.ICodeHook;
import oracle.dbtools.unit_test.process_validation.IValidation;
import oracle.dbtools.unit_test.process_validation.ValidationRegistry;

/** Step: the validations of the test, if any. */
public class CreateWizValidations extends CreateWizHooks {
    private static final long serialVersionUID = 1L;

    public CreateWizValidations() {
        super(CreateWizArb.getString(CreateWizArb.VALIDATIONS_LABEL), ValidationRegistry.getLovValues());
    }

    @Override
    protected ICodeHook newHook(String subtype) {
        return ValidationRegistry.getInstanceFor(subtype);
    }

    @Override
    protected void apply(List<ICodeHook> hooks) {
        List<IValidation> list = new ArrayList<IValidation>();
        for (ICodeHook h : hooks) {
            // Every hook comes from newHook, so the cast holds.
            list.add((IValidation) h);
        }
        // The implementation is the one made by CreateWizContext.setTest; an empty list, when none
        // is chosen, clears its validations.
        getCreateWizContext().getTestImpl().setValidationCodeHooks(list);
    }

    @Override
    public Object getExitTransition() {
        return "TEARDOWN_TRANS"; //$NON-NLS-1$
    }
}
