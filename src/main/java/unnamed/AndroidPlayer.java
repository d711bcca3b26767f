/*
 * Wraps an Android MediaPlayer as a Player whose int state moves from 100 to 200 when realize
 * prepares the media, then to 300 on prefetch, stop or the last loop, to 400 on start, and to 0
 * after close. start realizes a player still at 100 by itself. start, stop and prefetch act only
 * in the states they accept, so calls made out of order are mostly ignored rather than rejected.
 * Looping is split between the platform flag for count -1 and onCompletion, which counts
 * completions against loopCount and restarts playback itself.
 */
package unnamed;

import android.media.MediaPlayer;
import android.util.Log;

import java.util.Vector;

public final class AndroidPlayer implements MediaPlayer.OnCompletionListener,Player {
   private static final String LOG_TAG = "MIDP player";
   private MediaPlayer mediaPlayer;
   private Vector listeners;
   public String contentType;
   /**
    * Starts at 100, so the first realize, prefetch or start prepares the media.
    */
   private int state = 100;
   private AndroidVolumeControl volumeControl;
   private int completedLoops;
   private int loopCount;

   public AndroidPlayer(MediaPlayer mediaPlayer) {
      this.mediaPlayer = mediaPlayer;
      this.mediaPlayer.setOnCompletionListener(this);
      this.listeners = new Vector();
      // Looping starts off, so each end of playback reaches onCompletion until setLoopCount(-1)
      // turns looping on.
      this.mediaPlayer.setLooping(false);
   }

   // Listeners are iterated but not notified.
   private final void fireEvent(String eventType, Object data) {
      for(Object listener : this.listeners) {
      }
   }

   @Override
   public final Control[] getControls() {
      AndroidVolumeControl control;
      if(this.volumeControl != null) {
         control = this.volumeControl;
      } else {
         control = new AndroidVolumeControl();
      }

      return new Control[]{control};
   }

   @Override
   public final void realize() throws DataException {
      try {
         if(this.state == 100) {
            // prepare runs only from 100. On any exception the state stays 100 and the caller gets
            // a DataException, so a later call prepares again.
            this.mediaPlayer.prepare();
            this.state = 200;
         }

      } catch (Exception e) {
         throw new DataException();
      }
   }

   @Override
   public final void prefetch() throws DataException {
      // A player at 100 is prepared first, so one call can take it straight to 300.
      if(this.state == 100) {
         this.realize();
      }

      // Only a realized player becomes 300 here; a started or closed one keeps its state.
      if(this.state == 200) {
         this.state = 300;
      }
   }

   @Override
   public final void close() {
      // A playing player is stopped before release. In every state the media player is released
      // and the state set to 0, after which start, stop and prefetch do nothing.
      if(this.state == 400) {
         this.fireEvent("stopped", null);
         this.mediaPlayer.stop();
      }

      this.mediaPlayer.release();
      this.fireEvent("closed", null);
      this.state = 0;
   }

   @Override
   public final int getState() {
      return this.state;
   }

   @Override
   public final void setLoopCount(int count) {
      // Only -1 loops on the platform, which calls no onCompletion while looping; a finite count
      // is played again from onCompletion.
      this.mediaPlayer.setLooping(count == -1);
      this.loopCount = count;
   }

   @Override
   public final void onCompletion(MediaPlayer mediaPlayer) {
      // Completions from any other MediaPlayer instance are ignored.
      if(mediaPlayer == this.mediaPlayer) {
         ++this.completedLoops;
         // With loopCount 3, the sound plays again until the third completion; then the player is
         // prefetched again, so start replays it.
         if(this.completedLoops >= this.loopCount && this.loopCount != -1) {
            this.mediaPlayer.setLooping(false);
            this.fireEvent("endOfMedia", null);
            this.state = 300;
         } else {
            this.mediaPlayer.start();
         }
      }

   }

   @Override
   public final void start() throws DataException {
      // While the runtime reports paused or destroyed, start only logs a warning and leaves the
      // state unchanged.
      if(!AppRuntime2.getInstance().isPaused() && !AppRuntime2.getInstance().isDestroyed()) {
         if(this.state == 100) {
            this.realize();
         }

         if(this.state == 200 || this.state == 300) {
            // The completion count restarts at each start, so after a stop and start the loop
            // count begins again.
            this.completedLoops = 0;

            try {
               this.mediaPlayer.start();
            } catch (IllegalStateException e) {
               // A platform state error is reported as an error event and rethrown as
               // DataException, with the player state unchanged.
               this.fireEvent("error", e.getMessage());
               throw new DataException();
            }

            this.fireEvent("started", null);
            this.state = 400;
         }

      } else {
         Log.w(LOG_TAG, "Null call start.");
      }
   }

   @Override
   public final void stop() throws DataException {
      if(this.state == 400) {
         try {
            // pause keeps the playback position, so a following start resumes from there.
            this.mediaPlayer.pause();
         } catch (IllegalStateException e) {
            this.fireEvent("error", e.getMessage());
            throw new DataException();
         }

         this.fireEvent("stopped", null);
         this.state = 300;
      }

   }
}
