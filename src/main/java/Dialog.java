// The in-level dialog that follows a message box: shown while visible, closed by #.
final class Dialog {
   static boolean visible;
   static boolean active;

   static void prepare() {
      active = visible;
   }

   static void update() {
   }

   static void close() {
      visible = false;
      active = false;
   }
}
