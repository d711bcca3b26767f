package unnamed;

/**
 * An entry of the options menu.
 */
public interface MenuCommand
{
	/**
	 * @return the entry's id, matched against the hidden ids
	 */
	public int getId();

	/**
	 * @return the string id of the entry's label
	 */
	public int getLabelId();

	/**
	 * Called when the entry is chosen.
	 */
	public void toggle();
}
