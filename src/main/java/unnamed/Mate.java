/*
 * Models one party member (its level, derived combat stats, equipment slots and learned skills)
 * and also holds the whole party's shared inventory tables and gold as static fields. loadMateData
 * must run first, since the constructor and toString look up names and per-mate tables by the
 * mate's row index. Each inventory table is an array of [id, count] rows: the add methods raise a
 * matching row or append one, and the consume methods subtract and then drop rows that reach zero.
 * recalculateStats rebuilds every derived stat from GameTables formulas, then adds equipment and
 * passive-skill bonuses; level, equipment and skill changes all go through it. Shared state is
 * saved by writeStatics/readStatics and each mate's own state by writeState/readState, each pair
 * in one fixed field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The inherited attack field is used as this mate's row index into the per-mate tables (names,
 * GameTables.mapRoutes, GameTables.stageSpawns and the base/growth arrays), not as a combat value.
 */
public final class Mate extends Gauge {
    /**
     * Each base and growth array has mateCount entries, is filled by loadMateData and is indexed
     * by a mate's attack field.
     */
    public static short[] baseHp;
    public static short[] hpGrowth;
    public static short[] baseAttack;
    public static short[] attackGrowth;
    public static short[] baseMagic;
    public static short[] baseDefenseStat;
    public static short[] baseCrit;
    public static short[] dodgeBase;
    public static short[] expBase;
    public static short[] magicGrowth;
    public static short[] defenseGrowth;
    public static short[] critGrowth;
    public static short[] dodgeGrowth;
    public static short[] expGrowth;
    public static short[] moveSpeedBase;
    public static short[] moveSpeedGrowth;
    public static short[] baseAgility;
    public static short[] baseIntellect;
    private static String[] names;
    private static short[] agilityGrowth;
    private static short[] intellectGrowth;
    /**
     * Percent applied to gold gains, set to 100 plus each equipped item's attr8 by
     * recalculateStats; being static, it holds the value from whichever mate was recalculated
     * last.
     */
    private static short moneyBonus;
    /**
     * Rows of [id, count]; materials, items, consumables and keyItems are party-wide and shared by
     * every Mate.
     */
    private static short[][] materials;
    private static short[][] items;
    private static short[][] consumables;
    private static short[][] keyItems;
    /**
     * One row of item ids per equipment kind; equipmentLocked holds one flag per entry, at the
     * same row and column indices.
     */
    public static short[][] equipmentTable;
    public static boolean[][] equipmentLocked;
    public static int gold;
    /**
     * The array length fixes how many booleans readStatics and writeStatics transfer, so changing
     * it breaks saves written with the old length.
     */
    public static boolean[] saveFlags = new boolean[] {true, false, false, false};
    /**
     * Persisted by readStatics/writeStatics and not otherwise used in this class.
     */
    public static int savedStatW = 0;
    public static int savedStatZ = 0;
    public static int savedStatA = 0;
    public static int mateCount = 0;
    public short attack2;
    public short dodge;
    public short magic;
    public short crit;
    /**
     * Percent applied to experience gains, 100 plus each equipped item's attr7.
     */
    private short expBonus;
    private short prestige;
    /**
     * After a level-up only the surplus over expToNextLevel stays here.
     */
    public int exp;
    public int expToNextLevel;
    public short maxRage;
    public short rage;
    /**
     * Twenty item-id slots where 0 means empty: slot 0 is the one equipFirstSlot and unequipWeapon
     * use, slots 1 to 4 are read by getEquipmentSlots and getEquipmentAt, and useItem writes to
     * the slot numbered by the item's type.
     */
    public short[] equipment;
    /**
     * Each row holds a skill id in column 0, and learnSkill sets column 1 to 1; skillUses keeps
     * one use counter per row, in the same order.
     */
    private short[][] skills;
    private short[] skillUses;
    private short selectedIndex;

    /**
     * Builds the mate for a row index. Each call also resets all shared inventories and gold to
     * their starting values, so building a new Mate wipes the party's current stock.
     */
    public Mate(int index) {
        name = names[index];
        attack = (short) index;
        level = 1;
        prestige = 0;
        equipment = new short[20];

        int order = 0;

        // Marks every slot empty (0).
        while (order < equipment.length) {
            equipment[order++] = 0;
        }

        // Empty placeholders, all replaced by the table copies below.
        skills = new short[0][0]; skillUses = new short[0]; materials = new short[0][0]; items = new short[0][0]; consumables = new short[0][0]; keyItems = new short[0][0]; equipmentTable = new short[0][0]; equipmentLocked = new boolean[0][0];
        maxRage = 100;
        rage = 0;
        selectedIndex = 1;
        // The starting skill rows come from this mate's GameTables.mapRoutes entry, and skillUses
        // is sized to match so the two arrays stay parallel.
        skills = DataReader.copyShortTable(GameTables.mapRoutes[attack]);
        skillUses = new short[skills.length];
        materials = DataReader.copyShortTable(GameTables.shopItems);
        items = DataReader.copyShortTable(GameTables.eventTriggers);
        consumables = DataReader.copyShortTable(GameTables.emptyRoutesA);
        keyItems = DataReader.copyShortTable(GameTables.emptyRoutesB);
        equipmentTable = DataReader.copyShortTable(GameTables.battleSkillIds);
        equipmentLocked = DataReader.copyFlagTable(GameTables.flagTable);
        // Starting gold for the shared purse.
        gold = 3000;
        // Stats are computed before restoreFull so hp and mp fill up to the new maximums.
        recalculateStats();
        restoreFull();
    }

