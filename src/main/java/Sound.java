/*
 * Keeps the game's MIDI players: a bank of tracks loaded at init from /t0.mid up to the menu
 * track, and player, the music of channel 0, which is either the menu track or a player made from
 * a level's file. playTrack and playFile both go through replace and start. replace stops the
 * current music and closes it only when it is not part of the bank, so the prefetched tracks can
 * be reused. start rewinds a player, sets its loop count and volume, and begins playback only when
 * music is enabled and audio is allowed. Media errors are swallowed and leave null players, which
 * callers skip.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

final class Sound {
   // the music of channel 0: a level's file or the last track played
   static Player player;
   // tracks 0..menuTrack: effects, the level cue and the menu theme
   static Player[] tracks;
   static int volume = 100;
   // 0: the music loops, -1: played once
   static int loopMode;

   static void init(GameCanvas canvas) {
      // One player per track index, so menuTrack itself is the last entry; a file that fails to
      // load leaves a null entry.
      tracks = new Player[GameCanvas.menuTrack + 1];
      for(int i = 0; i < tracks.length; ++i) {
         tracks[i] = create(canvas, new StringBuffer().append("/t").append(i).append(".mid").toString());
      }

      player = tracks[GameCanvas.menuTrack];
   }

   private static Player create(Object owner, String path) {
      try {
         Player result = Manager.createPlayer(owner.getClass().getResourceAsStream(path), "audio/midi");
         result.realize();
         result.prefetch();
         return result;
      } catch (Exception e) {
         return null;
      }
   }

   private static void start(Player music) {
      if(music == null) {
         return;
      }

      try {
         music.stop();
         music.setMediaTime(0);
         // stop comes first because setLoopCount throws on a started player; loopMode 0 gives -1,
         // an endless loop, and any other value plays the track once.
         music.setLoopCount(loopMode == 0 ? -1 : 1);
         applyVolume(music);
         if(GameCanvas.musicEnabled && GameCanvas.audioAllowed) {
            music.start();
         }
      } catch (Exception e) {
         ;
      }
   }

   static void playFile(String path, int channel) {
      replace(create(NET_Lizard.canvas, path));
      start(player);
   }

   // channel 0 takes other music: a level's file player is closed, the tracks stay
   private static void replace(Player music) {
      stop(0);
      // The menu track belongs to the bank and is started again later, so only a player made by
      // playFile is closed when channel 0 takes other music.
      if(player != null && tracks != null && player != tracks[GameCanvas.menuTrack]) {
         player.close();
      }

      player = music;
   }

   static void playTrack(int track) {
      if(tracks == null || track < 0 || track >= tracks.length) {
         return;
      }

      // Only the menu theme becomes channel 0's music; the other tracks start on their own players
      // beside it and are left untouched by replace.
      if(track == GameCanvas.menuTrack) {
         replace(tracks[track]);
      }

      start(tracks[track]);
   }

   static void stop(int channel) {
      if(player == null) {
         return;
      }

      try {
         player.stop();
      } catch (Exception e) {
         ;
      }
   }

   static void pause() {
      stop(0);
   }

   static void resume() {
      try {
         // Restarts channel 0 from where pause stopped it.
         if(player != null && GameCanvas.audioAllowed) {
            player.start();
         }
      } catch (Exception e) {
         ;
      }
   }

   static void release() {
      if(tracks != null) {
         for(int i = 0; i < tracks.length; ++i) {
            if(tracks[i] != null) {
               tracks[i].close();
            }
         }
      }

      if(player != null) {
         player.close();
      }

      player = null;
      tracks = null;
   }

   private static void applyVolume(Player music) {
      // Devices that offer no volume control return null here, and their volume is then left as it
      // is.
      VolumeControl control = (VolumeControl)music.getControl("VolumeControl");
      if(control != null) {
         control.setLevel(volume);
      }
   }

   static void applyVolume() {
      if(player != null) {
         applyVolume(player);
      }

      for(int i = 0; tracks != null && i < tracks.length; ++i) {
         if(tracks[i] != null) {
            applyVolume(tracks[i]);
         }
      }
   }
}
