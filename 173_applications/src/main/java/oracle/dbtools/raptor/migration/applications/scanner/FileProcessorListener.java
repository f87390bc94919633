package oracle.dbtools.raptor.migration.applications.scanner;

import java.util.ArrayList;

/** Listens to a scan: the events of the application and its files, and the matches of each file. */
public interface FileProcessorListener
{
  void raiseEvent(FileProcessorEvent e);

  void raiseEvent(ArrayList<FileProcessorArtifactEvent> events);
}
