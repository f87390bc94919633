package oracle.dbtools.raptor.datatypes;

/**
 * The binding of a call parameter as the unit tester's runner uses it: a {@link CallableBinding}
 * whose values can be dropped so that each run builds them again.
 */
public interface BindingStrategy extends CallableBinding<DataParameter> {
    void uncacheValues();
}
