// Stand-in for the game's engine, its renderer and world: no map, walls or textures. The player stands
// on an open field; enemies are columns placed by their bearing and sized by their distance. It has only
// the members that GameCanvas and MenuScreen call.
final class Game {
   /**
    * Index 0 is the player, whose view project draws and whom the controls move; the other entries
    * are enemies. Set to null by shutdown when release is true.
    */
   static Player[] players;
   static int playerCount;
   static int aiTurn;
   static byte weapon;
   static int[] ammo = new int[7];
   /**
    * Indexed by weapon, 0..6. fire never spends ammunition for weapons 0 and 6, and resetProgress
    * starts each weapon at half of its entry, so weapon 1 gets 50.
    */
   static final int[] maxAmmo = new int[]{0, 100, 60, 40, 30, 20, 0};
   /**
    * Indexed by Player.type: the player (type 0) gets 100 and a boss (type 8) gets 300.
    */
   static final int[] maxHealth = new int[]{100, 20, 30, 40, 50, 60, 80, 100, 300};
   /**
    * 240 by 258 colour values stored row by row, with pixel (x, row) at row * 240 + x; allocated
    * by init.
    */
   static int[] screen;
   static int bandY = 0;
   /**
    * Together with bandY, this gives the rows that refresh redraws; the default covers all 258.
    */
   static int bandHeight = 258;
   // 1 dims the menu scene under the menu
   static int presentMode;
   static boolean lookMode;
   // rows the horizon is moved by looking up and down
   static int look;
   /**
    * fire sets it to 20 and updateWeapon drains 2 a call, so 10 calls pass between shots; while it
    * is nonzero, fire does nothing.
    */
   static int charge;
   static int eyeHeight;
   // frames each body waits before it acts again; one entry while the menu scene is loaded
   static int[] slots = new int[1];
   static int timer;
   static String[][] messages;
   static boolean messagePending;
   static Player target;
   static int targetX;
   static int targetY;
   static int iconX = 8;
   static int iconY = 8;
   /**
    * Set to 10 by any weapon change and counted down by updateWeapon; changeWeapon ignores keys
    * until it reaches 0.
    */
   static int iconTimer;
   /**
    * 3 plus charge / 4, so the crosshair opens to 8 right after a shot and closes as the charge
    * drains.
    */
   static int crosshairGap = 3;
   static boolean showBossBar;
   static boolean showWeaponIcon;
   static int polygonCount;
   // level 16's choice was made
   static boolean chosen;

   /**
    * screen has to be allocated before drawBand can draw anything. With loadMessages, the "ms"
    * text is wrapped once at width 0, and each piece it yields becomes messages[i], the rows
    * returned by wrapping that piece again at 180.
    */
   static void init(boolean newGame, boolean loadMessages) {
      screen = new int[240 * 258];
      GameCanvas.levelsOpened = Assets.saveData[1];
      if(newGame) {
         resetProgress();
      }

      if(loadMessages) {
         String[] lines = Assets.instance.wrap(Assets.instance.text("ms"), GameCanvas.fonts[0], 0, false);
         messages = new String[lines.length][];
         for(int i = 0; i < lines.length; ++i) {
            messages[i] = Assets.instance.wrap(lines[i], GameCanvas.fonts[0], 180, true);
         }
      }
   }

   static void shutdown(boolean save, boolean release) {
      if(save) {
         Assets.save();
      }

      if(release) {
         players = null;
         screen = null;
      }
   }

   // level 0 is the menu scene
   static void startLevel(int level) {
      // Body counts: 5 for the menu scene, 14 for level 15, otherwise 3 + level / 3. Level 11, for
      // example, has 6 bodies: the player and five enemies.
      GameCanvas.levelNumber = (byte)level;
      playerCount = level == 0 ? 5 : level == 15 ? 14 : 3 + level / 3;
      players = new Player[playerCount];
      slots = new int[level == 0 ? 1 : playerCount];
      for(int i = 0; i < playerCount; ++i) {
         Player player = players[i] = new Player();
         player.index = i;
         // Player 1 on levels 4, 7 and 11, and player 13 (only level 15 has that many bodies), are
         // bosses. The others get 1 + (level + i) % 6; on level 11, body 2 is type 1 + 13 % 6 = 2.
         player.type = i == 0 ? 0 : (i == 1 && (level == 4 || level == 7 || level == 11) || i == 13) ? 8 : 1 + (level + i) % 6;
         player.health = maxHealth[player.type];
         player.enabled = true;
         // the arena of level 15 lies past 12650; the enemies stand ahead, spread across
         player.position = (level == 15 ? 12640 : 0) + (i == 0 ? 0 : 12 + i * 6) << 16;
         // i % 3 - 1 cycles -1, 0, 1, which places the enemies 6 units to the left, in the middle
         // and 6 units to the right.
         player.x = i == 0 ? 0 : (i % 3 - 1) * 6 << 16;
      }

      showBossBar = level == 7 || level == 11 || level == 15;
      // The target is the last body, and targetY lies 4 units nearer than that body.
      target = players[playerCount - 1];
      targetX = target.x;
      targetY = target.position - (4 << 16);
      presentMode = level == 0 ? 1 : 0;
      lookMode = false;
      look = 0;
      charge = 0;
      eyeHeight = 0;
      aiTurn = 0;
      chosen = false;
      GameCanvas.playTime = 0;
      Dialog.close();
   }

