package unnamed;

import com.belbero.g4dmjhcn.R;

import org.briviro.plugin.vd.DefaultVirtualDevice;

/**
 * Menu command that turns smooth scaling (feature -13) on or off.
 */
public final class SmoothScaleCommand implements MenuCommand {
   final DefaultVirtualDevice device;

   public SmoothScaleCommand(DefaultVirtualDevice virtualDevice) {
      this.device = virtualDevice;
   }

   @Override
   public final void toggle() {
      // The byte -13 widens to the same int the label check passes, so both refer to one feature.
      byte key = -13;
      if(this.device.isFeatureEnabled(key)) {
         this.device.disableFeature(key);
      } else {
         this.device.enableFeature(key);
      }
   }

   @Override
   public final int getLabelId() {
      // The label offers the opposite of the current state.
      return this.device.isFeatureEnabled(-13)?R.string.disable_smooth_scale:R.string.enable_smooth_scale;
   }

   @Override
   public final int getId() {
      return OptionsMenu.OPTION_MENU_ITEM_SMOOTHSCALE;
   }
}
