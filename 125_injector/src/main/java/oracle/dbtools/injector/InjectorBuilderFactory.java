package oracle.dbtools.injector;

/**
 * Creates named injector builders. Injectors looks it up through ServiceLoader.
 */
public interface InjectorBuilderFactory {
	/**
	 * @param name injector name
	 * @return builder for new injector with the given name
	 */
	Injector.Builder builder(String name);
}
