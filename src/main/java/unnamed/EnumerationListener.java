package unnamed;

/**
 * Store listener that rebuilds its enumeration on add, change and delete.
 */
final class EnumerationListener implements Lifecycle {
    final RecordEnumerationImpl enumeration;

    EnumerationListener(RecordEnumerationImpl enumeration) {
        this.enumeration = enumeration;
    }

    @Override
    public final void onEnter() {
        enumeration.rebuild();
    }

    @Override
    public final void onLeave() {
        enumeration.rebuild();
    }

    @Override
    public final void onExit() {
        enumeration.rebuild();
    }
}
