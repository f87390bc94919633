/*
 * Keeps scheduler jobs in a YAML file and in a name-keyed map held in memory. The constructor
 * makes sure the file and its directory exist, seeding a new file with a commented-out sample job,
 * and then loads it. loadJobs rebuilds the map from the file, validating each job and rejecting
 * duplicate names. addJob, editJob and removeJob change the map and then rewrite the whole file
 * through save. save drops null properties and writes the jobs in name order under a top-level
 * "jobs" key. The map is static, so all instances share it and each load replaces whatever any of
 * them held.
 */
package oracle.dbtools.raptor.scheduler;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import oracle.dbtools.core.io.file.HomeFolder;
import oracle.dbtools.raptor.scheduler.exceptions.InvalidJobException;
import oracle.dbtools.raptor.scheduler.job.Job;
import oracle.dbtools.raptor.scheduler.job.JobValidator;
import oracle.dbtools.raptor.scheduler.job.JobsList;
import oracle.dbtools.raptor.scheduler.reporting.ReportLine;
import oracle.dbtools.raptor.scheduler.reporting.Reporter;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.introspector.Property;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

public class SchedulerFile {

	public static final Path DEFAULT_SCHEDULER_FILE_PATH;
	private static final String DEFAULT_SCHEDULER_DIR_NAME = "schedules";
	private final static String DEFAULT_SCHEDULER_FILE_NAME = "scheduler";
	static {
		DEFAULT_SCHEDULER_FILE_PATH = defaultFilePath();
	}

	/**
	 * The default file, schedules/scheduler.yaml under the system home folder, as the home folder
	 * is now (DEFAULT_SCHEDULER_FILE_PATH holds it as it was when the class was loaded).
	 */
	public static Path defaultFilePath() {
		final HomeFolder userFolder = HomeFolder.ofSystem();
		return userFolder.path().resolve(DEFAULT_SCHEDULER_DIR_NAME).resolve(DEFAULT_SCHEDULER_FILE_NAME+ ".yaml");
	}

	/**
	 * Keys are job names, so iteration, and with it the saved file, follows name order. Being
	 * static, this one map is read and written by every SchedulerFile. The concurrent skip list
	 * lets other threads read it while it is updated.
	 */
	private final static Map<String, Job> jobs = new ConcurrentSkipListMap<>();
	
	private final Path filePath;
	private final Yaml yaml;

	private final JobValidator jobValidator = new JobValidator();
	private final Reporter reporter = new Reporter();

	public SchedulerFile() {
		this(defaultFilePath());
	}

	public SchedulerFile(Path filePath) {

		// this variable assignments must be in that ordered.
		this.filePath = getOrCreateSchedulerFile(filePath);
		this.yaml = new Yaml();
		loadJobs();
	}