   /**
    * Runs on the calling thread. Eleven progress steps of 40 ms (0, 10 .. 100) come before the
    * level is built. Opening the level and starting its music follow startLevel, and are skipped
    * for the menu scene (level 0).
    */
   static void loadLevel(int level) {
      MenuScreen.loadSplash();
      for(int step = 0; step <= 100; step += 10) {
         NET_Lizard.canvas.setProgress(step);
         try {
            Thread.sleep(40L);
         } catch (Exception e) {
            ;
         }
      }

      startLevel(level);
      if(level > 0) {
         openLevel(level);
         GameCanvas.playMusic(level);
      }
   }

   // levels opened are kept in the save data
   static void openLevel(int level) {
      // Only ever raises the value, and saves straight away, so replaying an earlier level does
      // not lower the progress.
      if(level > GameCanvas.levelsOpened) {
         GameCanvas.levelsOpened = level;
         Assets.saveData[1] = (byte)level;
         Assets.dirty = true;
         Assets.save();
      }
   }

   static void restartLevel(int level) {
      startLevel(level);
   }

   static void releaseLevel() {
      startLevel(0);
   }

   // select false continues at the highest level opened
   static void setupLevel(boolean select, boolean keepWeapons) {
      if(!select) {
         GameCanvas.levelNumber = (byte)GameCanvas.levelsOpened;
      }

      if(!keepWeapons) {
         resetProgress();
      }
   }

   static void resetProgress() {
      weapon = 1;
      for(int i = 0; i < ammo.length; ++i) {
         ammo[i] = maxAmmo[i] / 2;
      }
   }

   /**
    * Works in long because squaring 16.16 offsets overflows int. The result stays in 16.16: bodies
    * 2 units apart give 131072, the reach used by Ai.think.
    */
   static int distance(Player a, Player b) {
      long dx = a.x - b.x;
      long dy = a.position - b.position;
      return (int)Math.sqrt((double)(dx * dx + dy * dy));
   }

   // {screen x, height} of the body in the player's view, null when it is behind him
   static int[] project(Player player) {
      // Turns the offset into the player's frame by rotating it through his angle; bodies less
      // than half a unit ahead are left out. A body 10 units straight ahead gives x 120 and height
      // 30; 5 units to its side, x becomes 180.
      Player eye = players[0];
      double angle = Math.toRadians(eye.angle);
      double dx = (player.x - eye.x) / 65536.0;
      double dy = (player.position - eye.position) / 65536.0;
      double ahead = dy * Math.cos(angle) + dx * Math.sin(angle);
      double side = dx * Math.cos(angle) - dy * Math.sin(angle);
      if(ahead < 0.5) {
         return null;
      }

      return new int[]{120 + (int)(side * 120.0 / ahead), (int)(300.0 / ahead)};
   }

   static int horizon() {
      // The horizon starts at row 129, moves by look and by eyeHeight / 8, and is clamped to the
      // screen. With look limited to ±80 and eyeHeight 0, it lies between rows 49 and 209.
      return Math.max(0, Math.min(257, 129 + look - (eyeHeight >> 3)));
   }

   /**
    * Fills the band's rows with one colour above the horizon and another below, then draws each
    * living enemy in view as a column. A column is h / 3 + 1 wide, centred on its screen x, and
    * runs from 2/3 h above the horizon to h / 3 below it, clipped to the band. For h = 30 it is 11
    * wide and spans rows horizon-20 to horizon+9.
    */
   static void drawBand(int y, int height) {
      if(players == null || screen == null) {
         return;
      }

      int horizon = horizon();
      int end = Math.min(258, y + height);
      for(int row = Math.max(0, y); row < end; ++row) {
         int color = row < horizon ? 4216952 : 3945512;
         for(int i = row * 240; i < row * 240 + 240; ++i) {
            screen[i] = color;
         }
      }

      for(int i = 1; i < playerCount; ++i) {
         int[] view;
         if(players[i].dead || (view = project(players[i])) == null) {
            continue;
         }

         int width = view[1] / 3 + 1;
         int color = players[i].type == 8 ? 6295680 : 10493984;
         for(int row = Math.max(Math.max(0, y), horizon - view[1] * 2 / 3); row < Math.min(end, horizon + view[1] / 3); ++row) {
            for(int x = Math.max(0, view[0] - width / 2); x < Math.min(240, view[0] + width / 2 + 1); ++x) {
               screen[row * 240 + x] = color;
            }
         }

         // Counts each enemy that was projected, even when its column lay outside the band.
         ++RenderCounter.count;
      }
   }

