/*
 * Passes start callbacks to the owning MIDlet and uses the initialized flag so that onStop runs
 * only on the first visibility change. Any dispatcher set earlier is dropped on every change.
 */
package unnamed;

/**
 * Bridges platform lifecycle callbacks to the owning MIDlet.
 */
final class ApplicationListener extends ApplicationBase {

	private DisplayEventListener dispatcher;
	final MIDlet outer;
	
	public ApplicationListener(final MIDlet owner) {
		super(owner);
		outer = owner;
		outer.initialized = false;
	}
	
	@Override
	public final void onStartApp() {
		outer.onStart();
	}
	@Override
	public final void setDispatcher(final DisplayEventListener dispatcher) {
		this.dispatcher = dispatcher;
	}

	@Override
	public final void onVisibilityChanged(final boolean visible) {
		// The constructor clears the flag, so the first change after construction calls onStop
		// once.
		if (!outer.initialized) {
			outer.initialized = true;
			outer.onStop();
		}
		if (dispatcher != null) {
			dispatcher = null;
		}
	}
	
}
