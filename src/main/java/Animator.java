/**
 * Ai's damage per strike is 4 + 3 × difficulty: 4, 7 or 10.
 */
final class Animator {
   // 0 easy, 1 normal, 2 hard
   static byte difficulty = 1;

   // the stand-in's bodies are plain columns: nothing to animate
   static void animate(Player player) {
   }
}