    /**
     * Wraps each items row in an Item and keeps those that pass the type test; the result array is
     * sized to the number kept.
     */
    public static Item[] getItemsOfKind(int kind) {
        ActorList items1 = new ActorList(items.length);
        for (int i = 0; i < items.length; i++) {
            Item item = new Item(items[i][0], items[i][1]);
            if (item.type > 0) {
                items1.add(item);
            } else if (item.type == kind) {
                items1.add(item);
            }
        }
        Item[] result = new Item[items1.count];
        items1.copyInto(result);
        return result;
    }

    /**
     * Returns one Item (count 1) for each id in equipmentTable[kind]; kind must be a valid row
     * index.
     */
    public static Item[] getEquipmentOptions(int kind) {
        ActorList list = new ActorList(equipmentTable[kind].length);
        for (int i = 0; i < equipmentTable[kind].length; i++) {
            list.add(new Item(equipmentTable[kind][i], 1));
        }
        Item[] result = new Item[list.count];
        list.copyInto(result);
        return result;
    }

    /**
     * Returns the count from the first row whose id matches, or -1 when no row has the id. Because
     * emptied rows are dropped, an absent material reads -1 rather than 0.
     */
    public static int getMaterialCount(int index) {
        short result = 0;
        int i = 0;
        while (true) {
            if (i < materials.length) {
                if (materials[i][0] == index) {
                    result = materials[i][1];
                    break;
                }
                i++;
                continue;
            } else {
                result = -1;
                break;
            }
        }
        return result;
    }

    /**
     * Unlike getMaterialCount, this sums every row with the id and returns 0 when none match.
     */
    public static int getConsumableCount(int index) {
        int total = 0;
        int i = 0;
        while (i < consumables.length) {
            if (consumables[i][0] == index) {
                total += consumables[i][1];
            }
            i++;
        }
        return total;
    }

    public static Item getConsumableStack(int index) {
        return new Item(index, getConsumableCount(index));
    }

    /**
     * The read order must mirror writeStatics exactly, keyItems before consumables included; any
     * change to one method must be made in the other.
     */
    public static void readStatics(DataInputStream in) throws IOException {
        gold = in.readInt();
        materials = DataReader.readShortTable(in);
        items = DataReader.readShortTable(in);
        keyItems = DataReader.readShortTable(in);
        consumables = DataReader.readShortTable(in);
        equipmentTable = DataReader.readShortTable(in);
        equipmentLocked = DataReader.readFlagTable(in);
        savedStatW = in.readInt();
        savedStatZ = in.readInt();
        savedStatA = in.readInt();
        for (int i = 0; i < saveFlags.length; i++) {
            saveFlags[i] = in.readBoolean();
        }
    }

    public static void writeStatics(DataOutputStream out) throws IOException {
        out.writeInt(gold);
        DataReader.writeShortTable(out, materials);
        DataReader.writeShortTable(out, items);
        DataReader.writeShortTable(out, keyItems);
        DataReader.writeShortTable(out, consumables);
        DataReader.writeShortTable(out, equipmentTable);
        DataReader.writeFlagTable(out, equipmentLocked);
        out.writeInt(savedStatW);
        out.writeInt(savedStatZ);
        out.writeInt(savedStatA);
        for (int i = 0; i < saveFlags.length; i++) {
            out.writeBoolean(saveFlags[i]);
        }
    }

    /**
     * Runs once for each new level. Section 0 of the mate's stageSpawns entry lists [level,
     * skillId] rows, and the first row matching the level teaches that skill. Section 1 row i
     * belongs to skills[i] and holds [start, interval, cap]. log may be null.
     */
    private void learnSkills(StringBuffer log) {
        int i;

        for (i = 0; i < GameTables.stageSpawns[attack][0].length; i++) {
            // The break means at most one new skill is learned per level.
            if (level == GameTables.stageSpawns[attack][0][i][0]) {
                learnSkill(GameTables.stageSpawns[attack][0][i][1]);
                Skill skill = new Skill(GameTables.stageSpawns[attack][0][i][1]);
                if (log != null) {
                    log.append("学会了");
                    log.append(skill.name);
                    log.append("技能|");
                }
                break;
            }
        }

        for (i = 0; i < GameTables.stageSpawns[attack][1].length; i++) {
            // Row i fires when the level is past start by a positive multiple of interval: with
            // start 10 and interval 5 it fires at levels 15, 20, 25 and so on.
            if (level - GameTables.stageSpawns[attack][1][i][0] > 0 && (level - GameTables.stageSpawns[attack][1][i][0]) % GameTables.stageSpawns[attack][1][i][1] == 0) {
                // The upgrade replaces the stored id with the next id, and only while the stored
                // id is below the cap in column 2; the Skill for the new id supplies the name and
                // level for the log.
                if (skills.length > i && skills[i][0] < GameTables.stageSpawns[attack][1][i][2]) {
                    skills[i][0] = (short) (skills[i][0] + 1);
                    Skill iSkill = new Skill(skills[i][0]);
                    if (log != null) {
                        log.append(iSkill.name);
                        log.append("技能升至");
                        log.append(iSkill.level);
                        log.append("级|");
                    }
                }

            }
        }

    }

