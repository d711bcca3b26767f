package unnamed;

/**
 * Listener of the commands of a Displayable.
 */
public interface CommandListener
{
}
