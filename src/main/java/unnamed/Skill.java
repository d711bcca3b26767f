/*
 * Skill data is kept as static parallel arrays indexed by skill id and loaded once from /skill.dat
 * by loadSkills. Each Skill object copies one id's row into its fields. loadSkills must finish
 * before any Skill is built, since the constructor indexes every array. The constructor also
 * builds summary, a '|'-separated text meant for GameUtil.splitText.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Skill {

    public static void loadSkills() throws IOException {
        // Reads must follow the file's field order exactly; swapping two reads would shift every
        // array that follows.
        DataInputStream dis = GameUtil.openStream("/skill.dat");
        names = DataReader.readStringArray(dis);
        descriptions = DataReader.readStringArray(dis);
        kinds = DataReader.readShortArray(dis);
        levels = DataReader.readShortArray(dis);
        qiCosts = DataReader.readShortArray(dis);
        qiRequirements = DataReader.readShortArray(dis);
        ranges = DataReader.readShortArray(dis);
        powers = DataReader.readShortArray(dis);
        durations = DataReader.readShortArray(dis);
        targets = DataReader.readShortArray(dis);
        phases = DataReader.readShortArray(dis);
        notes = DataReader.readStringArray(dis);
        damages = DataReader.readShortArray(dis);
        radii = DataReader.readShortArray(dis);
        levelEffects = DataReader.readShortMatrix(dis);
        hitRates = DataReader.readShortArray(dis);
        speeds = DataReader.readShortArray(dis);
        effectValues = DataReader.readShortMatrix(dis);
        bonusTable = DataReader.readShortArray(dis);
        hpCosts = DataReader.readShortArray(dis);
        mpCosts = DataReader.readShortArray(dis);
        counters = DataReader.readShortArray(dis);
        stepTables = DataReader.readShortMatrix(dis);
        tiers = DataReader.readShortArray(dis);
        cooldownTable = DataReader.readShortArray(dis);
        dis.close();
    }

    private static short[][] effectValues;
    private static short[][] levelEffects;
    /**
     * Public, so cooldowns can be read by id without building a Skill.
     */
    public static short[] cooldownTable;
    private static short[] kinds;
    private static short[] levels;
    private static String[] names;
    private static String[] descriptions;
    private static short[] qiCosts;
    private static String[] notes;
    private static short[] qiRequirements;
    private static short[] ranges;
    private static short[] powers;
    private static short[] durations;
    private static short[] targets;
    private static short[] phases;
    private static short[] damages;
    private static short[] radii;
    private static short[] hitRates;
    private static short[] speeds;
    private static short[][] stepTables;
    private static short[] bonusTable;
    private static short[] hpCosts;
    private static short[] mpCosts;
    private static short[] counters;
    private static short[] tiers;
    /**
     * The instance fields below are copied from the static tables for this skill's id.
     */
    public int index;
    public short kind;
    public String name;
    public short level;
    private String baseDescription;
    public short qiCost;
    public short qiRequirement;
    public short range;
    public short power;
    public short duration;
    public short target;
    public short phase;
    public short damage;
    public short radius;
    public short[] effects;
    public short hitRate;
    public short speed;
    public short[] effectList;
    public short hpCost;
    public short mpCost;
    public short counter;
    public short[] steps;
    public short tier;
    public short cooldown;
    public String summary;

    public Skill(int id) {
        // names.length serves as the skill count. An out-of-range id shows the error screen and
        // leaves every field at its default, including a null summary.
        if (id < 0 || id >= names.length) {
            GameUtil.showError("skill not found. id = " + id, new IllegalArgumentException());
            return;
        }
        index = id;
        kind = kinds[id];
        name = names[id];
        level = levels[id];
        baseDescription = descriptions[id];
        qiCost = qiCosts[id];
        qiRequirement = qiRequirements[id];
        range = ranges[id];
        power = powers[id];
        duration = durations[id];
        target = targets[id];
        phase = phases[id];
        damage = damages[id];
        radius = radii[id];
        // Row arrays are shared with the static tables, not copied, so writing into effects,
        // effectList or steps changes them for every skill built from the same id.
        effects = levelEffects[id];
        hitRate = hitRates[id];
        speed = speeds[id];
        effectList = effectValues[id];
        hpCost = hpCosts[id];
        mpCost = mpCosts[id];
        counter = counters[id];
        steps = stepTables[id];
        tier = tiers[id];
        cooldown = cooldownTable[id];
        StringBuffer s = new StringBuffer();
        // kind 0 gets one label and any other kind gets the other; isPassive tests only for kind
        // 1.
        if (kind == 0) {
            s.append("主动技能");
            s.append("|");
        } else {
            s.append("被动技能");
            s.append("|");
        }
        s.append("等级：");
        s.append(level);
        s.append("|");
        // Ids listed in GameTables.scriptLines show a fixed requirement text instead of qiCost.
        if (GameUtil.containsInt(id, GameTables.scriptLines)) {
            s.append("需要怒气100");
        } else {
            s.append("需要真气");
            s.append(qiCost);
        }
        s.append("|");
        // Each '|' becomes a line break when splitText wraps the summary.
        s.append(baseDescription);
        summary = s.toString();
    }

    public static boolean isPassive(Skill s) {
        return s.kind == 1;
    }
}