    /**
     * Adds a single unit by the same id-range dispatch as applyItemEffect.
     */
    public static void applyItem(short item) {
        applyItemEffect(item, (short) 1);
    }

    // ids below 155 are items, 179/180/197 consumables, 181-196 materials
    public static void applyItemEffect(short item, short num) {
        if (item < 155) {
            addItem(item, num);
        } else if (item == 179 || item == 180 || item == 197) {
            addConsumable(item, num);
        } else if (item <= 196 && item >= 181) {
            addMaterial(item, num);
        }
    }

    /**
     * Takes num from the first row with this id that holds at least num. It returns false and
     * changes nothing if no row has enough.
     */
    public static boolean consumeItem(short id, int num) {
        for (int i = 0; i < items.length; i++) {
            if (items[i][0] == id && items[i][1] >= num) {
                items[i][1] = (short) (items[i][1] - num);
                // Counts rows that still hold stock; if none emptied, the array is kept as is.
                int count = 0;
                int i2;
                for (i2 = 0; i2 < items.length; i2++) {
                    if (items[i2][1] > 0) {
                        count++;
                    }
                }
                if (count == items.length) {
                    return true;
                }
                // Otherwise the table is rebuilt from the rows with stock. For example,
                // [[5,2],[7,1]] minus one of id 7 becomes [[5,2]].
                short[][] temp = new short[count][count];
                int j = 0;
                for (i2 = 0; i2 < items.length; i2++) {
                    if (items[i2][1] > 0) {
                        temp[j] = items[i2];
                        j++;
                    }
                }
                items = temp;
                return true;
            }
        }
        return false;
    }

    /**
     * Reads mateCount and then, for each mate in turn, 20 shorts followed by a UTF name. The read
     * order inside the loop defines the file layout; the order the arrays are allocated in does
     * not matter.
     */
    public static void loadMateData() throws IOException {
        DataInputStream in = GameUtil.openStream("/mate.dat");

        mateCount = in.readShort();
        names = new String[mateCount];
        baseHp = new short[mateCount];
        baseMagic = new short[mateCount];
        hpGrowth = new short[mateCount];
        baseDefenseStat = new short[mateCount];
        baseCrit = new short[mateCount];
        dodgeBase = new short[mateCount];
        expBase = new short[mateCount];
        moveSpeedBase = new short[mateCount];
        baseAgility = new short[mateCount];
        agilityGrowth = new short[mateCount];
        baseAttack = new short[mateCount];
        magicGrowth = new short[mateCount];
        attackGrowth = new short[mateCount];
        defenseGrowth = new short[mateCount];
        critGrowth = new short[mateCount];
        dodgeGrowth = new short[mateCount];
        expGrowth = new short[mateCount];
        moveSpeedGrowth = new short[mateCount];
        baseIntellect = new short[mateCount];
        intellectGrowth = new short[mateCount];

        for (int i = 0; i < mateCount; i++) {
            baseHp[i] = in.readShort();
            hpGrowth[i] = in.readShort();
            baseAttack[i] = in.readShort();
            attackGrowth[i] = in.readShort();
            baseMagic[i] = in.readShort();
            baseDefenseStat[i] = in.readShort();
            baseCrit[i] = in.readShort();
            dodgeBase[i] = in.readShort();
            expBase[i] = in.readShort();
            moveSpeedBase[i] = in.readShort();
            baseAgility[i] = in.readShort();
            agilityGrowth[i] = in.readShort();
            magicGrowth[i] = in.readShort();
            defenseGrowth[i] = in.readShort();
            critGrowth[i] = in.readShort();
            dodgeGrowth[i] = in.readShort();
            expGrowth[i] = in.readShort();
            moveSpeedGrowth[i] = in.readShort();
            baseIntellect[i] = in.readShort();
            intellectGrowth[i] = in.readShort();
            names[i] = in.readUTF();
        }
        in.close();
    }

    /**
     * log must be non-null. It shows the raw amount, plus the bonus percent only when above 100;
     * the gain is scaled with integer division, so 25 gold at 150 adds 37.
     */
    public static void addGold(int count, StringBuffer log) {
        log.append("|");
        log.append("获得金钱");
        log.append(count);
        if (moneyBonus > 100) {
            log.append("*");
            log.append(moneyBonus);
            log.append("%");
        }
        gold = gold + moneyBonus * count / 100;
    }

