import javax.microedition.lcdui.Canvas;

abstract class BaseCanvas extends Canvas {
   BaseCanvas() {
      this.setFullScreenMode(true);
   }

   // MicroEmulator's devices already send the codes the canvas reads: arrows -1..-4, fire -5,
   // soft keys -6/-7, digits 48..57, * 42, # 35
   static int mapKey(int keyCode) {
      return keyCode;
   }
}
