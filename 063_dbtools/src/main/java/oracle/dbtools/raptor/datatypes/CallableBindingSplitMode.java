package oracle.dbtools.raptor.datatypes;

/**
 * A binding split by mode: its value goes in through one binding and comes back through another.
 */
public interface CallableBindingSplitMode<P extends DataBinding> extends CallableBinding<P> {
}
