/*
 * Measures and draws text either with a system font or from a strip image of glyphs. offsets holds
 * the running sum of widths, giving each glyph's x in the strip. For example, widths {3,5,4} give
 * offsets {0,3,8,12}, so glyph 2 is drawn clipped to 4 pixels with the image shifted left by 8.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class BitmapFont {
   // the font image, its glyphs side by side from ' ' on; null for the system font
   Image image;
   byte[] widths;
   int[] offsets;
   Font font;
   // -1: white
   int color;

   static BitmapFont createDefault() {
      BitmapFont result = new BitmapFont();
      result.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
      return result;
   }

   static BitmapFont load(String imageName, String dataName) throws IOException {
      BitmapFont result = new BitmapFont();
      result.image = Assets.loadImage(imageName);
      result.widths = Assets.instance.readBytes(dataName, -1);
      result.offsets = new int[result.widths.length + 1];
      for(int i = 0; i < result.widths.length; ++i) {
         result.offsets[i + 1] = result.offsets[i] + result.widths[i];
      }

      return result;
   }

   final int height() {
      return this.image == null ? this.font.getHeight() : this.image.getHeight();
   }

   private int glyph(char c) {
      // Chars from 1040 up are shifted down by 848, back to the byte codes Assets.text produced.
      // For example, 1040 maps to 192 and then to index 160. Anything outside the table gives -1,
      // which has width 0 and draws nothing.
      int index = (c >= 1040 ? c - 848 : c) - 32;
      return index >= 0 && index < this.widths.length ? index : -1;
   }

   final int charWidth(char c) {
      if(this.image == null) {
         return this.font.charWidth(c);
      }

      int index = this.glyph(c);
      return index < 0 ? 0 : this.widths[index];
   }

   final int stringWidth(String text) {
      if(this.image == null) {
         return this.font.stringWidth(text);
      }

      int width = 0;
      for(int i = 0; i < text.length(); ++i) {
         width += this.charWidth(text.charAt(i));
      }

      return width;
   }

   final void drawChar(Graphics g, char c, int x, int y) {
      if(this.image == null) {
         g.setColor(this.color);
         g.setFont(this.font);
         // Anchor 20 is TOP|LEFT.
         g.drawChar(c, x, y, 20);
         return;
      }

      int index = this.glyph(c);
      if(index >= 0) {
         g.setClip(x, y, this.widths[index], this.image.getHeight());
         g.drawImage(this.image, x - this.offsets[index], y, 20);
         // Resets the clip to the 240x320 screen rather than to the clip in effect before the
         // call.
         g.setClip(0, 0, 240, 320);
      }
   }

   final void drawString(Graphics g, String text, int x, int y, int anchor) {
      if(this.image == null) {
         g.setColor(this.color);
         g.setFont(this.font);
         g.drawString(text, x, y, anchor);
         return;
      }

      // The image path ignores color and anchor and always lays text out top-left, advancing x by
      // each glyph's width.
      for(int i = 0; i < text.length(); ++i) {
         this.drawChar(g, text.charAt(i), x, y);
         x += this.charWidth(text.charAt(i));
      }
   }

   final void drawSubstring(Graphics g, String text, int offset, int length, int x, int y) {
      this.drawString(g, text.substring(offset, offset + length), x, y, 20);
   }
}
