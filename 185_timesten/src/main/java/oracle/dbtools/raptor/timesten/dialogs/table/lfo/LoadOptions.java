package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

/**
 * The options of a load from Oracle: how many loads of a table run in parallel, the threads of each
 * load and how many of them read from Oracle, and the options passed to ttLoadFromOracle as one
 * string (toString(), for example "ErrorThreshold=1;IgnoreDuplicates=N;ResumeSCN=42;DirectLoad=N;NumReaders=1;"),
 * which the constructor that takes such a string reads back, as a saved load profile stores it.
 * Then which indexes of the Oracle table are created in the TimesTen table, and whether only after
 * a load without errors.
 */
public class LoadOptions
{
  public enum IndexCreationPolicy
  {
    COPY_ALL_IDXS, COPY_UNIQUE_IDXS, NO_COPY_IDXS
  }

  private int parallelLoads;
  private int numberOfThreads;
  private int errorThreshold;
  private boolean ignoreDuplicates;
  private Long resumeFromSCN;
  private boolean directLoad;
  private boolean localOnly;
  private int readers;
  private IndexCreationPolicy indexCreationPolicy = IndexCreationPolicy.COPY_ALL_IDXS;
  private boolean createIndexesIfNoErrors = true;

  public LoadOptions()
  {
    setDefaultValues();
  }

  /**
   * The options of a saved profile: the option string as toString() wrote it, the thread count,
   * the name of the index policy (an unknown name copies no index) and the index flag.
   */
  public LoadOptions(String options, int numberOfThreads, String indexCreationPolicy, boolean createIndexesIfNoErrors)
  {
    this();
    if (options != null)
    {
      for (String option : options.split(";"))
      {
        int eq = option.indexOf('=');
        if (eq < 0)
        {
          continue;
        }
        String key = option.substring(0, eq).trim();
        String value = option.substring(eq + 1).trim();
        if (key.equals("ErrorThreshold"))
        {
          errorThreshold = Integer.parseInt(value);
        }
        else if (key.equals("IgnoreDuplicates"))
        {
          ignoreDuplicates = value.equals("Y");
        }
        else if (key.equals("ResumeSCN"))
        {
          resumeFromSCN = Long.valueOf(value);
        }
        else if (key.equals("DirectLoad"))
        {
          directLoad = value.equals("Y");
        }
        else if (key.equals("LocalOnly"))
        {
          localOnly = value.equals("Y");
        }
        else if (key.equals("NumReaders"))
        {
          readers = Integer.parseInt(value);
        }
      }
    }
    this.numberOfThreads = numberOfThreads;
    this.indexCreationPolicy = IndexCreationPolicy.NO_COPY_IDXS;
    for (IndexCreationPolicy policy : IndexCreationPolicy.values())
    {
      if (policy.toString().equalsIgnoreCase(indexCreationPolicy))
      {
        this.indexCreationPolicy = policy;
      }
    }
    this.createIndexesIfNoErrors = createIndexesIfNoErrors;
  }

  /** One load of each table, four threads of which one reads, stop at the first error, no resume SCN. */
  public void setDefaultValues()
  {
    parallelLoads = Common.DISABLE_PARALLEL_LOADS;
    numberOfThreads = Common.DEFAULT_PARALLEL_THREAD_COUNT;
    errorThreshold = 1;
    ignoreDuplicates = false;
    resumeFromSCN = null;
    directLoad = false;
    localOnly = false;
    readers = 1;
  }

  public int getParallelLoads()
  {
    return parallelLoads;
  }

  public void setParallelLoads(int parallelLoads)
  {
    this.parallelLoads = parallelLoads;
  }

  public int getNumberOfThreads()
  {
    return numberOfThreads;
  }

  public void setNumberOfThreads(int numberOfThreads)
  {
    this.numberOfThreads = numberOfThreads;
  }

  public int getErrorThreshold()
  {
    return errorThreshold;
  }

  public void setErrorThreshold(int errorThreshold)
  {
    this.errorThreshold = errorThreshold;
  }

  public boolean isIgnoreDuplicates()
  {
    return ignoreDuplicates;
  }

  public void setIgnoreDuplicates(boolean ignoreDuplicates)
  {
    this.ignoreDuplicates = ignoreDuplicates;
  }

  public Long getResumeFromSCN()
  {
    return resumeFromSCN;
  }

  public void setResumeFromSCN(Long resumeFromSCN)
  {
    this.resumeFromSCN = resumeFromSCN;
  }

  public boolean isDirectLoad()
  {
    return directLoad;
  }

  public void setDirectLoad(boolean directLoad)
  {
    this.directLoad = directLoad;
  }

  public boolean isLocalOnly()
  {
    return localOnly;
  }

  public void setLocalOnly(boolean localOnly)
  {
    this.localOnly = localOnly;
  }

  public int getReaders()
  {
    return readers;
  }

  public void setReaders(int readers)
  {
    this.readers = readers;
  }

  public IndexCreationPolicy getIndexCreationtPolicy()
  {
    return indexCreationPolicy;
  }

  public void setIndexCreationPolicy(IndexCreationPolicy indexCreationPolicy)
  {
    this.indexCreationPolicy = indexCreationPolicy;
  }

  public boolean createIndexesIfNoErrors()
  {
    return createIndexesIfNoErrors;
  }

  public void setCreateIndexesIfNoErrors(boolean createIndexesIfNoErrors)
  {
    this.createIndexesIfNoErrors = createIndexesIfNoErrors;
  }

  /** The ttLoadFromOracle options: the grid's data instances load with LocalOnly, others with DirectLoad. */
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("ErrorThreshold=").append(errorThreshold).append(';');
    sb.append("IgnoreDuplicates=").append(ignoreDuplicates ? "Y" : "N").append(';');
    if (resumeFromSCN != null)
    {
      sb.append("ResumeSCN=").append(resumeFromSCN).append(';');
    }
    if (Boolean.TRUE.equals(Common.isGrid()))
    {
      sb.append("LocalOnly=").append(localOnly ? "Y" : "N").append(';');
    }
    else
    {
      sb.append("DirectLoad=").append(directLoad ? "Y" : "N").append(';');
    }
    sb.append("NumReaders=").append(readers).append(';');
    return sb.toString();
  }
}
