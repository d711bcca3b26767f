package unnamed;

/**
 * A MIDP command: the label shown in the options menu and its priority.
 */
public class MenuEntry
{
	public String label;
	public int priority;
}
