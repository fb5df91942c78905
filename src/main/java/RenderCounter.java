// Counts what the renderer drew since the last paint.
final class RenderCounter {
   static int count;
}
