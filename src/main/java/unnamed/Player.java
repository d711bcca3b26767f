package unnamed;

/**
 * Plays one media stream. States: 100 new, 200 realized, 300 prefetched, 400 started, 0 closed.
 */
public interface Player {
	void close();

	Control[] getControls();

	/**
	 * Returns one of the states in the type comment: 0, 100, 200, 300 or 400.
	 */
	int getState();

	void prefetch() throws DataException;

	void realize() throws DataException;

	void setLoopCount(int count);

	void start() throws DataException;

	void stop() throws DataException;
}
