/*
 * Store listener that answers every add, change or delete by rebuilding the whole enumeration from
 * the store; RecordEnumerationImpl registers it when keepUpdated is true.
 */
package unnamed;

final class EnumerationListener implements RecordListener {
    final RecordEnumerationImpl enumeration;

    EnumerationListener(RecordEnumerationImpl enumeration) {
        this.enumeration = enumeration;
    }

    @Override
    public final void recordAdded() {
        enumeration.rebuild();
    }

    @Override
    public final void recordChanged() {
        enumeration.rebuild();
    }

    @Override
    public final void recordDeleted() {
        enumeration.rebuild();
    }
}