   static void present(int mode) {
      polygonCount = RenderCounter.count;
      if(mode == 1) {
         for(int i = 0; i < screen.length; ++i) {
            // Halves every channel. The mask 8355711 (0x7F7F7F) clears the bit that the shift
            // moves into the top of each lower channel.
            screen[i] = screen[i] >> 1 & 8355711;
         }
      }
   }

   static void updateMenuScene() {
      players[0].angle = (players[0].angle + 1) % 360;
   }

   static void moveForward() {
      move(1);
   }

   static void moveBack() {
      move(-1);
   }

   /**
    * Steps 26000 16.16 units, just under 0.4 of a unit, along the facing: angle 0 moves position
    * forward and angle 90 moves x.
    */
   private static void move(int sign) {
      double angle = Math.toRadians(players[0].angle);
      players[0].x += (int)(sign * 26000 * Math.sin(angle));
      players[0].position += (int)(sign * 26000 * Math.cos(angle));
   }

   static void turnLeft(byte speed) {
      // 360 is added before the modulo so the angle never turns negative; each call turns by speed
      // * 2 degrees.
      players[0].angle = (players[0].angle + 360 - speed * 2) % 360;
   }

   static void turnRight(byte speed) {
      players[0].angle = (players[0].angle + speed * 2) % 360;
   }

   static void lookUp(byte speed) {
      look = Math.min(80, look + 4 + speed * 2);
   }

   static void lookDown(byte speed) {
      look = Math.max(-80, look - 4 - speed * 2);
   }

   static void toggleLook() {
      lookMode = !lookMode;
   }

   // hits the nearest living enemy under the crosshair; bare hands (0) reach only close ones
   static void fire() {
      // Bare hands (0) and weapon 6 can always fire; any other weapon needs ammunition, and none
      // may fire while the charge lasts.
      if(charge != 0 || weapon != 0 && weapon != 6 && ammo[weapon] == 0) {
         return;
      }

      if(weapon != 0 && weapon != 6) {
         --ammo[weapon];
      }

      charge = 20;
      Player hit = null;
      // The nearest body is the one with the greatest projected height. Bare hands start from 100,
      // so only bodies with 300 / ahead > 100, closer than 3 units, can be hit.
      int nearest = weapon == 0 ? 100 : 0;
      for(int i = 1; i < playerCount; ++i) {
         int[] view = players[i].dead ? null : project(players[i]);
         // A body counts as under the crosshair when its centre lies within h / 6 + 2 pixels of
         // column 120.
         if(view != null && Math.abs(view[0] - 120) <= view[1] / 6 + 2 && view[1] > nearest) {
            nearest = view[1];
            hit = players[i];
         }
      }

      if(hit != null) {
         // Damage rises with the weapon: weapon 3 takes 25 health.
         hit.health -= 10 + 5 * weapon;
      }

      GameCanvas.playSfx(weapon);
   }

   static void nextWeapon() {
      changeWeapon(1);
   }

   static void previousWeapon() {
      changeWeapon(6);
   }

   // steps to the next weapon that has ammunition; a held key steps once the icon has gone
   private static void changeWeapon(int step) {
      if(iconTimer > 0) {
         return;
      }

      do {
         // A step of 6 is -1 modulo 7, so weapon 1 steps back to 0. Weapons 0 and 6 are always
         // accepted, which ends the loop.
         weapon = (byte)((weapon + step) % 7);
      } while(weapon != 0 && weapon != 6 && ammo[weapon] == 0);

      iconTimer = 10;
   }

   static void selectWeapon(byte index) {
      if(index < 0) {
         nextWeapon();
      } else {
         weapon = index;
         iconTimer = 10;
      }
   }

   static void updateWeapon() {
      charge = Math.max(0, charge - 2);
      crosshairGap = 3 + (charge >> 2);
      if(iconTimer > 0) {
         --iconTimer;
         showWeaponIcon = true;
      }
   }

