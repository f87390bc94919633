/*
 * Implements the Subversion side of the versioning helper for design files. Working-copy queries
 * and commands go through one IDE client adapter, while merge, reintegrate and copy each build a
 * short-lived SVNKit client manager that authenticates with credentials from the resolved
 * repository. Many commands wrap the client call between beginOperation and endOperation, the
 * latter in a finally block. beginOperation resolves the repository from a URL, or by walking up a
 * file's parents. Failures go through logException instead of being thrown. Status queries are
 * filtered and turned into storable-object statuses whose ID, name and parent come from the
 * dm:properties property, cached per URL, and a merge event handler collects the statuses of
 * merged and conflicted files for later display.
 */
package oracle.dbtools.crest.fcp.vcs.svn;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.tree.TreeNode;

import oracle.dbtools.crest.fcp.DisplayableLocatableNode;
import oracle.dbtools.crest.fcp.Messages;
import oracle.dbtools.crest.fcp.vcs.DeletedFile;
import oracle.dbtools.crest.fcp.vcs.MergeConflict;
import oracle.dbtools.crest.fcp.vcs.RevisionRange;
import oracle.dbtools.crest.fcp.vcs.StorableObjectStatus;
import oracle.dbtools.crest.fcp.vcs.VCSClientHelper;
import oracle.dbtools.crest.fcp.vcs.VersioningTreeNode;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.metadata.XMLTransformationManager;
import oracle.dbtools.crest.swingui.ApplicationView;
import oracle.dbtools.crest.swingui.LogReport;
import oracle.dbtools.crest.util.FileUtils;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.crest.util.string.StringUtilities;
import oracle.ide.Ide;
import oracle.ide.model.Displayable;
import oracle.jdeveloper.vcs.util.VCSComponents;
import oracle.jdeveloper.vcs.vop.DisplayProperty;
import oracle.jdeveloper.vcs.vop.DisplayableCellRenderer;
import oracle.jdeveloper.vcs.vop.MutableVersionOperationModel;
import oracle.jdeveloper.vcs.vop.VersionOperationModel;
import oracle.jdeveloper.vcs.vop.VersionOperationPanel;
import oracle.jdevimpl.vcs.svn.SVNExceptionHandler;
import oracle.jdevimpl.vcs.svn.SVNExceptionWrapper;
import oracle.jdevimpl.vcs.svn.SVNOperationLogger;
import oracle.jdevimpl.vcs.svn.SVNURLInfoCache;
import oracle.jdevimpl.vcs.svn.model.SVNAuthInfo;
import oracle.jdevimpl.vcs.svn.model.SVNRepositoryInfo;
import oracle.jdevimpl.vcs.svn.op.ui.SVNVersionOperationPanel;
import oracle.jdevimpl.vcs.svn.util.CheckboxProperty;
import oracle.jdevimpl.vcs.svn.util.SVNUtil;
import oracle.jdevimpl.vcs.vop.ClientDisplayProperty;

import org.tigris.subversion.javahl.ClientException;
import org.tigris.subversion.svnclientadapter.ISVNClientAdapter;
import org.tigris.subversion.svnclientadapter.ISVNInfo;
import org.tigris.subversion.svnclientadapter.ISVNLogMessage;
import org.tigris.subversion.svnclientadapter.ISVNMergeInfo;
import org.tigris.subversion.svnclientadapter.ISVNProperty;
import org.tigris.subversion.svnclientadapter.ISVNStatus;
import org.tigris.subversion.svnclientadapter.SVNClientException;
import org.tigris.subversion.svnclientadapter.SVNDiffSummary;
import org.tigris.subversion.svnclientadapter.SVNInfoUnversioned;
import org.tigris.subversion.svnclientadapter.SVNNodeKind;
import org.tigris.subversion.svnclientadapter.SVNRevision;
import org.tigris.subversion.svnclientadapter.SVNRevisionRange;
import org.tigris.subversion.svnclientadapter.SVNStatusKind;
import org.tigris.subversion.svnclientadapter.SVNUrl;
import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.BasicAuthenticationManager;
import org.tmatesoft.svn.core.internal.wc.DefaultSVNOptions;
import org.tmatesoft.svn.core.wc.ISVNConflictHandler;
import org.tmatesoft.svn.core.wc.ISVNEventHandler;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNConflictChoice;
import org.tmatesoft.svn.core.wc.SVNConflictDescription;
import org.tmatesoft.svn.core.wc.SVNConflictResult;
import org.tmatesoft.svn.core.wc.SVNCopyClient;
import org.tmatesoft.svn.core.wc.SVNCopySource;
import org.tmatesoft.svn.core.wc.SVNDiffClient;
import org.tmatesoft.svn.core.wc.SVNDiffOptions;
import org.tmatesoft.svn.core.wc.SVNEvent;
import org.tmatesoft.svn.core.wc.SVNEventAction;
import org.tmatesoft.svn.core.wc.SVNMergeFileSet;
import org.tmatesoft.svn.core.wc.SVNStatusType;

/**
 * Singleton: the private constructor and the eagerly built instance mean every caller shares one
 * client adapter, one property cache and one merge event handler.
 */
