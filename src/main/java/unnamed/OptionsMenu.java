package unnamed;

import android.view.Menu;
import android.view.MenuItem;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * This class manages the activity option menu.
 */
public final class OptionsMenu
{
	/*-----------------------------------------------------------
	 *		Options menu item IDs(only valid in option menu)
	 *-----------------------------------------------------------
	 */
	public static final int OPTION_MENU_ITEM_ABOUT = 0xFAA0;
	public static final int OPTION_MENU_ITEM_EXIT = 0xFAA1;
	public static final int OPTION_MENU_ITEM_SMOOTHSCALE = 0xFAA2;
	public static final int OPTION_MENU_ITEM_VIRTUALKEYBOARD = 0xFAA3;
	public static final int OPTION_MENU_ITEM_ACCELEROMETERS = 0xFAA4;

	
	/*-----------------------------------------------------------
	 *		Item ID offset of the MIDP menu items
	 *-----------------------------------------------------------
	 */
	private static final int MIDP_ITEM_ID_OFFSET = 100;
	private static final int MY_ITEM_START_ID = 0;

	/*-----------------------------------------------------------
	 *		Options menu Items from VD
	 *-----------------------------------------------------------
	 */
	private static final Vector menuEntries = new Vector();

	
	/*-----------------------------------------------------------
	 *		currently visible Options menu Items
	 *-----------------------------------------------------------
	 */
	private static final Vector visibleEntries = new Vector();

	
	/*-----------------------------------------------------------
	 *		IDs that will be hidden.
	 *-----------------------------------------------------------
	 */
	private static int[] hiddenIds;

	/**
	 * Rebuilds the menu from scratch each call: MIDP items first with ids from 100, then the
	 * visible user commands with ids from 0, sharing one running order.
	 */
	public static void populateMenu(Menu menu)
	{
		menu.clear();
		visibleEntries.removeAllElements();
		Displayable currentMenu = null;
		List items = null;
		int order = 0;
		if (AppRuntime.display.getMenu() != null) {
			currentMenu = AppRuntime.display.getMenu();
			items = currentMenu.items;
			// Only a non-null, non-empty item list produces MIDP entries; order stays 0 otherwise
			// so user commands start first.
			if (currentMenu != null && !items.isEmpty()) {
				for (int i = 0; i < items.size(); i++) {
					menu.add(
						Menu.CATEGORY_ALTERNATIVE,
						i + MIDP_ITEM_ID_OFFSET,
						order,
						((MenuEntry) items.get(i)).label);
					order++;
				}
			}
		}
		
		// User command ids equal their index in visibleEntries, which onMenuItemSelected relies on
		// to look the command up.
		int id = MY_ITEM_START_ID;
		for (Enumeration e = menuEntries.elements();
			e.hasMoreElements();
			) {
			MenuCommand entry = (MenuCommand) e.nextElement();
			//Filter hidden Commands
			boolean hidden = false;
			if (hiddenIds != null) {
				// An entry is hidden when its id appears anywhere in hiddenIds; a null array hides
				// nothing.
				for (int i = 0; i < hiddenIds.length; i++) {
					if (hiddenIds[i] == entry.getId()) {
						hidden = true;
					}
				}
			}
			if (!hidden) {
				visibleEntries.add(entry);
				menu.add(
					Menu.CATEGORY_SYSTEM,
					id,
					order,
					entry.getLabelId());
				id++;
				order++;
			}
		}
	}

	/**
	 * Ids below 100 index visibleEntries; ids from 100 up map back to the MIDP item at id minus
	 * 100, e.g. id 102 is item 2.
	 */
	public static void onMenuItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId < MIDP_ITEM_ID_OFFSET) {
			//User commands
			((MenuCommand) visibleEntries.get(itemId)).toggle();
		} else {
			//MIDP Commands
			if (AppRuntime.display.getMenu() != null) {
				//test if MIDP menu selected
				AppRuntime.display.handleMenuItem(
					(MenuEntry) AppRuntime
						.display
						.getMenu()
						.items
						.get(
						itemId - MIDP_ITEM_ID_OFFSET));
			}
		}
	}

	/**
	 * Add a new option menu item in the device
	 * @param entry new option menu item
	 */
	public static void addEntry(MenuCommand entry)
	{
		if (menuEntries.contains(entry))
			return;

		// New entries go to the front, so the latest added command is listed first; an entry
		// already present is ignored.
		menuEntries.insertElementAt(entry, 0);
	}

	/**
	 * Clear all user option menu item added by VD
	 */
	public static void clear()
	{
		menuEntries.removeAllElements();
		visibleEntries.removeAllElements();
	}

	/**
	 * Set the IDs of the option menu items that will be hidden.
	 * @param hiddenIds
	 */
	public static void setHiddenIds(int[] hiddenIds)
	{
		// The array is kept by reference and read on the next populateMenu.
		OptionsMenu.hiddenIds = hiddenIds;
	}

	/**
	 * Test if the option menu is empty or not
	 * @return true if the option menu is empty otherwise return false
	 */
	public static boolean isEmpty()
	{
		return menuEntries.isEmpty();
	}

}