   // turns the player by the tilt when the accelerometer option is on
   static void updateControls() {
      if(GameCanvas.accelerometerEnabled) {
         // The tilt is scaled by (turnSpeed + 1) / 2 in integer division. With tilt -3 and
         // turnSpeed 3, this gives -6, turning 6 degrees left; adding 360 keeps the modulo
         // positive.
         players[0].angle = (players[0].angle + 360 + SensorHelper.tilt * (GameCanvas.turnSpeed + 1) / 2) % 360;
      }
   }

   // survival: the fallen get up again ahead of the player after a while
   static void updateSurvival() {
      updateControls();
      for(int i = 1; i < playerCount; ++i) {
         // slots doubles as a revival counter here, counting up from whatever it held. Once it
         // passes 40, the enemy returns at full health 20 units ahead of the player, at its usual
         // sideways offset.
         if(players[i].dead && ++slots[i] > 40) {
            players[i].dead = false;
            players[i].health = maxHealth[players[i].type];
            players[i].x = players[0].x + ((i % 3 - 1) * 6 << 16);
            players[i].position = players[0].position + (20 << 16);
            slots[i] = 0;
         }
      }
   }

   static void updatePlayer(Player player) {
      // Marks a death once: a body that is already dead is skipped, and the player's death records
      // the finish time.
      if(!player.dead && player.health <= 0) {
         player.dead = true;
         if(player.index == 0) {
            GameCanvas.finishTime = GameCanvas.playTime;
         }
      }
   }

   static void checkObjectives() {
      // The menu scene and survival mode have no ending; otherwise the level ends once every enemy
      // is dead.
      if(GameCanvas.levelNumber == 0 || GameCanvas.survivalMode) {
         return;
      }

      for(int i = 1; i < playerCount; ++i) {
         if(!players[i].dead) {
            return;
         }
      }

      endLevel();
   }

   // level 4 ends with its boss
   static void checkBossObjectives() {
      // Players[1] is the body that startLevel makes a boss on levels 4, 7 and 11.
      if(!GameCanvas.survivalMode && players[1].dead) {
         endLevel();
      }
   }

   private static void endLevel() {
      int level = GameCanvas.levelNumber;
      // On level 16, the first ending opens the choice menu (state 17) and pauses the game. Later
      // endings wait while Dialog is visible, and only after that load level 17. Level 17 shows
      // message 6 instead of loading anything.
      if(level == 16 && !chosen) {
         chosen = true;
         MenuScreen.state = 17;
         GameCanvas.paused = true;
         MenuScreen.paused = true;
      } else if(level == 17) {
         MenuScreen.showMessage((byte)6);
      } else if(level != 16 || !Dialog.visible) {
         // The pause and transition flags are held for as long as the synchronous load lasts, then
         // cleared.
         GameCanvas.paused = true;
         MenuScreen.paused = true;
         MenuScreen.transitioning = true;
         MenuScreen.transitionStep = 0;
         loadLevel(level + 1);
         MenuScreen.transitioning = false;
         GameCanvas.paused = false;
         MenuScreen.paused = false;
      }
   }

   static void enterRecordName() {
      MenuScreen.inputText = "";
      MenuScreen.state = 18;
      GameCanvas.paused = true;
      MenuScreen.paused = true;
   }

   static void exitLevel() {
      MenuScreen.start();
   }

   // the second choice of level 16 opens the last level
   static void completeStep() {
      openLevel(17);
   }

   static void dismissMessage() {
      messagePending = false;
   }

   static void moveTo(int x, int y) {
      players[0].x = x;
      players[0].position = y;
   }

   static void focus(Player player) {
      // atan2 takes the sideways offset first, because angle 0 faces along position and 90 faces
      // along x, as in move. A body straight to the right gives 90.
      players[0].angle = ((int)Math.toDegrees(Math.atan2(player.x - players[0].x, player.position - players[0].position)) + 360) % 360;
   }

   static void refresh() {
      // Drawing must come before present, whose dimming works on the finished pixels.
      drawBand(bandY, bandHeight);
      present(presentMode);
   }

   static void finishFrame() {
      ++timer;
   }

   // the stand-in has no camera path, objects, projectiles, items, effects, doors, lifts, switches,
   // positional sounds or triggers
   static void updateCamera() {
   }

   static void updateObjects() {
   }

   static void updateProjectiles() {
   }

   static void updateItems() {
   }

   static void updateEffects() {
   }

   static void updateDoors() {
   }

   static void updateLifts() {
   }

   static void updateSwitches() {
   }

   static void updateSounds() {
   }

   static void updateTriggers() {
   }

   static void updateView() {
   }
}
