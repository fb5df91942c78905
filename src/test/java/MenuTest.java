/*
 * Drives the start of the game and each menu screen through keys, taps and typed codes, checking
 * both the menu state and the pixels drawn. Steps run in name order against the one game started
 * before them, so each step begins on the screen where the last one ended. The frames recorded
 * during the start are checked for the logo, a filling progress bar and a blinking intro prompt.
 * Later steps cover the sound question, wrapping and repeating keys, touch rows and soft-key
 * areas, the list screens, the About codes, the options and reset, and finally exiting, which must
 * end the canvas thread and the MIDlet.
 */
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

// The start and every menu screen, played through the keys and the touch screen.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
   @BeforeClass
   public static void startGame() {
      Phone.start(true);
   }

   static boolean shows(int[] frame, int x, int y, int color) {
      // Masks off the top byte, so only the RGB value is compared.
      return (frame[y * 240 + x] & 0xffffff) == color;
   }

   @Test
   public void step1_logoWithFillingBarSensorCheckAndBlinkingIntro() {
      int logo = 0, mostCells = 0, intro = 0, prompt = 0;
      for(int[] frame : Phone.frames) {
         if(shows(frame, 120, 40, 0x286e28)) {
            ++logo;
         }

         int cells = 0;
         for(int x = 30; x < 210; ++x) {
            // Counts the cells of the progress bar lit on row 302 between x 30 and 209; the best
            // frame needs 80 or more.
            cells += shows(frame, x, 302, 0xc84646) ? 1 : 0;
         }

         mostCells = Math.max(mostCells, cells);
         if(shows(frame, 5, 5, 0x141e3c)) {
            ++intro;
            prompt += Phone.count(frame, 60, 145, 120, 30, 0xffffff) > 0 ? 1 : 0;
         }
      }

      assertTrue(logo > 0);
      assertTrue("the bar filled", mostCells >= 80);
      // The prompt has to appear in some intro frames but not in all of them, which shows that it
      // blinks.
      assertTrue("the intro showed and blinked its prompt", intro > 2 && prompt > 0 && prompt < intro);
      assertEquals("the sensor was found on the first start", 2, Assets.saveData[3]);
      assertTrue(GameCanvas.sensorStarted);
   }

   @Test
   public void step2_enableSoundThenMainMenuOverTheSceneWithTheRowHighlighted() {
      assertEquals(0, MenuScreen.state);
      assertEquals("Enable sound?", GameCanvas.texts[MenuScreen.titleIndex]);
      assertArrayEquals(new String[]{"No", "Yes"}, MenuScreen.itemLabels);
      // The first row is "No", so sound stays off.
      Phone.press('5');
      Phone.waitFor(() -> MenuScreen.state == 1, 3000);
      assertFalse(GameCanvas.audioAllowed);
      assertEquals("Main menu", GameCanvas.texts[MenuScreen.titleIndex]);
      int top = MenuScreen.listOffsetY, row = MenuScreen.rowHeight;
      // the scene is dimmed but under the selected row
      assertTrue(Phone.count(200, top + 1, 40, row - 2, 0x405878) + Phone.count(200, top + 1, 40, row - 2, 0x3c3428) > 0);
      assertEquals(0, Phone.count(200, top + row + 1, 40, row - 2, 0x405878) + Phone.count(200, top + row + 1, 40, row - 2, 0x3c3428));
   }

   @Test
   public void step3_keysMoveWrapRepeatSelectAndGoBack() {
      // '2' moves up, so from the first row it wraps to the last one and scrolls the list to its
      // end.
      Phone.press('2');
      assertEquals("up from the first row wraps", MenuScreen.itemCount - 1, MenuScreen.cursor);
      assertTrue(MenuScreen.scrollOffset + MenuScreen.visibleRows == MenuScreen.itemCount);
      Phone.press(Phone.DOWN);
      assertEquals("down from the last row wraps", 0, MenuScreen.cursor);
      // Held for 650 ms, the key must move the cursor more than one row.
      NET_Lizard.canvas.keyPressed('8');
      Phone.pause(650);
      NET_Lizard.canvas.keyReleased('8');
      Phone.pause(150);
      assertTrue("a held key repeats", MenuScreen.cursor >= 2);
      Phone.press(Phone.UP);
      Phone.choose("Options");
      assertEquals(3, MenuScreen.state);
      // The right soft key goes back and the left one selects; the cursor is back on the first
      // row, New game.
      Phone.press(Phone.SOFT_RIGHT);
      assertEquals(1, MenuScreen.state);
      Phone.press(Phone.SOFT_LEFT);
      assertEquals("New game, the first row again", 5, MenuScreen.state);
      // # leaves Difficulty, FIRE opens it again from the first row, and # returns to the main
      // menu.
      Phone.press('#');
      Phone.press(Phone.FIRE);
      assertEquals(5, MenuScreen.state);
      Phone.press('#');
      assertEquals(1, MenuScreen.state);
   }

   @Test
   public void step4_touchSelectsARowConfirmsItAndTheSoftKeyAreasAct() {
      int options = java.util.Arrays.asList(MenuScreen.itemLabels).indexOf("Options");
      // A row's top lies at listOffsetY plus its visible index times rowHeight; 3 pixels lower
      // stays inside it.
      int y = MenuScreen.listOffsetY + (options - MenuScreen.scrollOffset) * MenuScreen.rowHeight + 3;
      // The first tap moves the cursor without selecting; a second tap on the same row confirms
      // it.
      Phone.tap(100, y);
      assertEquals(options, MenuScreen.cursor);
      assertEquals(1, MenuScreen.state);
      Phone.tap(100, y);
      assertEquals(3, MenuScreen.state);
      // Taps on the bottom corners act as the soft keys: right goes back, left selects.
      Phone.tap(200, 305);
      assertEquals(1, MenuScreen.state);
      Phone.tap(20, 305);
      assertEquals(5, MenuScreen.state);
      Phone.press('#');
   }

   @Test
   public void step5_everyScreenOpensAndGoesBack() {
      Phone.choose("New game");
      assertEquals("Difficulty", GameCanvas.texts[MenuScreen.titleIndex]);
      assertEquals("Normal", MenuScreen.itemLabels[MenuScreen.cursor]);
      Phone.press('#');
      String[] lists = {"Help", "About"};
      for(String list : lists) {
         Phone.choose(list);
         assertEquals(list, GameCanvas.texts[MenuScreen.titleIndex]);
         assertTrue(MenuScreen.listMode && MenuScreen.itemCount > MenuScreen.visibleRows);
         Phone.press('8');
         assertEquals("the text scrolls", 1, MenuScreen.scrollOffset);
         assertTrue("the scroll bar", Phone.count(228, 30, 9, 260, 0xff0000) > 20);
         Phone.press(Phone.SOFT_RIGHT);
         assertEquals(1, MenuScreen.state);
      }

      Phone.choose("Exit");
      assertEquals("Are you sure?", GameCanvas.texts[MenuScreen.titleIndex]);
      Phone.choose("No");
      assertEquals(1, MenuScreen.state);
   }

   @Test
   public void step6_aboutCodesToggleAllLevelsAndTheFlags() {
      assertFalse(java.util.Arrays.asList(MenuScreen.itemLabels).contains("Select level"));
      Phone.choose("About");
      // Typed on About, #25 shows Select level with 18 rows, levels 1 to 17 and Back; typing it
      // again at the end hides it.
      Phone.type("#25");
      assertEquals(1, MenuScreen.state);
      Phone.choose("Select level");
      assertEquals(18, MenuScreen.itemCount);
      assertEquals("Level 17", MenuScreen.itemLabels[16]);
      Phone.press('#');
      Phone.choose("About");
      // The two codes together set showStats and cheatFlagC.
      Phone.type("#75");
      Phone.choose("About");
      Phone.type("#85");
      assertTrue(MenuScreen.showStats && MenuScreen.cheatFlagC);
      Phone.choose("About");
      Phone.type("#25");
      assertFalse(java.util.Arrays.asList(MenuScreen.itemLabels).contains("Select level"));
   }

   @Test
   public void step7_optionsChangeTheirValuesAndResetProgress() {
      Phone.choose("Options");
      Phone.find("Music");
      Phone.press('5');
      assertFalse(GameCanvas.musicEnabled);
      // '5' toggles the value, and '6' and '4' step it right and left.
      Phone.press('6');
      assertTrue(GameCanvas.musicEnabled);
      Phone.press('8');
      Phone.press('8');
      Phone.press('8');
      assertEquals("Sound", MenuScreen.itemLabels[MenuScreen.cursor]);
      Phone.press('5');
      assertTrue(GameCanvas.soundIsMusic);
      Phone.press('4');
      assertFalse(GameCanvas.soundIsMusic);
      Phone.press('8');
      // Sensitivity wraps both ways: left from 0 goes to maxTurnSpeed, and right from there goes
      // back to 0.
      Phone.press('4');
      assertEquals("sensitivity wraps to the top", GameCanvas.maxTurnSpeed, GameCanvas.turnSpeed);
      Phone.press('6');
      assertEquals(0, GameCanvas.turnSpeed);
      // Progress is set up first so that the reset can be seen clearing both values.
      Assets.saveData[340] = 7;
      GameCanvas.levelsOpened = 3;
      Phone.choose("Reset progress");
      assertEquals("Reset progress?", GameCanvas.texts[MenuScreen.titleIndex]);
      Phone.choose("Yes");
      assertEquals("Progress reset", GameCanvas.texts[MenuScreen.titleIndex]);
      assertEquals(0, Assets.saveData[340] + GameCanvas.levelsOpened);
      Phone.press('5');
      Phone.press('#');
      assertEquals(1, MenuScreen.state);
   }

   @Test
   public void step8_exitYesEndsTheMidlet() {
      MIDlet midlet = MIDletBridge.getCurrentMIDlet();
      Phone.choose("Exit");
      Phone.find("Yes");
      Phone.press('5');
      // Answering Yes must end the canvas thread and replace the current MIDlet.
      Phone.waitFor(() -> !NET_Lizard.canvas.thread.isAlive(), 5000);
      assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
   }
}
