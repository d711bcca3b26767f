/*
 * Base for a combatant's stats, with skill effects left to applySkill. hp changes go through
 * takeDamage and restore, which keep hp within 0..maxHp and return the change actually made.
 */
package unnamed;

public abstract class Gauge {

    public String name;
    public short attack;
    public short defense;
    public short speed;
    public short level;
    public short mp;
    public short maxMp;
    public int hp;
    public int maxHp;
    public short reach = 10;
    public int[][] bonuses = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0}, {30, 0}, {20, 0}, {0}, {0, 0}};

    public abstract int applySkill(Gauge hero, Skill skill);

    /**
     * Example: hp 5, maxHp 50 and damage 8 give hp 0, and the method returns -5.
     */
    public final int takeDamage(int damage) {
        int previous = hp;
        hp -= damage;
        hp = GameUtil.clamp(hp, 0, maxHp);
        return hp - previous;
    }

    public final int restore(int amount) {
        int previous = hp;
        hp += amount;
        hp = GameUtil.clamp(hp, 0, maxHp);
        return hp - previous;
    }

    public final boolean isEmpty() {
        return hp <= 0;
    }

}
