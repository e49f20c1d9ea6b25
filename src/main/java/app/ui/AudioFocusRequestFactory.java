/*
 * Creates an AudioFocusRequest.Builder for a given focus gain type for AudioFocusHelper.
 */
package app.ui;

import android.media.AudioFocusRequest;

public final class AudioFocusRequestFactory
{
   public static AudioFocusRequest.Builder createBuilder(int focusGain)
   {
      return new AudioFocusRequest.Builder(focusGain);
   }
} //AudioFocusRequestFactory
