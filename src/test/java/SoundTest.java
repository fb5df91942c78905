/*
 * Runs in name order on one game started once, each step leaving the menus where the next begins,
 * so the steps can't run alone. startGame answers the sound prompt Yes with '8' then '5', and the
 * steps then follow the menu theme and the level players through a level, the options, the app
 * being paused and resumed, and exit.
 */
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

// Sound and music through MicroEmulator's MMAPI players.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest {
   static boolean promptShown;

   @BeforeClass
   public static void startGame() {
      Phone.start(false);
      Phone.press('8');
      NET_Lizard.canvas.keyPressed('5');
      NET_Lizard.canvas.keyReleased('5');
      Phone.waitFor(() -> GameCanvas.screenState == 1, 3000);
      promptShown = true;
      Phone.waitFor(() -> MenuScreen.state == 1 && GameCanvas.screenState == -1, 10000);
   }

   static Player theme() {
      // The menu theme is the player in Sound.tracks at menuTrack; the steps compare Sound.player
      // with it by identity.
      return Sound.tracks[GameCanvas.menuTrack];
   }

   @Test
   public void step1_yesAllowsAudioAndStartsTheMenuTheme() {
      assertTrue(GameCanvas.audioAllowed && promptShown);
      assertSame(theme(), Sound.player);
      assertEquals(Player.STARTED, theme().getState());
   }

   @Test
   public void step2_aLevelPlaysItsMusicAndTheMenuItsTheme() {
      // Turned on only for this step and back off at its end, so step3 starts with it false.
      GameCanvas.soundIsMusic = true;
      Phone.choose("New game");
      Phone.choose("Easy");
      Phone.waitFor(LevelTest::playing, 10000);
      assertNotSame(theme(), Sound.player);
      assertEquals(Player.STARTED, Sound.player.getState());
      assertNotEquals(Player.STARTED, theme().getState());
      Phone.press('#');
      Phone.choose("Main menu");
      Phone.choose("Yes");
      assertSame(theme(), Sound.player);
      assertEquals(Player.STARTED, theme().getState());
      GameCanvas.soundIsMusic = false;
   }

   @Test
   public void step3_volumeMusicAndEffectsOptions() {
      Phone.choose("Options");
      // From 100 a '6' wraps the volume to 0, which also disallows audio and stops the theme; the
      // next '6' gives 10 and the theme plays again.
      Phone.press('6');
      assertEquals("past 100 wraps to Off", 0, Sound.volume);
      assertFalse(GameCanvas.audioAllowed);
      assertNotEquals(Player.STARTED, theme().getState());
      Phone.press('6');
      assertEquals(10, Sound.volume);
      assertEquals(Player.STARTED, theme().getState());
      Phone.press('4');
      assertFalse(GameCanvas.audioAllowed);
      Phone.press('5');
      assertEquals(Player.STARTED, theme().getState());
      // '8' moves to the next option and each '5' toggles the music, off then on.
      Phone.press('8');
      Phone.press('5');
      assertNotEquals("Music Off", Player.STARTED, theme().getState());
      Phone.press('5');
      assertEquals("Music On resumes", Player.STARTED, theme().getState());
      Phone.press('#');
      Phone.choose("New game");
      Phone.choose("Normal");
      Phone.waitFor(LevelTest::playing, 10000);
      Phone.press('5');
      assertEquals("the shot's effect", Player.STARTED, Sound.tracks[Game.weapon].getState());
   }

   @Test
   public void step4_hidingPausesShowingResumesLeavingReleases() {
      // pauseApp and startApp are called on the test thread, as the phone would on hiding and
      // showing the game.
      NET_Lizard.midlet.pauseApp();
      assertNotEquals(Player.STARTED, Sound.player.getState());
      NET_Lizard.midlet.startApp();
      assertEquals(Player.STARTED, Sound.player.getState());
      Phone.press('#');
      Phone.choose("Exit");
      Phone.find("Yes");
      Phone.press('5');
      // Leaving through Exit frees the players: tracks and the current player both end up null.
      Phone.waitFor(() -> Sound.tracks == null, 5000);
      assertNull(Sound.player);
   }
}
