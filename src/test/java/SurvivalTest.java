/*
 * Records live in Assets.saveData as five 12-byte slots from index 330: name bytes from the slot's
 * start, minutes at +10 and seconds at +11, longer times ranking higher. record and name write and
 * read these slots directly; the steps run in name order on one game and each starts where the
 * last stopped.
 */
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

// Survival, the name keyboard and the records kept in the record store.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SurvivalTest {
   @BeforeClass
   public static void startGame() {
      Phone.startToMenu();
   }

   static void record(int slot, String name, int minutes, int seconds) {
      // Writes all twelve bytes, zero-padding the name, then the time overwrites bytes 10 and 11;
      // for slot 2 the name is at 354 to 363, minutes at 364, seconds at 365.
      for(int i = 0; i < 12; ++i) {
         Assets.saveData[330 + slot * 12 + i] = (byte)(i < name.length() ? name.charAt(i) : 0);
      }

      Assets.saveData[340 + slot * 12] = (byte)minutes;
      Assets.saveData[341 + slot * 12] = (byte)seconds;
   }

   static String name(int slot) {
      StringBuilder name = new StringBuilder();
      // Stops at the first zero or after ten bytes, the part of the slot before the time.
      for(int i = 0; i < 10 && Assets.saveData[330 + slot * 12 + i] != 0; ++i) {
         name.append((char)Assets.saveData[330 + slot * 12 + i]);
      }

      return name.toString();
   }

   @Test
   public void step1_survivalRunsLevelOneOnNormalWithTheTimeAndTheFallenComeBack() {
      Phone.choose("Survival");
      Phone.waitFor(LevelTest::playing, 10000);
      assertTrue(GameCanvas.survivalMode);
      assertEquals(1, GameCanvas.levelNumber);
      assertEquals(1, Animator.difficulty);
      assertTrue("the running time", Phone.count(100, 30, 40, 16, 0xffffff) > 0);
      Game.players[1].health = 0;
      Phone.waitFor(() -> Game.players[1].dead, 2000);
      Phone.waitFor(() -> !Game.players[1].dead, 10000);
   }

   @Test
   public void step2_aRecordTimeOpensTheNameKeyboardAndSurvivalStartsAgain() {
      Phone.pause(1500);
      Game.players[0].health = 0;
      Phone.waitFor(() -> MenuScreen.state == 18, 15000);
      // '5' enters the cell under the cursor, 'a', '6' moves to 'b' and '5' enters it; four '8'
      // and four '6' then reach cell 29, which deletes.
      Phone.press('5');
      Phone.press('6');
      Phone.press('5');
      assertEquals("ab", MenuScreen.inputText);
      Phone.type("88886666");
      assertEquals("the delete cell", 29, MenuScreen.cursor);
      Phone.press('5');
      assertEquals("a", MenuScreen.inputText);
      Phone.press('#');
      assertEquals(19, MenuScreen.state);
      assertEquals("a", name(0));
      // Stored as whole seconds: a finishTime of 75400 ms gives 75 s, kept as 1 minute and 15
      // seconds.
      assertEquals(GameCanvas.finishTime / 1000, Assets.saveData[340] * 60 + Assets.saveData[341]);
      Phone.press('5');
      Phone.waitFor(LevelTest::playing, 10000);
      assertTrue(GameCanvas.survivalMode);
      // With every slot at 99 minutes no run of this test enters, so a death just restarts the
      // level.
      for(int slot = 0; slot < 5; ++slot) {
         record(slot, "best", 99, 0);
      }

      Game.players[0].health = 0;
      Phone.waitFor(() -> Game.players[0].dead, 3000);
      Phone.waitFor(() -> !Game.players[0].dead, 10000);
      assertEquals("no record: the level restarts", 2, MenuScreen.state);
      Phone.press('#');
      Phone.choose("Main menu");
      Phone.choose("Yes");
   }

   @Test
   public void step3_recordsShowTheFiveTimesAndFiveGoesBack() {
      record(0, "zed", 12, 5);
      Phone.choose("Records");
      assertEquals(19, MenuScreen.state);
      assertTrue(Phone.count(17, 50, 206, 220, 0xffffff) > 100);
      Phone.press('5');
      assertEquals(1, MenuScreen.state);
   }

   @Test
   public void step4_recordsAndLevelsStayInTheRecordStoreUntilReset() throws Exception {
      // Marked dirty so save writes; zeroing saveData and loading again shows the values came back
      // from the record store.
      Assets.dirty = true;
      Assets.save();
      java.util.Arrays.fill(Assets.saveData, (byte)0);
      Assets.loadSettings();
      assertEquals("zed", name(0));
      assertEquals(1, Assets.saveData[1]);
      Phone.choose("Options");
      Phone.choose("Reset progress");
      Phone.choose("Yes");
      RecordStore store = RecordStore.openRecordStore(GameCanvas.profile, false);
      byte[] saved = store.getRecord(1);
      store.closeRecordStore();
      assertEquals(0, saved[1] + saved[330] + saved[340]);
   }

   @Test
   public void step5_insertShiftsTheSlowerDownAndNamesKeepCyrillic() {
      for(int slot = 0; slot < 5; ++slot) {
         record(slot, "r" + slot, 5 - slot, 0);
      }

      // 210500 ms is 210 s, 3:30, between r1 at 4:00 and r2 at 3:00: it takes slot 2 (index 354),
      // r2 and r3 move down to slots 3 and 4 and r4 falls out.
      GameCanvas.finishTime = 210500;
      assertTrue(MenuScreen.checkHighScore(false));
      // Thirteen characters, of which ten are kept, so byte 339 + 24 holds 'i'; the two Cyrillic
      // letters are expected as the single bytes 0xc0 and 0xe1.
      MenuScreen.inputText = "\u0410\u0431 cdefghijkl";
      MenuScreen.checkHighScore(true);
      assertEquals("r0", name(0));
      assertEquals("r1", name(1));
      assertEquals(3, Assets.saveData[340 + 24]);
      assertEquals(30, Assets.saveData[341 + 24]);
      assertEquals((byte)0xc0, Assets.saveData[330 + 24]);
      assertEquals((byte)0xe1, Assets.saveData[331 + 24]);
      assertEquals("at most ten letters", 'i', Assets.saveData[339 + 24]);
      assertEquals("r2", name(3));
      assertEquals("r3", name(4));
      GameCanvas.finishTime = 30000;
      assertFalse("a minute is the slowest record: 30 s enters none", MenuScreen.checkHighScore(false));
   }
}
