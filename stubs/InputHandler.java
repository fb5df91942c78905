// Stand-in for the trial and billing service of the phone's store, which can't be had here. It answers
// unpaid: the copy stays restricted and the purchase screen opened by the "Full version" item closes
// unpaid on any key. Only a test's own call (paid = true before the start) makes it answer paid.
import javax.microedition.lcdui.Graphics;

final class InputHandler {
   static boolean paid;
   static boolean showing;
   // the purchase screen closed and the game has not been told yet
   static boolean closed;
   static BitmapFont font;

   static void init(GameCanvas canvas, BitmapFont screenFont) {
      font = screenFont;
   }

   static boolean setup(boolean restricted) {
      return restricted || !paid;
   }

   static boolean exitRequested() {
      return false;
   }

   static void quit() {
      showing = true;
   }

   static boolean isShowing() {
      return showing;
   }

   // the service answers at once: nothing waits for it
   static boolean isWaiting() {
      return false;
   }

   static boolean check(boolean inMenu) {
      boolean answer = closed;
      closed = false;
      return answer;
   }

   static boolean onKeyPressed(int key) {
      if(!showing) {
         return false;
      }

      showing = false;
      closed = true;
      return true;
   }

   static boolean onKeyReleased() {
      return showing;
   }

   static boolean paint(Graphics g) {
      if(!showing) {
         return false;
      }

      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      font.drawString(g, GameCanvas.texts[4], 120 - (font.stringWidth(GameCanvas.texts[4]) >> 1), 120, 20);
      font.drawString(g, "Not purchased", 120 - (font.stringWidth("Not purchased") >> 1), 160, 20);
      return true;
   }
}
