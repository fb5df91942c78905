/*
 * Plays a level through simulated key presses, one step per test. The steps run in name order and
 * share a single game, so each step starts from the level, weapon and menu state left by the one
 * before it. The steps cover loading a new game, moving, turning, looking, firing and changing
 * weapons, the HUD, the pause menu, enemies that close in and restart the level on death, level
 * endings with the choice of level 16 and the return to the menu after level 17, and Continue and
 * Select level.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

// Playing a level on the engine stand-in, through the keys.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {
   @BeforeClass
   public static void startGame() {
      Phone.startToMenu();
   }

   static boolean playing() {
      // True when neither a menu nor a transition covers the level and bodies exist.
      return !MenuScreen.paused && !MenuScreen.transitioning && Game.players != null;
   }

   static void killAll() {
      for(int i = 1; i < Game.playerCount; ++i) {
         Game.players[i].health = 0;
      }
   }

   static void hold(int key, long millis) {
      // Keeps the key down for millis, then waits 150 ms more so the release is handled before the
      // test reads any state.
      NET_Lizard.canvas.keyPressed(key);
      Phone.pause(millis);
      NET_Lizard.canvas.keyReleased(key);
      Phone.pause(150);
   }

   @Test
   public void step1_newGameLoadsLevelOneThroughTheLoadingScreen() {
      Phone.choose("New game");
      Phone.recording = true;
      Phone.choose("Hard");
      Phone.waitFor(LevelTest::playing, 10000);
      Phone.recording = false;
      assertEquals(1, GameCanvas.levelNumber);
      assertEquals(2, Animator.difficulty);
      boolean splash = false, title = false;
      for(int[] frame : Phone.frames) {
         // Frames recorded while loading must include the splash colour, and white somewhere in
         // column 0 of rows 140..179.
         splash |= (frame[100 * 240 + 5] & 0xffffff) == 0x321414;
         for(int y = 140; y < 180; ++y) {
            title |= (frame[y * 240] & 0xffffff) == 0xffffff;
         }
      }

      assertTrue(splash);
      assertTrue(title);
      // 0x405878 is the colour Game.drawBand fills above the horizon.
      assertEquals("the view", 0x405878, Phone.pixel(5, 40));
      assertEquals(1, Assets.saveData[1]);
   }

   @Test
   public void step2_controlsMoveTurnLookFireAndChangeWeapons() {
      int position = Game.players[0].position;
      hold('2', 400);
      assertTrue(Game.players[0].position > position);
      hold('8', 400);
      // Turning right with 6 gives an absolute angle; 4 turns back. The turn that 3 then makes is
      // measured against that angle, and 1 undoes it.
      hold('6', 600);
      int fast = Game.players[0].angle;
      hold('4', 600);
      int back = Game.players[0].angle;
      hold('3', 600);
      int slow = (Game.players[0].angle - back + 360) % 360;
      hold('1', 600);
      assertTrue("1/3 turn slower than 4/6", fast > slow && slow > 0);
      Phone.press('*');
      assertTrue(Game.lookMode);
      assertEquals("the look arrows", 0xffffff, Phone.pixel(120, 33));
      hold('2', 300);
      assertTrue(Game.look > 0);
      Phone.press('*');
      int ammo = Game.ammo[Game.weapon];
      Phone.press('5');
      assertEquals(ammo - 1, Game.ammo[Game.weapon]);
      assertTrue("the charge bar", Phone.count(60, 282, 120, 4, 0xffffff) > 0);
      // Waits out the weapon icon, since Game.changeWeapon ignores keys while iconTimer is
      // running.
      Phone.pause(1000);
      int weapon = Game.weapon;
      Phone.press('9');
      assertEquals(weapon + 1, Game.weapon);
      assertTrue("the weapon icon", Phone.count(8, 38, 20, 20, 0xaaaa3c) > 0);
      Phone.pause(1000);
      Phone.press('7');
      assertEquals(weapon, Game.weapon);
      Phone.pause(1000);
      Phone.press('0');
      assertEquals(weapon + 1, Game.weapon);
   }

   @Test
   public void step3_hudShowsHealthAmmoCrosshairAndTheBossBar() {
      // On level 11, players[1] is a boss, which makes the boss bar apply.
      Game.startLevel(11);
      Phone.pause(300);
      assertTrue("health sprite", Phone.count(0, 292, 40, 26, 0x781e1e) > 0);
      assertTrue("ammo sprite", Phone.count(220, 292, 20, 24, 0x781e1e) > 0);
      assertEquals("crosshair", 0xffffff, Phone.pixel(120, 163));
      assertEquals("no boss bar before he moves", 0, Phone.count(30, 12, 180, 6, 0xc10000));
      hold('2', 300);
      assertTrue("the boss bar", Phone.count(30, 12, 180, 6, 0xc10000) > 0);
   }

   @Test
   public void step4_hashPausesContinueResumesRestartRestartsHidingPauses() {
      Phone.press('#');
      assertTrue(MenuScreen.paused && GameCanvas.paused);
      assertEquals("Continue", MenuScreen.itemLabels[0]);
      assertTrue(java.util.Arrays.asList(MenuScreen.itemLabels).containsAll(java.util.Arrays.asList("Restart level", "Volume", "Sensitivity", "Vibration", "Main menu", "Exit")));
      Phone.press('#');
      assertTrue(playing());
      Phone.press('#');
      Phone.choose("Continue");
      assertTrue(playing());
      hold('2', 300);
      Phone.press('#');
      Phone.choose("Restart level");
      Phone.waitFor(LevelTest::playing, 5000);
      assertEquals(0, Game.players[0].position);
      // Hiding the canvas must pause the game, just as # does.
      NET_Lizard.canvas.hideNotify();
      assertTrue(MenuScreen.paused);
      Phone.press('#');
      assertTrue(playing());
   }

   @Test
   public void step5_enemiesCloseInHurtAndDeathRestartsTheLevel() {
      int distance = Game.distance(Game.players[1], Game.players[0]);
      Phone.pause(500);
      assertTrue(Game.distance(Game.players[1], Game.players[0]) < distance);
      // One unit ahead puts the enemy within the 131072 reach of Ai.think.
      Game.players[1].position = Game.players[0].position + 65536;
      Phone.waitFor(() -> Game.players[0].health < 100, 3000);
      Game.players[0].health = 0;
      Phone.waitFor(() -> Game.players[0].dead, 3000);
      Phone.pause(500);
      assertTrue("the view sinks", Game.eyeHeight < 0);
      Phone.waitFor(() -> !Game.players[0].dead, 10000);
      assertEquals(100, Game.players[0].health);
      // A death restarts the same level at full health.
      assertEquals(11, GameCanvas.levelNumber);
   }

   @Test
   public void step6_levelEndsLoadsTheNextOneAndTheLastLeadsToTheMenu() {
      killAll();
      // Ending level 11 loads level 12 and saves it as the highest level opened.
      Phone.waitFor(() -> GameCanvas.levelNumber == 12 && playing(), 10000);
      assertEquals(12, Assets.saveData[1]);
      // The first ending of level 16 opens the choice menu rather than the next level.
      Game.startLevel(16);
      killAll();
      Phone.waitFor(() -> MenuScreen.state == 17, 3000);
      assertArrayEquals(new String[]{"Stay behind", "Open the gate", "Follow the signal"}, MenuScreen.itemLabels);
      Phone.choose("Follow the signal");
      assertEquals(10, MenuScreen.state);
      assertEquals(4, MenuScreen.messageIndex);
      Phone.press('5');
      // The first press moves the player to the target's point before the next message shows.
      assertEquals("the view moved to the target first", 5, MenuScreen.messageIndex);
      assertEquals(Game.targetY, Game.players[0].position);
      Phone.press('5');
      Phone.waitFor(LevelTest::playing, 3000);
      assertTrue(Dialog.active);
      assertEquals("the game waits under the dialog", 16, GameCanvas.levelNumber);
      // # closes the dialog, which lets the waiting ending of level 16 go on to level 17.
      Phone.press('#');
      Phone.waitFor(() -> GameCanvas.levelNumber == 17 && playing(), 10000);
      killAll();
      Phone.waitFor(() -> MenuScreen.state == 10, 3000);
      assertEquals(6, MenuScreen.messageIndex);
      Phone.press('5');
      Phone.waitFor(() -> MenuScreen.state == 1, 10000);
      assertEquals(0, GameCanvas.levelNumber);
   }

   @Test
   public void step7_continueAndSelectLevel() {
      Phone.choose("Continue");
      Phone.waitFor(LevelTest::playing, 10000);
      assertEquals(17, GameCanvas.levelNumber);
      Phone.press('#');
      Phone.choose("Main menu");
      Phone.choose("Yes");
      Phone.choose("Select level");
      // Up to 15 levels plus a Back row.
      assertEquals("at most 15 levels and Back", 16, MenuScreen.itemCount);
      Phone.choose("Level 3");
      Phone.waitFor(LevelTest::playing, 10000);
      assertEquals(3, GameCanvas.levelNumber);
   }
}
