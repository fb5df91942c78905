/*
 * Loads the game's resources (PNG images, raw bytes, text), breaks text into lines for a
 * BitmapFont, and puts level bytes into GameCanvas.level. It also keeps the single save record in
 * the RMS store named by GameCanvas.profile. The record is mirrored in saveData: loadSettings
 * fills it and save writes it back. save only writes once enabled is set and some code has marked
 * the data dirty.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

final class Assets {
   static Assets instance = new Assets();
   // the one save record: 1 levels opened, 3 the sensor flag, 330..389 the records
   static byte[] saveData = new byte[390];
   static boolean dirty;
   // the record store is in use
   static boolean enabled;

   static Image loadImage(String name) throws IOException {
      return Image.createImage(new StringBuffer().append("/").append(name).append(".png").toString());
   }

   // length -1 reads the whole resource; a missing one throws
   final byte[] readBytes(String name, int length) {
      try {
         InputStream in = this.getClass().getResourceAsStream(name.startsWith("/") ? name : "/" + name);
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         int b;
         while(length-- != 0 && (b = in.read()) >= 0) {
            out.write(b);
         }

         in.close();
         return out.toByteArray();
      } catch (Exception e) {
         throw new IllegalArgumentException(name);
      }
   }

   /**
    * Reads the whole resource just to count it; a missing resource gives 0 instead of throwing.
    */
   final int resourceSize(String path) {
      try {
         return this.readBytes(path, -1).length;
      } catch (Exception e) {
         return 0;
      }
   }

   // bytes from 192 up stand for Cyrillic letters
   final String text(String key) {
      byte[] data = this.readBytes(key, -1);
      StringBuffer text = new StringBuffer();
      for(int i = 0; i < data.length; ++i) {
         int code = data[i] & 255;
         // Carriage returns are dropped, so CRLF files split on '\n' alone in wrap.
         if(code != 13) {
            // For example, byte 192 becomes char 1040, which BitmapFont.glyph maps back to 192.
            text.append((char)(code >= 192 ? code + 848 : code));
         }
      }

      return text.toString();
   }

   // splits the text into its lines; with words true also breaks them to fit width
   final String[] wrap(String text, BitmapFont font, int width, boolean words) {
      Vector lines = new Vector();
      int start = 0;
      // Using <= means a trailing '\n' yields a final empty line: "a\n" gives "a" and "". An empty
      // text gives one empty line.
      while(start <= text.length()) {
         int end = text.indexOf('\n', start);
         if(end < 0) {
            end = text.length();
         }

         String line = text.substring(start, end);
         // A line whose only space is at index 0 is never broken.
         while(words && font.stringWidth(line) > width && line.indexOf(' ') > 0) {
            int cut = line.lastIndexOf(' ');
            // Steps back through the spaces until the prefix fits.
            while(cut > 0 && font.stringWidth(line.substring(0, cut)) > width) {
               cut = line.lastIndexOf(' ', cut - 1);
            }

            // No space gives a prefix that fits, so the overlong line is kept whole.
            if(cut <= 0) {
               break;
            }

            lines.addElement(line.substring(0, cut));
            // The space at cut is dropped from both halves.
            line = line.substring(cut + 1);
         }

         lines.addElement(line);
         start = end + 1;
      }

      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }

   final void loadLevel(String name, int length) {
      Level level = new Level();
      level.data = this.readBytes(name, length);
      GameCanvas.level = level;
   }

   static void loadSettings() {
      try {
         RecordStore store = RecordStore.openRecordStore(GameCanvas.profile, true);
         if(store.getNumRecords() > 0) {
            byte[] data = store.getRecord(1);
            // A record shorter than 390 bytes leaves the rest of saveData unchanged. Any failure
            // is ignored, so the defaults stay.
            System.arraycopy(data, 0, saveData, 0, Math.min(data.length, saveData.length));
         }

         store.closeRecordStore();
      } catch (Exception e) {
         ;
      }
   }

   static void save() {
      if(!enabled || !dirty) {
         return;
      }

      try {
         RecordStore store = RecordStore.openRecordStore(GameCanvas.profile, true);
         // A new store gets the record through addRecord as its first record (ID 1); after that,
         // record 1 is overwritten.
         if(store.getNumRecords() == 0) {
            store.addRecord(saveData, 0, saveData.length);
         } else {
            store.setRecord(1, saveData, 0, saveData.length);
         }

         store.closeRecordStore();
         // dirty is cleared only after a successful write, so a failed save is retried on the next
         // call.
         dirty = false;
      } catch (Exception e) {
         ;
      }
   }
}
