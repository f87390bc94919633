package oracle.dbtools.injector.impl;

import oracle.dbtools.injector.InjectionConstraint;
import oracle.dbtools.injector.InjectionConstraints;

/**
 * SPI for constructing new InjectionConstraint instances.
 */
public class InjectionConstraintsProvider implements InjectionConstraints
{
    /**
     * Returns a builder able to create InjectionConstraint instances.
     * 
     * @return instance of the builder implementation of the spi.
     */
    @Override
    public InjectionConstraint.Builder builder()
    {
        return InjectionConstraintImpl.builder();
    }

    public static InjectionConstraints getInstance(){return INSTANCE;}
    /**
     * The constructor is private, so this single shared instance is the only one.
     */
    private final static InjectionConstraints INSTANCE = new InjectionConstraintsProvider();
    private InjectionConstraintsProvider(){};
}
