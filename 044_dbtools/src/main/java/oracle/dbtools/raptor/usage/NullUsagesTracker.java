package oracle.dbtools.raptor.usage;

/**
 * Provides a no-op implementation.
 * 
 */
class NullUsagesTracker extends UsagesTracker
{
  private final static UsageData USAGE_DATA = new UsageData();

  // always hands out the same shared instance
  @Override
  public UsageData createUsageData()
  {
    return USAGE_DATA;
  }

  // no-op
  @Override
  public void report(UsageData data)
  {
  }
}
