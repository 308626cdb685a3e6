/*
 * Tells whether a string parses as an int; null, empty, s2 or out-of-range text gives false.
 */
package com.evvinex.caredroid.careapp.utils;

public final class IntExt {

   private IntExt() {
   }

   public static boolean isInt(final String value) {
      try {
         Integer.parseInt(value);
         return true;
      } catch (NumberFormatException e) {
         return false;
      }
   }
}
