/*
 * Checks the restricted copy and the accelerometer on one game started once, with the steps in
 * name order. sensor.tilt is set before the start, so the sensor connection the game opens keeps
 * reporting x = 4, y = 0, z = 9.8.
 */
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

// The trial service and the accelerometer, on their stand-ins.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrialSensorTest {
   @BeforeClass
   public static void startGame() {
      System.setProperty("sensor.tilt", "4,0,9.8");
      Phone.startToMenu();
   }

   @Test
   public void step1_fullVersionOpensThePurchaseScreenThatClosesUnpaid() {
      assertTrue(GameCanvas.restricted);
      Phone.find("Full version");
      Phone.press('5');
      assertTrue(InputHandler.isShowing());
      assertFalse(GameCanvas.menuReady);
      // The purchase screen fills the display with colour 0, so this pixel reads 0 while it shows.
      assertEquals("the purchase screen", 0, Phone.pixel(5, 100));
      // Any key closes the purchase screen unpaid; the menu returns once the game learns of the
      // close.
      Phone.press('5');
      Phone.waitFor(() -> GameCanvas.menuReady, 3000);
      assertFalse(InputHandler.isShowing());
      assertTrue(GameCanvas.restricted);
      assertEquals(1, MenuScreen.state);
   }

   @Test
   public void step2_theKeySequenceOnOptionsLiftsTheRestriction() {
      Phone.choose("Options");
      Phone.type("19111976911197");
      // The fourteen keys leave the restriction on; the '8' below completes the sequence.
      assertTrue("one key short", GameCanvas.restricted);
      // 6 turned the volume up: the game waits while the players are made
      Phone.waitFor(() -> Sound.player != null && GameCanvas.screenState == -1, 5000);
      Phone.press('8');
      assertFalse(GameCanvas.restricted);
      Phone.press('#');
      assertFalse(Arrays.asList(MenuScreen.itemLabels).contains("Full version"));
   }

   @Test
   public void step3_theFirstStartFoundTheSensorAndListens() {
      assertEquals(2, Assets.saveData[3]);
      assertEquals(4, SensorHelper.tilt);
   }

   @Test
   public void step4_theAccelerometerOptionTurnsThePlayerByTheTilt() {
      Phone.choose("Options");
      Phone.find("Accelerometer");
      Phone.press('5');
      assertTrue(GameCanvas.accelerometerEnabled);
      Phone.press('#');
      Phone.choose("New game");
      Phone.choose("Normal");
      Phone.waitFor(LevelTest::playing, 10000);
      int angle = Game.players[0].angle;
      // In this time the x tilt of 4, read every 100 ms, turns the player, so its angle grows.
      Phone.pause(500);
      assertTrue(Game.players[0].angle > angle);
      Phone.press('#');
      assertTrue(Arrays.asList(MenuScreen.itemLabels).contains("Accelerometer"));
   }
}
