package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbero.g4dmjhcn.AppActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.briviro.plugin.device.MIDPDevice;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The stat, damage and reward rules of GameTables, on the shipped mate.dat and skill.dat read by
 * the game's own loaders.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTablesTest {

    /**
     * The loaders read the shipped assets, so a host and display must be set first. The monster
     * numbers are fixed because every expected value below rests on them.
     */
    @Before
    public void loadTables() throws Exception {
        // An activity not yet created is enough to open the app's assets; the font measures
        // itself on an image of the display.
        AppRuntime2.getInstance().host = Robolectric.buildActivity(AppActivity.class).get();
        AppRuntime.display = new MIDPDevice();
        Mate.loadMateData();
        Skill.loadSkills();
        Monster.hpBase = 30;
        Monster.hpMutation = 15;
        Monster.attackBase = 12;
        Monster.attackMutation = 4;
        Monster.defenseBase = 2;
        Monster.expBase = 15;
        Monster.goldBase = 20;
    }

    @After
    public void unload() {
        // These are statics, so they are cleared to keep this host and display from reaching later
        // test classes.
        AppRuntime2.getInstance().host = null;
        AppRuntime.display = null;
    }

    @Test
    public void experienceCarriesOverSeveralLevelsAndTeachesTheLevelsSkill() {
        // Mate 0 starts with 100 hp and needs 20 exp for level 2.
        Mate mate = new Mate(0);
        assertEquals(100, mate.maxHp);
        assertEquals(20, mate.expToNextLevel);
        StringBuffer log = new StringBuffer();
        // 20 reach level 2, 30 more level 3; 20 are left of the 40 level 3 needs.
        mate.addExperience(70, log);
        assertEquals(3, mate.level);
        assertEquals(20, mate.exp);
        assertEquals(40, mate.expToNextLevel);
        // Max hp rises 20 a level (100 to 140) and hp is filled to it.
        assertEquals(140, mate.maxHp);
        assertEquals(140, mate.hp);
        assertEquals(30, mate.attack2);
        assertTrue(mate.hasSkill(5));
        // The log names skill 5 as learnt.
        assertTrue(log.toString().contains("学会了破军"));
    }

    @Test
    public void damageAndRewardsFollowStatsAndMonsterLevels() {
        Mate mate = new Mate(0);
        Monster wolf = new Monster((short) 2, (short) 1);
        assertEquals(45, wolf.maxHp);
        assertEquals(45, wolf.hp);
        // attack 16 against defence 5; buffs count on both sides; never below 1
        assertEquals(11, GameTables.damageByMonster(wolf, mate));
        // An attack buff of 4 on the wolf and a defence buff of 2 on the mate give (16 + 4) - (5 +
        // 2) = 13.
        wolf.bonuses[2][0] = 4;
        mate.bonuses[3][0] = 2;
        assertEquals(13, GameTables.damageByMonster(wolf, mate));
        // With defence 100 the raw damage is far below 1, so it is held at 1.
        mate.defense = 100;
        assertEquals(1, GameTables.damageByMonster(wolf, mate));
        // attack 20 plus the power of skill 2 (15) and an attack buff
        assertEquals(35, GameTables.damageByMate(mate, new Skill(2)));
        // An attack buff of 5 on the mate lifts 35 to 40.
        mate.bonuses[2][0] = 5;
        assertEquals(40, GameTables.damageByMate(mate, new Skill(2)));

        Monster[] beaten = {wolf, new Monster((short) 1, (short) 1)};
        // 45 and 60 are three times expBase 15 and goldBase 20.
        assertEquals(45, GameTables.expReward(new Mate[] {mate}, beaten));
        assertEquals(60, GameTables.goldReward(new Mate[] {mate}, beaten));
    }

    @Test
    public void consumingAKeyItemLowersItsCount() {
        new Mate(0);
        // Two of key item 198, less one, leave a single row {198, 1}. keyItems is private, so it
        // is read by reflection.
        Mate.addKeyItem((short) 198, (short) 2);
        Mate.consumeConsumable((short) 198, (short) 1);
        assertArrayEquals(new short[][] {{198, 1}}, (short[][]) GamePlay.get(Mate.class, null, "keyItems"));
    }

    @Test
    public void saveTablesKeepRowsOfDifferentLengths() throws Exception {
        // A learnt skill adds a longer row to the skill table.
        short[][] skills = {{0, 1}, {5, 1, 0}};
        // An empty row has to come back empty, not be dropped.
        boolean[][] flags = {{true, false}, {}};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        DataReader.writeShortTable(out, skills);
        DataReader.writeFlagTable(out, flags);
        // The tables are read back in the order they were written.
        DataInputStream in = GameUtil.createDataInput(bytes.toByteArray());
        assertArrayEquals(skills, DataReader.readShortTable(in));
        assertArrayEquals(flags, DataReader.readFlagTable(in));
    }
}
