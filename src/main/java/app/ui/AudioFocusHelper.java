/*
 * Requests and releases Android audio focus, using an AudioFocusRequest on API 26 and later and
 * the older listener-based calls below it, and reports a permanent or transient focus loss to a
 * FocusLossListener. One change listener, created in the constructor, serves both API paths.
 * releaseFocus abandons focus the same way it was requested and then clears every field, after
 * which requestFocus does nothing.
 */
package app.ui;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

public class AudioFocusHelper
{
   private AudioManager audioManager;
   private AudioFocusRequest focusRequest;
   private AudioManager.OnAudioFocusChangeListener focusListener;
   private FocusLossListener callback;

   public AudioFocusHelper(Context context, FocusLossListener focusCallback)
   {
      focusListener = new AudioManager.OnAudioFocusChangeListener()
      {
         public void onAudioFocusChange(int focusChange)
         {
            // Ducking losses and focus gains are ignored. callback is read when the change
            // arrives, so clearing it in releaseFocus stops notifications.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
            {
               if (callback != null)
               {
                  callback.onFocusLost();
               }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
            {
               if (callback != null)
               {
                  callback.onFocusLost();
               }
            }
         } //onAudioFocusChange

      };

      audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      callback = focusCallback;
   } //constructor

   public void releaseFocus()
   {
      if (audioManager != null)
      {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
         {
            if (focusRequest != null)
            {
               audioManager.abandonAudioFocusRequest(focusRequest);
            }
         } else
         {
            if (focusListener != null)
            {
               audioManager.abandonAudioFocus(focusListener);
            }
         }
      }

      // Cleared even when audioManager was null, so the helper cannot be reused.
      focusRequest = null;
      focusListener = null;
      audioManager = null;
      callback = null;
   } //releaseFocus

   private void requestLegacyFocus()
   {
      if ((audioManager != null) && (focusListener != null))
      {
         audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
      }
   } //requestLegacyFocus

   /**
    * Each call builds a new request and overwrites focusRequest, which is the one releaseFocus
    * abandons. Delayed gain is accepted, so focus may be granted later through the listener.
    */
   private void requestFocusApi26()
   {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      {
         final AudioAttributes playbackAttributes = new AudioAttributes.Builder()
         .setUsage(AudioAttributes.USAGE_UNKNOWN)
         .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
         .build();

         if (playbackAttributes != null)
         {
            if (focusListener != null)
            {
               focusRequest = AudioFocusRequestFactory
               .createBuilder(AudioManager.AUDIOFOCUS_GAIN)
               .setAudioAttributes(playbackAttributes)
               .setAcceptsDelayedFocusGain(true)
               .setOnAudioFocusChangeListener(focusListener)
               .build();
            }

            if ((focusRequest != null) && (audioManager != null))
            {
               audioManager.requestAudioFocus(focusRequest);
            }
         }
      } //SDK_INT
   } //requestFocusApi26

   public void requestFocus()
   {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      {
         requestFocusApi26();
      } else
      {
         requestLegacyFocus();
      }

   } //requestFocus

   public interface FocusLossListener
   {
      void onFocusLost();
   } //FocusLossListener
}
