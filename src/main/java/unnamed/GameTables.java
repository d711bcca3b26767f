package unnamed;

/**
 * The game's fixed tables and its stat, damage and reward formulas, sized for the data set in
 * the assets (two maps, two mates, monster types 1 and 3, skills 0 to 6).
 *
 * A stat is a base plus a growth per level above 1, both read from mate.dat or monster.dat.
 * In Mate, attack holds the mate index; in Monster, attack holds the type.
 */
public final class GameTables {

    // Indexed by level; level 0 is never entered.
    public static String[] mapNames = {"", "青石村", "后山"};
    /** 0 snow, 1 falling leaves, anything else none. */
    public static byte[] weatherTypes = {2, 0, 1};
    /** Battle background /zhandou<n>.png and music track n+1. */
    public static byte[] stageLevels = {0, 0, 1};

    /** Ride routes of animId-7 actors, there and back, and their direction toggles. A ride stops
     * within its speed (8) of an end, so the hill's ride runs between y 104 and 296. */
    public static short[][] bossEncounters = {{24, 304, 24, 96}};
    public static int[] cooldownA = {0};

    /** Flash colours of script command 6. */
    public static int[] colorPalette = {0xffffff, 0xff0000};

    /** Starting skill rows {skillId, 1} per mate; each mate's basic attack is its own index. */
    public static short[][][] mapRoutes = {{{0, 1}, {2, 1}}, {{1, 1}, {4, 1}}};
    /** Per mate: {level, skillId} rows learnt on reaching the level, then {start, step, cap}
     * upgrade rows. */
    public static short[][][][] stageSpawns = {{{{2, 5}}, {}}, {{}, {}}};

    /** Starting stock as {id, count} rows: materials, items, consumables, key items. */
    public static short[][] shopItems = {{181, 1}};
    public static short[][] eventTriggers = {{2, 1}};
    public static short[][] emptyRoutesA = {};
    public static short[][] emptyRoutesB = {};
    /** Title item ids per kind, and whether each is bound to its wearer. */
    public static short[][] battleSkillIds = {{5}};
    public static boolean[][] flagTable = {{false}};

    /** Skills that empty rage, and skills that cost rage 100 instead of qi. */
    public static int[] rageResetSkills = {6};
    public static int[] scriptLines = {6};

    // Indexed by monster type.
    public static String[] monsterNames = {"", "野狼", "", "山贼"};
    /** Monsters with the same id share loaded frames. */
    public static byte[] monsterAnimIds = {0, 1, 2, 3};
    /** Drops as {itemId, chance in percent} pairs. */
    public static short[][] levelTable = {{}, {181, 50}, {}, {}};
    /** {chance in percent to use a skill, skill ids...}. */
    public static short[][] npcTable = {{0}, {30, 3}, {0}, {0}};
    /** Frames on which the melee swing of the monster hits. */
    public static short[][] dropTable = {{0}, {0}, {0}, {0}};

    /**
     * Base plus growth for each level above 1, both indexed by the mate index held in attack. E.g.
     * base 100, growth 12, level 5 gives 100 + 12 * 4 = 148; at level 1 the growth adds nothing.
     */
    private static int grow(short[] base, short[] growth, Mate m) {
        return base[m.attack] + growth[m.attack] * (m.level - 1);
    }

    /** Max HP. */
    public static int hitPoints(Mate m) {
        return grow(Mate.baseHp, Mate.hpGrowth, m);
    }

    /** Max qi (MP). */
    public static short maxMp(Mate m) {
        // The cast keeps only the low 16 bits, so table values must keep the result within the
        // short range.
        return (short) grow(Mate.baseMagic, Mate.magicGrowth, m);
    }

    /** Experience needed for the next level. */
    public static int expToNextLevel(Mate m) {
        return grow(Mate.expBase, Mate.expGrowth, m);
    }

    /** Defence. */
    public static short defense(Mate m) {
        return (short) grow(Mate.baseDefenseStat, Mate.defenseGrowth, m);
    }

    /** Battle speed: how fast the action gauge fills. */
    public static short speed(Mate m) {
        return (short) grow(Mate.moveSpeedBase, Mate.moveSpeedGrowth, m);
    }

    /** Attack. */
    public static short attack(Mate m) {
        return (short) grow(Mate.baseAttack, Mate.attackGrowth, m);
    }

    /** Dodge, in tenths of a percent. */
    public static short dodge(Mate m) {
        return (short) grow(Mate.dodgeBase, Mate.dodgeGrowth, m);
    }

    /** Magic. */
    public static short magic(Mate m) {
        return (short) grow(Mate.baseAgility, Mate.baseIntellect, m);
    }

    /** Critical hit chance, in tenths of a percent. */
    public static short crit(Mate m) {
        return (short) grow(Mate.baseCrit, Mate.critGrowth, m);
    }

    /** Monster defence. */
    public static short enemyDefense(Monster m, boolean boss) {
        // Scales with level alone, with no separate growth: defenseBase 4 at level 3 gives 12.
        return (short) (Monster.defenseBase * m.level);
    }

    /** Monster max HP. */
    public static int enemyMaxHp(Monster m, boolean boss) {
        // Level 1 gives hpBase, and each further level adds hpMutation: base 50, mutation 10,
        // level 4 gives 80.
        return Monster.hpBase + Monster.hpMutation * (m.level - 1);
    }

    /** Monster attack. */
    public static int enemyAttack(Monster m, boolean boss) {
        return Monster.attackBase + Monster.attackMutation * (m.level - 1);
    }

    /**
     * Damage a mate deals with a skill: attack, attack buff and the skill's power.
     */
    public static int damageByMate(Gauge attacker, Skill skill) {
        // The target's defence plays no part in this sum; bonuses[2][0] is the attack buff.
        return ((Mate) attacker).attack2 + attacker.bonuses[2][0] + skill.power;
    }

    /**
     * Damage a monster deals to a mate: attack and attack buff less defence and defence buff, at
     * least 1.
     */
    public static int damageByMonster(Gauge attacker, Mate defender) {
        int attack = ((Monster) attacker).attack2 + attacker.bonuses[2][0];
        // The floor of 1 makes every hit count: attack 10 against defence 15 still deals 1.
        return Math.max(1, attack - defender.defense - defender.bonuses[3][0]);
    }

    /** Experience for a won battle: expBase per monster level. */
    public static int expReward(Mate[] heroes, Monster[] monsters) {
        // An empty monsters array gives 0. E.g. expBase 5 with monsters of level 2 and 3 gives 25.
        int exp = 0;
        for (int i = 0; i < monsters.length; i++) {
            exp += Monster.expBase * monsters[i].level;
        }
        return exp;
    }

    /** Gold for a won battle: goldBase per monster level. */
    public static int goldReward(Mate[] heroes, Monster[] monsters) {
        // Same sum as expReward: goldBase 3 with monsters of level 2 and 3 gives 15.
        int gold = 0;
        for (int i = 0; i < monsters.length; i++) {
            gold += Monster.goldBase * monsters[i].level;
        }
        return gold;
    }
}
