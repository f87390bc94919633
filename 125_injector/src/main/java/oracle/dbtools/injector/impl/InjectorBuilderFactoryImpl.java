/*
 * Supplies injector builders by handing each requested scope name straight to
 * InjectorImpl.builder, keeping no state of its own.
 */
package oracle.dbtools.injector.impl;

import oracle.dbtools.injector.Injector;
import oracle.dbtools.injector.InjectorBuilderFactory;

public class InjectorBuilderFactoryImpl implements InjectorBuilderFactory
{

	@Override
	public Injector.Builder builder(String scopeName)
	{
		return InjectorImpl.builder(scopeName);
	}

}
