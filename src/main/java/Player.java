// A body of the engine stand-in: the player (index 0) or an enemy. Coordinates are 16.16.
final class Player {
   int index;
   // 0 the player, 1..6 enemies, 7 scripted, 8 a boss
   int type;
   int health;
   int x;
   // the forward coordinate
   int position;
   // degrees, 0 faces forward
   int angle;
   boolean dead;
   boolean enabled;
}
