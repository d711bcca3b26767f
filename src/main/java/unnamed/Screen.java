/*
 * Abstract Displayable whose constructor only passes the title on.
 */
package unnamed;

public abstract class Screen extends Displayable {
	
	public Screen(final String title) {
		super(title);
	}
	
}
