/*
 * Runs the whole application on a 240 by 320 canvas: a worker thread started by show loads fonts,
 * settings, the optional sensor and the menu level, plays the logo and intro screens, then loops
 * until running turns false. Each pass of that loop applies held movement keys from the keyState
 * bit mask, turns latched pointer events and the last pressed key into menu actions, advances menu
 * state, and calls tick, which steps the game or the menu scene and repaints at about one frame
 * per 77 ms. The input callbacks mostly record state (keyState bits, lastKey with its flags,
 * pending pointer flags), and the loop thread acts on it. paint picks a screen by screenState,
 * loading and the menu pause flag, and draws game frames from Game.screen between black bars at
 * the top and bottom. Sound requests pass through playSound, which gates them by level, track
 * number and the music setting.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends BaseCanvas implements Runnable {
   static byte repeatCount;
   static int centerY;
   /**
    * Key code that stands for the back key; keyPressed turns code -7 into it and handleKey treats
    * it as back, so changing it changes both.
    */
   int hashKey;
   /**
    * True while the simulation is stopped; tick then renders only the menu scene, and playTime
    * does not advance.
    */
   static boolean paused;
   static int centerX;
   static boolean started;
   static boolean sensorStarted = false;
   static Image[] frames;
   /**
    * Selects a full-screen overlay in paint: 1 shows the sound loading text, 3 a black screen, and
    * other positive values the sensor message; -1 paints normally. Callers raise it, repaint
    * synchronously, then set it back to -1.
    */
   static byte screenState;
   /**
    * Touch areas as {x, y, width, height}, tested by isInButton.
    */
   static short[][] buttonRects;
   /**
    * Set when the pressed key came from one of the negative codes -1 to -4, -6 or -7 rather than a
    * keypad key; in code entry state 15 it tells a back request apart from typing '#'.
    */
   boolean navKey;
   static boolean running;
   static boolean survivalMode;
   static boolean restricted;
   static boolean accelerometerEnabled;
   static boolean vibrationEnabled;
   static BitmapFont[] fonts;
   static boolean menuReady;
   static boolean visible;
   /**
    * specialKeyDown marks *, the back key or 0 and is cleared after one processKey call, so those
    * act once per press; normalKeyDown stays set, so other keys are processed again on each loop
    * pass until released or consumed.
    */
   boolean specialKeyDown;
   boolean normalKeyDown;
   /**
    * Last pressed key after folding negative codes into digits; 0 means nothing pending.
    * keyPressed sets it, processKey and keyReleased clear it.
    */
   int lastKey;
   /**
    * Number of cheatCode entries matched in a row so far.
    */
   int cheatIndex;
   /**
    * True once handleKey has seen the current key, so its release can clear lastKey at once; false
    * means the press is not handled yet and the release instead asks processKey to clear it after
    * one handling.
    */
   boolean clearOnRelease;
   /**
    * Tells processKey to drop lastKey after the current handling, making the key a one-shot
    * action.
    */
   boolean consumeKey;
   /**
    * Number of /mm<n>.mid tracks to rotate through; a negative value makes playLevelMusic count
    * the files present.
    */
   static byte trackCount;
   /**
    * Sound numbers at or above this are treated as menu music by playSound; lower numbers are
    * level sounds.
    */
   static int menuTrack;
   static Image splashImage;
   static int limit;
   /**
    * True when the menu level loaded, which enables the rendered menu background and the paused
    * tick.
    */
   static boolean levelLoaded;
   /**
    * While true, paint shows only the logo, progress or intro screens.
    */
   static boolean loading;
   static byte maxTurnSpeed;
   // one bit per held key: 2, 8, 4, 6, 1, 3, 5, 7, 9
   static short keyState;
   static byte levelNumber;
   static Image logoImage;
   static String profile;
   static int levelsOpened;
   static boolean soundIsMusic;
   static int pointerX;
   static int pointerY;
   static int originX;
   static int originY;
   static byte turnSpeed;
   static Level level;
   /**
    * Shared by three animations: the fade bars during dialogs and in the HUD (0 to 8), the intro
    * frame index (0 to 3) in paintLoading.
    */
   static int animStep;
   static String[] texts;
   static boolean audioAllowed;
   /**
    * Asks paintMenuBackground for a single copy of Game.screen on level 16.
    */
   static boolean redrawPending;
   /**
    * Milliseconds the last tick spent before sleeping, shown when stats are on.
    */
   long frameTime;
   Thread thread;
   /**
    * Play time in ms, advanced by tick only while unpaused; paintTimer shows finishTime instead
    * once the local player is dead.
    */
   static int playTime;
   static int finishTime;
   /**
    * Each flag latches one pointer event of its kind until handlePointer clears it; later events
    * of the same kind are dropped meanwhile.
    */
   static boolean pressedPending;
   static boolean releasedPending;
   static boolean draggedPending;
   // key sequence (digit + 1) entered on menu screen 3 to lift the restriction
   static final int[] cheatCode;
   static boolean musicEnabled;
   static int viewX;
   static int viewY;

   static {
      started = false;
      survivalMode = false;
      visible = true;
      // Screen center, used for the crosshair, the charge bar and the sound loading text.
      centerX = 120;
      centerY = 160;
      limit = 400;
      profile = "k1";
      paused = true;
      musicEnabled = true;
      audioAllowed = true;
      // Six matches the six slots of (stage - 1) % 6 in playLevelMusic; a negative value would
      // make it count the track files instead.
      trackCount = 6;
      screenState = -1;
      turnSpeed = 0;
      maxTurnSpeed = 4;
      repeatCount = 0;
      levelsOpened = 0;
      animStep = 0;
      levelLoaded = false;
      loading = true;
      restricted = false;
      redrawPending = false;
      running = true;
      menuReady = true;
      pressedPending = false;
      draggedPending = false;
      releasedPending = false;
      pointerX = 0;
      pointerY = 0;
      // With isInButton's strict comparisons the left button covers x 1 to 119 and y 291 to 319,
      // the right x 121 to 239; x = 120 falls in neither.
      buttonRects = new short[][]{{0, 290, 120, 30}, {120, 290, 120, 30}};
      originX = 0;
      originY = 0;
      cheatCode = new int[]{2, 10, 2, 2, 2, 10, 8, 7, 10, 2, 2, 2, 10, 8, 9};
      menuTrack = 11;
   }

   /**
    * Creates the loop thread without starting it; show starts it.
    */
   public GameCanvas() {
      this.hashKey = KEY_POUND;
      this.normalKeyDown = false;
      this.specialKeyDown = false;
      this.lastKey = 0;
      this.navKey = false;
      this.clearOnRelease = true;
      this.consumeKey = false;
      this.thread = new Thread(this);
   }

   /**
    * Runs one simulation step in a fixed order: controls or survival logic, camera, AI turn
    * rotation, objects and dialog, then per-player animation and motion while the local player
    * lives, and finally the world systems and objective checks. Once the local player is dead it
    * plays a death sequence instead and, when that ends, restarts the level or opens name entry,
    * returning before the world systems run.
    */
   private static void updateGame() {
      Dialog.prepare();
      if(!survivalMode) {
         Game.updateControls();
      } else {
         Game.updateSurvival();
      }

      Game.updateCamera();
      // aiTurn cycles through 1 to playerCount - 1, skipping slot 0 when others exist; with
      // playerCount 3 it goes 1, 2, 1, 2, and with a single player it stays 0.
      Game.aiTurn++;
      if(Game.aiTurn >= Game.playerCount) {
         if(Game.playerCount > 1) {
            Game.aiTurn = 1;
         } else {
            Game.aiTurn = 0;
         }
      }

      Game.updateObjects();
      Dialog.update();
      Player[] players;
      // Slot 0 is the local player; the loop below covers it too, but only slots from 1 chase
      // player 0 or run Ai.think.
      if(!(players = Game.players)[0].dead) {
         for(int index = 0; index < Game.playerCount; ++index) {
            Player player = players[index];
            if(!Dialog.active) {
               Animator.animate(player);
            }

            // Type 7 players follow a scripted path instead of chasing, whatever their slot.
            if(player.type == 7) {
               Motion.moveScripted(player, 0);
            } else if(index != 0 && !player.dead && player.enabled) {
               Motion.chase(player, 0);
            }

            Motion.move(player);
            if(player.enabled) {
               Game.updatePlayer(player);
            }
         }

         for(int index = 1; index < Game.playerCount; ++index) {
            Ai.think(players[index]);
         }
      } else {
         // The view sinks 20 units and health drops by one per step, so a player who died at 0
         // health needs 51 steps, about 3.9 s at 77 ms per frame, to pass -50.
         Game.eyeHeight -= 20;
         --players[0].health;
         if(players[0].health < -50) {
            if(!survivalMode) {
               Game.restartLevel(levelNumber);
               return;
            }

            // In survival mode a qualifying score leads to name entry; otherwise the level
            // restarts as in normal mode.
            if(!MenuScreen.checkHighScore(false)) {
               Game.restartLevel(levelNumber);
               return;
            }

            Game.enterRecordName();
            return;
         }
      }

      Motion.updateAll();
      Game.updateProjectiles();
      Game.updateItems();
      Game.updateEffects();
      Game.updateDoors();
      Game.updateLifts();
      Game.updateSwitches();
      Game.updateSounds();
      Game.updateWeapon();
      Game.updateTriggers();
      // Level 4 has its own objective check.
      if(levelNumber != 4) {
         Game.checkObjectives();
      } else {
         Game.checkBossObjectives();
      }

      Game.finishFrame();
   }

   /**
    * Steps and renders one frame, then sleeps so the frame lasts at least 77 ms. When paused it
    * only animates the menu scene, and only if the menu level is loaded and current.
    */
   private void tick() {
      long startTime = System.currentTimeMillis();
      if(!paused) {
         updateGame();
         Game.updateView();
         Game.drawBand(Game.bandY, Game.bandHeight);
         Game.present(Game.presentMode);
      } else if(levelLoaded && levelNumber == 0) {
         Game.updateMenuScene();
         Game.drawBand(Game.bandY, Game.bandHeight);
         Game.present(Game.presentMode);
      }

      // serviceRepaints makes paint finish before the time is taken, so frameTime includes
      // drawing.
      this.repaint();
      this.serviceRepaints();
      long elapsed = System.currentTimeMillis() - startTime;
      this.frameTime = elapsed;
      if(!paused) {
         // playTime gains the work time plus the planned sleep, so each short frame adds exactly
         // 77 ms: 30 ms of work adds 30 and then 47. Any sleep overrun is not counted.
         playTime = (int)(playTime + elapsed);
      }

      long frameLength = 77L;
      if(elapsed < frameLength) {
         if(!paused) {
            playTime = (int)(playTime + (frameLength - elapsed));
         }

         try {
            Thread.sleep(frameLength - elapsed);
         } catch (Exception e) {
            ;
         }
      }

   }

   /**
    * Paints a plain black screen for screenState 3, otherwise the wrapped message centered line by
    * line. With 3 lines of 16 px, top = (320 - 48) >> 1 = 136, since the shift binds looser than
    * the minus.
    */
   private static void paintSensorScreen(Graphics graphics) {
      if(screenState == 3) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, 240, 320);
         return;
      }

      String message = Assets.instance.text("se");
      String[] lines = Assets.instance.wrap(message, fonts[0], 240, true);
      int lineHeight = fonts[0].height();
      int top = 320 - lines.length * lineHeight >> 1;
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);

      for(int line = 0; line < lines.length; ++line) {
         fonts[0].drawString(graphics, lines[line], 240 - fonts[0].stringWidth(lines[line]) >> 1, top + lineHeight * line, 20);
      }

   }

   public static void setView(int x, int y) {
      viewX = x;
      viewY = y;
   }

   /**
    * Moves the menu cursor to the visible row under pointerY and returns true only when confirm is
    * set and that row already held the cursor. States 18 and 19 ignore the pointer.
    */
   private static boolean selectRowAtPointer(boolean confirm) {
      if(MenuScreen.state == 18) {
         return false;
      }

      if(MenuScreen.state == 19) {
         return false;
      }

      for(int row = MenuScreen.scrollOffset; row < MenuScreen.visibleRows + MenuScreen.scrollOffset; ++row) {
         int rowBottom;
         // The test picks the row with rowBottom - rowHeight < pointerY < rowBottom. With
         // listOffsetY 60, rowHeight 20 and no scroll, pointerY 85 selects row 1, whose bottom is
         // 100.
         if((rowBottom = MenuScreen.listOffsetY + (row - MenuScreen.scrollOffset) * MenuScreen.rowHeight + MenuScreen.rowHeight) > pointerY && rowBottom < pointerY + MenuScreen.rowHeight) {
            if(confirm) {
               // a second tap on the already selected row confirms it
               if(row == MenuScreen.cursor) {
                  return true;
               }

               MenuScreen.cursor = row;
               return false;
            }

            MenuScreen.cursor = row;
            return false;
         }
      }

      return false;
   }

   /**
    * Bounds are exclusive on all four sides, so a tap on a rectangle's edge counts as outside.
    */
   private static boolean isInButton(int index) {
      short[] rect = buttonRects[index];
      if(pointerX > rect[0] && pointerX < rect[0] + rect[2] && pointerY > rect[1] && pointerY < rect[1] + rect[3]) {
         return true;
      }

      return false;
   }

   /**
    * Starts the level track for a stage, doing nothing unless audio is allowed and soundIsMusic is
    * set. Exceptions are ignored, and screenState is reset to -1 on every path past the two early
    * returns.
    */
   private static final void playLevelMusic(int stage) {
      if(!audioAllowed) {
         return;
      }

      if(!soundIsMusic) {
         return;
      }

      try {
         if(Sound.player == null) {
            Sound.init(NET_Lizard.canvas);
         }

         if(soundIsMusic) {
            Sound.loopMode = 0;
         } else {
            Sound.loopMode = -1;
         }

         String prefix = "/mm";
         // Counts /mm0.mid, /mm1.mid and so on until a file reports no size; with files 0 to 3
         // present, trackCount becomes 4.
         if(trackCount < 0) {
            trackCount = 0;
            while(Assets.instance.resourceSize(new StringBuffer().append(prefix).append(trackCount).append(".mid").toString()) > 0) {
               trackCount++;
            }
         }

         if(trackCount > 0) {
            // Stages map onto six slots, with stage 16 forced to the last; the loop then wraps the
            // slot into the tracks present. Stage 9 gives 8 % 6 = 2, which with trackCount 2
            // becomes 0.
            int track = (stage - 1) % 6;
            if(stage == 16) {
               track = 5;
            }

            for(; track >= trackCount; track -= trackCount) {
               ;
            }

            try {
               // The current track is stopped first; a failure here must not keep the new one from
               // starting.
               Sound.stop(0);
            } catch (Exception e) {
               ;
            }

            Sound.playFile(new StringBuffer().append(prefix).append(track).append(".mid").toString(), 0);
         }
      } catch (Exception e) {
         ;
      }

      screenState = -1;
   }

   /**
    * Blacks out the top 30 and bottom 32 rows that frame the 258-row game view. With advance set,
    * animStep grows by one up to 8, which paintHud counts back down.
    */
   static final void paintBars(Graphics graphics, boolean advance) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 30);
      graphics.fillRect(0, 288, 240, 32);
      if(advance) {
         ++animStep;
         if(animStep > 8) {
            animStep = 8;
         }
      }

   }

   /**
    * Weapons 0 and 6 have no icon; others use sprite 5 - weapon, so weapon 1 draws sprite 4, at
    * iconY moved 30 rows down into the view.
    */
   private static void paintWeaponIcon(Graphics graphics) {
      int x = Game.iconX;
      int y = Game.iconY + 30;
      if(Game.weapon != 0 && Game.weapon != 6 && MenuScreen.iconImage != null && MenuScreen.iconRects != null) {
         MenuScreen.drawSprite(graphics, 5 - Game.weapon, x, y);
      }
   }

   /**
    * Draws separator lines, the health frame and number, ammo for weapons other than 0 and 6, look
    * arrows, the boss bar, the survival timer and a four-pixel crosshair. It lowers animStep by
    * one per frame, so fade bars raised during a dialog shrink back over the next frames.
    */
   private static void paintHud(Graphics graphics) {
      if(animStep > 0) {
         --animStep;
      }

      graphics.setColor(6054737);
      graphics.fillRect(0, 288, 240, 1);
      graphics.fillRect(0, 30, 240, 1);
      MenuScreen.drawFrame(graphics, 9, 0, 320 - MenuScreen.spriteRects[9][3] - 2);
      if(Game.players[0].health > 0) {
         fonts[0].drawString(graphics, new StringBuffer().append("").append(Game.players[0].health).toString(), (MenuScreen.spriteRects[9][2] >> 1) - 2, 302, 20);
      }

      graphics.setColor(0);
      // Clears the bottom bar right of the health frame before the ammo text, so old digits do not
      // remain.
      graphics.fillRect(MenuScreen.spriteRects[9][2], 290, 240 - MenuScreen.spriteRects[9][2], 30);
      if(Game.weapon != 0 && Game.weapon != 6) {
         String ammoText = new StringBuffer().append(Game.ammo[Game.weapon]).append("/").append(Game.maxAmmo[Game.weapon]).toString();
         fonts[0].drawString(graphics, ammoText, 240 - MenuScreen.spriteRects[8][2] - fonts[0].stringWidth(ammoText) - 2, 290 + (30 - fonts[0].height() >> 1), 20);
         MenuScreen.drawFrame(graphics, 8, 240 - MenuScreen.spriteRects[8][2], 320 - MenuScreen.spriteRects[8][3] - 2);
      }

      if(Game.showWeaponIcon) {
         paintWeaponIcon(graphics);
      }

      // Restores the full-screen clip so the arrows and top bar are not cut by any clip set
      // before.
      graphics.setClip(0, 0, 240, 320);
      paintLookArrows(graphics);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 30);
      if(Game.showBossBar) {
         // players[1] is shown on level 7 while bandHeight is 0 and on level 11 once player 0's
         // position is positive; players[13] on level 15 once position's upper 16 bits pass 12650.
         // Width is health * 180 / max health, so half health gives a 90 px bar from x 30.
         if(levelNumber == 7 && Game.bandHeight == 0 || levelNumber == 11 && Game.players[0].position > 0) {
            graphics.setColor(12648448);
            graphics.fillRect(30, 12, Game.players[1].health * 180 / Game.maxHealth[Game.players[1].type], 6);
         }

         if(levelNumber == 15 && Game.players[0].position >> 16 > 12650) {
            graphics.setColor(12648448);
            graphics.fillRect(30, 12, Game.players[13].health * 180 / Game.maxHealth[Game.players[13].type], 6);
         }
      }

      if(survivalMode) {
         paintTimer(graphics);
      }

      graphics.setColor(16777215);
      // Four single pixels crosshairGap away from the center form the crosshair.
      graphics.fillRect(centerX, centerY + Game.crosshairGap, 1, 1);
      graphics.fillRect(centerX, centerY - Game.crosshairGap, 1, 1);
      graphics.fillRect(centerX + Game.crosshairGap, centerY, 1, 1);
      graphics.fillRect(centerX - Game.crosshairGap, centerY, 1, 1);
   }

   /**
    * Draws four small white triangles at the view's top, bottom, left and right edges while look
    * mode is on.
    */
   private static void paintLookArrows(Graphics graphics) {
      graphics.setColor(16777215);
      if(Game.lookMode) {
         graphics.fillTriangle(120, 30, 125, 35, 115, 35);
         graphics.fillTriangle(120, 288, 125, 283, 115, 283);
         graphics.fillTriangle(0, 160, 5, 165, 5, 155);
         graphics.fillTriangle(240, 160, 235, 165, 235, 155);
      }

   }

   /**
    * Draws one of three startup screens. A transitionStep of 100 or more is the intro from
    * showIntro; below that, a pending logoImage is drawn once on black and then dropped, and later
    * calls draw the progress bar for transitionStep 0 to 100.
    */
   private static void paintLoading(Graphics graphics) {
      if(MenuScreen.transitionStep >= 100) {
         int offset = 0;
         // offset falls from 20 to 0 as showIntro lowers transitionStep from 125 to 105; at 20 the
         // splash top sits at 320 - (h + 5) + (h - 5) = 310, at 0 at 315 - h, so it slides up into
         // place.
         if(MenuScreen.transitionStep > 105) {
            offset = MenuScreen.transitionStep - 105;
         }

         if(logoImage != null) {
            graphics.drawImage(logoImage, 0, 0, 20);

            if(MenuScreen.transitionStep == 100) {
               fonts[0].drawString(graphics, texts[49], 240 - fonts[0].stringWidth(texts[49]) >> 1, 320 - fonts[0].height() >> 1, 20);
            }

            graphics.setClip(0, 0, 240, 320);
            // 100 and 101 alternate to make the prompt blink
            if(MenuScreen.transitionStep == 100) {
               MenuScreen.transitionStep = 101;
            } else if(MenuScreen.transitionStep == 101) {
               MenuScreen.transitionStep = 100;
            }

            // Above 101 the splash is drawn under the animation frames, at 100 and 101 over them.
            if(MenuScreen.transitionStep >= 102) {
               graphics.drawImage(splashImage, 240 - splashImage.getWidth() >> 1, 320 - (splashImage.getHeight() + 5) + offset * (splashImage.getHeight() - 5) / 20, 20);
            }

            // animStep cycles 0 to 3 here, picking the next intro frame on each paint.
            ++animStep;
            if(animStep >= 4) {
               animStep = 0;
            }

            if(frames != null) {
               graphics.drawImage(frames[animStep], 240 - frames[animStep].getWidth() >> 1, 320 - frames[animStep].getHeight(), 20);
            }

            if(MenuScreen.transitionStep < 102) {
               graphics.drawImage(splashImage, 240 - splashImage.getWidth() >> 1, 320 - (splashImage.getHeight() + 5) + offset * (splashImage.getHeight() - 5) / 20, 20);
            }
         }

         return;
      }

      if(logoImage != null) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, 240, 320);
         graphics.drawImage(logoImage, 240 - logoImage.getWidth() >> 1, 160 - logoImage.getHeight() >> 1, 20);
         // Dropping the image makes the next paint fall through to the progress bar, which draws
         // over the logo without clearing.
         logoImage = null;
         return;
      }

      int y = 290 + (30 - MenuScreen.spriteRects[7][3] >> 1);
      // The bar holds 180 / sprite width segments and fills in proportion to transitionStep,
      // drawing only even segments. With sprite width 10 and step 50, 9 of 18 segments count and 5
      // frames appear.
      int maxSegments = 180 / MenuScreen.spriteRects[7][2];
      graphics.setColor(8216655);
      graphics.fillRect(30, 304, 180, 1);
      int segments = maxSegments * MenuScreen.transitionStep / 100;

      for(int segment = 0; segment < segments; ++segment) {
         if((segment & 1) == 0) {
            MenuScreen.drawFrame(graphics, 7, 30 + segment * MenuScreen.spriteRects[7][2], y);
         }
      }

   }

   /**
    * Chooses what lies behind the menu. Each Game.screen copy fills rows 30 to 287 between the
    * bars from a 240-pixel-wide buffer.
    */
   private static void paintMenuBackground(Graphics graphics) {
      if(levelNumber == 16 && redrawPending) {
         graphics.drawRGB(Game.screen, 0, 240, 0, 30, 240, 258, false);
         redrawPending = false;
         return;
      }

      // State 10 draws no background and only clears MenuScreen.ready.
      if(MenuScreen.state == 10) {
         if(MenuScreen.ready) {
            MenuScreen.ready = false;
         }

         return;
      }

      // States 2, 6, 7 and 17 show the last game frame; other states show the rendered menu scene
      // when it is loaded on level 0, and otherwise black unless a transition is running.
      if(MenuScreen.state != 2 && MenuScreen.state != 6 && MenuScreen.state != 7 && MenuScreen.state != 17) {
         if(levelLoaded && levelNumber == 0) {
            if(!MenuScreen.listMode && MenuScreen.state < 18) {
               // Renders a highlight band at the cursor row, 30 rows up because the buffer starts
               // at screen row 30, before copying the buffer.
               Game.drawBand(MenuScreen.listOffsetY + (MenuScreen.cursor - MenuScreen.scrollOffset) * MenuScreen.rowHeight - 30, MenuScreen.rowHeight);
            }

            graphics.drawRGB(Game.screen, 0, 240, 0, 30, 240, 258, false);
            graphics.drawImage(splashImage, 240 - splashImage.getWidth() >> 1, 305 - (splashImage.getHeight() >> 1), 20);
            return;
         }

         if(!MenuScreen.transitioning) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
         }

         return;
      }

      graphics.drawRGB(Game.screen, 0, 240, 0, 30, 240, 258, false);
   }

   /**
    * Closes two black bars in from the view's top and bottom edges; height is 17 * animStep >> 3,
    * so animStep 8 gives 17 px each and 4 gives 8.
    */
   static final void paintFade(Graphics graphics) {
      int height = 17 * animStep >> 3;
      graphics.setColor(0);
      graphics.fillRect(0, 30, 240, height);
      graphics.fillRect(0, 288 - height, 240, height);
   }

   /**
    * Stores the value in transitionStep and repaints at once for the progress bar. The byte cast
    * keeps only the low 8 bits, so 0 to 127 pass unchanged.
    */
   final void setProgress(int value) {
      MenuScreen.transitionStep = (byte)value;
      this.repaint();
      this.serviceRepaints();
   }

   /**
    * Formats ms as minutes and zero-padded seconds: 125000 gives 2 and 5, drawn as 2:05 centered
    * just under the top bar.
    */
   private static void paintTimer(Graphics graphics) {
      int time = playTime;
      if(Game.players[0].dead) {
         time = finishTime;
      }

      int minutes = time / 60000;
      int seconds = time / 1000 % 60;
      String text = new StringBuffer().append(minutes).append(":").append(seconds < 10 ? "0" : "").append(seconds).toString();
      int width = fonts[0].stringWidth(text);
      fonts[0].drawString(graphics, text, 240 - width >> 1, 30, 20);
   }

   /**
    * Makes the canvas current and starts the loop thread that runs run().
    */
   final void show() {
      Display.getDisplay(NET_Lizard.midlet).setCurrent(this);
      this.thread.start();
   }

   /**
    * Losing the display turns both pause flags on, so the menu is shown on return instead of a
    * running game.
    */
   public final void hideNotify() {
      super.hideNotify();
      if(!MenuScreen.paused && !paused) {
         MenuScreen.paused = true;
         paused = true;
      }

   }

   /**
    * Records a press for the loop thread: folds negative codes into keypad keys, sets the held bit
    * in keyState and stores lastKey with flags telling processKey how to treat it. InputHandler
    * may consume the key first.
    */
   protected final void keyPressed(int keyCode) {
      int key;
      if(InputHandler.onKeyPressed(key = BaseCanvas.mapKey(keyCode))) {
         return;
      }

      // The cheat check sees the code before folding, so any negative code breaks a partial
      // sequence.
      this.checkCheatCode(key);
      this.navKey = false;
      if(key == -1) {
         key = KEY_NUM2;
         this.navKey = true;
      }

      if(key == -2) {
         key = KEY_NUM8;
         this.navKey = true;
      }

      if(key == -3) {
         key = KEY_NUM4;
         this.navKey = true;
      }

      if(key == -4) {
         key = KEY_NUM6;
         this.navKey = true;
      }

      if(key == -6) {
         this.navKey = true;
      }

      // Both -5 and -6 act as key 5; only -6 also counts as a nav key.
      if(key == -6 || key == -5) {
         key = KEY_NUM5;
      }

      if(key == -7) {
         key = this.hashKey;
         this.navKey = true;
      }

      if(key == KEY_NUM2) {
         keyState |= 1;
      }

      if(key == KEY_NUM8) {
         keyState |= 2;
      }

      if(key == KEY_NUM4) {
         keyState |= 4;
      }

      if(key == KEY_NUM6) {
         keyState |= 8;
      }

      if(key == KEY_NUM1) {
         keyState |= 0x10;
      }

      if(key == KEY_NUM3) {
         keyState |= 0x20;
      }

      if(key == KEY_NUM5) {
         keyState |= 0x40;
      }

      if(key == KEY_NUM7) {
         keyState |= 0x80;
      }

      if(key == KEY_NUM9) {
         keyState |= 0x100;
      }

      // *, the back key and 0 are special: processKey handles them once per press, while other
      // keys repeat.
      if(key != KEY_STAR && key != this.hashKey && key != KEY_NUM0) {
         this.normalKeyDown = true;
         this.specialKeyDown = false;
      } else {
         this.specialKeyDown = true;
         this.normalKeyDown = false;
      }

      // false tells keyReleased that this press has not been handled yet.
      this.clearOnRelease = false;
      this.lastKey = key;
   }

   /**
    * Only in menu state 3, each press matching the next entry (key - 48 == entry - 1) advances
    * cheatIndex, and completing the sequence clears restricted. A mismatch restarts at 0 without
    * counting the mismatching key as a new first entry.
    */
   private final void checkCheatCode(int key) {
      if(MenuScreen.state != 3) {
         return;
      }

      if(this.cheatIndex < cheatCode.length && key - 48 == cheatCode[this.cheatIndex] - 1) {
         ++this.cheatIndex;
         if(this.cheatIndex >= cheatCode.length) {
            restricted = false;
         }

         return;
      }

      this.cheatIndex = 0;
   }

   /**
    * Clears the held bit for the released key, mapping codes as keyPressed does except -7. If the
    * press was already handled, lastKey is cleared now; otherwise consumeKey lets processKey
    * handle it once before clearing, so a quick tap is not lost.
    */
   protected final void keyReleased(int keyCode) {
      int key = BaseCanvas.mapKey(keyCode);
      if(InputHandler.onKeyReleased()) {
         return;
      }

      if(this.clearOnRelease) {
         this.lastKey = 0;
      } else {
         this.consumeKey = true;
      }

      switch(key) {
      case -6:
      case -5:
      case KEY_NUM5:
         // Each mask keeps the nine key bits except the released one; 0x1bf clears 0x40.
         keyState &= 0x1bf;
         return;
      case -4:
      case KEY_NUM6:
         keyState &= 0x1f7;
         return;
      case -3:
      case KEY_NUM4:
         keyState &= 0x1fb;
         return;
      case -2:
      case KEY_NUM8:
         keyState &= 0x1fd;
         return;
      case -1:
      case KEY_NUM2:
         keyState &= 0x1fe;
         return;
      case KEY_NUM1:
         keyState &= 0x1ef;
         return;
      case KEY_NUM3:
         keyState &= 0x1df;
         return;
      case KEY_NUM7:
         keyState &= 0x17f;
         return;
      case KEY_NUM9:
         keyState &= 0xff;
         break;
      default:
         break;
      }
   }

   /**
    * Turns held-key bits into continuous actions on each loop pass, only in gameplay with no
    * dialog and a living player. Keys 4 and 6 turn at turnSpeed + 2, keys 1 and 3 at turnSpeed +
    * 1; in look mode 2 and 8 tilt the view instead of moving.
    */
   private static void applyKeys() {
      if(!MenuScreen.paused && !Dialog.active && Game.players != null && !Game.players[0].dead) {
         if((keyState & 1) != 0) {
            if(!Game.lookMode) {
               Game.moveForward();
            } else {
               Game.lookUp(turnSpeed);
            }
         }

         if((keyState & 2) != 0) {
            if(!Game.lookMode) {
               Game.moveBack();
            } else {
               Game.lookDown(turnSpeed);
            }
         }

         if((keyState & 4) != 0) {
            Game.turnLeft((byte)(turnSpeed + 2));
         }

         if((keyState & 8) != 0) {
            Game.turnRight((byte)(turnSpeed + 2));
         }

         if((keyState & 0x10) != 0) {
            Game.turnLeft((byte)(turnSpeed + 1));
         }

         if((keyState & 0x20) != 0) {
            Game.turnRight((byte)(turnSpeed + 1));
         }

         if((keyState & 0x40) != 0) {
            Game.fire();
         }

         if((keyState & 0x80) != 0) {
            Game.previousWeapon();
         }

         if((keyState & 0x100) != 0) {
            Game.nextWeapon();
         }
      }
   }

   /**
    * Maps lastKey to menu and game actions. Back, look toggle and weapon selection with 0 are
    * checked in any mode, but cursor moves, adjustments and selection reach the menu only while it
    * is paused.
    */
   private final void handleKey() {
      this.clearOnRelease = true;
      boolean left = false;
      boolean right = false;
      boolean up = false;
      boolean down = false;
      boolean select = false;
      // In state 15 typed digits and '#' build MenuScreen.cheatCode, which is emptied once it
      // reaches 4 characters; only a back key from code -7 (navKey set) calls handleBack here.
      if(MenuScreen.state == 15) {
         MenuScreen.cheatEnabled = false;
         if(this.lastKey == KEY_POUND && !this.navKey) {
            MenuScreen.cheatCode = new StringBuffer().append(MenuScreen.cheatCode).append("#").toString();
         } else if(!this.navKey) {
            // lastKey - KEY_NUM0 turns the key code into its digit, 53 becoming 5.
            MenuScreen.cheatCode = new StringBuffer().append(MenuScreen.cheatCode).append(this.lastKey - KEY_NUM0).toString();
            this.consumeKey = true;
         }

         if(MenuScreen.cheatCode.length() >= 4) {
            MenuScreen.cheatCode = "";
         }
      }

      switch(this.lastKey) {
      case KEY_NUM2:
         up = true;
         break;
      case KEY_NUM4:
         left = true;
         break;
      case KEY_NUM5:
         select = true;
         MenuScreen.cheatEnabled = true;
         break;
      case KEY_NUM6:
         right = true;
         break;
      case KEY_NUM8:
         down = true;
         break;
      default:
         break;
      }

      if(this.lastKey == KEY_POUND) {
         if(MenuScreen.state != 15) {
            MenuScreen.handleBack();
         } else if(this.navKey) {
            MenuScreen.handleBack();
         }
      }

      if(this.lastKey == KEY_STAR && !MenuScreen.paused) {
         Game.toggleLook();
      }

      if(this.lastKey == KEY_NUM0) {
         Game.selectWeapon((byte)-1);
      }

      // In gameplay only the actions above apply; movement comes from applyKeys.
      if(!MenuScreen.paused) {
         return;
      }

      if(up) {
         MenuScreen.moveUp();
      }

      if(down) {
         MenuScreen.moveDown();
      }

      if(left) {
         MenuScreen.adjustLeft();
         this.consumeKey = true;
      }

      if(right) {
         MenuScreen.adjustRight();
         this.consumeKey = true;
      }

      if(select) {
         MenuScreen.handleSelect();
         this.consumeKey = true;
      }
   }

   /**
    * Handles lastKey, then clears it if the handling or the release marked it consumed; otherwise
    * a held normal key is handled again on the next loop pass.
    */
   private final void processKey() {
      this.handleKey();
      if(this.consumeKey) {
         this.lastKey = 0;
         this.consumeKey = false;
      }

   }

   /**
    * Drops the font and its image reference so the memory can be reclaimed; loadSecondFont reloads
    * it on demand.
    */
   static void releaseSecondFont() {
      if(fonts[1] != null) {
         fonts[1].image = null;
         fonts[1] = null;
      }

   }

   /**
    * Runs once on the loop thread before the main loop. saveData[3] records the sensor check: 0
    * shows a message, saves 1 and probes the sensor class, saving 2 on success; 2 restarts the
    * sensor on later launches; 1 skips it. It then loads menu assets, shows the logo, loads lvl0
    * as the menu scene, shows the intro and leaves the game paused in the menu.
    */
   private void init() {
      Assets.enabled = true;
      Assets.loadSettings();
      if(Assets.saveData[3] == 0) {
         Assets.saveData[3] = 1;
         Assets.dirty = true;
         Assets.save();
         // Raising screenState, painting synchronously and resetting it shows the overlay for
         // exactly one paint; it stays visible until the next repaint.
         screenState = 2;
         NET_Lizard.canvas.repaint();
         NET_Lizard.canvas.serviceRepaints();
         screenState = -1;

         try {
            // Class.forName throws if the sensor API is absent; catching Throwable covers linkage
            // errors too.
            Class.forName("javax.microedition.sensor.DataListener");
            Assets.saveData[3] = 2;
            Assets.dirty = true;
            Assets.save();
            SensorHelper.start();
            sensorStarted = true;
         } catch (Throwable e) {
            screenState = 3;
            NET_Lizard.canvas.repaint();
            NET_Lizard.canvas.serviceRepaints();
            screenState = -1;
         }
      } else if(Assets.saveData[3] == 2) {
         try {
            Class.forName("javax.microedition.sensor.DataListener");
            SensorHelper.start();
            sensorStarted = true;
         } catch (Throwable e) {
            screenState = 3;
            NET_Lizard.canvas.repaint();
            NET_Lizard.canvas.serviceRepaints();
            screenState = -1;
         }
      }

      MenuScreen.loadSpriteRects();
      MenuScreen.loadImages();
      this.showLogo();
      MenuScreen.loadIcons();

      try {
         // On failure levelLoaded stays false, so most menu states get a black background and a
         // paused tick draws nothing.
         Assets.instance.loadLevel("lvl0", -1);
         levelLoaded = true;
      } catch (Exception e) {
         levelLoaded = false;
      }

      loading = true;
      Game.init(false, true);
      if(levelLoaded) {
         Game.startLevel(0);
      }

      loading = true;
      this.showIntro();

      try {
         splashImage = Assets.loadImage("nl");
      } catch (Exception e) {
         // Without the splash image the main loop never starts, and run goes straight to shutdown.
         running = false;
      }

      paused = true;
      MenuScreen.paused = true;
      loading = false;
   }

   /**
    * Loads font 1 only if absent; on failure the slot ends up null.
    */
   static void loadSecondFont() {
      if(fonts[1] == null) {
         try {
            fonts[1] = BitmapFont.load("0", "0");
            fonts[1].color = -1;
         } catch (Exception e) {
            releaseSecondFont();
         }
      }

   }

   /**
    * Shows the logo, then ten progress steps 200 ms apart, adding 10 to transitionStep each time,
    * so this screen lasts about 2 s. A failed logo load stops the main loop.
    */
   private void showLogo() {
      try {
         logoImage = Assets.loadImage("lz");
      } catch (Exception e) {
         running = false;
      }

      this.repaint();
      this.serviceRepaints();
      int steps = 11;

      while(--steps > 0) {
         this.repaint();
         this.serviceRepaints();
         MenuScreen.transitionStep += 10;

         try {
            Thread.sleep(200L);
         } catch (Exception e) {
            ;
         }
      }

      logoImage = null;

      try {
         Thread.sleep(100L);
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Shows the intro screen and blocks until key 5 or a tap. A failure loading any frame drops the
    * whole array, so paintLoading draws no animation.
    */
   private void showIntro() {
      try {
         logoImage = Assets.loadImage("or");
      } catch (Exception e) {
         ;
      }

      frames = new Image[4];
      int index = 0;

      try {
         for(; index < 4; ++index) {
            frames[index] = Assets.loadImage(new StringBuffer().append("or_f").append(index).toString());
         }
      } catch (Exception e) {
         frames = null;
      }

      try {
         splashImage = Assets.loadImage("or_f");
      } catch (Exception e) {
         splashImage = null;
      }

      // 125 makes paintLoading slide the splash in; the loop counts down to 102 in 200 ms steps,
      // about 4.6 s, then moves to 101, where paintLoading's 100/101 toggle takes over.
      MenuScreen.transitionStep = 125;
      this.lastKey = 0;
      pressedPending = false;

      while(true) {
         this.repaint();
         this.serviceRepaints();
         // lastKey is read directly because the main loop is not running yet; pressedPending
         // catches a tap anywhere.
         if(this.lastKey == KEY_NUM5 || pressedPending) {
            pressedPending = false;
            splashImage = null;
            frames = null;
            logoImage = null;
            return;
         }

         try {
            Thread.sleep(200L);
         } catch (Exception e) {
            ;
         }

         if(MenuScreen.transitionStep > 102) {
            MenuScreen.transitionStep--;
            continue;
         }

         if(MenuScreen.transitionStep == 102) {
            MenuScreen.transitionStep = 101;
         }
      }
   }

   /**
    * Starts the level track, then in music mode calls playCue(0), which playSound ignores on level
    * 0 and plays as sound 0 elsewhere.
    */
   static void playMusic(int stage) {
      if(!audioAllowed) {
         return;
      }

      playLevelMusic(stage);
      if(soundIsMusic) {
         playCue(0);
      }

   }

   /**
    * Builds font 0 and, if it loads, font 1, splits the text resource into the texts table used by
    * index, and shares fonts and canvas with MenuScreen. It must run before InputHandler.init,
    * which receives fonts[0].
    */
   private void loadFonts() {
      String textData = Assets.instance.text("tm");
      fonts = new BitmapFont[2];
      fonts[0] = BitmapFont.createDefault();
      fonts[0].color = -1;

      try {
         fonts[1] = BitmapFont.load("0", "0");
         fonts[1].color = -1;
      } catch (Exception e) {
         releaseSecondFont();
      }

      texts = Assets.instance.wrap(textData, fonts[0], 0, false);
      MenuScreen.canvas = this;
      MenuScreen.fonts = fonts;
      MenuScreen.itemHeight = MenuScreen.fonts[0].height();
   }

   public static final void playMenuMusic() {
      playSound(menuTrack, true);
   }

   /**
    * Picks one screen in priority order: InputHandler's screen, the screenState overlay, startup
    * screens while loading, the menu while paused, and otherwise the game frame with charge bar,
    * fade, dialog bars or HUD. Exceptions are swallowed so one failing frame does not stop later
    * paints.
    */
   public final void paint(Graphics graphics) {
      try {
         if(InputHandler.paint(graphics)) {
            return;
         }

         if(screenState > 0) {
            if(screenState == 1) {
               paintSoundLoading(graphics);
               return;
            }

            paintSensorScreen(graphics);
            return;
         }

         if(loading) {
            paintLoading(graphics);
            return;
         }

         if(MenuScreen.paused) {
            paintBars(graphics, false);
            paintMenuBackground(graphics);
            MenuScreen.paint(graphics);
            return;
         }

         graphics.drawRGB(Game.screen, 0, 240, 0, 30, 240, 258, false);
         if(MenuScreen.showStats) {
            fonts[0].drawString(graphics, new StringBuffer().append("").append(this.frameTime).toString(), 0, 30, 20);
            fonts[0].drawString(graphics, new StringBuffer().append("").append(Game.polygonCount).toString(), 0, 60, 20);
         }

         paintChargeBar(graphics);
         if(animStep != 0) {
            paintFade(graphics);
         }

         if(Dialog.active) {
            paintBars(graphics, true);
            MenuScreen.paintBackKey(graphics, false);
         } else if(levelNumber != 0) {
            paintHud(graphics);
         }

         RenderCounter.count = 0;
      } catch (Exception e) {
         ;
      }

   }

   /**
    * The first drag since the last handlePointer records its position; all three event kinds share
    * pointerX and pointerY, so a drag arriving before a pending press is handled moves where that
    * press is tested.
    */
   protected final void pointerDragged(int x, int y) {
      if(!draggedPending) {
         pointerX = x;
         pointerY = y;
         draggedPending = true;
      }

   }

   protected final void pointerPressed(int x, int y) {
      if(!pressedPending) {
         pointerX = x;
         pointerY = y;
         pressedPending = true;
      }

   }

   protected final void pointerReleased(int x, int y) {
      if(!releasedPending) {
         pointerX = x;
         pointerY = y;
         releasedPending = true;
      }

   }

   /**
    * Charge counts down the fill: width = 120 * (21 - charge) / 20, so charge 20 draws 6 px and
    * charge 1 the full 120, from x 60.
    */
   private static void paintChargeBar(Graphics graphics) {
      if(Game.charge != 0) {
         graphics.setColor(16777215);
         graphics.fillRect(centerX >> 1, 282, centerX * (20 - Game.charge + 1) / 20, 4);
         graphics.drawRect((centerX >> 1) - 2, 280, centerX + 3, 7);
      }

   }

   /**
    * Loop thread body: fonts, input setup and init, then the main loop until running is false,
    * then music release, game shutdown and quit.
    */
   public final void run() {
      this.loadFonts();
      InputHandler.init(this, fonts[0]);
      restricted = InputHandler.setup(restricted);
      if(InputHandler.exitRequested()) {
         NET_Lizard.quit();
         return;
      }

      this.init();
      this.lastKey = 0;

      while(running) {
         // & and | give (levelNumber == 0 && menuReady) || transitioning, with all parts
         // evaluated. When the restricted check returns true during a level, play returns to the
         // menu.
         if(restricted && InputHandler.check(levelNumber == 0 & menuReady | MenuScreen.transitioning)) {
            if(levelNumber != 0) {
               MenuScreen.start();
            }

            menuReady = true;
         }

         // While InputHandler shows its screen, only repaints run, every 7 ms.
         if(InputHandler.isShowing()) {
            this.repaint();
            this.serviceRepaints();

            try {
               Thread.sleep(7L);
            } catch (Exception e) {
               ;
            }

            continue;
         }

         try {
            Thread.sleep(7L);
         } catch (Exception e) {
            ;
         }

         if(keyState != 0) {
            applyKeys();
         }

         this.handlePointer();
         if(this.lastKey != 0) {
            if(this.specialKeyDown || this.normalKeyDown) {
               this.processKey();
               this.specialKeyDown = false;
            }
         } else {
            repeatCount = 0;
            // In restricted mode with no key pending, passes are skipped while InputHandler is
            // waiting, which freezes game and menu updates.
            if(restricted && InputHandler.isWaiting()) {
               continue;
            }
         }

         MenuScreen.updateState();
         this.tick();
         // Cleared every pass, so the weapon icon shows only in frames for which it was set again.
         Game.showWeaponIcon = false;
      }

      stopMusic();
      Game.shutdown(true, true);
      NET_Lizard.quit();
   }

   /**
    * Paints one frame as soon as the canvas is shown again, ignoring any error.
    */
   public final void showNotify() {
      super.showNotify();

      try {
         this.tick();
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Gate for every sound: on the menu level (levelNumber below 1) only menu tracks pass, and menu
    * tracks pass only when forced. The first call creates the player behind the sound loading
    * screen and waits 3 s. force replaces the number with menuTrack; playMenuMusic's call with 11
    * passes both gates and plays 11.
    */
   private static void playSound(int sound, boolean force) {
      if(levelNumber < 1 && sound < menuTrack) {
         return;
      }

      if(!force && sound >= menuTrack) {
         return;
      }

      if(audioAllowed) {
         if(Sound.player == null) {
            screenState = 1;
            NET_Lizard.canvas.repaint();
            NET_Lizard.canvas.serviceRepaints();
            Sound.init(NET_Lizard.canvas);

            try {
               Thread.sleep(3000L);
            } catch (Exception e) {
               ;
            }
         }

         if(soundIsMusic) {
            Sound.loopMode = 0;
         } else {
            Sound.loopMode = -1;
         }

         if(force) {
            sound = menuTrack;
         }

         Sound.playTrack(sound);
         screenState = -1;
      }
   }

   /**
    * In music mode nonzero sounds below menuTrack are dropped so effects do not interrupt the
    * music; sound 0 and the rest go to playSound unforced.
    */
   private static void playCue(int cue) {
      if(soundIsMusic && cue != 0 && cue < menuTrack) {
         return;
      }

      playSound(cue, false);
   }

   private static void stopMusic() {
      Sound.release();
   }

   public static void pauseMusic() {
      Sound.pause();
   }

   /**
    * Sounds 0 and 6 are never played as effects.
    */
   static final void playSfx(int sfx) {
      if(sfx != 0 && sfx != 6) {
         playCue(sfx);
      }
   }

   /**
    * Black screen with texts[29] wrapped and centered: top = centerX + ((centerY - lines * height)
    * >> 1), so 2 lines of 16 px start at 120 + 64 = 184; texts[13] is drawn at the vertical
    * center.
    */
   private static void paintSoundLoading(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      String[] lines = Assets.instance.wrap(texts[29], fonts[0], 240, true);
      int lineHeight = fonts[0].height();
      int top = centerX + (centerY - lines.length * lineHeight >> 1);

      for(int line = 0; line < lines.length; ++line) {
         fonts[0].drawString(graphics, lines[line], 240 - fonts[0].stringWidth(lines[line]) >> 1, top + line * lineHeight, 20);
      }

      fonts[0].drawString(graphics, texts[13], 240 - fonts[0].stringWidth(texts[13]) >> 1, 320 - fonts[0].height() >> 1, 20);
   }

   /**
    * Turns latched pointer events into keys while the menu or a dialog is up: a tap on the left
    * button or on the already selected row becomes key 5, a tap on the right button the back key,
    * and a drag moves the cursor. In gameplay the flags stay latched until the menu or a dialog
    * appears.
    */
   private void handlePointer() {
      if(!MenuScreen.paused && !Dialog.active) {
         return;
      }

      if(pressedPending) {
         // The first tap on a new row only moves the cursor; because of ||, the row is not tested
         // when the left button was hit.
         if(isInButton(0) || selectRowAtPointer(true)) {
            this.lastKey = KEY_NUM5;
            this.normalKeyDown = true;
            this.specialKeyDown = false;
            this.clearOnRelease = false;
         }

         if(isInButton(1)) {
            this.lastKey = KEY_POUND;
            this.specialKeyDown = true;
            this.normalKeyDown = false;
            this.clearOnRelease = false;
         }

         pressedPending = false;
      }

      if(draggedPending) {
         selectRowAtPointer(true);
         draggedPending = false;
      }

      if(releasedPending) {
         releasedPending = false;
      }
   }

   /**
    * Resumes only when music is enabled; failures are ignored.
    */
   static final void resumeMusic() {
      if(musicEnabled) {
         try {
            Sound.resume();
         } catch (Exception e) {
            ;
         }
      }

   }
}
