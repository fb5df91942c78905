import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import static org.junit.Assert.assertTrue;

// Starts the game in MicroEmulator's headless phone, in this JVM, and plays it through the canvas's keys.
final class Phone {
   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

   static void start() {
      org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "--quiet", "NET_Lizard"});
      waitFor(() -> NET_Lizard.canvas != null && GameCanvas.loading && MenuScreen.transitionStep > 100, 20000);
      press('5');
      waitFor(() -> MenuScreen.paused && !GameCanvas.loading && MenuScreen.state == 0, 20000);
   }

   // past "Enable sound?" (No) to the main menu
   static void startToMenu() {
      start();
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

   // moves the cursor of the menu shown to the item with that label and selects it
   static void choose(String label) {
      for(int i = 0; i < 20 && !label.equals(MenuScreen.itemLabels[MenuScreen.cursor]); ++i) {
         press('8');
      }

      byte state = MenuScreen.state;
      press('5');
      waitFor(() -> MenuScreen.state != state || !MenuScreen.paused, 10000);
   }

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

   // what the canvas paints now
   static int[] screen() {
      Image image = Image.createImage(240, 320);
      NET_Lizard.canvas.paint(image.getGraphics());
      int[] rgb = new int[240 * 320];
      image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
      return rgb;
   }

   static int pixel(int[] screen, int x, int y) {
      return screen[y * 240 + x] & 0xffffff;
   }
}