public class SVNClientHelper extends
		VCSClientHelper<ISVNLogMessage, SVNRevision, ISVNStatus, SVNUrl, ISVNInfo, SVNDiffSummary, ISVNProperty> {
    /**
     * Filled by convertToStorableObjectStatuses, and nothing in this class clears it. The key is
     * the object ID, or the parent ID, an underscore and the object ID for relational proxy
     * classes that have a parent. A later status with the same key replaces the earlier helper.
     */
    public static final Map<String, SVNObjectHelper> svnOHMap = new HashMap<String, SVNObjectHelper>();
	private static final Logger LOGGER = new Logger(SVNClientHelper.class);
	/**
	 * Used by the sort in convertToStorableObjectStatuses; it holds no state.
	 */
	private static final PathComparator PATH_COMPARATOR = new PathComparator();
	/**
	 * Created when the class loads, so the constructor's client lookup runs at that moment.
	 */
	protected static final SVNClientHelper instance = new SVNClientHelper();

	protected ISVNClientAdapter client;
	protected SVNExceptionHandler svnExceptionHandler;
	protected SVNOperationLogger svnOperationLogger;
	/**
	 * Maps an item URL to its dm:properties text as read by readProperties. Null or empty entries
	 * are stored too, but they are looked up again on the next read because readProperties treats
	 * them as a miss.
	 */
	protected Map<SVNUrl, String> svnPropertiesCache;

	/**
	 * If obtaining the IDE client adapter throws, the exception only goes through logException and
	 * construction still completes.
	 */
	private SVNClientHelper() {
		svnExceptionHandler = new SVNExceptionHandler();
		svnOperationLogger = SVNOperationLogger.getInstance();
		svnPropertiesCache = new HashMap<SVNUrl, String>();
		try {
			this.client = SVNUtil.getIDEClientAdapter();
		} catch (SVNClientException ex) {
			logException(ex);
		}
	}

	public static SVNClientHelper getInstance() {
		return instance;
	}

	/**
	 * Asks the working copy only. An unversioned path comes back as SVNInfoUnversioned, and any
	 * client error is also read as not versioned, so callers cannot tell a broken working copy
	 * from an unversioned file.
	 */
	@Override
	public boolean isVersioned(File file) {
		if (null == file) {
			return false;
		}
		try {
			ISVNInfo info = client.getInfoFromWorkingCopy(file);
            return !(info instanceof SVNInfoUnversioned);
		} catch (SVNClientException ex) {
			return false;
		}
	}

	/**
	 * Checks a repository URL string: a malformed string, a client error or an unversioned result
	 * all give false. beginOperation registers the repository with the operation logger before the
	 * remote lookup.
	 */
	@Override
	public boolean exists(String s) {
		try {
			SVNUrl svnUrl = new SVNUrl(s);
			beginOperation(svnUrl, null, "exists");
			ISVNInfo info = null;
			info = client.getInfo(svnUrl);
            return !(info instanceof SVNInfoUnversioned);
		} catch (SVNClientException ex) {
			return false;
		} catch (MalformedURLException ex) {
			return false;
		}
	}

	/**
	 * Returns -1 when the working copy has no revision for the file and 0 when the client throws,
	 * so callers can tell the two cases apart only by these values.
	 */
	@Override
	public long getRevision(File file) {
		try {
			SVNRevision.Number revisionNumber = client
					.getInfoFromWorkingCopy(file).getRevision();
			if (revisionNumber == null) {
				return -1;
			}
			return revisionNumber.getNumber();
		} catch (SVNClientException ex) {
			return 0;
		}
	}

	/**
	 * Unlike getRevision, a missing last-changed revision and a client error both give 0.
	 */
	@Override
	public long getLastChangedRevision(File file) {
		try {
			SVNRevision.Number revisionNumber = client
					.getInfoFromWorkingCopy(file).getLastChangedRevision();
			return revisionNumber == null ? 0 : revisionNumber.getNumber();
		} catch (SVNClientException ex) {
			return 0;
		}
	}

	/**
	 * Reads the file's merge info at endRevision, or at HEAD when that is null, and looks for the
	 * entry whose path equals pathToMerge exactly. For listed ranges 3-5 and 9-12 on that path the
	 * result is 12, the end of the last range in the order returned. Null means there is no entry,
	 * the entry has no ranges, or an error occurred.
	 */
	@Override
	public Long getLastMergedRevision(File file, Long endRevision,
			String pathToMerge) {
		try {
			beginOperation(null, file, "getLastMergedRevision");
			// The revision number travels through its text form, which is why ParseException is
			// caught below.
			SVNRevision revision = endRevision == null ? SVNRevision.HEAD
					: SVNRevision.getRevision(endRevision.toString());
			ISVNMergeInfo mergeInfo = client.getMergeInfo(file, revision);

			if (mergeInfo != null) {
				String[] paths = mergeInfo.getPaths();
				for (String path : paths) {
					if (path.equals(pathToMerge)) {
						SVNRevisionRange[] ranges = mergeInfo
								.getRevisions(pathToMerge);
						if (ranges != null && ranges.length > 0) {
							// The end of the last merged range is returned, parsed from its
							// string form.
							long endRange = Long.parseLong(ranges[ranges.length - 1]
									.getToRevision().toString());
							return Long.valueOf(endRange);
						} else {
							return null;
						}
					}
				}
			}
			return null;
		} catch (SVNClientException ex) {
			logException("getLastMergedRevision", ex);
			return null;
		} catch (ParseException ex) {
			logException("getLastMergedRevision", ex);
			return null;
		} finally {
			endOperation();
		}
	}

	/**
	 * Returns null after logging when the client throws.
	 */
	@Override
	public ISVNInfo doInfo(File file) {
		try {
			return client.getInfoFromWorkingCopy(file);
		} catch (SVNClientException ex) {
			logException("doInfo", ex);
		}
		return null;
	}

	/**
	 * Directories are added with the force flag passed through; plain files are added without it.
	 */
	@Override
	protected void doAdd(File file, boolean force) {
		try {
			if (file.isDirectory()) {
				client.addDirectory(file, force);
			} else {
				client.addFile(file);
			}
		} catch (SVNClientException ex) {
			logException("doAdd", ex);
		}
	}

	/**
	 * Each directory first has the files inside it recorded, removed and optionally committed by
	 * doRemoveLocalFilesFirst, which can show a dialog. Afterwards the whole array is removed with
	 * force set to true.
	 */
	@Override
	public void doRemove(File[] files) {
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				doRemoveLocalFilesFirst(files[i]);
			}
		}
		try {
			client.remove(files, true);
		} catch (SVNClientException ex) {
			logException("doRemove", ex);
		}
	}

	/**
	 * The status is non-recursive, so the first entry is the file itself. An unversioned file or a
	 * status error gives an empty list and therefore false.
	 */
	@Override
	public boolean isDeleted(File file) {
		List<ISVNStatus> statuses = doStatus(file, false);
		return !statuses.isEmpty()
				&& statuses.get(0).getTextStatus() == SVNStatusKind.DELETED;
	}

	/**
	 * Only versioned paths are queried. The result is the adapter's array wrapped by
	 * Arrays.asList, so it is fixed-size, while the fallback for unversioned paths and errors is a
	 * new modifiable empty list.
	 */
	@Override
	public List<ISVNStatus> doStatus(File file, boolean recurse) {
		try {
			if (isVersioned(file)) {
				try {
					beginOperation(null, file, "doStatus");
					return Arrays.asList(client.getStatus(file, true, false,
							recurse));
				} finally {
					endOperation();
				}
			}
		} catch (SVNClientException ex) {
			logException("doStatus", ex);
		}
		return new ArrayList<ISVNStatus>();
	}

    /**
     * Same versioned check and logger bracket as doStatus, but returns the single entry for the
     * file, or null when it is unversioned or on error.
     */
    public ISVNStatus getSingleStatus(File file) {
        try {
            if (isVersioned(file)) {
                try {
                    beginOperation(null, file, "doStatus");

                    return client.getSingleStatus(file);

                } finally {
                    endOperation();

                }
            }
        } catch (SVNClientException ex) {
            logException("doStatus", ex);
        }
        return null;
    }

    /**
     * True only when the working-copy status names a lock owner; unversioned files and status
     * errors give false.
     */
    public boolean isLockedInWC(File f) {
        ISVNStatus status = this.getSingleStatus(f);
        if (status != null && status.getLockOwner() != null)
            return true;
        return false;
    }

	/**
	 * Unversioned entries are dropped first, and if none remain nothing runs. The rest are updated
	 * to HEAD in one client call, with recurse passed through.
	 */
	@Override
	public void doUpdate(File[] files, boolean recurse) {
		List<File> versioned = new ArrayList<File>();
		for (File file : files) {
			if (isVersioned(file)) {
				versioned.add(file);
			}
		}
		if (versioned.size() > 0) {
			try {
				// The repository for the logger is resolved from files[0] of the original array,
				// not from the filtered list.
				beginOperation(null, files[0], "doUpdate");
				client.update(
						(File[]) versioned.toArray(new File[0]),
						SVNRevision.HEAD, recurse, true);
			} catch (SVNClientException ex) {
				logException("doUpdate", ex);
			} finally {
				endOperation();
			}
		}
	}

	/**
	 * Commits all files in one client call when their shared parent directory is versioned;
	 * otherwise it commits each file on its own with the same message.
	 */
	@Override
	public void doCommit(File[] files, String message, boolean recurse,
			boolean keepLocks) {
		// For /d/a/x.xml and /d/b/y.xml the shared root is /d/. A single file yields its own path,
		// so a one-element call never takes the per-file branch.
		String commonPath = commonPath(files);
		File commonRoot = new File(commonPath);
		// When the shared parent directory is not a working copy, the files cannot be committed
		// together. Each file is then committed on its own by recursing with a one-element array.
		// A one-element array is committed directly.
		if (!isVersioned(commonRoot) && files.length > 1) {
			for (File file : files) {
				doCommit(new File[] { file }, message, recurse, keepLocks);
			}
			return;
		}
		try {
			beginOperation(null, files[0], "doCommit");
			client.commit(files, message, recurse, keepLocks);
		} catch (SVNClientException ex) {
			logException("doCommit", ex);
		} finally {
			endOperation();
		}
	}

	/**
	 * All files are reverted inside one logger bracket. A client error on one file ends the loop,
	 * so the files after it stay unreverted.
	 */
	@Override
	public void doRevert(File[] files, boolean recurse) {
		try {
			beginOperation(null, files[0], "doRevert");
			for (File file : files) {
				client.revert(file, recurse);
			}
		} catch (SVNClientException ex) {
			logException("doRevert", ex);
		} finally {
			endOperation();
		}
	}

	@Override
	public void doCleanup(File file) {
		try {
			beginOperation(null, file, "doCleanup");
			client.cleanup(file);
		} catch (SVNClientException ex) {
			logException("doCleanup", ex);
		} finally {
			endOperation();
		}
	}

	/**
	 * Returns the adapter's content stream for the URL at the revision, or null after logging on
	 * error; the caller owns the returned stream and has to close it.
	 */
	@Override
	public InputStream doGetRevision(SVNUrl url, SVNRevision revision) {
		InputStream is;
		try {
			beginOperation(url, null, "doGetRevision");
			is = client.getContent(url, revision);
		} catch (SVNClientException ex) {
			is = null;
			logException("doGetRevision", ex);
		} finally {
			endOperation();
		}
		return is;
	}

	/**
	 * Same as the URL form, but the repository is resolved by walking up from the file.
	 */
	@Override
	public InputStream doGetRevision(File file, SVNRevision revision) {
		InputStream is;
		try {
			beginOperation(null, file, "doGetRevision");
			is = client.getContent(file, revision);
		} catch (SVNClientException ex) {
			is = null;
			logException("doGetRevision", ex);
		} finally {
			endOperation();
		}
		return is;
	}

	/**
	 * Null bounds default to START and HEAD, and limit and the two flags go straight to the
	 * adapter. Any error yields an empty modifiable list instead of an exception.
	 */
	@Override
	public List<ISVNLogMessage> doGetLogMessages(SVNUrl url,
			Long startRevision, Long endRevision, boolean stopOnCopy,
			boolean discoverPath, int limit) {
		try {
			beginOperation(url, null, "doGetLogMessages");
			SVNRevision startSVNRevision = startRevision == null ? SVNRevision.START
					: SVNRevision.getRevision(startRevision.toString());
			SVNRevision endSVNRevision = endRevision == null ? SVNRevision.HEAD
					: SVNRevision.getRevision(endRevision.toString());
			// HEAD is the peg revision, so the URL is identified as it exists at HEAD before the
			// requested range is walked.
			return Arrays.asList(client.getLogMessages(url, SVNRevision.HEAD,
					startSVNRevision, endSVNRevision, stopOnCopy,
					discoverPath, limit));
		} catch (SVNClientException ex) {
			logException("doGetLogMessages", ex);
		} catch (ParseException ex) {
			logException("doGetLogMessages", ex);
		} finally {
			endOperation();
		}
		return new ArrayList<ISVNLogMessage>();
	}

	/**
	 * Same defaults and error handling as the URL form, but without an explicit peg revision.
	 */
	@Override
	public List<ISVNLogMessage> doGetLogMessages(File file,
			Long startRevision, Long endRevision, boolean stopOnCopy,
			boolean discoverPath, int limit) {
		try {
			beginOperation(null, file, "doGetLogMessages");
			SVNRevision startSVNRevision = startRevision == null ? SVNRevision.START
					: SVNRevision.getRevision(startRevision.toString());
			SVNRevision endSVNRevision = endRevision == null ? SVNRevision.HEAD
					: SVNRevision.getRevision(endRevision.toString());
			return Arrays.asList(client.getLogMessages(file, startSVNRevision,
					endSVNRevision, stopOnCopy, discoverPath, limit));
		} catch (SVNClientException ex) {
			logException("doGetLogMessages", ex);
		} catch (ParseException ex) {
			logException("doGetLogMessages", ex);
		} finally {
			endOperation();
		}
		return new ArrayList<ISVNLogMessage>();
	}

	@Override
	public void doResolved(File file) {
		try {
			beginOperation(null, file, "doResolved");
			client.resolved(file);
		} catch (SVNClientException ex) {
			logException("doMarkAsMerged", ex);
		} finally {
			endOperation();
		}
	}

	@Override
	public void doIgnore(File file, String path) {
		try {
			beginOperation(null, file, "doIgnore");
			client.addToIgnoredPatterns(file, path);
		} catch (SVNClientException ex) {
			logException("doIgnore", ex);
		} finally {
			endOperation();
		}
	}

	/**
	 * The repository for the logger comes from files[0], so the array needs at least one element.
	 * steal is passed through so that a lock held elsewhere can be taken over.
	 */
	@Override
	public void doLock(File[] files, boolean steal, String message) {
		try {
			beginOperation(null, files[0], "doLock");
			client.lock(files, message, steal);
		} catch (SVNClientException ex) {
			logException("doLock", ex);
		} finally {
			endOperation();
		}
	}

	@Override
	public void doUnlock(File[] files, boolean steal) {
		try {
			beginOperation(null, files[0], "doUnlock");
			client.unlock(files, steal);
		} catch (SVNClientException ex) {
			logException("doUnlock", ex);
		} finally {
			endOperation();
		}
	}

	/**
	 * The same revision serves as both peg and operative revision, HEAD when revisionNumber is
	 * null. Returns the property's value, or null when the property is absent or the call fails.
	 */
	@Override
	public String doGetProperty(SVNUrl url, String nameProperty,
			Long revisionNumber) {
		try {
			SVNRevision revision = (revisionNumber == null) ? SVNRevision.HEAD
					: new SVNRevision.Number(revisionNumber);
			ISVNProperty property;
			beginOperation(url, null, "doGetProperty");
			property = client.propertyGet(url, revision, revision,
					nameProperty);
			return property == null ? null : property.getValue();
		} catch (SVNClientException ex) {
			logException("doGetProperty " + url, ex);
		} finally {
			endOperation();
		}
		return null;
	}

	/**
	 * Reads from the working copy without a logger bracket. A path that does not exist on disk
	 * returns null without calling the client.
	 */
	@Override
	public String doGetProperty(File file, String nameProperty) {
		try {
			if (!file.exists()) {
				return null;
			}
			ISVNProperty property;
			property = client.propertyGet(file, nameProperty);
			return property == null ? null : property.getValue();
		} catch (SVNClientException ex) {
			logException("doGetProperty " + file.getName(), ex);
		}
		return null;
	}

	/**
	 * Returns the adapter's property array for the URL at the revision (HEAD when null), or null
	 * after logging when the URL is malformed or the call fails.
	 */
	@Override
	public ISVNProperty[] doGetProperties(String url, Long revisionNumber) {
		try {

			SVNRevision revision = (revisionNumber == null) ? SVNRevision.HEAD
					: new SVNRevision.Number(revisionNumber);
			SVNUrl svnUrl = new SVNUrl(url);
			beginOperation(svnUrl, null, "doGetProperties");
			return client.getProperties(svnUrl, revision);
		} catch (SVNClientException ex) {
			logException("doGetProperties " + url, ex);
		} catch (MalformedURLException ex) {
			logException("doGetProperties " + url, ex);
		} finally {
			endOperation();
		}
		return null;
	}

	/**
	 * Sets the property on the working-copy file only, without recursion; errors are logged under
	 * the label saveProperties.
	 */
	@Override
	public void doSetProperty(File file, String propertyName, String propertyvalue) {
		try {
			client.propertySet(file, propertyName, propertyvalue, false);
		} catch (SVNClientException ex) {
			logException("saveProperties " + file.getName(), ex);
		}
	}

	/**
	 * Compares the two URLs without giving revisions. Returns the adapter's fixed-size list, or an
	 * empty modifiable list on error.
	 */
	@Override
	public List<SVNDiffSummary> doDiffSummarize(SVNUrl url1, SVNUrl url2) {
		try {
			beginOperation(url1, null, "doDiffSummarize");
			return Arrays.asList(client.diffSummarize(url1, null, url2, null,
					3, false));
		} catch (SVNClientException ex) {
			logException("doDiffSummarize", ex);
		} finally {
			endOperation();
		}
		return new ArrayList<SVNDiffSummary>();
	}

	/**
	 * Conflicts are collected into the returned list while doLowLevelMerge runs. Any exception is
	 * logged, and the conflicts gathered up to that point are still returned.
	 */
	@Override
	public List<MergeConflict> doMerge(SVNUrl fromPath, File toPath,
			List<RevisionRange> revisions, boolean dryRun,
			boolean interactivelly) {
		List<MergeConflict> mergeConflicts = new ArrayList<MergeConflict>();
		try {
			SVNRepositoryInfo repositoryInfo = beginOperation(fromPath, null,
					"doMerge");
			doLowLevelMerge(fromPath, toPath, revisions, repositoryInfo,
					mergeConflicts, dryRun, interactivelly);
		} catch (Exception ex) {
			logException("doMerge", ex);
		} finally {
			endOperation();
		}
		// Runs even when the merge failed, and updates only toPath itself because recurse is
		// false.
		doUpdate(new File[] { toPath }, false);
		return mergeConflicts;
	}

	/**
	 * Builds a fresh SVNKit manager for each call and disposes it in the finally block. Both modes
	 * install a conflict handler that records a MergeConflict with the three merge-file labels and
	 * postpones the conflict, so the merge goes on and the file stays unresolved. Interactive mode
	 * writes a text log of events and shows it in a dialog. Non-interactive mode feeds the shared
	 * mergedObjectsEventHandler and afterwards passes each conflicted file with its local label to
	 * replace.
	 */
	private void doLowLevelMerge(SVNUrl fromPath, File toPath,
			List<RevisionRange> revisions, SVNRepositoryInfo repositoryInfo,
			final List<MergeConflict> mergeConflicts, boolean dryRun,
			boolean interactivelly) throws SVNException {
        final SVNClientManager cManager = SVNClientManager.newInstance();
		try {
		final SVNDiffClient diffClient = cManager.getDiffClient();
		SVNAuthInfo authInfo = repositoryInfo.getAuthInfo();
		final DefaultSVNOptions options = (DefaultSVNOptions) diffClient
				.getOptions();
        final SVNDiffOptions diffOptions = diffClient.getMergeOptions();
		final StringBuilder log = new StringBuilder();
        // End-of-line style differences are ignored when file contents are merged.
        diffOptions.setIgnoreEOLStyle(true);
		if (interactivelly) {
			// Appends one line per event, such as Update followed by the path. Content conflicts
			// are checked before the action, so a conflicted update is logged as Conflict.
			diffClient.setEventHandler(new ISVNEventHandler() {
				public void handleEvent(SVNEvent event, double progress)
						throws SVNException {
					if (event.getContentsStatus() == SVNStatusType.CONFLICTED
							|| event.getContentsStatus() == SVNStatusType.CONFLICTED_UNRESOLVED) {
						log.append("Conflict").append(" ").append(
								event.getFile().getPath()).append('\n');
					} else if (event.getAction() == SVNEventAction.TREE_CONFLICT) {
						log.append("Tree Conflict").append(" ").append(
								event.getFile().getPath()).append('\n');
					} else if (event.getAction() == SVNEventAction.UPDATE_ADD) {
						log.append("Add").append(" ").append(
								event.getFile().getPath()).append('\n');
					} else if (event.getAction() == SVNEventAction.UPDATE_DELETE) {
						log.append("Delete").append(" ").append(
								event.getFile().getPath()).append('\n');
					} else if (event.getAction() == SVNEventAction.UPDATE_UPDATE) {
						log.append("Update").append(" ").append(
								event.getFile().getPath()).append('\n');
					} else if (event.getAction() == SVNEventAction.MERGE_COMPLETE) {
						log.append("Merge finished").append('\n');
					}
				}

				// Never cancels the merge.
				public void checkCancelled() throws SVNCancelException {
				}
			});

			options.setConflictHandler(new ISVNConflictHandler() {
				public SVNConflictResult handleConflict(
						SVNConflictDescription description) throws SVNException {
					SVNMergeFileSet mergeFiles = description.getMergeFiles();
					File nativePath = description.getPath();
					MergeConflict mConflict = new MergeConflict(nativePath,
							mergeFiles.getBaseLabel(), mergeFiles
							.getLocalLabel(), mergeFiles.getRepositoryLabel(),
							null, null);
					mergeConflicts.add(mConflict);
					return new SVNConflictResult(SVNConflictChoice.POSTPONE,
							null);
				}
			});
			diffClient.setOptions(options);
		} else {
			options.setConflictHandler(new ISVNConflictHandler() {
				public SVNConflictResult handleConflict(
						SVNConflictDescription description) throws SVNException {
					SVNMergeFileSet mergeFiles = description.getMergeFiles();
					File nativePath = description.getPath();
					MergeConflict mConflict = new MergeConflict(nativePath,
							mergeFiles.getBaseLabel(), mergeFiles
							.getLocalLabel(), mergeFiles.getRepositoryLabel(),
							null, null);
					mergeConflicts.add(mConflict);
					return new SVNConflictResult(SVNConflictChoice.POSTPONE,
							null);
				}
			});
			diffClient.setOptions(options);
			// Clearing first limits the handler's lists to this merge; handleEvent then fills them
			// while doMerge runs.
			mergedObjectsEventHandler.clearSVNStatuses();
			diffClient.setEventHandler(mergedObjectsEventHandler);
		}
		// Credentials come from the repository resolved by beginOperation and are installed before
		// doMerge issues any request.
		cManager.setAuthenticationManager(new BasicAuthenticationManager(
				authInfo.getUserName(), authInfo.getPassword()));

		// The URL string is parsed as already URI-encoded, the source is pegged at HEAD, and the
		// depth is infinite.
		diffClient.doMerge(SVNURL.parseURIEncoded(fromPath.toString()),
				org.tmatesoft.svn.core.wc.SVNRevision.HEAD,
				convertRevisionRanges(revisions), toPath, SVNDepth.INFINITY,
				true, false, interactivelly, dryRun);
		if (interactivelly) {
			LogReport logReport = new LogReport(ApplicationView.getInstance());
			logReport.setName("");
			logReport.setLog(log.toString());
			logReport.showDialog(new Dimension(750, 550));
		} else {
			// replace runs only after the merge returns, once for each conflict in the order the
			// handler reported them.
			for (MergeConflict mergeConflict : mergeConflicts) {
				replace(mergeConflict.getLocalFile(), mergeConflict.getLocalLabel());
			}
		}
		} finally {
			cManager.dispose();
		}
	}

	/**
	 * Converts each range to SVNKit's start-exclusive form by lowering the start by one: 5..8
	 * becomes 4..8, which applies the changes of revisions 5, 6, 7 and 8.
	 */
	private List<org.tmatesoft.svn.core.wc.SVNRevisionRange> convertRevisionRanges(
			List<RevisionRange> revisions) {
		List<org.tmatesoft.svn.core.wc.SVNRevisionRange> mRevisions = new ArrayList<org.tmatesoft.svn.core.wc.SVNRevisionRange>(
				revisions.size());
		for (RevisionRange rr : revisions) {
			Long rFirstRev = rr.getStartRevision() - 1;
			Long rLastRev = rr.getEndRevision();
			org.tmatesoft.svn.core.wc.SVNRevision firstRev = org.tmatesoft.svn.core.wc.SVNRevision.create(rFirstRev);
			org.tmatesoft.svn.core.wc.SVNRevision secondRev = org.tmatesoft.svn.core.wc.SVNRevision.create(rLastRev);
			mRevisions.add(new org.tmatesoft.svn.core.wc.SVNRevisionRange(firstRev,
					secondRev));
		}
		return mRevisions;
	}

	/**
	 * Reintegrates the branch at path into toPath with a fresh SVNKit manager, records conflicts
	 * into the caller's list and postpones them, and returns false when anything throws. Unlike
	 * doLowLevelMerge, this method parses the URL as decoded text and always uses the shared event
	 * handler.
	 */
	@Override
	public boolean doMergeReintegrate(SVNUrl path, File toPath,
			final List<MergeConflict> mergeConflicts) {
		SVNClientManager cManage = SVNClientManager.newInstance();
		final SVNDiffClient diffClient = cManage.getDiffClient();
		final DefaultSVNOptions options = (DefaultSVNOptions) diffClient
				.getOptions();
		boolean result = true;
		try {
			SVNRepositoryInfo repositoryInfo = beginOperation(path, null,
					"doMergeReintegrate");
			SVNAuthInfo authInfo = repositoryInfo.getAuthInfo();
			cManage.setAuthenticationManager(new BasicAuthenticationManager(
					authInfo.getUserName(), authInfo.getPassword()));
			SVNURL url = SVNURL.parseURIDecoded(path.toString());
			mergedObjectsEventHandler.clearSVNStatuses();
			diffClient.setEventHandler(mergedObjectsEventHandler);
            diffClient.getMergeOptions().setIgnoreEOLStyle(true);
			options.setConflictHandler(new ISVNConflictHandler() {
				public SVNConflictResult handleConflict(
						SVNConflictDescription description) throws SVNException {
					SVNMergeFileSet mergeFiles = description.getMergeFiles();
					File nativePath = description.getPath();
					MergeConflict mConflict = new MergeConflict(nativePath,
							mergeFiles.getBaseLabel(), mergeFiles
							.getLocalLabel(), mergeFiles.getRepositoryLabel(),
							null, null);
					mergeConflicts.add(mConflict);
					return new SVNConflictResult(SVNConflictChoice.POSTPONE,
							null);
				}
			});
			// The peg revision is null and dryRun is false, so the working copy is changed.
			diffClient.doMergeReIntegrate(url, null, toPath, false);
		} catch (Exception ex) {
			result = false;
			logException("doMergeReintegrate", ex);
		} finally {
			endOperation();
			cManage.dispose();
		}
		return result;
	}

	/**
	 * Copies sourceUrl into destinationFile at the given revision, used as both peg and operative
	 * revision, with credentials from the resolved repository. Every error, including a malformed
	 * URL, is logged.
	 */
	@Override
	public void doCopy(String sourceUrl, File destinationFile, Long revision) {
		try {
			SVNRepositoryInfo repositoryInfo = beginOperation(
					new SVNUrl(sourceUrl), null, "doCopy");
			SVNAuthInfo authInfo = repositoryInfo.getAuthInfo();
			SVNClientManager cManage = SVNClientManager.newInstance();
			try {
			SVNCopyClient copyClient = cManage.getCopyClient();
			org.tmatesoft.svn.core.wc.SVNRevision svnRevision = org.tmatesoft.svn.core.wc.SVNRevision
					.create(revision);
			cManage.setAuthenticationManager(new BasicAuthenticationManager(
					authInfo.getUserName(), authInfo.getPassword()));
			SVNCopySource copySource = new SVNCopySource(svnRevision,
					svnRevision, SVNURL.parseURIDecoded(sourceUrl));
			// The flags ask for a copy rather than a move, with no parent creation, failing if the
			// destination already exists.
			copyClient.doCopy(new SVNCopySource[] { copySource },
					destinationFile, false, false, true);
			} finally {
				cManage.dispose();
			}
		} catch (Exception ex) {
			logException("doCopy", ex);
		} finally {
			endOperation();
		}
	}

	/**
	 * Collects the statuses of the design folder into one HashSet, adds those of the default
	 * system-types folder when it lies outside the design, and then converts the set.
	 */
	@Override
	public List<StorableObjectStatus> getStatuses(Design design,
			boolean includeSubStatuses, boolean showAll, boolean asParent) {
        HashSet<ISVNStatus> statuses = new HashSet<ISVNStatus>();
		String defaultSystemTypesPath = XMLTransformationManager
				.getDefaultSystemTypesPath();
		String designPath = design.getDesignPath();
		filterStatuses(statuses, doStatus(new File(designPath),
				includeSubStatuses), includeSubStatuses, asParent);
		// isSubfolder(a, b) is true when a equals b or lies below it, so a system-types folder
		// inside the design is not scanned twice.
		if (!isSubfolder(new File(defaultSystemTypesPath), new File(designPath))) {
			filterStatuses(statuses, doStatus(new File(defaultSystemTypesPath),
					includeSubStatuses), includeSubStatuses, asParent);
		}
		return convertToStorableObjectStatuses(design, statuses,
				includeSubStatuses, showAll);
	}

	/**
	 * Adds to statuses only the entries worth showing. With includeSubStatuses, an entry needs a
	 * last-changed revision above 0 and a repository-side text or property status other than NONE.
	 * Otherwise, when asParent is set, entries with no property status and an unversioned or NONE
	 * text status are skipped; any other entry is kept when its text or property status is neither
	 * NONE nor NORMAL.
	 */
	private void filterStatuses(Set<ISVNStatus> statuses,
			List<ISVNStatus> svnStatuses, boolean includeSubStatuses,
			boolean asParent) {
		if (includeSubStatuses) {
			for (ISVNStatus status : svnStatuses) {
				SVNRevision.Number revisionNumber = status
						.getLastChangedRevision();
				if (revisionNumber != null && revisionNumber.getNumber() > 0L) {
					if (status.getRepositoryPropStatus() != org.tigris.subversion.svnclientadapter.SVNStatusKind.NONE
							|| status.getRepositoryTextStatus() != org.tigris.subversion.svnclientadapter.SVNStatusKind.NONE) {
						statuses.add(status);
					}
				}
			}
		} else {
			for (ISVNStatus status : svnStatuses) {
				if (asParent
						&& (status.getPropStatus() == org.tigris.subversion.svnclientadapter.SVNStatusKind.NONE)
						&& (status.getTextStatus() == SVNStatusKind.UNVERSIONED || status
						.getTextStatus() == org.tigris.subversion.svnclientadapter.SVNStatusKind.NONE)) {
					continue;
				} else if ((status.getPropStatus() != org.tigris.subversion.svnclientadapter.SVNStatusKind.NONE && status
						.getPropStatus() != org.tigris.subversion.svnclientadapter.SVNStatusKind.NORMAL)
						|| (status.getTextStatus() != org.tigris.subversion.svnclientadapter.SVNStatusKind.NONE && status
						.getTextStatus() != org.tigris.subversion.svnclientadapter.SVNStatusKind.NORMAL)) {
					// on the child nodes exclude status unchanged
					statuses.add(status);
				}
			}
		}
	}

	/**
	 * Walks up file's parents one level per call until it reaches parent (true) or runs out of
	 * parents (false). The comparison uses File.equals, so both paths have to be in the same form.
	 */
	private boolean isSubfolder(File file, File parent) {
		if (file == null || parent == null) {
			return false;
		}
		if (file.equals(parent)) {
			return true;
		}
		return isSubfolder(file.getParentFile(), parent);
	}

	/**
	 * Builds the table panel with a status column and a checkbox column. For each
	 * VersioningTreeNode row, the model's first property gets a location label made from the
	 * grandparent and parent names, for example Design \ Tables, and the status column gets the
	 * node's text status. Every row gets the checkbox's prototype value.
	 */
	@Override
	public VersionOperationPanel createVersionOperationTablePanel(
			List<DisplayableLocatableNode> nodes) {
		DisplayProperty[] displayProperties = new DisplayProperty[2];
		displayProperties[0] = new ClientDisplayProperty(Messages.getString("SVNClientHelper.Status"), null,
				2, "M", null, String.class, 50);
		displayProperties[1] = new CheckboxProperty();
		MutableVersionOperationModel flm = VCSComponents.createFileListerModel(
				nodes, displayProperties);
		for (int i = 0; i < flm.getCount(); i++) {
			DisplayableLocatableNode node = (DisplayableLocatableNode) flm
					.getItem(i);
			if (node instanceof VersioningTreeNode) {
				VersioningTreeNode vtn = (VersioningTreeNode) node;
				TreeNode parent = vtn.getParent();
				if (parent != null) {
					StringBuilder sb = new StringBuilder();
					String parentNodeName = parent.toString();
					TreeNode parentParent = parent.getParent();
					if (parentParent != null) {
						String parentParentNodeName = parentParent.toString();
						if (StringUtilities.isNotEmpty(parentParentNodeName)) {
							sb.append(parentParentNodeName);
							sb.append(" \\ ");
						}
					}
					// Empty names are left out, so a node whose grandparent has an empty name
					// shows only its parent's name.
					if (StringUtilities.isNotEmpty(parentNodeName)) {
						sb.append(parentNodeName);
					}
					flm
					.setProperty(i, flm.getProperties()[0], sb.toString());
				}
				flm.setProperty(i, displayProperties[0], vtn
						.getStorableObjectStatus().getTextStatus());
			}
			flm.setProperty(i, displayProperties[1],
					displayProperties[1].getPrototypeValue());
		}
		SVNVersionOperationPanel vop = new SVNVersionOperationPanel();
		vop.installModel(flm);
		// Cells that hold a Displayable show its long label instead of the default text.
		vop.setDefaultRenderer(Displayable.class,
				new DisplayableCellRenderer() {
					@Override
					public Component getTableCellRendererComponent(
							JTable table, Object value, boolean isSelected,
							boolean hasFocus, int row, int column) {
						super.getTableCellRendererComponent(table, value,
								isSelected, hasFocus, row, column);
						Displayable d = (Displayable) value;
						setText(d.getLongLabel());
						return this;
					}
				});
		return vop;
	}

	/**
	 * Reads dm:properties from the repository URL when isLocal is set. Otherwise it reads the
	 * working-copy file first and falls back to the URL when the file has none. If the text yields
	 * no ID, a helper built from the file name and parentID is returned, so the result is never
	 * null.
	 */
	public SVNObjectHelper createSVNObjectHelper(File file, SVNUrl svnUrl,
			boolean isLocal, String parentID) {
		String propertiesString = isLocal ? doGetProperty(svnUrl,
				"dm:properties", null) : doGetProperty(file, "dm:properties");
		if (!isLocal && propertiesString == null && svnUrl != null) {
			propertiesString = doGetProperty(svnUrl, "dm:properties", null);
		}
		SVNObjectHelper objectHelper = createSVNObjectHelper(file,
				propertiesString);
		return (objectHelper == null) ? createBackupSVNObjectHelper(file,
				parentID) : objectHelper;
	}

	/**
	 * Returns null when field 0 of the properties text, the ID, is missing; otherwise fields 5, 1
	 * and 2 fill the name, class name and parent ID, each parsed by getProperty.
	 */
	protected SVNObjectHelper createSVNObjectHelper(File currentFile,
			String propertiesString) {
		SVNObjectHelper objectHelper = null;
		String propertyId = getProperty(propertiesString, 0);
		if (propertyId != null) {
			objectHelper = new SVNObjectHelper();
			objectHelper.propID = propertyId;
			objectHelper.propName = getProperty(propertiesString, 5);
			objectHelper.className = getProperty(propertiesString, 1);
			objectHelper.parentID = getProperty(propertiesString, 2);
			objectHelper.fileName = currentFile.getPath();
		}
		return objectHelper;
	}

	/**
	 * For a file named T1.xml the ID and name are T1; for a.b.xml they are a.
	 */
	protected SVNObjectHelper createBackupSVNObjectHelper(File svnFile,
			String parentID) {
		SVNObjectHelper objectHelper = new SVNObjectHelper();
		// Falls back to the file name up to the first dot as the object ID. A name without a dot
		// is used whole.
		int dotIndex = svnFile.getName().indexOf('.');
		objectHelper.propID = dotIndex < 0 ? svnFile.getName() : svnFile.getName().substring(0, dotIndex);
		objectHelper.propName = objectHelper.propID;
		objectHelper.className = ModelIDObject.class.getName();
		objectHelper.parentID = parentID;
		objectHelper.fileName = svnFile.getPath();
		return objectHelper;
	}

	/**
	 * Makes two passes over the same statuses. The first fills svnOHMap for every accepted
	 * non-system file whose properties give an ID, so the map is complete before any status object
	 * is built. The second builds an SVNStorableObjectStatus for every accepted file, and for a
	 * rejected file only when it is the design folder itself or showAll is set. The list is then
	 * sorted in descending path order.
	 */
	public List<StorableObjectStatus> convertToStorableObjectStatuses(
			Design design, Collection<ISVNStatus> statuses,
			boolean includeSubStatuses, boolean showAll) {
		List<StorableObjectStatus> list = new ArrayList<StorableObjectStatus>();
		for(ISVNStatus status : statuses){
			File currentFile = status.getFile();
			if (accept(currentFile) && !isSystemFile(currentFile)) {
				String propertiesString = readProperties(status,
						includeSubStatuses);
				SVNObjectHelper logicalObject = createSVNObjectHelper(status.getFile(), propertiesString);
				if (logicalObject == null) {
					continue;
				}
				try {
					// proxies are keyed with their parent ID when one is set
					Class validClass = Class.forName(logicalObject.className);
					// An unknown class name makes Class.forName throw; the exception is logged and
					// the entry is left out of the map.
					if (validClass != null){
				        if (RelationalObjectProxy.class.isAssignableFrom(validClass)){
				            if (logicalObject.parentID != null && logicalObject.parentID.length() > 0)
				        		svnOHMap.put((logicalObject.parentID + "_" + logicalObject.propID), logicalObject);
				        	else
				        		svnOHMap.put(logicalObject.propID, logicalObject);
				        } else
		        		svnOHMap.put(logicalObject.propID, logicalObject);
					}
				} catch (Exception ex) {
					LOGGER.error(ex);
				}
			}
		}
		for(ISVNStatus status : statuses){
			File currentFile = status.getFile();
			if (accept(currentFile)) {
				// System files are accepted here but read no properties, so they get no ID from
				// properties and a null parent ID.
				String propertiesString = isSystemFile(currentFile) ? null
						: readProperties(status, includeSubStatuses);
				StorableObjectStatus nodeStatus = new SVNStorableObjectStatus(design, status, includeSubStatuses);
				if (nodeStatus != null) {
					String propertyId = getProperty(propertiesString, 0);
					String propertyName = getProperty(propertiesString, 5);
					String parentId = getProperty(propertiesString, 2);
					if (includeSubStatuses
							&& status.getRepositoryTextStatus() == SVNStatusKind.ADDED);
					else if (includeSubStatuses)
						;
					else if (status.getTextStatus() == SVNStatusKind.DELETED);
					else if (status.getTextStatus() == SVNStatusKind.MISSING);
					if (propertyId != null) {
						nodeStatus.setStorableObjectID(propertyId);
					}
					// The name falls back to the ID when the properties give no name and the
					// status object has none of its own.
					if (propertyName != null) {
						nodeStatus.setStorableObjectName(propertyName);
					} else if (nodeStatus.getStorableObjectName() == null) {
						nodeStatus.setStorableObjectName(nodeStatus.getStorableObjectID());
					}
					nodeStatus.setStorableObjectParentID(parentId);
					list.add(nodeStatus);
				}
			} else {
				// The path must match the design path string exactly; any other rejected path is
				// kept only when showAll is set.
				boolean matches = design.getDesignPath().equals(
						currentFile.getPath());
				if (matches || showAll) {
					StorableObjectStatus objectStatus = new SVNStorableObjectStatus(
							design, status, includeSubStatuses);
					if (objectStatus != null) {
						list.add(objectStatus);
					}
				}
			}
		}
		Collections.sort(list, PATH_COMPARATOR);
		return list;
	}

	/**
	 * Returns the cached text when it is non-empty. Otherwise it tries the working-copy property,
	 * then the repository URL. The repository read is skipped, and the result returned uncached,
	 * when the status shows the item is not there: DELETED with includeSubStatuses, or ADDED,
	 * UNVERSIONED or MISSING without it. Every other result, including an empty one, is cached
	 * under the status URL.
	 */
	protected String readProperties(ISVNStatus status, boolean includeSubStatuses) {
		SVNStatusKind textStatus;
		SVNUrl url = status.getUrl();
		String result = svnPropertiesCache.get(url);
		if (StringUtilities.isEmpty(result)) {
			File file = status.getFile();
			// The working-copy read needs a file and a revision. For entries without a revision,
			// such as the diff-summary SVNStatus, only the URL can supply the text.
			if (file != null && status.getRevision() != null) {
				result = doGetProperty(file, "dm:properties");
			}
			if (StringUtilities.isEmpty(result)) {
				textStatus = status.getTextStatus();
				// && binds tighter than ||, so each group of status kinds applies only with its
				// own includeSubStatuses value.
				if (includeSubStatuses && textStatus == SVNStatusKind.DELETED
						|| !includeSubStatuses
								&& (textStatus == SVNStatusKind.ADDED
										|| textStatus == SVNStatusKind.UNVERSIONED
										|| textStatus == SVNStatusKind.MISSING)) {
					return result;
				}
				if (status.getUrl() != null) {
					result = doGetProperty(status.getUrl(),
							"dm:properties", null);
				}
			}
			// Stored under the status URL even when that URL is null, which HashMap accepts.
			svnPropertiesCache.put(url, result);
		}
		return result;
	}

	/**
	 * Recognises design settings, type, domain and RDBMS site files by name without regard to
	 * case, ExtendedMap files by base name, and anything inside a folder named domains. The suffix
	 * and prefix checks are case-sensitive, and the parent check needs a file that has a parent
	 * directory.
	 */
	private boolean isSystemFile(File file) {
		String name = file.getName();
		String nameWihoutExt = FileUtils.removeExt(name);
		return "dl_settings.xml".equalsIgnoreCase(name)
				|| "ExtendedMap".equalsIgnoreCase(nameWihoutExt)
				|| "defaultRDBMSSites.xml".equalsIgnoreCase(name)
				|| "defaultdomains.xml".equalsIgnoreCase(name)
				|| "types.xml".equalsIgnoreCase(name)
				|| name.endsWith("_RDBMSSites.xml")
				|| "domains".equals(file.getParentFile().getName())
                || name.startsWith("ExtendedMap_RM");
	}

	/**
	 * Resolves the repository for the URL, or for the nearest URL known for the file or its
	 * parents, and opens a logger operation on the shared client. Returns null when resolution
	 * fails; most callers pair it with endOperation in a finally block.
	 */
	protected SVNRepositoryInfo beginOperation(SVNUrl svnUrl, File file,
			String operation) {
		SVNRepositoryInfo repositoryInfo = null;
		try {
			// A given URL takes precedence over the file; the file is used only to look a URL up.
			if (svnUrl == null && file != null) {
				svnUrl = findSVNUrl(file);
			}
			repositoryInfo = SVNUtil.resolveRepository(svnUrl);
			svnOperationLogger.beginOperation(client, repositoryInfo);
		} catch (MalformedURLException mfa) {
			logException("SVNClientHelper.beginOperation", mfa);
		} catch (SVNClientException ex) {
			logException("SVNClientHelper.beginOperation", ex);
		}
		return repositoryInfo;
	}

	/**
	 * Looks up the file's URL in the IDE's URL cache and walks up the parent directories until one
	 * has an entry. Returns null once it passes the file-system root, and makes no client call.
	 */
	private SVNUrl findSVNUrl(File file) throws MalformedURLException,
			SVNClientException {
		if (file != null) {
			SVNURLInfoCache cache = SVNURLInfoCache.getInstance();
			SVNUrl svnUrl = cache.getURL(file.toURI().toURL());
			if (svnUrl == null) {
				return findSVNUrl(file.getParentFile());
			}
			return svnUrl;
		}
		return null;
	}

	/**
	 * Any exception while closing the logger operation is logged, not thrown, so it cannot hide
	 * the outcome of the caller's try block.
	 */
	protected void endOperation() {
		try {
			svnOperationLogger.endOperation();
		} catch (Exception ex) {
			logException(ex);
		}
	}

	protected void logException(Exception ex) {
		logException(null, ex);
	}

	/**
	 * Always writes a warning. It then shows the error to the user through the exception handler,
	 * unless the cause is a ClientException carrying one of the two listed APR error codes.
	 */
	protected void logException(String desc, Exception ex) {
		if (desc != null) {
			LOGGER.warn(desc, ex);
		} else {
			LOGGER.warn(ex);
		}
        Throwable cause = ex.getCause();
        if (cause instanceof ClientException) {
            ClientException aEx = (ClientException) cause;

            // these error codes are not reported to the user
            int errorCode = aEx.getAprError();
            switch (errorCode) {
                case 200015:
                case 150000:
                    return;
                default:
                    break;
            }
        }
        svnExceptionHandler
				.handleExceptionWithOption(SVNExceptionWrapper
				.wrapSVNClientException(ex));
	}

	/**
	 * One handler per helper instance; its conflict list belongs to that instance, while its
	 * merged-status list is static and shared.
	 */
	private SVNMergedObjectsEventHandler mergedObjectsEventHandler = new SVNMergedObjectsEventHandler(
			this);

	public SVNMergedObjectsEventHandler getMergedObjectsEventHandler() {
		return mergedObjectsEventHandler;
	}

	/**
	 * Converts the statuses gathered during the last non-interactive merge or reintegrate against
	 * the current design, keeping only SVN status objects. Returns an immutable empty list when
	 * there is no design or nothing converts.
	 */
	public List<VersioningTreeNode> getLastMergedObjects(){
		Design currentDesign = getCurrentDesign();
		if (currentDesign != null){
			getMergedObjectsEventHandler();
			List<StorableObjectStatus> supportedNodes = convertToStorableObjectStatuses(
					currentDesign, SVNMergedObjectsEventHandler.getSVNStatuses(), false, false);
			if (supportedNodes.size() > 0){
				List<VersioningTreeNode> result = new ArrayList<VersioningTreeNode>();
				for(StorableObjectStatus os : supportedNodes){
					if (os instanceof SVNStorableObjectStatus){
						result.add(new VersioningTreeNode(os));
					}
				}
				return result;
			}
		}
		return Collections.emptyList();
	}

	/**
	 * Same as getLastMergedObjects, but over the handler's conflict statuses.
	 */
	public List<VersioningTreeNode> getLastConflictedObjects(){
		Design currentDesign = getCurrentDesign();
		if (currentDesign != null){
			getMergedObjectsEventHandler();
			List<StorableObjectStatus> supportedNodes = convertToStorableObjectStatuses(
					currentDesign, getMergedObjectsEventHandler().conflictStatuses, false, false);
			if (supportedNodes.size() > 0){
				List<VersioningTreeNode> result = new ArrayList<VersioningTreeNode>();
				for(StorableObjectStatus os : supportedNodes){
					if (os instanceof SVNStorableObjectStatus){
						result.add(new VersioningTreeNode(os));
					}
				}
				return result;
			}
		}
		return Collections.emptyList();
	}

	/**
	 * Records the working-copy statuses of files touched by a merge: added, deleted and updated
	 * files go to the static svnStatuses, and conflicted files go to conflictStatuses. Entries
	 * pile up until clearSVNStatuses is called, and a file reported by several events is added
	 * once per event.
	 */
	static class SVNMergedObjectsEventHandler implements ISVNEventHandler {
		static List<ISVNStatus> svnStatuses = new ArrayList<ISVNStatus>();
		List<ISVNStatus> conflictStatuses = new ArrayList<ISVNStatus>();
		SVNClientHelper clientHelper;

		public SVNMergedObjectsEventHandler(SVNClientHelper svnCHelper) {
			this.clientHelper = svnCHelper;
		}

		/**
		 * Only regular files accepted by VCSClientHelper.accept are recorded, so directories and
		 * MERGE_COMPLETE events add nothing. Each recorded file costs one non-recursive doStatus
		 * call.
		 */
		public void handleEvent(SVNEvent event, double progress)
				throws SVNException {
			boolean fAdded = false;
			boolean fConflicted = false;
			if (event.getContentsStatus() == SVNStatusType.CONFLICTED
					|| event.getContentsStatus() == SVNStatusType.CONFLICTED_UNRESOLVED) {
				fConflicted = true;
			} else if (event.getAction() == SVNEventAction.TREE_CONFLICT) {
				fConflicted = true;
			} else if (event.getAction() == SVNEventAction.UPDATE_ADD) {
				fAdded = true;
			} else if (event.getAction() == SVNEventAction.UPDATE_DELETE) {
				fAdded = true;
			} else if (event.getAction() == SVNEventAction.UPDATE_UPDATE) {
				fAdded = true;
			} else if (event.getAction() == SVNEventAction.MERGE_COMPLETE) {
			}
			if (fAdded && event.getFile().isFile()
					&& VCSClientHelper.accept(event.getFile())) {
				List<ISVNStatus> fileStatuses = clientHelper.doStatus(event
						.getFile(), false);
				svnStatuses.addAll(fileStatuses);
			}
			if (fConflicted && event.getFile().isFile()
					&& VCSClientHelper.accept(event.getFile())) {
				List<ISVNStatus> fileStatuses = clientHelper.doStatus(event
						.getFile(), false);
				conflictStatuses.addAll(fileStatuses);
			}
		}

		public void checkCancelled() throws SVNCancelException {
		}

		public static List<ISVNStatus> getSVNStatuses() {
			return svnStatuses;
		}

		/**
		 * Clears both lists; because svnStatuses is static, this empties it for every handler
		 * instance.
		 */
		public void clearSVNStatuses() {
			svnStatuses.clear();
			conflictStatuses.clear();
		}
	}

	/**
	 * Adapts one diff-summary entry to ISVNStatus so comparison results can pass through
	 * status-based code. Only the URL, file and text status are filled in; property statuses and
	 * revisions are null and the flags are false.
	 */
	static class SVNStatus implements ISVNStatus {
		private SVNDiffSummary diffSummary;
		private SVNUrl svnUrl;
		private SVNUrl baseUrl;
		private File file;

		/**
		 * With base URL B and diff path x/y.xml, the URL becomes B/x/y.xml and the file becomes
		 * x/y.xml under baseFile's parent directory.
		 */
		private SVNStatus(SVNDiffSummary diffSummary, File baseFile,
				String baseUrl) throws MalformedURLException {
			this.diffSummary = diffSummary;
			String diffPath = diffSummary.getPath();
			this.baseUrl = new SVNUrl(baseUrl);
			this.svnUrl = new SVNUrl(baseUrl + "/" + diffPath);
			this.file = new File(baseFile.getParent(), diffPath);
		}

		@Override
		public SVNUrl getUrl() {
			return svnUrl;
		}

		public String getUrlString() {
			return svnUrl.toString();
		}

		public SVNUrl getBaseUrl() {
			return baseUrl;
		}

		@Override
		public org.tigris.subversion.svnclientadapter.SVNStatusKind getPropStatus() {
			return null;
		}

		/**
		 * Maps the ADDED, DELETED and MODIFIED diff kinds to the matching status kinds; any other
		 * kind reads as NORMAL.
		 */
		@Override
		public org.tigris.subversion.svnclientadapter.SVNStatusKind getRepositoryTextStatus() {
			if (SVNDiffSummary.SVNDiffKind.ADDED
					.equals(diffSummary.getDiffKind())) {
				return org.tigris.subversion.svnclientadapter.SVNStatusKind.ADDED;
			} else if (SVNDiffSummary.SVNDiffKind.DELETED
					.equals(diffSummary.getDiffKind())) {
				return org.tigris.subversion.svnclientadapter.SVNStatusKind.DELETED;
			} else if (SVNDiffSummary.SVNDiffKind.MODIFIED
					.equals(diffSummary.getDiffKind())) {
				return org.tigris.subversion.svnclientadapter.SVNStatusKind.MODIFIED;
			}
			return org.tigris.subversion.svnclientadapter.SVNStatusKind.NORMAL;
		}

		@Override
		public org.tigris.subversion.svnclientadapter.SVNStatusKind getRepositoryPropStatus() {
			return null;
		}

		/**
		 * The text status mirrors the repository status, so filters that look at the working-copy
		 * status see the diff kind too.
		 */
		@Override
		public org.tigris.subversion.svnclientadapter.SVNStatusKind getTextStatus() {
			return getRepositoryTextStatus();
		}

		@Override
		public SVNRevision.Number getRevision() {
			return null;
		}

		public String getPath() {
			return file.getPath();
		}

		@Override
		public File getFile() {
			return file;
		}

		public Date getLastChangedDate() {
			return null;
		}

		@Override
		public SVNRevision.Number getLastChangedRevision() {
			return null;
		}

		public String getLastCommitAuthor() {
			return null;
		}

		public SVNNodeKind getNodeKind() {
			return null;
		}

		public boolean isCopied() {
			return false;
		}

		public boolean isWcLocked() {
			return false;
		}

		public boolean isSwitched() {
			return false;
		}

		public SVNUrl getUrlCopiedFrom() {
			return null;
		}

		public File getConflictNew() {
			return null;
		}

		public File getConflictOld() {
			return null;
		}

		public File getConflictWorking() {
			return null;
		}

		@Override
		public String getLockOwner() {
			return null;
		}

		public Date getLockCreationDate() {
			return null;
		}

		public String getLockComment() {
			return null;
		}
	}

	/**
	 * Set from outside this class and read by getLastMergedObjects and getLastConflictedObjects;
	 * the removal methods use the application view's current design instead.
	 */
	public Design getCurrentDesign() {
		return currentDesign;
	}

	public void setCurrentDesign(Design currentDesign) {
		this.currentDesign = currentDesign;
	}

	private Design currentDesign;

	/**
	 * For a directory, lists every file below it except those inside .svn folders, records each
	 * one in the design's deleted-files list, removes them with force and marks them deleted in
	 * the tree. It then asks the user whether to commit; on yes it commits the files
	 * non-recursively and updates the design folder recursively. An empty directory does nothing.
	 */
	public void doRemoveLocalFilesFirst(File fileToRemove) {
		Design design = ApplicationView.getInstance().getCurrentDesign();
		if (fileToRemove.isDirectory()) {
			List<File> filesList = getFilesList(fileToRemove,
					new ArrayList<File>());
			if (filesList.size() > 0) {
				File[] files = filesList.toArray(new File[filesList.size()]);
				// The deleted-file records are written and saved with the design settings before
				// the files are removed.
				collectFiles(filesList);
				try {
					client.remove(files, true);
				} catch (SVNClientException ex) {
					logException("doRemove", ex);
				}
				refresh(files);
				boolean refevent = commit();
				if (refevent) {
					doCommit(
							files,
							Messages.getString("SVNMergeWindow.DeleteLocalCommitMessage"),
							false, false);
					doUpdate(
							new File[] { new File(design.getDesignPath()) },
							true);
				}
			}
		}
	}

	/**
	 * Builds one tree node per file with status D and refreshes the versioning tree with them.
	 */
	protected void refresh(File[] files) {
		List<VersioningTreeNode> refreshObjects = new ArrayList<VersioningTreeNode>();
		Design design = ApplicationView.getInstance().getCurrentDesign();
		for (File file : files) {
			SVNStorableObjectStatus status = new SVNStorableObjectStatus(
					design, file, "D", null, null);
			refreshObjects.add(new VersioningTreeNode(status));
		}

		VersioningTreeNode.refresh(refreshObjects, false, true);

	}

	/**
	 * Shows a yes/no question over the IDE main window; any answer other than yes, including
	 * closing the dialog, returns false.
	 */
	protected boolean commit() {
		int option = JOptionPane.showConfirmDialog(Ide.getMainWindow(),
				Messages.getString("SVNMergeWindow.DeleteLocalFilesCommitDialogText"),
				Messages.getString("SVNMergeWindow.DeleteLocalCommitDialogTitle"),
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		return option == JOptionPane.YES_OPTION;
	}

	/**
	 * Skips files whose working-copy info has no revision, and saves the design-level settings
	 * once after the loop.
	 */
	protected void collectFiles(List<File> filesList) {
		Design design = ApplicationView.getInstance().getCurrentDesign();
		List<DeletedFile> deletedFiles = design.getDLSettings().getDeletedFiles();
		for (File file : filesList) {
			ISVNInfo infoFromWorkingCopy = doInfo(file);
			if (infoFromWorkingCopy.getRevision() == null) {
				continue;
			}
			String repositoryURL = infoFromWorkingCopy.getUrlString();
			Long revision = infoFromWorkingCopy.getRevision().getNumber();
			deletedFiles.add(new DeletedFile(file, repositoryURL, revision));
		}
		design.saveDesignLevelSettings();
	}

	/**
	 * Recursively appends every plain file below rootDirectory to fileList, skipping any directory
	 * named .svn, and returns that same list.
	 */
	public List<File> getFilesList(File rootDirectory, List<File> fileList) {
		File[] listFiles = rootDirectory.listFiles();
		if (listFiles.length != 0) {
			for (int i = 0; i < listFiles.length; i++) {
				if (listFiles[i].isDirectory()) {
					if (!listFiles[i].getName().equals(".svn")) {
						getFilesList(listFiles[i], fileList);
					}
				} else {
					fileList.add(listFiles[i]);
				}
			}
		}
		return fileList;
	}

	/**
	 * Compares the absolute paths segment by segment and keeps the leading segments they all
	 * share, each followed by the separator; at least one path is needed. With separator / and the
	 * paths /d/a/x.xml and /d/b.xml, the split gives an empty segment, d, a, x.xml and an empty
	 * segment, d, b.xml; the empty segment and d match while a and b.xml differ, so the result is
	 * /d/.
	 */
	public static String commonPath(File... paths) {
		String[] strings = new String[paths.length];
		for (int i = 0; i < paths.length; i++) {
			strings[i] = paths[i].getAbsolutePath();
		}
		String commonPath = "";
		String[][] folders = new String[strings.length][];
		// The separator is escaped for use in a regular expression, which matters when it is a
		// backslash.
		final String split = "\\" + File.separator;
		for (int i = 0; i < strings.length; i++) {
			folders[i] = strings[i].split(split);
		}
		for (int j = 0; j < folders[0].length; j++) {
			String thisFolder = folders[0][j];
			boolean allMatched = true;
			for (int i = 1; i < folders.length && allMatched; i++) {
				// A shorter path ends the match once its segments run out.
				if (folders[i].length <= j) {
					allMatched = false;
					break;
				}
				allMatched &= folders[i][j].equals(thisFolder);
			}
			if (allMatched) {
				commonPath += thisFolder + File.separator;
			} else {
				break;
			}
		}
		return commonPath;
	}

	/**
	 * Orders statuses by path string in descending order. Because a prefix sorts before a longer
	 * string, /d/t comes before /d, so children precede their parents.
	 */
	static class PathComparator implements
			Comparator<StorableObjectStatus> {
		@Override
		public int compare(StorableObjectStatus ds1, StorableObjectStatus ds2) {
			String path1 = ds1.getPathString();
			String path2 = ds2.getPathString();
			return path2.compareTo(path1);
		}
	}

	/**
	 * Writes the same one-line-per-event log as the interactive handler in doLowLevelMerge and
	 * exposes the buffer through getLog; nothing here clears it.
	 */
	static class SVNLogEventHandler implements ISVNEventHandler {

		StringBuilder log = new StringBuilder();

		public void handleEvent(SVNEvent event, double progress)
				throws SVNException {
			if (event.getContentsStatus() == SVNStatusType.CONFLICTED
					|| event.getContentsStatus() == SVNStatusType.CONFLICTED_UNRESOLVED) {
				log.append("Conflict").append(" ").append(
						event.getFile().getPath()).append('\n');
			} else if (event.getAction() == SVNEventAction.TREE_CONFLICT) {
				log.append("Tree Conflict").append(" ").append(
						event.getFile().getPath()).append('\n');
			} else if (event.getAction() == SVNEventAction.UPDATE_ADD) {
				log.append("Add").append(" ").append(
						event.getFile().getPath()).append('\n');
			} else if (event.getAction() == SVNEventAction.UPDATE_DELETE) {
				log.append("Delete").append(" ").append(
						event.getFile().getPath()).append('\n');
			} else if (event.getAction() == SVNEventAction.UPDATE_UPDATE) {
				log.append("Update").append(" ").append(
						event.getFile().getPath()).append('\n');
			} else if (event.getAction() == SVNEventAction.MERGE_COMPLETE) {
				log.append("Merge finished").append('\n');
			}
		}

		public void checkCancelled() throws SVNCancelException {
		}

		public StringBuilder getLog() {
			return log;
		}

	}

}