    /**
     * Routes removal by the same id ranges as applyItemEffect: items below 155, consumables
     * 179/180/197, materials 181 to 196.
     */
    public static void consumeConsumable(short item, short num) {
        if (item < 155) {
            consumeItem(item, num);
        } else if (item == 179 || item == 180 || item == 197) {
            removeItem(item, num);
        } else if (item <= 196 && item >= 181) {
            consumeMaterial(item, num);
        } else if (item == 194 || item == 198) {
            int i = 0;
            while (i < keyItems.length) {
                if (keyItems[i][0] == item && keyItems[i][1] >= num) {
                    keyItems[i][1] = (short) (keyItems[i][1] - num);
                    int count = 0;
                    int k = 0;
                    while (k < keyItems.length) {
                        if (keyItems[k][1] > 0) {
                            count++;
                        }
                        k++;
                    }

                    if (count == keyItems.length)
                    {
                        return;
                    }

                    short[][] temp = new short[count][count];
                    int j = 0;
                    k = 0;
                    while (k < keyItems.length) {
                        if (keyItems[k][1] > 0) {
                            temp[j] = keyItems[k];
                            j++;
                        }
                        k++;
                    }

                    keyItems = temp;
                    break;
                }

                i++;

            }
        }
    }

    /**
     * log must be non-null. At level 300 or more it zeroes exp and reports the cap. Otherwise, if
     * exp covers expToNextLevel, it spends that much, raises the level, learns skills and
     * recalculates, which sets the next threshold.
     */
    private boolean tryLevelUp(StringBuffer log) {

        if (level >= 300) {
            log.append("|已经升至最高等级");
            exp = 0;
            return false;
        } else if (exp >= expToNextLevel) {
            exp -= expToNextLevel;
            ++level;
            log.append("|等级升至");
            log.append(level);
            log.append("级|");
            learnSkills(log);
            recalculateStats();
            // Keeps levelling while the surplus still covers each new threshold. With exp 250 and
            // thresholds 100 then 120, two levels are gained and 30 exp remains.
            while (tryLevelUp(log)) {
            }
            // Refills hp and mp after every successful level-up.
            restoreFull();
            return true;
        }
        return false;
    }

    /**
     * Spends one unit from the materials table; applyRestoreItem calls this after an item takes
     * effect.
     */
    private static boolean consumeOne(short itemId) {
        return consumeMaterial(itemId, 1);
    }

    /**
     * Does the same subtract-then-compact removal as consumeItem, on the consumables table.
     */
    public static boolean removeItem(short id, int num) {
        for (int i = 0; i < consumables.length; i++) {
            if (consumables[i][0] == id && consumables[i][1] >= num) {
                consumables[i][1] = (short) (consumables[i][1] - num);
                int count = 0;
                int i2;
                for (i2 = 0; i2 < consumables.length; i2++) {
                    if (consumables[i2][1] > 0) {
                        count++;
                    }
                }
                if (count == consumables.length) {
                    return true;
                }
                short[][] temp = new short[count][count];
                int j = 0;
                for (i2 = 0; i2 < consumables.length; i2++) {
                    if (consumables[i2][1] > 0) {
                        temp[j] = consumables[i2];
                        j++;
                    }
                }
                consumables = temp;
                return true;
            }
        }
        return false;
    }

    /**
     * Does the same subtract-then-compact removal as consumeItem, on the materials table.
     */
    public static boolean consumeMaterial(short id, int num) {
        for (int i = 0; i < materials.length; i++) {
            if (materials[i][0] == id && materials[i][1] >= num) {
                materials[i][1] = (short) (materials[i][1] - num);
                int count = 0;
                int i2;
                for (i2 = 0; i2 < materials.length; i2++) {
                    if (materials[i2][1] > 0) {
                        count++;
                    }
                }
                if (count == materials.length) {
                    return true;
                }
                short[][] temp = new short[count][count];
                int j = 0;
                for (i2 = 0; i2 < materials.length; i2++) {
                    if (materials[i2][1] > 0) {
                        temp[j] = materials[i2];
                        j++;
                    }
                }
                materials = temp;
                return true;
            }
        }
        return false;
    }

    /**
     * Adds num to the first row with this id, or appends a new [id, num] row by copying the table
     * into one a row longer.
     */
    public static boolean addConsumable(short id, short num) {
        for (int i = 0; i < consumables.length; i++) {
            if (consumables[i][0] == id) {
                consumables[i][1] += num;
                return true;
            }
        }

        short[][] newItems = new short[consumables.length + 1][2];
        System.arraycopy(consumables, 0, newItems, 0, consumables.length);
        newItems[newItems.length - 1][0] = id;
        newItems[newItems.length - 1][1] = num;
        consumables = newItems;
        return true;
    }

    /**
     * Builds a Skill for each learned id and keeps those whose kind is in types; getActiveSkills
     * passes {0, 1} and getPassiveSkills passes {0}.
     */
    private Skill[] getSkillsOfType(short[] types) {
        ActorList list = new ActorList(skills.length);
        for (int i = 0; i < skills.length; i++) {
            Skill skill = new Skill(skills[i][0]);
            if (GameUtil.containsShort(skill.kind, types)) {
                list.add(skill);
            }
        }
        Skill[] result = new Skill[list.count];
        list.copyInto(result);
        return result;
    }

    /**
     * Returns each consumables row as an Item in table order; getItems, getKeyItems and
     * getMaterials do the same for their tables.
     */
    public static Item[] getConsumables() {
        ActorList list = new ActorList(consumables.length);
        for (int i = 0; i < consumables.length; i++) {
            list.add(new Item(consumables[i][0], consumables[i][1]));
        }
        Item[] result = new Item[list.count];
        list.copyInto(result);
        return result;
    }

