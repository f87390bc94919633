package oracle.dbtools.common.builder;

/**
 * Base of builders that make new instances of an immutable type from an existing one. The
 * builder keeps a working state S, made from the existing instance when first asked for. A
 * builder that was not {@link #modified()} builds the existing instance itself; after a build, the
 * next change works on a copy of the state, so the built instance is not affected.
 *
 * @param <T> the type built
 * @param <S> the working state
 */
public abstract class BuilderBase<T, S> implements CanBuild<T> {
	private final T existing;
	private S state;
	private boolean shared;
	private Version version = Version.INITIAL;

	protected BuilderBase(final T existing) {
		this.existing = existing;
	}

	@Override
	public T build() {
		if (Version.INITIAL.equals(version) && existing != null) {
			return existing;
		}
		final T built = newInstance(state(), version);
		shared = true;
		return built;
	}

	/**
	 * @return the working state, to read or change
	 */
	protected final S state() {
		if (state == null) {
			state = existingState(existing);
		} else if (shared) {
			state = newState(state);
			shared = false;
		}
		return state;
	}

	/**
	 * Records a change of the state.
	 */
	protected final void modified() {
		version = version.next();
	}

	/**
	 * @return the version: how many changes were made
	 */
	protected final Version version() {
		return version;
	}

	/**
	 * @return a working state holding what the instance holds
	 */
	protected abstract S existingState(T instance);

	/**
	 * @return a new instance made from the state
	 */
	protected abstract T newInstance(S state, Version version);

	/**
	 * @return a copy of the state, to change without changing instances built from it
	 */
	protected abstract S newState(S existing);
}
