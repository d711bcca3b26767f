package unnamed;

import org.briviro.plugin.vd.DefaultVirtualDevice;

/**
 * Menu command that holds or releases virtual key -13.
 */
public final class ToggleKeyAction implements MenuCommand {
   final DefaultVirtualDevice device;

   public ToggleKeyAction(DefaultVirtualDevice virtualDevice) {
      this.device = virtualDevice;
   }

   @Override
   public final void toggle() {
      DefaultVirtualDevice virtualDevice = this.device;
      byte key = -13;
      if(virtualDevice.isFeatureEnabled(key)) {
         this.device.disableFeature(key);
      } else {
         this.device.enableFeature(key);
      }
   }

   @Override
   public final int getLabelId() {
      // The label tells the key's current hold state.
      return this.device.isFeatureEnabled((byte)-13)?2130968588:2130968589;
   }

   @Override
   public final int getId() {
      return 64162;
   }
}
