import javax.microedition.lcdui.Display;

final class Ai {
   // an enemy within reach strikes the player, then waits for its slot to run down
   static void think(Player player) {
      // Acts on the call that counts the slot down to zero, so a slot of 12 strikes every twelfth
      // call.
      if(player.dead || Game.slots[player.index] > 0 && --Game.slots[player.index] > 0) {
         return;
      }

      if(Game.distance(player, Game.players[0]) <= 131072) {
         Game.players[0].health -= 4 + 3 * Animator.difficulty;
         Game.slots[player.index] = 12;
         if(GameCanvas.vibrationEnabled) {
            Display.getDisplay(NET_Lizard.midlet).vibrate(100);
         }
      }
   }
}
