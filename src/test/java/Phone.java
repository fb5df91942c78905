/*
 * Boots the game's MIDlet in MicroEmulator's headless runner inside the test JVM and lets tests
 * drive and watch it. start must run first: it hooks a repaint listener that copies each shown
 * image into frame, and into frames while recording is set, then waits on the game's static fields
 * for the first prompt. Input goes straight to the canvas's handlers with fixed pauses, waitFor
 * polls and fails the test on timeout, and pixel and count read the last frame.
 */
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import static org.junit.Assert.assertTrue;

// Starts the game in MicroEmulator's headless phone, in this JVM, and plays it through the canvas's keys.
final class Phone {
   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

   // the frames the phone showed while recording, the last one always
   static final List<int[]> frames = new ArrayList<int[]>();
   static volatile boolean recording;
   /**
    * Replaced by a new array on every repaint, so a reader of frame sees one whole image; pixel
    * and count read it without a lock.
    */
   static volatile int[] frame;

   static void start(boolean touch) {
      // The 240 by 320 size given here is also hard-coded as the frame width and height in the
      // listener, pixel and count, so they must change together.
      org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "--quiet", "--resizableDevice", "240", "320", "NET_Lizard"});
      try {
         Field context = Common.class.getDeclaredField("emulatorContext");
         context.setAccessible(true);
         ((EmulatorContext)context.get(MIDletBridge.getMicroEmulator())).getDisplayComponent().addDisplayRepaintListener(image -> {
            int[] shown = new int[240 * 320];
            image.getRGB(shown, 0, 240, 0, 0, 240, 320);
            frame = shown;
            if(recording) {
               synchronized(frames) {
                  frames.add(frame);
               }
            }
         });
      } catch (Exception e) {
         throw new RuntimeException(e);
      }

      recording = true;
      // Two waits in turn: first until transitionStep has passed 101, then until it is back at 101
      // or below, so the second cannot pass before the transition has started.
      waitFor(() -> GameCanvas.frames != null && MenuScreen.transitionStep > 101, 20000);
      waitFor(() -> MenuScreen.transitionStep <= 101, 20000);
      pause(600);
      if(touch) {
         tap(120, 160);
      } else {
         press('5');
      }

      waitFor(() -> MenuScreen.paused && !GameCanvas.loading && MenuScreen.itemLabels != null, 20000);
      recording = false;
   }

   // past "Enable sound?" (No) to the main menu
   static void startToMenu() {
      start(false);
      press('5');
      waitFor(() -> MenuScreen.state == 1 && MenuScreen.itemLabels != null, 5000);
   }

   static void press(int key) {
      NET_Lizard.canvas.keyPressed(key);
      pause(120);
      NET_Lizard.canvas.keyReleased(key);
      pause(150);
   }

   static void type(String keys) {
      for(int i = 0; i < keys.length(); ++i) {
         press(keys.charAt(i));
      }
   }

   static void tap(int x, int y) {
      NET_Lizard.canvas.pointerPressed(x, y);
      pause(100);
      NET_Lizard.canvas.pointerReleased(x, y);
      pause(150);
   }

   // moves the cursor of the menu shown to the item with that label
   static void find(String label) {
      // Gives up after 20 presses of '8' even if the label never came up, leaving the cursor where
      // it is without failing.
      for(int i = 0; i < 20 && !label.equals(MenuScreen.itemLabels[MenuScreen.cursor]); ++i) {
         press('8');
      }
   }

   // selects the item and waits for what it opens
   static void choose(String label) {
      find(label);
      byte state = MenuScreen.state;
      press('5');
      waitFor(() -> MenuScreen.state != state || !MenuScreen.paused, 10000);
   }

   /**
    * Polls every 20 ms and fails the test with "timed out" once the deadline passes; after success
    * it still sleeps 100 ms, so every wait costs at least that.
    */
   static void waitFor(BooleanSupplier condition, long millis) {
      long end = System.currentTimeMillis() + millis;
      while(!condition.getAsBoolean()) {
         assertTrue("timed out", System.currentTimeMillis() < end);
         pause(20);
      }

      pause(100);
   }

   static void pause(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         throw new RuntimeException(e);
      }
   }

   static int pixel(int x, int y) {
      // The alpha byte is masked off, so colours compare as 0xRRGGBB; pixel(5, 100) reads index
      // 100 * 240 + 5 = 24005.
      return frame[y * 240 + x] & 0xffffff;
   }

   // how many pixels of the last frame in the box have that colour
   static int count(int x, int y, int width, int height, int color) {
      return count(frame, x, y, width, height, color);
   }

   /**
    * There is no bounds check: the box must lie inside 240 by 320; count(100, 30, 40, 16, ...)
    * tests 640 pixels.
    */
   static int count(int[] shown, int x, int y, int width, int height, int color) {
      int found = 0;
      for(int row = y; row < y + height; ++row) {
         for(int column = x; column < x + width; ++column) {
            if((shown[row * 240 + column] & 0xffffff) == color) {
               ++found;
            }
         }
      }

      return found;
   }
}