    public static Item[] getItems() {
        ActorList list = new ActorList(items.length);
        for (int i = 0; i < items.length; i++) {
            list.add(new Item(items[i][0], items[i][1]));
        }
        Item[] result = new Item[list.count];
        list.copyInto(result);
        return result;
    }

    public static Item[] getKeyItems() {
        ActorList list = new ActorList(keyItems.length);
        for (int i = 0; i < keyItems.length; i++) {
            list.add(new Item(keyItems[i][0], keyItems[i][1]));
        }
        Item[] result = new Item[list.count];
        list.copyInto(result);
        return result;
    }

    public static Item[] getMaterials() {
        ActorList list = new ActorList(materials.length);
        for (int i = 0; i < materials.length; i++) {
            list.add(new Item(materials[i][0], materials[i][1]));
        }
        Item[] result = new Item[list.count];
        list.copyInto(result);
        return result;
    }

    public static TextEntry getFirstBonus() {
        // Wraps ScriptRunner variable 33 in a TextEntry of kind 0.
        return new TextEntry(0, ScriptRunner.variables[33]);
    }

    /**
     * Checks script variables 9 to 19 and returns a kind-1 TextEntry numbered 0 to 10 for each one
     * that is non-zero.
     */
    public static TextEntry[] getBonuses() {
        ActorList list = new ActorList(10);
        for (int i = 0; i < 11; i++) {
            TextEntry bonus = new TextEntry(1, i);
            if (ScriptRunner.variables[i + 9] != 0) {
                list.add(bonus);
            }
        }
        TextEntry[] result = new TextEntry[list.count];
        list.copyInto(result);
        return result;
    }

    // returns the owning mate's index, -2 if the item is not locked, -1 if not found
    public static byte findEquipOwner(short itemId) {
        for (int i = 0; i < equipmentTable.length; i++) {
            for (int j = 0; j < equipmentTable[i].length; j++) {
                if (equipmentTable[i][j] == itemId) {
                    if (equipmentLocked[i][j]) {
                        // For a locked entry, looks for a party member whose slot 0 holds this id
                        // and returns that member's position in the party array.
                        Mate[] mates = GameMain.getParty();
                        for (int k = 0; k < mates.length; k++) {
                            if (mates[k].equipment[0] == itemId) {
                                return (byte) k;
                            }
                        }
                        return -1;
                    }
                    return -2;
                }
            }
        }
        return -1;
    }

    /**
     * Adds to the first matching row or appends one; the int num is narrowed to short when a row
     * is appended.
     */
    public static boolean addItem(short id, int num) {
        for (int i = 0; i < items.length; i++) {
            if (items[i][0] == id) {
                items[i][1] += num;
                return true;
            }
        }

        short[][] newItems = new short[items.length + 1][2];
        System.arraycopy(items, 0, newItems, 0, items.length);
        newItems[newItems.length - 1][0] = id;
        newItems[newItems.length - 1][1] = (short) num;
        items = newItems;
        return true;
    }

    public static boolean addMaterial(short id, short num) {
        for (int i = 0; i < materials.length; i++) {
            if (materials[i][0] == id) {
                materials[i][1] += num;
                return true;
            }
        }

        short[][] newItems = new short[materials.length + 1][2];
        System.arraycopy(materials, 0, newItems, 0, materials.length);
        newItems[newItems.length - 1][0] = id;
        newItems[newItems.length - 1][1] = num;
        materials = newItems;
        return true;
    }

    public static boolean addKeyItem(short id, short num) {
        for (int i = 0; i < keyItems.length; i++) {
            if (keyItems[i][0] == id) {
                keyItems[i][1] += num;
                return true;
            }
        }

        short[][] newItems = new short[keyItems.length + 1][2];
        System.arraycopy(keyItems, 0, newItems, 0, keyItems.length);
        newItems[newItems.length - 1][0] = id;
        newItems[newItems.length - 1][1] = num;
        keyItems = newItems;
        return true;
    }

    /**
     * Applies a signed change to gold only if the result is not negative: with 100 gold, -150
     * returns false and leaves gold at 100. The second clause only performs the assignment and is
     * true once it runs.
     */
    public static boolean addMoney(int field) {
        int i = gold + field;
        return i >= 0 && (gold = i) == i;
    }

