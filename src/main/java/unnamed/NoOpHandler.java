package unnamed;

/**
 * Implements GestureType without adding any members of its own.
 */
public final class NoOpHandler implements GestureType {
}
