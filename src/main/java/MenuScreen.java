/*
 * Runs the game's menus as one static state machine. Input handlers (handleSelect, handleBack,
 * moveUp, moveDown, adjustLeft, adjustRight) change `state`, `cursor` and settings. updateState
 * then notices the change and applyState rebuilds the item list: an init method appends packed
 * triples to itemData, and buildItemArrays unpacks them into parallel arrays. paint is called each
 * frame and draws one of four screens: the loading transition, a message box, a selectable menu or
 * a scrolling text list. fonts, spriteRects and images must be loaded before painting. The
 * high-score table is five 12-byte records in Assets.saveData from offset 330.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MenuScreen {
   /**
    * Index of the highlighted item. In state 18 it is instead a cell 0–29 of the 6-by-5 keyboard
    * grid.
    */
   static int cursor;

   /**
    * Current screen id, which applyState maps to an init method. Some values handled elsewhere in
    * this class: 2 is play with its pause menu, 10 is the message box, 18 is name entry and 19 is
    * the records table.
    */
   static byte state = 0;

   /**
    * Starts at -1 so the first updateState always differs from `state` and builds the initial
    * screen.
    */
   static byte lastState = -1;

   /**
    * Row of Game.messages shown in state 10. In level 16, confirmSelection also uses it as a step
    * counter for a scripted sequence.
    */
   static byte messageIndex = 0;

   /**
    * Frames left to draw the select key (0), back key (1) and list back key (2) as pressed.
    * resetCooldown sets them to 2, and paint counts each down to 0.
    */
   static byte[] cooldowns = new byte[] {0, 0, 0};

   /**
    * Set only by markReady, which runs when state 10 is applied.
    */
   static boolean ready = false;

   static boolean paused;

   static GameCanvas canvas;

   /**
    * fonts[0] is always used. fonts[1] may be null, and when present it replaces fonts[0] for menu
    * rows outside states 2, 6 and 7.
    */
   static BitmapFont[] fonts;

   static Image[] images;
   /**
    * One row of 7 bytes per frame: source x, source y, width, height, destination x offset,
    * destination y offset and an index into images, as read by drawFrame.
    */
   static byte[][] spriteRects;
   /**
    * Same layout as spriteRects without the image index, because drawSprite always draws from
    * iconImage.
    */
   static byte[][] iconRects;

   /**
    * Vertical centre of the list area; layoutList centres the visible rows around it.
    */
   static short listTop;
   static short listHeight;
   /**
    * Y of the top of the first visible row, derived as listTop minus half the visible rows' total
    * height.
    */
   static short listOffsetY;
   static short rowHeight;
   /**
    * Y offset of a label inside its row, which centres the font vertically.
    */
   static short labelOffset;
   static int visibleRows;

   /**
    * Line step in pixels for paintMessage; nothing in this class assigns it.
    */
   static int itemHeight;

   static Image iconImage;
   static Image splashImage;

   /**
    * Packed item triples, one char per value. A negative flag survives the round trip: addItem's
    * (char)-3 becomes U+FFFD, and buildItemArrays' (byte) cast of that char yields -3 again. Flags
    * up to 120 also fit in a byte.
    */
   static String itemData;
   /**
    * First visible row in menus and lists, or first visible line in the message box.
    */
   static int scrollOffset = 0;

   static String[] itemLabels;
   static byte[] itemTypes;
   static byte[] itemFlags;
   static int itemCount;
   /**
    * True for text screens (help, about), where rows are wrapped lines with no cursor and select
    * acts like back.
    */
   static boolean listMode = false;

   static boolean transitioning = false;
   /**
    * Loading progress in percent, 0–100, for paintTransition; the value 101 makes it clear only
    * the bottom band.
    */
   static byte transitionStep;

   /**
    * applyState restores savedCursor and savedScroll when this is negative, otherwise it puts the
    * cursor back at the top. handleSelect sets it to 1.
    */
   static byte moveLock = 0;

   /**
    * Cursor and scroll position recorded by handleSelect just before it acts on an item's type.
    */
   static int savedCursor = 0;
   static int savedScroll = 0;

   /**
    * Name typed on the state 18 keyboard; handleSelect stops adding letters at 10 characters.
    */
   static String inputText = "";

   /**
    * These flags are toggled only by handleSelect, when select is pressed on screen 15 and
    * cheatCode starts with a matching prefix.
    */
   static boolean cheatFlagC;
   static boolean showStats;
   static boolean allLevels;
   static boolean cheatEnabled;
   static String cheatCode;

   /**
    * Index into GameCanvas.texts for the heading; a negative value draws no heading. applyState
    * does not reset it, so an init method that leaves it alone keeps the previous screen's title.
    */
   static int titleIndex = 0;

   // Each item is stored as three chars: text index, item type, item flag.
   private static void addItem(int label, int type, int flag) {
      itemData = itemData + (char)label;
      itemData = itemData + (char)type;
      itemData = itemData + (char)flag;
      itemCount++;
   }

   /**
    * Looks up the text for the key and word-wraps it with fonts[0] to a width of 205 pixels,
    * giving one array element per line.
    */
   private static final String[] splitText(String key) {
      String text = Assets.instance.text(key);
      return Assets.instance.wrap(text, fonts[0], 205, true);
   }

   /**
    * Shows message `index` in a modal box: state 10 pauses both the canvas and the menu, and the
    * scroll restarts at the first line.
    */
   static void showMessage(byte index) {
      state = 10;
      GameCanvas.paused = true;
      paused = true;
      messageIndex = index;
      scrollOffset = 0;
   }

   /**
    * Returns to the main menu. It releases the current level and loads the second font; level 0 is
    * loaded only when GameCanvas reports a level was loaded. transitioning is set only for the
    * duration of these calls. It then switches to state 1 and to the menu music.
    */
   static final void start() {
      paused = true;
      GameCanvas.paused = true;
      GameCanvas.survivalMode = false;
      transitioning = true;
      transitionStep = 0;
      Game.releaseLevel();
      GameCanvas.loadSecondFont();
      if(GameCanvas.levelLoaded) {
         Game.loadLevel(0);
      }

      state = 1;
      transitioning = false;
      GameCanvas.pauseMusic();
      GameCanvas.playMenuMusic();
   }

   /**
    * Handles the select key for the current state. Keyboard and records screens are handled first,
    * text lists behave like back, and on other menus a setting action for nonzero flags runs
    * before the item's type chooses the next state.
    */
   static void handleSelect() {
      moveLock = 1;
      // Records screen: with a single slot it returns to the main menu; otherwise it resumes play
      // in state 2 by restarting the current level.
      if(state == 19) {
         if(Game.slots.length == 1) {
            resetCooldown((byte)0);
            state = 1;
            return;
         }

         state = 2;
         GameCanvas.paused = false;
         paused = false;
         Game.restartLevel(GameCanvas.levelNumber);
      } else {
         // Name entry. Cursor 29 deletes the last character. Any other cell appends a character
         // while the text has at most 9, so the name tops out at 10. Cells 0–25 give 'a' plus the
         // cursor (cursor 2 gives 'c'); 26 is a space, 27 '(' and 28 ')'.
         if(state == 18) {
            if(cursor == 29) {
               if(inputText.length() != 0) {
                  inputText = inputText.substring(0, inputText.length() - 1);
               }
            } else if(inputText.length() <= 9) {
               char letter = (char)(97 + cursor);
               if(cursor == 26) {
                  letter = ' ';
               }

               if(cursor == 27) {
                  letter = '(';
               }

               if(cursor == 28) {
                  letter = ')';
               }

               inputText = inputText + letter;
            }

            return;
         }

         resetCooldown((byte)0);
         // On text screens select acts as back. On screen 15 with cheats enabled, the first three
         // characters of cheatCode pick which flag to flip before leaving.
         if(listMode) {
            if(cheatEnabled && state == 15 && cheatCode != null && cheatCode != "") {
               if(cheatCode.charAt(0) == '#' && cheatCode.charAt(1) == '2' && cheatCode.charAt(2) == '5') {
                  allLevels = !allLevels;
               }

               if(cheatCode.charAt(0) == '#' && cheatCode.charAt(1) == '7' && cheatCode.charAt(2) == '5') {
                  showStats = !showStats;
               }

               if(cheatCode.charAt(0) == '#' && cheatCode.charAt(1) == '8' && cheatCode.charAt(2) == '5') {
                  cheatFlagC = !cheatFlagC;
               }
            }

            handleBack();
         } else {
            if(state == 10) {
               confirmSelection();
               return;
            }

            // Flags 1–6 adjust a setting and return, so the screen stays put. Flags -3, -2 and -1
            // act and then break, so the item's type still picks the next state. For example, the
            // sound menu's flag -2 enables audio, then type 0 moves to state 1. Level and
            // difficulty flags (10–12, 100 and up, 120) match no case here and go straight to the
            // type switch.
            if(itemFlags[cursor] != 0 && itemTypes[cursor] != 10) {
               switch(itemFlags[cursor]) {
               case -3:
                  GameCanvas.running = false;
                  break;
               case -2:
                  GameCanvas.audioAllowed = true;
                  GameCanvas.playMenuMusic();
                  break;
               case -1:
                  GameCanvas.audioAllowed = false;
                  Sound.volume = 0;
                  break;
               case 1:
                  adjustRight();
                  return;
               case 2:
                  GameCanvas.musicEnabled = !GameCanvas.musicEnabled;
                  if(GameCanvas.musicEnabled) {
                     GameCanvas.resumeMusic();
                  } else {
                     GameCanvas.pauseMusic();
                  }
                  return;
               case 3:
                  GameCanvas.soundIsMusic = !GameCanvas.soundIsMusic;
                  return;
               case 4:
                  ++GameCanvas.turnSpeed;
                  if(GameCanvas.turnSpeed > GameCanvas.maxTurnSpeed) {
                     GameCanvas.turnSpeed = 0;
                  }
                  return;
               case 5:
                  GameCanvas.accelerometerEnabled = !GameCanvas.accelerometerEnabled;
                  return;
               case 6:
                  GameCanvas.vibrationEnabled = !GameCanvas.vibrationEnabled;
                  return;
               default:
                  break;
               }
            }

            savedCursor = cursor;
            savedScroll = scrollOffset;
            // The item type decides where select leads; most types just set a new state, which
            // updateState builds on the next call.
            switch(itemTypes[cursor]) {
            case 0:
               state = 1;
               break;
            case 1:
               state = 5;
               break;
            case 2:
               state = 3;
               break;
            case 3:
               state = 2;
               break;
            case 4:
               state = 14;
               break;
            case 5:
               state = 15;
               cheatCode = "";
               break;
            case 6:
               confirmSelection();
               break;
            case 7:
               state = 4;
               break;
            // Starts play. Flag 120 (continue) runs setupLevel(false, false) and keeps
            // GameCanvas.levelNumber. Flags 100 and up take the level from the cursor, so row 4
            // starts level 5. Flags 10–12 set difficulty 0–2, reset progress and start level 1.
            case 9:
               GameCanvas.survivalMode = false;
               if(GameCanvas.levelLoaded) {
                  transitioning = true;
                  transitionStep = 0;
                  Game.releaseLevel();
                  transitioning = false;
               }

               int level = 1;
               Game.timer = 0;
               // For flag 120, `level` is read from levelNumber only after setupLevel has run.
               if(itemFlags[cursor] == 120) {
                  Game.setupLevel(false, false);
                  level = GameCanvas.levelNumber;
               }

               if(itemFlags[cursor] >= 100 && itemFlags[cursor] != 120) {
                  GameCanvas.levelNumber = (byte)(cursor + 1);
                  level = GameCanvas.levelNumber;
                  Game.setupLevel(true, false);
               }

               if(itemFlags[cursor] <= 12 && itemFlags[cursor] >= 10) {
                  Animator.difficulty = (byte)(itemFlags[cursor] - 10);
                  Game.resetProgress();
               }

               GameCanvas.levelNumber = (byte)level;
               transitioning = true;
               transitionStep = 0;
               GameCanvas.releaseSecondFont();
               Game.loadLevel(level);
               transitioning = false;
               state = 2;
               GameCanvas.paused = false;
               paused = false;
               break;
            case 10:
               start();
               break;
            case 11:
               GameCanvas.running = false;
               break;
            case 12:
               state = 6;
               break;
            case 13:
               state = 7;
               break;
            case 14:
               state = 8;
               break;
            case 15:
               state = 9;
               break;
            // Clears every save byte, high scores included, then zeroes levelsOpened and writes
            // the save before showing screen 16.
            case 16:
               state = 16;

               for(int i = 0; i < Assets.saveData.length; ++i) {
                  Assets.saveData[i] = 0;
               }

               GameCanvas.levelsOpened = 0;
               Assets.dirty = true;
               Assets.save();
               break;
            case 17:
               transitioning = true;
               transitionStep = 0;
               Game.restartLevel(GameCanvas.levelNumber);
               transitioning = false;
               GameCanvas.paused = false;
               paused = false;
               break;
            // Survival always starts at level 1 with difficulty 1, after progress is reset.
            case 18:
               Game.resetProgress();
               GameCanvas.survivalMode = true;
               Animator.difficulty = 1;
               transitioning = true;
               transitionStep = 0;
               GameCanvas.releaseSecondFont();
               Game.loadLevel(1);
               transitioning = false;
               state = 2;
               GameCanvas.paused = false;
               paused = false;
               break;
            case 19:
               state = 19;
               break;
            case 20:
               GameCanvas.menuReady = false;
               InputHandler.quit();
               break;
            // Item types 101–103 open message rows 1, 2 and 4.
            case 101:
               showMessage((byte)1);
               break;
            case 102:
               showMessage((byte)2);
               break;
            case 103:
               showMessage((byte)4);
               break;
            default:
               break;
            }

         }
      }
   }

   /**
    * Closes a message or toggles the pause. With Game.messagePending set, it resumes play. On
    * level 16, messageIndex steps a script: 2 becomes 3 and 4 becomes 5 while moving and focusing
    * on the target, 1 dismisses, and 3 or 6 exit the level and then fall through. A message left
    * in state 10 shows the Dialog and moves to state 2. The state 2 step then flips the pause,
    * which showMessage had set, so play resumes.
    */
   private static void confirmSelection() {
      if(Game.messagePending) {
         state = 2;
         Game.messagePending = false;
         GameCanvas.paused = false;
         paused = false;
      } else {
         if(GameCanvas.levelNumber == 16) {
            switch(messageIndex) {
            case 1:
               Game.dismissMessage();
               Game.messagePending = false;
               messageIndex = 0;
               return;
            case 2:
               messageIndex = 3;
               GameCanvas.redrawPending = true;
               Game.moveTo(Game.targetX, Game.targetY);
               Game.focus(Game.target);
               Game.refresh();
               return;
            case 3:
               Game.completeStep();
               Game.exitLevel();
               break;
            case 4:
               messageIndex = 5;
               GameCanvas.redrawPending = true;
               Game.moveTo(Game.targetX, Game.targetY);
               Game.focus(Game.target);
               Game.refresh();
               return;
            case 6:
               Game.exitLevel();
               break;
            default:
               break;
            }
         }

         // On level 17 closing the message exits the level instead of returning to play.
         if(state == 10) {
            if(GameCanvas.levelNumber == 17) {
               Game.exitLevel();
               return;
            }

            Dialog.visible = true;
            state = 2;
         }

         if(state == 2) {
            GameCanvas.paused = !GameCanvas.paused;
            paused = !paused;
            Game.refresh();
         }

      }
   }

   // Entries are 12 bytes from offset 330: 10 name bytes, minutes, seconds.
   // With insert false only reports whether the finish time would be entered.
   static boolean checkHighScore(boolean insert) {
      // The time is in whole seconds: a finishTime of 125400 ms gives total 125, minutes 2 and
      // seconds 5.
      int total;
      int minutes = (total = GameCanvas.finishTime / 1000) / 60;
      int seconds = total % 60;

      // Takes the first slot whose stored time is lower than this one, so rows stay ordered from
      // the highest time down.
      for(int slot = 0; slot < 5; ++slot) {
         if((Assets.saveData[330 + slot * 12 + 10] & 255) * 60 + (Assets.saveData[330 + slot * 12 + 11] & 255) < total) {
            if(!insert) {
               return true;
            }

            // Moves rows slot to 3 down by one, dropping row 4, then clears the freed row for the
            // new entry.
            for(int row = 4; row > slot; --row) {
               for(int i = 0; i < 12; ++i) {
                  Assets.saveData[330 + row * 12 + i] = Assets.saveData[330 + (row - 1) * 12 + i];
               }
            }

            for(int i = 0; i < 12; ++i) {
               Assets.saveData[330 + slot * 12 + i] = 0;
            }

            int length;
            if((length = inputText.length()) > 10) {
               length = 10;
            }

            for(int i = 0; i < length; ++i) {
               int code;
               // Turns Cyrillic chars back into the single bytes paintRecords reads: U+0410 (1040)
               // minus 848 is stored as 192.
               if((code = inputText.charAt(i)) >= 848) {
                  code -= 848;
               }

               Assets.saveData[330 + slot * 12 + i] = (byte)code;
            }

            // Minutes go into one byte and are read back with & 255, so more than 255 minutes
            // wraps around.
            Assets.saveData[330 + slot * 12 + 10] = (byte)minutes;
            Assets.saveData[330 + slot * 12 + 11] = (byte)seconds;
            Assets.dirty = true;
            Assets.save();
            return false;
         }
      }

      return false;
   }

   /**
    * Handles the back key. On the name keyboard it saves the score and shows the records; an open
    * Dialog is closed first. Otherwise it runs confirmSelection and then maps the screen to its
    * parent. Sub-menus go to state 1, the main menu goes to its exit prompt (8), and screens 6 and
    * 7 go back to play (2). On level 17 only confirmSelection runs.
    */
   static void handleBack() {
      if(state == 18) {
         state = 19;
         checkHighScore(true);
      } else if(Dialog.visible) {
         Dialog.close();
      } else {
         resetCooldown((byte)1);
         if(GameCanvas.levelNumber == 17) {
            confirmSelection();
         } else {
            confirmSelection();
            switch(state) {
            case 0:
            case 3:
            case 4:
            case 5:
            case 8:
            case 14:
            case 15:
               state = 1;
               break;
            case 1:
               state = 8;
               break;
            case 6:
            case 7:
               state = 2;
               break;
            default:
               break;
            }

         }
      }
   }

   private static void markReady() {
      ready = true;
   }

   /**
    * Each addItem call is one row: a text index, a type that handleSelect maps to an action or
    * state, and a setting flag. Rows with flags 1, 4, 5 and 6 show their current value next to the
    * label in paintMenu.
    */
   private static void initPauseMenu() {
      titleIndex = -1;
      addItem(3, 6, 0);
      addItem(24, 17, 0);
      addItem(16, 0, 1);
      addItem(41, 0, 4);
      // The motion-control toggle appears only when the sensor has started, so the row count and
      // indexes vary.
      if(GameCanvas.sensorStarted) {
         addItem(30, 0, 5);
      }

      addItem(50, 0, 6);
      addItem(25, 12, 0);
      addItem(10, 13, 0);
   }

   private static void initDifficulty() {
      titleIndex = 22;
      // Type 9 with flags 10–12 starts a new game at difficulty 0–2.
      addItem(19, 9, 10);
      addItem(20, 9, 11);
      addItem(21, 9, 12);
      addItem(23, 0, 0);
   }

   private static void initOptions() {
      titleIndex = 7;
      addItem(16, 0, 1);
      addItem(17, 0, 2);
      if(GameCanvas.sensorStarted) {
         addItem(30, 0, 5);
      }

      addItem(50, 0, 6);
      addItem(44, 0, 3);
      addItem(41, 0, 4);
      addItem(42, 15, 0);
      addItem(23, 0, 0);
   }

   private static void initGameExit() {
      titleIndex = 47;
      addItem(0, 3, 0);
      addItem(1, 11, 0);
   }

   private static void initSoundMenu() {
      titleIndex = 15;
      // Negative flags turn audio off (-1) or on (-2) and then go to the main menu through type 0.
      addItem(0, 0, -1);
      addItem(1, 0, -2);
   }

   private static void initResetConfirm() {
      titleIndex = 43;
      addItem(0, 2, 0);
      addItem(1, 16, 0);
   }

   private static void initMenuExit() {
      titleIndex = 47;
      addItem(0, 0, 0);
      addItem(1, 11, 0);
   }

   private static void initQuitLevel() {
      titleIndex = 47;
      addItem(0, 3, 0);
      addItem(1, 10, 0);
   }

   private static void initResetDone() {
      titleIndex = 48;
      addItem(23, 2, 0);
   }

   /**
    * No titleIndex is set here, so the previous screen's heading stays.
    */
   private static void initChoices() {
      addItem(58, 101, 0);
      addItem(59, 102, 0);
      addItem(60, 103, 0);
   }

   /**
    * Text indexes skip 10 after the first ten levels, matching paintTransition's title lookup:
    * level index 9 uses text 40 and index 10 uses text 51. Flags 100 + i let handleSelect start
    * level cursor + 1. Without allLevels at most 15 levels are listed; with it all 17 are.
    */
   private static void initLevelSelect() {
      if(allLevels) {
         for(int i = 0; i < 17; ++i) {
            if(i < 10) {
               addItem(31 + i, 9, 100 + i);
            } else {
               addItem(31 + i + 10, 9, 100 + i);
            }
         }
      } else {
         int count = GameCanvas.levelsOpened;
         if(count > 15) {
            count = 15;
         }

         for(int i = 0; i < count; ++i) {
            if(i < 10) {
               addItem(31 + i, 9, 100 + i);
            } else {
               addItem(31 + i + 10, 9, 100 + i);
            }
         }
      }

      addItem(23, 0, 0);
   }

   private static void initHelp() {
      titleIndex = 8;
      itemLabels = splitText("he");
      itemCount = itemLabels.length;
      listMode = true;
   }

   /**
    * Continue appears only after at least one level is open. The level list also appears when
    * allLevels is set. The type 20 quit item is added only when GameCanvas.restricted is true.
    */
   private static void initMainMenu() {
      titleIndex = 14;
      addItem(2, 1, 0);
      if(GameCanvas.levelsOpened > 0) {
         addItem(3, 9, 120);
      }

      if(GameCanvas.levelsOpened > 0 || allLevels) {
         addItem(6, 7, 0);
      }

      addItem(27, 18, 0);
      addItem(28, 19, 0);
      if(GameCanvas.restricted) {
         addItem(4, 20, 0);
      }

      addItem(7, 2, 0);
      addItem(8, 4, 0);
      addItem(9, 5, 0);
      addItem(10, 14, 0);
   }

   private static void initAbout() {
      titleIndex = 9;
      itemLabels = splitText("ab");
      itemCount = itemLabels.length;
      listMode = true;
   }

   /**
    * Rebuilds the screen only when state has changed since the last call, so it can run every
    * frame.
    */
   static final void updateState() {
      if(lastState != state) {
         lastState = state;
         applyState(state);
      }
   }

   /**
    * Clears the item data, runs the init method for the new state and unpacks its items.
    */
   private static void applyState(byte newState) {
      // With moveLock non-negative the cursor starts at the top; a negative moveLock restores the
      // position saved by handleSelect.
      if(moveLock < 0) {
         cursor = savedCursor;
         scrollOffset = savedScroll;
      } else {
         cursor = 0;
         scrollOffset = 0;
      }

      itemLabels = null;
      itemTypes = null;
      itemFlags = null;
      itemCount = 0;
      itemData = "";
      listMode = false;
      switch(newState) {
      case 0:
         initSoundMenu();
         break;
      case 1:
         initMainMenu();
         break;
      case 2:
         initPauseMenu();
         break;
      case 3:
         initOptions();
         break;
      case 4:
         initLevelSelect();
         break;
      case 5:
         initDifficulty();
         break;
      case 6:
         initQuitLevel();
         break;
      case 7:
         initGameExit();
         break;
      case 8:
         initMenuExit();
         break;
      case 9:
         initResetConfirm();
         break;
      // Message state 10 builds no items and returns early, leaving itemFlags null; adjustLeft and
      // adjustRight check for that.
      case 10:
         markReady();
         return;
      case 14:
         initHelp();
         break;
      case 15:
         initAbout();
         break;
      case 16:
         initResetDone();
         break;
      case 17:
         initChoices();
         Game.refresh();
         break;
      case 19:
         initRecords();
         break;
      default:
         break;
      }

      buildItemArrays();
      // Goes back to the top when the saved cursor is past the list or the window already reaches
      // its end. With 5 items and 5 visible rows, 0 + 5 >= 5 resets, so a restore only survives on
      // lists longer than the window. On screen 5 the cursor then starts on the second row.
      if(savedCursor >= itemCount || scrollOffset + visibleRows >= itemCount) {
         cursor = 0;
         scrollOffset = 0;
         if(newState == 5) {
            cursor = 1;
         }
      }

   }

   private static void initRecords() {
      titleIndex = 28;
   }

   /**
    * layoutList runs first because it needs only itemCount. Text screens already hold their lines
    * in itemLabels, so only packed menus are unpacked here.
    */
   private static void buildItemArrays() {
      layoutList();
      if(!listMode) {
         int dataLength = itemCount * 3;
         int i = 0;
         itemLabels = new String[itemCount];
         itemTypes = new byte[itemCount];
         itemFlags = new byte[itemCount];

         for(int j = 0; j < dataLength; j += 3) {
            itemLabels[i] = GameCanvas.texts[itemData.charAt(j)];
            itemTypes[i] = (byte)itemData.charAt(j + 1);
            itemFlags[i] = (byte)itemData.charAt(j + 2);
            ++i;
         }
      }

   }

   /**
    * Counts down the soft-key cooldowns once per frame, then draws exactly one screen, with the
    * loading transition taking precedence.
    */
   static void paint(Graphics g) {
      for(int i = 0; i < 3; ++i) {
         if(cooldowns[i] > 0) {
            --cooldowns[i];
         }
      }

      if(transitioning) {
         paintTransition(g);
      } else if(state == 10) {
         paintMessage(g);
      } else if(!listMode) {
         paintMenu(g);
      } else {
         paintList(g);
      }
   }

   private static void paintMenu(Graphics g) {
      int leftAlign = 0;
      BitmapFont main;
      // Same font choice as layoutList, so the measured row height matches the font drawn.
      if(fonts[1] == null || state == 2 || state == 6 || state == 7) {
         leftAlign = 1;
         main = fonts[0];
      } else {
         main = fonts[1];
      }

      paintTitle(g);
      paintSelectKey(g, cooldowns[0] != 0);
      if(state == 18) {
         paintKeyboard(g);
      } else if(state == 19) {
         paintRecords(g);
      } else {
         if(cooldowns[2] == 0) {
            paintBackKey(g, cooldowns[1] != 0);
         } else {
            paintListBackKey(g, true);
         }

         int i;
         // In play-related states a solid bar marks the cursor row; other menus rely only on the
         // scanlines drawn over it.
         if(state == 2 || state == 6 || state == 7 || state == 17) {
            g.setColor(13002497);
            g.fillRect(0, listOffsetY + (cursor - scrollOffset) * rowHeight, 240, rowHeight);
         }

         // Draws only the window from scrollOffset; visibleRows is never more than itemCount, so
         // indexes stay within the arrays.
         for(i = scrollOffset; i < visibleRows + scrollOffset; ++i) {
            String label = itemLabels[i];
            if(itemFlags[i] != 0) {
               switch(itemFlags[i]) {
               case 1:
                  label = label + " " + (Sound.volume != 0 && GameCanvas.audioAllowed?Sound.volume + "%":GameCanvas.texts[12]);
                  break;
               case 2:
                  label = label + " " + (GameCanvas.musicEnabled?GameCanvas.texts[11]:GameCanvas.texts[12]);
                  break;
               case 3:
                  label = label + " " + (!GameCanvas.soundIsMusic?GameCanvas.texts[45]:GameCanvas.texts[46]);
                  break;
               case 4:
                  label = label + " " + GameCanvas.turnSpeed;
                  break;
               case 5:
                  label = label + " " + (GameCanvas.accelerometerEnabled?GameCanvas.texts[11]:GameCanvas.texts[12]);
                  break;
               case 6:
                  label = label + " " + (GameCanvas.vibrationEnabled?GameCanvas.texts[11]:GameCanvas.texts[12]);
                  break;
               default:
                  break;
               }
            }

            if(i == cursor) {
               paintScanlines(g, listOffsetY + (cursor - scrollOffset) * rowHeight);
            }

            // Centred labels use (240 - width) >> 1, since subtraction binds tighter than the
            // shift: a 100-pixel label starts at x 70. Left-aligned labels start at x 17.
            int x = leftAlign == 0?240 - main.stringWidth(label) >> 1:17;
            main.drawString(g, label, x, listOffsetY + (i - scrollOffset) * rowHeight + labelOffset, 20);
         }

         // Arrows above and below the list show that more rows lie in that direction; each is 8
         // pixels wide, centred on GameCanvas.centerX.
         i = GameCanvas.centerX - 4;
         if(scrollOffset > 0) {
            g.setColor(16777215);
            g.fillTriangle(i, listOffsetY, i + 8, listOffsetY, i + 4, listOffsetY - 8);
         }

         if(visibleRows + scrollOffset < itemCount) {
            g.setColor(16777215);
            g.fillTriangle(i, 320 - listOffsetY, i + 8, 320 - listOffsetY, i + 4, 320 - listOffsetY + 8);
         }

      }
   }

   private static void paintList(Graphics g) {
      g.setColor(0);

      // Darkens every other pixel row of the area between the two 30-pixel bands.
      for(int i = 0; i < 260; i += 2) {
         g.fillRect(0, 30 + i, 240, 1);
      }

      paintTitle(g);
      paintListBackKey(g, cooldowns[2] != 0);

      for(int row = scrollOffset; row < visibleRows + scrollOffset; ++row) {
         // Lines starting with '|' are drawn centred, without the marker.
         if(itemLabels[row].length() > 0 && itemLabels[row].charAt(0) == '|') {
            // drawSubstring starts at offset 1 with length - 1, so the marker itself is not drawn.
            fonts[0].drawSubstring(g, itemLabels[row], 1, itemLabels[row].length() - 1, 240 - fonts[0].stringWidth(itemLabels[row]) >> 1, listOffsetY + (row - scrollOffset) * rowHeight + labelOffset);
         } else {
            fonts[0].drawString(g, itemLabels[row], 17, listOffsetY + (row - scrollOffset) * rowHeight + labelOffset, 20);
         }
      }

      // The thumb's height is the visible share of the track, and its travel is spread over the
      // scrollable range. With 10 of 40 lines visible and 20-pixel rows, trackH is 200, barH 50
      // and range 30; scrollOffset 15 puts the bar 15 * 150 / 30 = 75 pixels down.
      int trackH = visibleRows * rowHeight;
      int range = itemCount - visibleRows;
      int barH = visibleRows * trackH / itemCount;
      int barY = listOffsetY + scrollOffset * (trackH - barH) / range;
      g.setColor(16711680);
      g.fillRect(228, barY, 8, barH);
      g.setColor(0);
      g.drawRect(228, barY, 8, barH);
      g.setColor(16711680);
      paintSolidArrow(g, 228, listOffsetY - 9, 9, 9);
      paintArrow(g, 228, 320 - listOffsetY + 3, 9, 9);
   }

   private static void paintTitle(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 30);
      if(titleIndex < 0) {
         return;
      }

      // Centres the title horizontally and vertically in the 30-pixel band: the vertical position
      // is (30 - font height) >> 1.
      fonts[0].drawString(g, GameCanvas.texts[titleIndex], 240 - fonts[0].stringWidth(GameCanvas.texts[titleIndex]) >> 1, 30 - fonts[0].height() >> 1, 20);
   }

   private static void paintSelectKey(Graphics g, boolean selected) {
      // Centres the frame vertically in the bottom 30 pixels: a 20-pixel-high frame gives 320 -
      // (50 >> 1) = 295, so it spans 295–315. Frame 6 is placed just right of the key and centred
      // on its middle.
      int dy = 320 - (30 + spriteRects[0][3] >> 1);
      drawFrame(g, selected?1:0, 0, dy);
      drawFrame(g, 6, spriteRects[0][2], dy + (spriteRects[0][3] >> 1) - (spriteRects[6][3] >> 1));
   }

   private static void paintListBackKey(Graphics g, boolean selected) {
      // Same as paintSelectKey but right-aligned, with frame 6 placed just left of the key.
      int dy = 320 - (30 + spriteRects[4][3] >> 1);
      int dx = 240 - spriteRects[4][2];
      drawFrame(g, selected?5:4, dx, dy);
      drawFrame(g, 6, dx - spriteRects[6][2], dy + (spriteRects[0][3] >> 1) - (spriteRects[6][3] >> 1));
   }

   public static final void loadImages() {
      images = new Image[2];

      // An image that fails to load is left null; any frame whose image index points at it cannot
      // be drawn.
      for(int i = 0; i < 2; ++i) {
         try {
            images[i] = Assets.loadImage("c" + i);
         } catch (Exception exception) {
            ;
         }
      }

   }

   public static final void loadSpriteRects() {
      byte[] data = Assets.instance.readBytes("cc", -1);
      // Each 7-byte group becomes one row; trailing bytes short of a full row are ignored.
      spriteRects = new byte[data.length / 7][7];
      int i = 0;

      for(int count = data.length / 7; i < count; ++i) {
         for(int j = 0; j < 7; ++j) {
            spriteRects[i][j] = data[i * 7 + j];
         }
      }

   }

   public static final void loadIcons() {
      // Loads only once. On any failure both fields are cleared, so a later call tries again.
      if(iconRects != null || iconImage != null) {
         return;
      }

      try {
         byte[] data = Assets.instance.readBytes("ccc", -1);
         iconRects = new byte[data.length / 6][6];
         int i = 0;

         for(int count = data.length / 6; i < count; ++i) {
            for(int j = 0; j < 6; ++j) {
               iconRects[i][j] = data[i * 6 + j];
            }
         }

         iconImage = Assets.loadImage("ccu");
      } catch (Exception e) {
         iconImage = null;
         iconRects = null;
      }

   }

   /**
    * Clips to the destination rectangle and draws the whole sheet shifted so the source rectangle
    * lands there. Anchor 20 is Graphics.TOP | Graphics.LEFT. The clip is then reset to the full
    * 240x320 screen.
    */
   public static final void drawSprite(Graphics g, int index, int dx, int dy) {
      dx += iconRects[index][4];
      dy += iconRects[index][5];
      g.setClip(dx, dy, iconRects[index][2], iconRects[index][3]);
      g.drawImage(iconImage, dx - iconRects[index][0], dy - iconRects[index][1], 20);
      g.setClip(0, 0, 240, 320);
   }

   /**
    * Same clip-and-shift drawing as drawSprite, taking the sheet from images by the row's seventh
    * byte.
    */
   public static final void drawFrame(Graphics g, int index, int dx, int dy) {
      dx += spriteRects[index][4];
      dy += spriteRects[index][5];
      g.setClip(dx, dy, spriteRects[index][2], spriteRects[index][3]);
      g.drawImage(images[spriteRects[index][6]], dx - spriteRects[index][0], dy - spriteRects[index][1], 20);
      g.setClip(0, 0, 240, 320);
   }

   /**
    * A failed load leaves splashImage as it was.
    */
   final static void loadSplash() {
      try {
         splashImage = Assets.loadImage("il0");
      } catch (Exception e) {
      }
   }

   /**
    * Derives the list geometry from the font height and the current item count, so it must run
    * after the items are known. A 13-pixel font gives rowHeight 20, labelOffset 3, up to 216 / 20
    * = 10 visible rows and listOffsetY 160 - 100 = 60.
    */
   final static void layoutList() {
      if(!listMode) {
         BitmapFont font;
         if(fonts[1] == null || state == 2 || state == 6 || state == 7) {
            font = fonts[0];
         } else {
            font = fonts[1];
         }

         listTop = 160;
         listHeight = 216;
         rowHeight = (short)(font.height() + 7);
         labelOffset = (short)(rowHeight - font.height() >> 1);
         visibleRows = listHeight / rowHeight;
         if(visibleRows > itemCount) {
            visibleRows = itemCount;
         }

         listOffsetY = (short)(listTop - (visibleRows * rowHeight >> 1));
      } else {
         listTop = 160;
         listHeight = 216;
         rowHeight = (short)(fonts[0].height() + 7);
         labelOffset = (short)(rowHeight - fonts[0].height() >> 1);
         visibleRows = listHeight / rowHeight;
         if(visibleRows > itemCount) {
            visibleRows = itemCount;
         }

         listOffsetY = (short)(listTop - (visibleRows * rowHeight >> 1));
      }

   }

   /**
    * Draws the loading screen. Step 101 only clears the bottom band.
    */
   private static void paintTransition(Graphics g) {
      if(transitionStep == 101) {
         g.setColor(0);
         g.fillRect(0, 290, 240, 30);
      } else {
         // The splash is drawn full-screen once and then dropped, so later frames paint only the
         // bar and title over it.
         if(splashImage != null) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(splashImage, 240 - splashImage.getWidth() >> 1, 320 - splashImage.getHeight() >> 1, 20);
            splashImage = null;
         }

         // The bar holds 180 / frame-width cells, and the filled count follows transitionStep as a
         // percentage. Only even cells are drawn, which leaves gaps. With 6-pixel frames there are
         // 30 cells; step 50 fills 15 and draws cells 0, 2, …, 14.
         int barY = 290 + (30 - spriteRects[7][3] >> 1);
         int cells = 180 / spriteRects[7][2];
         g.setColor(8216655);
         g.fillRect(30, 304, 180, 1);
         int filled = cells * transitionStep / 100;
         // Level titles use text 30 + level up to level 10 and 40 + level above it; survival mode
         // uses text 27 instead.
         if(GameCanvas.levelNumber != 0) {
            int marker = 40 + GameCanvas.levelNumber;
            if(GameCanvas.levelNumber <= 10) {
               marker = 30 + GameCanvas.levelNumber;
            }

            String title = GameCanvas.texts[marker];
            if(GameCanvas.survivalMode) {
               title = GameCanvas.texts[27];
            }

            int dy = 320 - fonts[0].height() >> 1;
            g.setColor(0);
            g.fillRect(0, dy - 2, 240, fonts[0].height() + 4);
            g.setColor(16777215);
            g.fillRect(0, dy - 2, 240, 1);
            g.fillRect(0, dy + fonts[0].height() + 2, 240, 1);
            fonts[0].drawString(g, title, 240 - fonts[0].stringWidth(title) >> 1, dy, 20);
         }

         for(int i = 0; i < filled; ++i) {
            if((i & 1) == 0) {
               drawFrame(g, 7, 30 + i * spriteRects[7][2], barY);
            }
         }

      }
   }

   /**
    * On the keyboard, up moves one row of 6 and stays put on the top row. In a message it scrolls
    * one line.
    */
   static final void moveUp() {
      if(tickDelay()) {
         if(state == 18) {
            cursor -= 6;
            if(cursor < 0) {
               cursor += 6;
            }

         } else if(state == 10) {
            if(scrollOffset > 0) {
               --scrollOffset;
            }
         } else {
            if(!listMode) {
               --cursor;
               // Wrapping from the top selects the last row and scrolls so the final page is
               // shown.
               if(cursor < 0) {
                  cursor = itemCount - 1;
                  scrollOffset = itemCount - visibleRows;
               }

               if(cursor < scrollOffset) {
                  --scrollOffset;
               }
            } else if(scrollOffset > 0) {
               --scrollOffset;
            }

         }
      }
   }

   // Key repeat: true on the first call, then again once the counter has run down to 10.
   private static boolean tickDelay() {
      // Traced: at 0 the counter is set to 13 and the call returns true. The next three calls
      // decrement it to 10 and return false, and every later call returns true while it stays at
      // 10.
      if(GameCanvas.repeatCount <= 0) {
         GameCanvas.repeatCount = 13;
      } else {
         if(GameCanvas.repeatCount != 10) {
            --GameCanvas.repeatCount;
            return false;
         }

         return true;
      }

      return true;
   }

   static final void moveDown() {
      if(tickDelay()) {
         if(state == 18) {
            // Down moves one keyboard row, staying put on the bottom row where the cursor would
            // pass 29.
            cursor += 6;
            if(cursor > 29) {
               cursor -= 6;
            }

         } else if(state == 10) {
            // No upper bound here; paintMessage clamps scrollOffset so the last page fills the
            // box.
            ++scrollOffset;
         } else {
            if(!listMode) {
               ++cursor;
               if(cursor >= itemCount) {
                  cursor = 0;
                  scrollOffset = 0;
               }

               if(cursor >= visibleRows + scrollOffset) {
                  ++scrollOffset;
               }
            } else if(visibleRows < itemCount && visibleRows + scrollOffset < itemCount) {
               ++scrollOffset;
            }

         }
      }
   }

   /**
    * On the keyboard the cursor moves one cell left, stopping at 0.
    */
   static final void adjustLeft() {
      if(state == 18) {
         --cursor;
         if(cursor < 0) {
            cursor = 0;
         }
         return;
      }

      if(itemFlags != null && itemFlags.length != 0) {
         if(itemFlags[cursor] == 1) {
            // Volume falls in steps of 10. Reaching 0 turns audio off and pauses music. Pressing
            // left at 0 jumps to 100 and turns audio back on.
            if(Sound.volume != 0) {
               Sound.volume -= 10;
               if(Sound.volume == 0) {
                  GameCanvas.audioAllowed = false;
                  GameCanvas.pauseMusic();
               }

               Sound.applyVolume();
            } else {
               GameCanvas.audioAllowed = true;
               GameCanvas.playMenuMusic();
               Sound.volume = 100;
               Sound.applyVolume();
            }
         }

         if(itemFlags[cursor] == 2) {
            GameCanvas.musicEnabled = !GameCanvas.musicEnabled;
         }

         if(itemFlags[cursor] == 3) {
            GameCanvas.soundIsMusic = !GameCanvas.soundIsMusic;
         }

         // Turn speed cycles: below 0 it wraps to maxTurnSpeed.
         if(itemFlags[cursor] == 4) {
            --GameCanvas.turnSpeed;
            if(GameCanvas.turnSpeed < 0) {
               GameCanvas.turnSpeed = GameCanvas.maxTurnSpeed;
            }
         }
      }
   }

   static final void adjustRight() {
      if(state == 18) {
         ++cursor;
         if(cursor > 29) {
            cursor = 29;
         }
         return;
      }

      if(itemFlags != null && itemFlags.length != 0) {
         // Volume rises in steps of 10. Going from 0 to 10 turns audio on and starts the menu
         // music. Pressing right at 100 wraps to 0 and mutes.
         if(itemFlags[cursor] == 1) {
            if(Sound.volume != 100) {
               Sound.volume += 10;
               if(Sound.volume == 10) {
                  GameCanvas.audioAllowed = true;
                  GameCanvas.playMenuMusic();
               }

               Sound.applyVolume();
            } else {
               GameCanvas.audioAllowed = false;
               Sound.volume = 0;
               Sound.applyVolume();
               GameCanvas.pauseMusic();
            }
         }

         if(itemFlags[cursor] == 2) {
            GameCanvas.musicEnabled = !GameCanvas.musicEnabled;
         }

         if(itemFlags[cursor] == 3) {
            GameCanvas.soundIsMusic = !GameCanvas.soundIsMusic;
         }

         if(itemFlags[cursor] == 4) {
            ++GameCanvas.turnSpeed;
            if(GameCanvas.turnSpeed > GameCanvas.maxTurnSpeed) {
               GameCanvas.turnSpeed = 0;
            }
         }
      }
   }

   /**
    * Marks a soft key as pressed for two frames. Nothing happens in state 2. States 0–9 and 20
    * mark the given key, while the text screens 14 and 15 always mark the list back key.
    */
   private static void resetCooldown(byte idx) {
      if(state == 2) {
         return;
      }

      if(state >= 0 && state <= 9 || state == 20) {
         cooldowns[idx] = 2;
      }

      if(state == 14) {
         cooldowns[2] = 2;
      }

      if(state == 15) {
         cooldowns[2] = 2;
      }

   }

   /**
    * Draws a downward arrow: a block for the top half, then rows narrowing to a point. For w = h =
    * 9, a 9x4 block is followed by four lines with half-widths 3, 2, 1 and 0.
    */
   private static void paintArrow(Graphics g, int x, int y, int w, int h) {
      int halfW = w >> 1;
      int halfH = h >> 1;
      g.setColor(16711680);
      g.fillRect(x, y, w, halfH);
      int cx = x + halfW;
      int half = halfH - 1;

      int yy = y + halfH;

      for(int yEnd = yy + halfH * 2 - 1; yEnd >= yy; ++yy) {
         g.drawLine(cx - half, yy, cx + half, yy);
         --half;
         --yEnd;
      }

   }

   /**
    * Draws an upward arrow: rows widening by one pixel per side for half the height, then a block
    * below.
    */
   private static void paintSolidArrow(Graphics g, int x, int y, int w, int h) {
      int halfW = w >> 1;
      int halfH = h >> 1;
      int maxY = y + halfH;
      int cx = x + halfW;
      int half = 0;
      g.setColor(16711680);

      for(int row = y; row < maxY; ++row) {
         g.drawLine(cx - half, y, cx + half, y);
         ++half;
         ++y;
      }

      g.fillRect(cx - half, y, w, halfH);
   }

   private static void paintRecords(Graphics g) {
      drawFrame(g, 6, spriteRects[0][2], 320 - (30 + spriteRects[0][3] >> 1) + (spriteRects[0][3] >> 1) - (spriteRects[6][3] >> 1));
      drawFrame(g, 0, 0, 320 - (30 + spriteRects[0][3] >> 1));
      // Rows are 1.5 font heights apart and the five rows are centred vertically on the screen.
      int lineH = fonts[0].height() + (fonts[0].height() >> 1);
      int topBase = 320 - lineH * 5 >> 1;
      int yOff = lineH - fonts[0].height() >> 1;

      for(int i = 0; i < 5; ++i) {
         String name = "";
         int code;
         // A name ends at its first zero byte or after 10 bytes; negative bytes are read as
         // 128–255 before the mapping below.
         for(int j = 0; j < 10 && (code = Assets.saveData[330 + i * 12 + j]) != 0; ++j) {
            if(code < 0) {
               code += 256;
            }

            // Bytes from 192 up stand for Cyrillic letters.
            if(code >= 192) {
               code += 848;
            }

            name = name + (char)code;
         }

         int minutes = Assets.saveData[330 + i * 12 + 10] & 255;
         int seconds = Assets.saveData[330 + i * 12 + 11] & 255;
         // Pads both fields to two digits: 3 minutes 7 seconds shows as 03:07.
         String timeString = (minutes > 9?"" + minutes:"0" + minutes) + ':' + (seconds > 9?"" + seconds:"0" + seconds);
         fonts[0].drawString(g, name, 17, topBase + yOff + i * lineH, 20);
         // Right-aligns the time 18 pixels from the right edge.
         fonts[0].drawString(g, timeString, 240 - fonts[0].stringWidth(timeString) - 17 - 1, topBase + yOff + i * lineH, 20);
      }
   }

   /**
    * Darkens every other pixel line across the highlighted row.
    */
   private static void paintScanlines(Graphics g, int y) {
      g.setColor(0);

      for(int i = 0; i < rowHeight; ++i) {
         if((i & 1) == 0) {
            g.drawLine(0, y, 240, y);
         }

         ++y;
      }

   }

   private static void paintMessage(Graphics g) {
      GameCanvas.paintBars(g, false);
      paintBackKey(g, false);
      String[] text = Game.messages[messageIndex];
      int lines = text.length;
      int step = itemHeight;
      int boxH = lines * step;
      int top = 320 - boxH >> 1;
      int thumbH = 0;
      int thumbY = 0;
      boolean needScrollBar = false;
      // A box taller than 80 pixels shows only 80 / step lines and gets a scroll bar. With step 16
      // and 8 lines: 5 lines fit, boxH is 80, top is 120, scrollOffset is clamped to at most 3,
      // and the thumb is 50 pixels high and moves 10 pixels per line.
      if(boxH > 80) {
         needScrollBar = true;
         boxH = (lines = 80 / step) * step;
         top = 320 - boxH >> 1;
         if(scrollOffset + lines >= text.length) {
            scrollOffset = text.length - lines;
         }

         thumbH = lines * boxH / text.length;
         thumbY = top + scrollOffset * (boxH - thumbH) / (text.length - lines);
      }

      int scrollBarWidth = 0;
      if(needScrollBar) {
         scrollBarWidth += 10;
      }

      int frameColor = 8216655;
      // On level 16 the frame colour depends on which scripted message is shown.
      if(GameCanvas.levelNumber == 16) {
         if(messageIndex != 0 && messageIndex != 3 && messageIndex != 5) {
            frameColor = 65280;
         } else {
            frameColor = 16711680;
         }
      }

      g.setColor(frameColor);
      g.drawRect(27, top - 2 - 1, 186, boxH + 6 + 2);
      g.setColor(0);
      g.fillRect(28, top - 2, 185, boxH + 4 + 2 + 1);
      if(needScrollBar) {
         g.setColor(frameColor);
         g.fillRect(210 + (scrollBarWidth >> 1) - 1 + 1, top - 2 - 1, 8, boxH + 6 + 2 + 1);
      }

      g.setColor(0);
      // Without a scroll bar thumbH stays 0, so this draws nothing.
      g.fillRect(210 + (scrollBarWidth >> 1) + 1, thumbY, 6, thumbH);
      if(!needScrollBar) {
         for(int i = 0; i < lines; ++i) {
            fonts[0].drawString(g, text[i], 240 - fonts[0].stringWidth(text[i]) >> 1, top, 20);
            top += step;
         }
      } else {
         for(int i = scrollOffset; i < lines + scrollOffset; ++i) {
            fonts[0].drawString(g, text[i], 240 - fonts[0].stringWidth(text[i]) >> 1, top, 20);
            top += step;
         }
      }

      GameCanvas.paintFade(g);
   }

   private static void paintKeyboard(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 30);
      g.fillRect(0, 290, 240, 30);
      g.setColor(10027008);
      g.fillRect(0, 30, 240, 260);
      int dy = 320 - (30 + spriteRects[0][3] >> 1);
      int dx = 240 - spriteRects[0][2];
      drawFrame(g, 0, dx, dy);
      BitmapFont f = fonts[0];
      char ch = 'a';
      int cellH = f.height() + 3;
      int offsetY = GameCanvas.centerY - (cellH * 5 >> 1);

      for(int row = 0; row < 5; ++row) {
         for(int col = 0; col < 6; ++col) {
            char ch2 = ch;
            if(ch == '~') {
               ch2 = '\u0082';
            }

            if(ch == '{') {
               ch2 = '_';
            }

            if(ch == '|') {
               ch2 = '(';
            }

            if(ch == '}') {
               ch2 = ')';
            }

            f.drawChar(g, ch2, 30 + 30 * col, offsetY + cellH * row + cellH);
            ++ch;
         }
      }

      g.setColor(65280);
      char selected = (char)('\u0410' + cursor);
      if(cursor == 29) {
         selected = '\u0082';
      }

      if(cursor == 26) {
         selected = '_';
      }

      if(cursor == 27) {
         selected = '(';
      }

      if(cursor == 28) {
         selected = ')';
      }

      g.setColor(16777215);
      // Draws the 2-pixel underline at the cursor cell: column cursor % 6, row cursor / 6.
      g.fillRect(30 + 30 * (cursor % 6), offsetY + cellH * (cursor / 6) + cellH, f.charWidth(selected), 2);
      // The typed name is centred one cell height above the grid.
      f.drawString(g, inputText, 240 - f.stringWidth(inputText) >> 1, offsetY - cellH - 1, 20);
   }

   /**
    * Bottom-right soft key: frame 3 when pressed, otherwise 2, with frame 6 to its left centred on
    * its middle.
    */
   static final void paintBackKey(Graphics g, boolean pressed) {
      int dy = 320 - (30 + spriteRects[2][3] >> 1);
      int dx = 240 - spriteRects[2][2];
      drawFrame(g, pressed?3:2, dx, dy);
      drawFrame(g, 6, dx - spriteRects[6][2], dy + (spriteRects[0][3] >> 1) - (spriteRects[6][3] >> 1));
   }

}