    /**
     * Recomputes every derived stat from the GameTables formulas for this mate, adds equipment
     * bonuses and then passive-skill bonuses, and finally rescales hp and mp. The old values are
     * saved first so the rescale can use them.
     */
    private void recalculateStats() {
        int oldHp = this.hp;
        int oldMaxHp = this.maxHp;
        short oldMp = this.mp;
        short oldMaxMp = this.maxMp;
        this.maxHp = GameTables.hitPoints(this);
        this.maxMp = GameTables.maxMp(this);
        this.expToNextLevel = GameTables.expToNextLevel(this);
        this.defense = GameTables.defense(this);
        this.speed = GameTables.speed(this);
        this.attack2 = GameTables.attack(this);
        this.dodge = GameTables.dodge(this);
        this.magic = GameTables.magic(this);
        this.crit = GameTables.crit(this);
        // Both percentages restart at 100 before equipment adds attr8 and attr7 to them.
        moneyBonus = 100;
        expBonus = 100;
        for (int i = 0; i < this.equipment.length; i++) {
            short item = this.equipment[i];
            if (item != 0) {
                Item itemObj = new Item(item, 1);
                // An invalid equipped id is reported through showError and adds nothing, but the
                // loop carries on with the other slots.
                if (Item.isValid(itemObj)) {
                    this.defense = (short) (this.defense + itemObj.attr1);
                    this.speed = (short) (this.speed + itemObj.attr2);
                    this.attack2 = (short) (this.attack2 + itemObj.attr3);
                    this.dodge = (short) (this.dodge + itemObj.attr4);
                    this.magic = (short) (this.magic + itemObj.attr10);
                    this.crit = (short) (this.crit + itemObj.attr11);
                    // maxHp is added through long before narrowing back to int.
                    this.maxHp = (int) ((long) this.maxHp + itemObj.attr5);
                    this.maxMp = (short) (this.maxMp + itemObj.attr6);
                    moneyBonus = (short) (moneyBonus + itemObj.attr8);
                    expBonus = (short) (expBonus + itemObj.attr7);
                } else {
                    GameUtil.showError(new StringBuffer().append("equipments error. index=").append(i).append(" id=").append(item)
                            .toString(), new IllegalArgumentException());
                }
            }
        }
        applySkillBonuses();
        // keep current hp and mp at the same ratio of their new maximums
        if (oldMaxHp > 0) {
            // Example: hp 50 of an old max 100 with a new max of 120 becomes 60. When the old max
            // was 0 hp is left as is and only clamped.
            this.hp = oldHp * this.maxHp / oldMaxHp;
        }
        if (oldMaxMp > 0) {
            this.mp = (short) (this.maxMp * oldMp / oldMaxMp);
        }
        this.hp = GameUtil.clamp(this.hp, 0, this.maxHp);
        this.mp = (short) GameUtil.clamp(this.mp, 0, this.maxMp);
    }

    /**
     * Passive skills reuse Skill fields as stat bonuses: qiRequirement goes to defense, range to
     * speed, power to attack2, duration to dodge, mpCost to magic, hpCost to crit, target to maxHp
     * and phase to maxMp.
     */
    private void applySkillBonuses() {
        for (int i = 0; i < this.skills.length; i++) {
            Skill skill = new Skill(this.skills[i][0]);
            if (Skill.isPassive(skill)) {
                this.defense = (short) (this.defense + skill.qiRequirement);
                this.speed = (short) (this.speed + skill.range);
                this.attack2 = (short) (this.attack2 + skill.power);
                this.dodge = (short) (this.dodge + skill.duration);
                this.magic = (short) (this.magic + skill.mpCost);
                this.crit = (short) (this.crit + skill.hpCost);
                this.maxHp = (int) ((long) this.maxHp + skill.target);
                this.maxMp = (short) (this.maxMp + skill.phase);
            }
        }
    }

    /**
     * Returns items whose type equals kind. When kind is 1 it also includes items whose negative
     * type is -(attack + 1), so mate index 2 also gets items of type -3.
     */
    public final Item[] getItemsByKind(int kind) {
        ActorList bonus = new ActorList(items.length);
        for (int i = 0; i < items.length; i++) {
            Item item = new Item(items[i][0], items[i][1]);
            if (item.type == kind) {
                bonus.add(item);
            }
            if (kind == 1 && item.type < 0 && item.type == -(attack + 1)) {
                bonus.add(item);
            }
        }
        Item[] result = new Item[bonus.count];
        bonus.copyInto(result);
        return result;
    }

    /**
     * kind is offset by one, so kind 0 reads slot 1; an empty slot returns null.
     */
    public final Item getEquipmentAt(int kind) {
        short item = equipment[kind + 1];
        return item != 0 ? new Item(item, 1) : null;
    }

    @Override
    public final int applySkill(Gauge target, Skill skill) {
        // A roll above dodge plus bonuses[0][0] goes to the defense calculation. Any other roll
        // returns -1.
        int hit = GameUtil.randomInt(0, 1000);
        int dodgeChance = dodge + bonuses[0][0];
        return hit > dodgeChance ? GameTables.damageByMonster(target, this) : -1;
    }

