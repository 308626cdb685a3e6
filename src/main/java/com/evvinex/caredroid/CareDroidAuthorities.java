package com.evvinex.caredroid;

import android.net.Uri;

public final class CareDroidAuthorities {

   /**
    * Base uri of the content provider's authority; a delete on it resets the content database.
    */
   public static final Uri CONTENT_URI = Uri.parse("content://com.evvinex.caredroid.careapp.aarp.caregiving.content");

   private CareDroidAuthorities() {
   }
}
