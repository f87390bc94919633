package oracle.dbtools.raptor.timesten;

import oracle.ide.dialogs.ProgressException;
import oracle.ide.dialogs.ProgressRunnable;

/**
 * The Feedback provides a progress bar marquee while an activity is being
 * executed. The activity for the progress bar is attached in a doWork via
 * FeedbackHandler interface
 */
public class Feedback {

	final Object _userData;
	final FeedbackHandler _handler;
	final String _msg;

	/**
	 * Uses the default waiting message from the bundle.
	 */
	public Feedback(FeedbackHandler handler, Object userData) {
		this(handler, userData, Messages
				.getString("Feedback.waitingForOracle")); //$NON-NLS-1$
	}

	/**
	 * The work runs inside the constructor, and building a Feedback starts it at once. It cannot
	 * be cancelled, and a ProgressException is swallowed, so callers see no failure.
	 */
	public Feedback(FeedbackHandler handler, Object userData, String msg) {

		_handler = handler;
		_userData = userData;
		_msg = msg;

		ProgressRunnable runnable = new ProgressRunnable() {
			@SuppressWarnings("synthetic-access")
			@Override
			protected Object doWork() throws Exception {
				_handler.doWork(_userData);
				return null;
			}
		};

		// Title and cancel mode have to be set before start.
		runnable.setTitle(_msg);
		runnable.setCancelable(false);

		try {
			runnable.start(true);
		} catch (ProgressException e) {
		}
	}
}
