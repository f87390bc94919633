/*
 * Base for the branches of a Case: it renders its child elements in order and joins their output,
 * while each subclass decides through isSelected whether the Case picks it.
 */
package oracle.dbtools.raptor.metrics.generation;

import java.util.function.Consumer;

import oracle.dbtools.raptor.metrics.panel.GenerationResult;

public abstract class AbstractCaseElement extends AbstractContainerElement
{
	@Override
	boolean isSynchronous()
	{
		return isAggregateSynchronous(getElements());
	}

	@Override
	void generate(Consumer<GenerationResult> resultConsumer)
	{
		aggregateGenerate(getElements(), getGenerationSettings(), getGenerationParameters(), resultConsumer);
	}

	abstract boolean isSelected();
}
