/*
 * MIDlet entry point: the first startApp creates and shows the only GameCanvas. Later startApp
 * calls, after pauseApp paused the music, resume it. destroyApp releases sound, and quit ends the
 * MIDlet.
 */
import javax.microedition.midlet.MIDlet;

public final class NET_Lizard extends MIDlet {
   static NET_Lizard midlet;
   static GameCanvas canvas;

   public NET_Lizard() {
      midlet = this;
   }

   protected final void startApp() {
      if(canvas == null) {
         canvas = new GameCanvas();
         canvas.show();
      } else {
         GameCanvas.resumeMusic();
      }
   }

   protected final void pauseApp() {
      GameCanvas.pauseMusic();
   }

   protected final void destroyApp(boolean unconditional) {
      Sound.release();
   }

   static void quit() {
      midlet.notifyDestroyed();
   }
}
