/*
 * Base application with start and stop hooks; each instance creates its own ApplicationListener.
 */
package unnamed;

public abstract class MIDlet {
	
	boolean initialized;
	
	public ApplicationBase listener = new ApplicationListener(this);
	
	protected abstract void onStart();
	
	protected abstract void onStop();

}
