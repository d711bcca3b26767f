package unnamed;

/**
 * Lifecycle callbacks for entering, leaving and exiting.
 */
public interface Lifecycle {
	
	void onEnter();
	void onLeave();

	void onExit();
}
