/*
 * Records the outcome of a single supplier call, made while the instance is built, as an immutable
 * state of creation time, error, validity and value. LoaderImpl gathers a clock, supplier, retry
 * interval and not-present error types, and its load builds an instance, running the supplier at
 * once. Each instance keeps its supplier and settings, so reload, retry and invalid can build
 * fresh instances with the same configuration by running a supplier again. transform maps the
 * stored value without calling the supplier, and wraps the supplier so later reloads apply the
 * same mapping.
 */
package oracle.dbtools.common.functions;

import java.time.Instant;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Function;

import oracle.dbtools.common.timing.SystemTimingClock;
import oracle.dbtools.common.timing.TimingClock;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.plugin.api.conf.TimeDuration;

class MaybeValidImpl<T> extends MaybeValid<T> {
	private static final TimingClock DEFAULT_CLOCK = new SystemTimingClock();

	/**
	 * Mutable and reusable: each load call runs the supplier again and yields a new instance.
	 */
	static class LoaderImpl<T> implements Loader<T> {
		private TimingClock clock;
		private final Set<Class<?>> notPresentErrorTypes;
		private TimeDuration retryInterval;
		private CheckedSupplier<T> supplier;
		
		/**
		 * @param clock
		 * @param supplier
		 */
		LoaderImpl(TimingClock clock, CheckedSupplier<T> supplier) {
			this.clock = clock;
			this.supplier = supplier;
			this.notPresentErrorTypes = new LinkedHashSet<>();
		}

		public LoaderImpl<T> clock(TimingClock clock) {
			this.clock = clock;
			return this;
		}

		@Override
		public MaybeValidImpl<T> load() {
			return new MaybeValidImpl<>(clock, supplier, retryInterval, notPresentErrorTypes);
		}

		@Override
		public LoaderImpl<T> notPresentIndicatedBy(Iterable<Class<?>> errorTypes) {
			Iterables.add(notPresentErrorTypes, errorTypes);
			return this;
		}
		
		public LoaderImpl<T> notPresentIndicatedBy(Class<?> ...notPresentErrorTypes) {
			return notPresentIndicatedBy(Iterables.iterable(notPresentErrorTypes));
		}
		
		public LoaderImpl<T> retryAfter(TimeDuration retryInterval) {

			this.retryInterval = retryInterval;

			return this;
		}

		public LoaderImpl<T> supplier(CheckedSupplier<T> supplier) {
			this.supplier = supplier;
			return this;
		}
	}
	
	/**
	 * A state is never changed after it is built; every outcome, including a retry, produces a new
	 * instance.
	 */
	private static class ValidityState<S> {
		final Instant created;
		final Throwable error;
		final Validity validity;
		final S value;

		ValidityState(Instant created, Throwable error, Validity validity, S value) {
			this.created = created;
			this.error = error;
			this.validity = validity;
			this.value = value;
		}
	}

	private final TimingClock clock;
	private final Set<Class<?>> notPresentErrorTypes;
	private final TimeDuration retryInterval;
	private final MaybeValidImpl.ValidityState<T> state;
	private final CheckedSupplier<T> supplier;
	/**
	 * The supplier runs here, inside the constructor, before any field is assigned.
	 */
	private MaybeValidImpl(TimingClock clock, CheckedSupplier<T> supplier, TimeDuration retryInterval, Collection<Class<?>> notPresentErrorTypes) {		
		this(clock, supplier, retryInterval, notPresentErrorTypes, load(clock, supplier, notPresentErrorTypes));
	}

	/**
	 * Create an instance with the supplied validity state.
	 * @param clock
	 * @param supplier
	 * @param retryInterval
	 * @param notPresentErrorTypes
	 * @param state
	 */
	private MaybeValidImpl(TimingClock clock, CheckedSupplier<T> supplier, TimeDuration retryInterval, Collection<Class<?>> notPresentErrorTypes, MaybeValidImpl.ValidityState<T> state) {
		this.clock = clock;
		this.supplier = supplier;
		this.retryInterval = retryInterval;
		// Copied so that adding error types to a loader later does not change instances already
		// built.
		this.notPresentErrorTypes = new LinkedHashSet<>(notPresentErrorTypes);
		this.state = state;
	}

	@Override
	public Instant created() {
		return state.created;
	}

	@Override
	public final Throwable error() {
		// For NOT_PRESENT caused by a null value, the error returned is a NoSuchElementException
		// made by load.
		if (Validity.VALID == validity()) {
			throw new IllegalStateException(validity().toString());
		}

		return state.error;
	}

	@Override
	public final T get() {
		if (state.validity.isNotValid()) {
			throw new IllegalStateException(state.validity.toString());
		}

		return state.value;
	}

