package unnamed;

/**
 * A control handed out by a player (the volume control among them).
 */
public interface Control {
}
