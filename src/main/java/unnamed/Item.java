/*
 * Builds item records from static parallel tables indexed by item id; every table must be filled,
 * with at least as many entries as types, before any Item is built. The constructor copies one row
 * of each table into instance fields and stores the extra parameter. isValid then checks, and if
 * needed repairs, the copied type.
 */
package unnamed;

public final class Item {
  public static short[] types;
  public static short[] requiredLevels;
  public static short[][] extraTable;
  public static short[] attr1Table;
  public static short[] attr2Table;
  public static short[] attr3Table;
  public static String[] names;
  public static String[] descriptions;
  public static short[] attr4Table;
  public static short[] attr5Table;
  public static short[] attr6Table;
  public static short[] attr7Table;
  public static short[] attr8Table;
  public static short[] attr9Table;
  public static short[] attr10Table;
  public static short[] attr11Table;
  public static short[] attr12Table;
  public static short[] attr13Table;
  public static short[] attr14Table;
  public static short[] attr15Table;
  public static short[] attr16Table;
  public short itemId;
  public short type;
  public String name;
  public short requiredLevel;
  public String label;
  public short attr1;
  public short attr2;
  public short attr3;
  public short attr4;
  public short attr5;
  public short attr6;
  public short attr7;
  public short attr8;
  public short attr9;
  public short attr10;
  public short attr11;
  public short attr12;
  public short attr13;
  public short attr14;
  public short[] extra;
  public short attr15;
  public short attr16;
  public short param;

  /**
   * Copies row id of each table. An id outside 0..types.length-1 only reports through
   * GameUtil.showError, so all fields keep their defaults: zero shorts and null strings and
   * arrays.
   */
  public Item(int id, int param) {
    if (id >= 0 && id < types.length) {
      this.itemId = (short)id;
      this.type = types[id];
      this.name = names[id];
      this.requiredLevel = requiredLevels[id];
      // The label joins the description, a "|" separator, a fixed caption and the required level;
      // for example, level 12 ends the label with "12".
      this.label = descriptions[id] + "|" + ("需要等级：") + this.requiredLevel;
      this.attr1 = attr1Table[id];
      this.attr2 = attr2Table[id];
      this.attr3 = attr3Table[id];
      this.attr4 = attr4Table[id];
      this.attr5 = attr5Table[id];
      this.attr6 = attr6Table[id];
      this.attr7 = attr7Table[id];
      this.attr8 = attr8Table[id];
      this.attr9 = attr9Table[id];
      this.attr10 = attr10Table[id];
      this.attr11 = attr11Table[id];
      this.attr12 = attr12Table[id];
      this.attr13 = attr13Table[id];
      this.attr14 = attr14Table[id];
      // extra refers to the table's own row array rather than a copy, so writes through it change
      // extraTable.
      this.extra = extraTable[id];
      this.attr15 = attr15Table[id];
      this.attr16 = attr16Table[id];
      this.param = (short)param;
    } else {
      GameUtil.showError("item not found. id = " + id, new IllegalArgumentException());
    }
  }

  /**
   * Accepts types 0 to 4. A negative type is first rewritten to 1 on the item itself, so -3
   * returns true and changes the item. Types of 5 or more return false with no change.
   */
  public static boolean isValid(Item item) {
    int type;
    if ((type = item.type) < 0) {
      item.type = 1;
      type = 1;
    }

    return type == 1 || type == 2 || type == 3 || type == 4 || type == 0;
  }
}