	private Path getOrCreateSchedulerFile(Path schedulerFilePath) {
		try {
			Path schedulerFileDir = schedulerFilePath.getParent();
			if (Files.notExists(schedulerFileDir)) {
				Files.createDirectories(schedulerFileDir);
			}
			if (Files.notExists(schedulerFilePath)) {
				Files.createFile(schedulerFilePath);
				// A fresh file gets "jobs:" and a commented sample, so users see the expected
				// layout before adding real jobs.
				Files.write(schedulerFilePath, getSampleJobCommentedOut().getBytes(StandardCharsets.UTF_8));
			}
			return schedulerFilePath;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public List<Job> loadJobs() {
		// Cleared first, so jobs deleted from the file also disappear from the map on reload.
		jobs.clear();

		try (InputStream inputStream = Files.newInputStream(this.filePath);) {

			// An empty file makes loadAs return null, which is handled below as no jobs.
			JobsList jobsList = yaml.loadAs(inputStream, JobsList.class);
			reporter.reportForAllJobs(
					ReportLine.ofNow(FileStatus.SCHEDULE_FILE_LOADED,
									 ReportLine.Token.of("SCHEDULE_FILE", filePath.toString())));

			if (jobsList == null) {
				return new ArrayList<>();
			}
			List<Job> jbs = jobsList.getJobs();
			for (Job job : jbs) {
				jobValidator.validate(job);
				String name = job.getName();
				// Names must be unique within the file: a second entry named "nightly" raises
				// InvalidJobException, which the catch below reports and wraps.
				if (this.jobs.containsKey(name)) {
					throw new InvalidJobException(SchedulerMessages.format("DUPLICATE_JOB_NAME", name, job));
				} else {
					this.jobs.put(name, job);
				}
			}
			reporter.reportForAllJobs(ReportLine.ofNow(FileStatus.SCHEDULE_FILE_VALIDATED,
								     ReportLine.Token.of("SCHEDULE_FILE", filePath.toString())));
			// A copy, so the caller can change the returned list without touching the loaded one.
			return new ArrayList<>(jbs);
		} catch (IOException | RuntimeException e) {
			reporter.reportForAllJobs(ReportLine.ofNow(FileStatus.SCHEDULE_FILE_ERROR, ReportLine.Token.error(e.getMessage())));
			throw new IllegalStateException(SchedulerMessages.getString("ERROR_LOADING_FILE"), e);
		}
	}

	public void addJob(Job job) throws IOException {

		// Validation runs before the map changes, so an invalid job leaves both map and file as
		// they were.
		jobValidator.validate(job);

		// Unlike loadJobs there is no duplicate check: a job with an existing name replaces the
		// old entry.
		this.jobs.put(job.getName(), job);
		save();
	}

	public void editJob(String name, Job newJob) throws IOException {
		jobValidator.validate(newJob);
		if (this.jobs.containsKey(name)) {
			// Removing first lets an edit rename a job. Editing "a" into a job named "b" leaves
			// only "b", and if "b" already existed it is replaced.
			this.jobs.remove(name);
			this.jobs.put(newJob.getName(), newJob);
			save();
		} else {
			// An unknown name changes nothing and writes no file.
			throw new IllegalStateException("Could not found a job with name: " + name);
		}
	}

	public void removeJob(String name) throws IOException {
		// Removing a name that is not present is a no-op and leaves the file untouched.
		if (this.jobs.containsKey(name)) {
			this.jobs.remove(name);
			save();
		}
	}

	private void save() throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		options.setIndent(2);
		options.setIndicatorIndent(0);
		options.setPrettyFlow(true);
		options.setDefaultScalarStyle(DumperOptions.ScalarStyle.PLAIN);
		SkipNullRepresenter representer = new SkipNullRepresenter(options);
		// Tagging Job as a plain map keeps Java class tags out of the output, so entries are
		// written as ordinary YAML mappings.
		representer.addClassTag(Job.class, Tag.MAP);

		// protect the writing of the file against concurrent overwrites
		synchronized (this) {
			// The writer truncates the file and rewrites it entirely from the full map on every
			// change.
			try (Writer writer = Files.newBufferedWriter(this.filePath, StandardCharsets.UTF_8)) {
				Yaml yml = new Yaml(representer, options);
				// keep the jobs under a top-level "jobs" key
				yml.dump(Map.of("jobs", jobs.values().toArray()), writer);
			}
		}
		
	}

	/**
	 * Returning null for a null-valued property leaves that property out of the dump, so unset job
	 * fields are not written as null entries.
	 */
	private static class SkipNullRepresenter extends Representer {
		public SkipNullRepresenter(DumperOptions options) {
			super(options);
		}

		@Override
		protected NodeTuple representJavaBeanProperty(Object javaBean, Property property,
													  Object propertyValue, Tag customTag) {
			if (propertyValue == null) {
				return null;
			} else {
				return super.representJavaBeanProperty(javaBean, property, propertyValue, customTag);
			}
		}
	}

	/**
	 * Statuses for file-level report lines: loaded once parsed, validated after every job passes,
	 * error on any failure while loading.
	 */
	public enum FileStatus implements ReportLine.Status {
		SCHEDULE_FILE_VALIDATED,
		SCHEDULE_FILE_LOADED,
		SCHEDULE_FILE_ERROR;
	}

    /**
     * Uses the platform line separator, so the seeded file matches local line endings.
     */
    private String getSampleJobCommentedOut() {
        return "jobs:" + System.lineSeparator() +
               "# - name: job-example" + System.lineSeparator() +
               "#   cron: 0/2 * * * * ? *" + System.lineSeparator() +
               "#   connection: named-conn-example" + System.lineSeparator() +
               "#   payload: desc employees" + System.lineSeparator();
        }

    public Path getFilePath() {
        return this.filePath;
    }
}
