/*
 * A battle unit whose defense, health and second attack value come from GameTables at
 * construction, while its speed and the values shown by toString come from static fields shared by
 * every monster.
 */
package unnamed;

public final class Monster
        extends Gauge {

    public static short hpBase;
    public static short attackBase;
    public static short defenseBase;
    public static short speedBase;
    public static short hpMutation;
    public static short attackMutation;
    public static short dropRate;
    public static short expBase;
    public static short goldBase;

    /**
     * Filled from GameTables.enemyAttack; the inherited attack field holds the type passed to the
     * constructor.
     */
    public int attack2 = 0;
    private boolean spawnFlag;


    public boolean active;

    /**
     * attack and level are assigned first, as defense, maxHp and attack2 come from GameTables,
     * which read the fields already set.
     */
    public Monster(short level, short type) {
        this.attack = type;
        this.active = false;
        this.level = level;
        this.spawnFlag = false;
        this.defense = GameTables.enemyDefense(this, this.spawnFlag);
        this.maxHp = GameTables.enemyMaxHp(this, this.spawnFlag);
        this.attack2 = GameTables.enemyAttack(this, this.spawnFlag);
        // The shared speedBase is copied here, so later changes to it reach only monsters built
        // afterwards.
        this.speed = speedBase;
        this.hp = this.maxHp;
    }

    @Override
    public final  int applySkill(Gauge enemy, Skill skill) {
        // Damage depends on the enemy and the skill alone; this monster's own stats are not
        // passed.
        return GameTables.damageByMate(enemy,skill);
    }

    @Override
    public final String toString() {
        return super.toString() +
                "Monster{" +
                "生命突变=" + hpMutation +
                "攻击突变=" + attackMutation +
                '}';
    }

}
