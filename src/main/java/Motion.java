final class Motion {
   // 16.16 units a frame
   static final int STEP = 8000;

   // walks the body towards players[target] until it stands at arm's length
   static void chase(Player player, int target) {
      Player goal = Game.players[target];
      int dx = goal.x - player.x;
      int dy = goal.position - player.position;
      int distance = Game.distance(player, goal);
      if(distance > 98304) {
         player.x += (int)((long)dx * STEP / distance);
         player.position += (int)((long)dy * STEP / distance);
      }
   }

   // the stand-in has no scripted paths, forces or collisions
   static void moveScripted(Player player, int target) {
   }

   static void move(Player player) {
   }

   static void updateAll() {
   }
}
