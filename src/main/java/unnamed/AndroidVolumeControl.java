/*
 * Maps a 0–100 volume index onto the music stream's volume steps and applies the result through
 * AppRuntime.device.setVolume; negative indexes count as 0.
 */
package unnamed;

import android.media.AudioManager;

public final class AndroidVolumeControl implements IndexMapper {
   private AudioManager audioManager = AppRuntime2.getInstance().getEnvironment().getAudioManager();
   private int maxVolume;
   private float volumeStep;

   public AndroidVolumeControl() {
      this.maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      // This is integer division: a maximum of 15 gives 100 / 15 = 6, so index 50 maps to 50 /
      // 6.0, which is 8.
      this.volumeStep = 100 / this.maxVolume;
   }

   @Override
   public final int mapIndex(int index) {
      if(index < 0) {
         index = 0;
      }

      int volume = (int)(index / this.volumeStep);
      // Any index of 95 or more gives the maximum.
      if(volume > this.maxVolume || index >= 95) {
         volume = this.maxVolume;
      }

      AppRuntime.device.setVolume(volume);
      return volume;
   }
}
