import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class MenuTest {
   @BeforeClass
   public static void startGame() {
      Phone.start();
   }

   @Test
   public void startShowsEnableSoundThenMainMenu() {
      assertEquals("Enable sound?", GameCanvas.texts[MenuScreen.titleIndex]);
   }
}
