/*
 * Player that does nothing: every call is a no-op, getState always reports 0, and each getControls
 * call returns a new EmptyVolumeControl.
 */
package unnamed;

public final class EmptyPlayer implements Player {
   @Override
   public final void close() {
   }

   @Override
   public final Control[] getControls() {
      return new Control[]{new EmptyVolumeControl()};
   }

   @Override
   public final int getState() {
      return 0;
   }

   @Override
   public final void prefetch() {
   }

   @Override
   public final void realize() {
   }

   @Override
   public final void setLoopCount(int count) {
   }

   @Override
   public final void start() {
   }

   @Override
   public final void stop() {
   }
}