    /**
     * The effect vector is hp, mp, three cure flags and a revive flag. Each amount is a flat value
     * plus a percent of the maximum: with maxHp 400, attr5 50 and attr13 10, hp gains 90.
     */
    public final int applyRestoreItem(Item item, boolean interactive) {
        int[] i = new int[] {item.attr5 + maxHp * item.attr13 / 100, item.attr6 + maxMp * item.attr14 / 100, item.extra[0], item.extra[1], item.extra[2], item.extra[3]};
        // The refusals are checked in this order (full hp, full mp, dead without the revive flag),
        // and each returns 0 without consuming anything.
        if (i[0] != 0 && hp == maxHp) {
            GameScreen.showToast("目标生命已满", false);
            return 0;
        } else if (i[1] != 0 && mp == maxMp) {
            GameScreen.showToast("目标真气已满", false);
            return 0;
        } else if (isEmpty() && i[5] != 1) {
            GameScreen.showToast("目标已死亡", false);
            return 0;
        } else {
            if (!isEmpty() || i[5] == 1) {
                restore(i[0]);
                mp = (short) (i[1] + mp);
                mp = (short) GameUtil.clamp(mp, 0, maxMp);
            }

            // The three cure flags clear bonuses[6][1], bonuses[7][1] and bonuses[8][0]
            // respectively.
            if (i[2] == 1) {
                bonuses[6][1] = 0;
            }

            if (i[3] == 1) {
                bonuses[7][1] = 0;
            }

            if (i[4] == 1) {
                bonuses[8][0] = 0;
            }
            if (interactive) {
                if (i[0] != 0) {
                    GameScreen.showToast(new StringBuffer().append("恢复").append(i[0]).append("点生命").toString(), false);
                }
                if (i[1] != 0) {
                    GameScreen.showToast(new StringBuffer().append("恢复").append(i[1]).append("点真气").toString(), false);
                }
                if (i[2] != 0) {
                    GameScreen.showToast("中毒解除", false);
                }
                if (i[3] != 0) {
                    GameScreen.showToast("灼烧解除", false);
                }
                if (i[4] != 0) {
                    GameScreen.showToast("眩晕解除", false);
                }
            }

            // One unit of the used id is taken from materials. The result is the negated hp amount
            // when hp was restored, otherwise the mp amount; useItem treats any non-zero result as
            // success.
            consumeOne(item.itemId);
            return i[0] != 0 ? -i[0] : i[1];
        }
    }

    public final void restoreFull() {
        hp = maxHp;
        mp = maxMp;
    }

    /**
     * Raises the level one step at a time so learnSkills sees every level in between, then
     * recalculates and refills once. A target at or below the current level changes nothing but
     * still recalculates and refills. exp is untouched, and message may be null.
     */
    public final void levelUpTo(int to, StringBuffer message) {
        int len = to - level;
        int i = 0;
        while (i < len) {
            ++level;
            learnSkills(message);
            i++;

        }
        recalculateStats();
        restoreFull();
    }

    /**
     * Rows whose id is 2 or less are never counted; the first other row matching the skill's index
     * gets its use counter raised.
     */
    public final void recordSkillUse(Skill skill) {
        int i = 0;
        while (i < skills.length) {
            int r2;
            if (skills[i][0] <= 2) {
                r2 = 0;
            } else {
                r2 = 1;
            }

            if (r2 != 0 && skills[i][0] == skill.index) {
                skillUses[i]++;
                break;
            }
            i++;
        }
    }

    public final boolean hasSkill(int which) {
        int i = 0;
        while (i < skills.length) {
            if (which == skills[i][0]) {
                return true;
            }
            i++;
        }

        return false;
    }

    /**
     * Puts the item in slot 0 if the mate meets its required level; the previous slot-0 id is
     * overwritten.
     */
    public final boolean equipFirstSlot(Item item) {
        if (level >= item.requiredLevel) {
            equipment[0] = item.itemId;
            recalculateStats();
            GameScreen.showToast("装备称号成功", false);
            return true;
        }
        GameScreen.showToast("等级不足无法装备", false);
        return false;
    }

    /**
     * Recalculates only when the value actually changes.
     */
    public final void setSelectedIndex(int index) {
        System.out.println(new StringBuffer().append("index = ").append(index).toString());
        if (selectedIndex != index) {
            selectedIndex = (short) index;
            recalculateStats();
        }
    }

    /**
     * A valid item goes into the slot numbered by its type. Stats are recalculated, one unit is
     * taken from items and any displaced id is returned to items. Material ids 181 to 196 act as
     * restore items, and a type-0 item goes to slot 0.
     */
    public final boolean useItem(Item item) {
        boolean flag;
        if (Item.isValid(item)) {
            if (level >= item.requiredLevel) {
                short oldEquip = equipment[item.type];
                equipment[item.type] = item.itemId;
                recalculateStats();
                consumeItem(item.itemId, 1);
                if (oldEquip != 0) {
                    addItem(oldEquip, 1);
                }
                GameScreen.showToast("装备完毕", false);
                flag = true;
            } else {
                GameScreen.showToast("等级不足无法装备", false);
                flag = false;
            }
        } else if (item.itemId <= 196 && item.itemId >= 181) {
            flag = applyRestoreItem(item, true) != 0;
        } else if (item.type == 0) {
            flag = equipFirstSlot(item);
        } else {
            GameScreen.showToast("无法使用该物品", false);
            flag = false;
        }

        return flag;
    }

    /**
     * Adds one rage, capped at maxRage.
     */
    public final void gainRage() {
        rage++;
        rage = (short) Math.min(maxRage, rage);
    }

    /**
     * log must be non-null. The gain is scaled by expBonus percent (200 at 125 adds 250) and then
     * checked for level-ups.
     */
    public final void addExperience(int amount, StringBuffer log) {
        log.append("获得经验");
        log.append(amount);
        if (expBonus > 100) {
            log.append("*");
            log.append(expBonus);
            log.append("%");
        }
        exp = amount * (int) expBonus / 100 + exp;
        tryLevelUp(log);
    }

