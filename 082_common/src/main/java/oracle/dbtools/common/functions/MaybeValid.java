package oracle.dbtools.common.functions;

import java.time.Instant;
import java.util.function.Function;

import oracle.dbtools.common.timing.TimingClock;

/**
 * <p>
 * A supplier supporting validity state.
 * </p>
 * <p>
 * Instances may be created via {@link #loader(TimingClock, CheckedSupplier)}.
 * </p>
 * 
 * @param <T>
 * 
 */
public abstract class MaybeValid<T> implements HasValidity<T> {
	/**
	 * Error types must be added before load(), which runs the supplier and captures its outcome.
	 */
	public static interface Loader<T> {
		MaybeValid<T> load();
		
		Loader<T> notPresentIndicatedBy(Iterable<Class<?>> notPresentErrorTypes);
	}
	
	/**
	 * The instant the supplier was invoked, read from the loader's clock.
	 */
	public abstract Instant created();
	
	public static <T> Loader<T> loader(TimingClock clock, CheckedSupplier<T> supplier) {
		return MaybeValidImpl.loader(clock, supplier);
	}
	
	/**
	 * Get a new <code>MaybeValid</code> with the same clock and configuration but whose
	 * supplier fails with the specified exception.
	 * @param reason
	 * @return
	 */
	public abstract MaybeValid<T> invalid(Exception reason);

	/**
	 * <p>
	 * The get method is not declared to throw checked exceptions. Callers may
	 * check {@link #validity()} or {@link #error()} to detect validity.
	 * </p>
	 * 
	 * @return
	 * @throws IllegalStateException
	 *             if the value is not valid.           
	 */
	@Override
	public abstract T get();
	
	/**
	 * In MaybeValidImpl the function is applied at once to a valid value and again after every
	 * reload.
	 */
	public abstract <R> MaybeValid<R> transform(Function<T, R> transform);
}