	@Override
	public MaybeValid<T> invalid(Exception reason) {
		// The replacement supplier throws the given reason when the constructor runs it. The
		// result is NOT_PRESENT if the reason's exact class is listed, otherwise INVALID, with a
		// new creation time.
		CheckedSupplier<T> supplier = new CheckedSupplier<T>() {
			@Override
			public T get() throws Exception {
				throw reason;
			}
		};

		return new MaybeValidImpl<>(clock, supplier, retryInterval, notPresentErrorTypes);
	}

	/**
	 * Starts a loader from this instance's clock, supplier, error types and interval, so callers
	 * can change one setting before loading.
	 */
	public final LoaderImpl<T> modify() {
		return new LoaderImpl<>(clock, supplier).notPresentIndicatedBy(notPresentErrorTypes)
				.retryAfter(retryInterval);
	}

	public final MaybeValid<T> reload() {
		return modify().load();
	}
	

	public final MaybeValid<T> retry() {
		if (shouldRetry()) {
			return reload();
		}

		return this;
	}

	/**
	 * With no retry interval, any not-valid state retries at once. NOT_PRESENT always retries.
	 * INVALID retries only after exceeded reports the interval passed between the creation instant
	 * and the clock's current instant. A VALID state never retries.
	 */
	public final boolean shouldRetry() {
		return state.validity.isNotValid()
				&& (
						retryInterval == null 
						|| 
						Validity.NOT_PRESENT == state.validity
						||
						retryInterval.exceeded(state.created, clock.instant())
				   );
	}

	@Override
	public <R> MaybeValid<R> transform(Function<T, R> transform) {
		
		CheckedSupplier<T> originalSupplier = supplier;
		
		CheckedSupplier<R> transformingSupplier = new CheckedSupplier<R>() {

			@Override
			public R get() throws Exception {
				T existing = originalSupplier.get();
				R value = transform.apply(existing);
				return value;
			}
		};
		
		ValidityState<T> existing = state;
		// A valid value is mapped now, so an exception from the function propagates to the caller
		// instead of being recorded. A not-valid state keeps its error and validity. Either way,
		// the creation time carries over.
		ValidityState<R> state = existing.validity.isValid() ?
						new ValidityState<>(existing.created, null, existing.validity, transform.apply(existing.value)) :
						new ValidityState<>(existing.created, existing.error, existing.validity, null);
		
		return new MaybeValidImpl<>(clock, transformingSupplier, retryInterval, notPresentErrorTypes, state);
	}

	@Override
	public final Validity validity() {
		return state.validity;
	}
	
	public static <T> LoaderImpl<T> loader(CheckedSupplier<T> supplier) {
		return loader(DEFAULT_CLOCK, supplier);
	}
	
	public static <T> LoaderImpl<T> loader(TimingClock clock, CheckedSupplier<T> supplier) {
		return new LoaderImpl<>(clock, supplier);
	}

	@SuppressWarnings("javadoc")
	private static boolean isNotPresentError(Collection<Class<?>> notPresentErrorTypes, Throwable t) {
		Class<?> errorType = t.getClass();
		return notPresentErrorTypes.contains(errorType);
	}
	
	/**
	 * <p>
	 * Invoke the supplier and record the outcome. A non-null value is
	 * <em>VALID</em>. A null value is <em>NOT_PRESENT</em>, with a
	 * <em>NoSuchElementException</em> as its error. A thrown error is
	 * <em>NOT_PRESENT</em> if its type is one of the not present error types,
	 * otherwise <em>INVALID</em>.
	 * </p>
	 * 
	 * @param clock
	 * @param supplier
	 * @param notPresentErrorTypes
	 * @return
	 */
	private static <X> ValidityState<X> load(TimingClock clock, CheckedSupplier<X> supplier, Collection<Class<?>> notPresentErrorTypes) {
		// The timestamp is taken before the supplier runs, so it marks the start of the attempt.
		// The retry interval counts from this instant.
		Instant now = clock.instant();
		Validity validity = Validity.VALID;
		X value = null;
		Throwable error = null;
		try {
			X supplied = supplier.get();
			if (supplied == null) {
				// A null value is treated as not present
				validity = Validity.NOT_PRESENT;
				
				value = null;
				error = new NoSuchElementException();
			} else {
				validity = Validity.VALID;
				
				value = supplied;
				error = null;
			}	
		} catch (Throwable t) {			
			value = null;
			error = t;
			
			boolean notPresent = isNotPresentError(notPresentErrorTypes, t);			
			if (notPresent) {
				validity = Validity.NOT_PRESENT;
			} else {
				validity = Validity.INVALID;
			}						
		}
		
		ValidityState<X> state = new ValidityState<>(now, error, validity, value);
		return state;
	}
}