    /**
     * Takes the skill's qiCost from mp, floored at 0, and clears rage when the skill's index is in
     * GameTables.rageResetSkills.
     */
    public final void takeDamage(Skill skill) {
        mp -= skill.qiCost;
        mp = (short) Math.max(0, mp);
        if (GameUtil.containsInt(skill.index, GameTables.rageResetSkills)) {
            rage = 0;
        }
    }

    /**
     * Field order must match readState exactly.
     */
    public final void writeState(DataOutputStream out) throws IOException {
        out.writeShort(level);
        out.writeShort(prestige);
        out.writeInt(hp);
        out.writeInt(maxHp);
        out.writeShort(mp);
        out.writeShort(maxMp);
        out.writeShort(maxRage);
        out.writeShort(rage);
        out.writeInt(exp);
        GameUtil.writeShorts(out, equipment);
        DataReader.writeShortTable(out, skills);
        GameUtil.writeShorts(out, skillUses);
    }

    /**
     * Returns false for a skill already known. Otherwise it appends a row with level field 1 and a
     * zero use counter, then recalculates so a passive skill's bonuses take effect.
     */
    public final boolean learnSkill(short id) {
        for (int i = 0; i < skills.length; i++) {
            if (skills[i][0] == id) {
                return false;
            }
        }

        short[][] newSkills = new short[skills.length + 1][skills[0].length + 1];
        short[] newSkillUses = new short[skillUses.length + 1];
        System.arraycopy(skills, 0, newSkills, 0, skills.length);
        System.arraycopy(skillUses, 0, newSkillUses, 0, skillUses.length);
        newSkills[newSkills.length - 1][0] = id;
        newSkills[newSkills.length - 1][1] = 1;
        newSkillUses[newSkillUses.length - 1] = 0;
        skills = newSkills;
        skillUses = newSkillUses;
        recalculateStats();
        return true;
    }

    public final Item[] getEquipmentSlots() {
        // The four returned entries cover slots 1 to 4, and an empty slot (0) is left null.
        Item[] equips = new Item[4];
        for (int i = 0; i < equips.length; i++) {
            short equip = equipment[i + 1];
            if (equip != 0) {
                equips[i] = new Item(equip, 1);
            }
        }
        return equips;
    }

    public final Skill[] getActiveSkills() {
        return getSkillsOfType(new short[] {0, 1});
    }

    public final Skill[] getPassiveSkills() {
        return getSkillsOfType(new short[] {0});

    }

    /**
     * The argument is passed to levelUpTo as the target level, with no log.
     */
    public final void advanceLevel(int delta) {
        levelUpTo(delta, null);
    }

    /**
     * Clears slot 0 without returning its item to the inventory, then recalculates.
     */
    public final void unequipWeapon() {
        equipment[0] = 0;
        recalculateStats();
    }

    /**
     * Reads fields in writeState's order. The closing recalculateStats recomputes maxHp and maxMp
     * from the formulas and scales hp and mp by the ratio to the saved maximums.
     */
    public final void readState(DataInputStream in) throws IOException {
        this.level = in.readShort();
        this.prestige = in.readShort();
        this.hp = in.readInt();
        this.maxHp = in.readInt();
        this.mp = in.readShort();
        this.maxMp = in.readShort();
        this.maxRage = in.readShort();
        this.rage = in.readShort();
        this.exp = in.readInt();
        this.equipment = GameUtil.readShorts(in);
        this.skills = DataReader.readShortTable(in);
        this.skillUses = GameUtil.readShorts(in);
        recalculateStats();
    }

    /**
     * In each bonus row, clears entry 1 when the row has two or more entries, otherwise entry 0.
     */
    public final void resetCooldowns() {
        for (int i = 0; i < bonuses.length; i++) {
            if (bonuses[i].length > 1) {
                bonuses[i][1] = 0;
            } else {
                bonuses[i][0] = 0;
            }
        }
    }

    /**
     * Returns a non-empty slot's item to the items table before clearing the slot and
     * recalculating.
     */
    public final void unequipSlot(int index) {
        short item = equipment[index];
        if (item != 0) {
            addItem(item, 1);
        }
        equipment[index] = 0;
        recalculateStats();
    }

    /**
     * Uses the attack field as the row index for every per-mate table it prints.
     */
    @Override
    public final String toString() {
        return new StringBuffer().append(super.toString()).append("Mate{").append("姓名=").append(names[attack]).append("魔法基数=").append(
                baseMagic[attack]).append("防御基数=").append(baseDefenseStat[attack]).append("暴击基数=").append(baseCrit[attack]).append("闪躲基数=").append(dodgeBase[attack])
                .append("经验基数=").append(expBase[attack]).append("魔法成长=").append(magicGrowth[attack]).append("防御成长=").append(
                        defenseGrowth[attack]).append("暴击成长=").append(critGrowth[attack]).append("闪躲成长=").append(dodgeGrowth[attack]).append("经验成长=").append(
                        expGrowth[attack]).append("战斗移动速度基数").append(moveSpeedBase[attack]).append("战斗移动速度成长").append(moveSpeedGrowth[attack]).append('}')
                .toString();
    }
}
