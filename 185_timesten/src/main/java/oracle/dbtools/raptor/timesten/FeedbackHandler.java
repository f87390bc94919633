package oracle.dbtools.raptor.timesten;

/**
 * The activity a Feedback runs behind its progress marquee, given the Feedback's user data.
 */
public interface FeedbackHandler {
	void doWork(Object userData) throws Exception;
}
