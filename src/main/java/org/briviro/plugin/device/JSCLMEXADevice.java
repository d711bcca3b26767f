/*
 * MIDP device variant that reports the name Softbank. It activates before the parent start and
 * deactivates before the parent stop. It handles url: and resource: connection names itself,
 * passing the rest to the parent. Its screen is an RGB_565 bitmap wrapped in a Bitmap3DCanvas, and
 * menu events pick an options item and post a delayed key task to the host handler.
 */
package org.briviro.plugin.device;

import android.graphics.Bitmap;

import java.io.IOException;

import unnamed.AppRuntime;
import unnamed.AppRuntime2;
import unnamed.Bitmap3DCanvas;
import unnamed.CloseableResource;
import unnamed.LeftKeyTask;
import unnamed.MenuEntry;
import unnamed.MenuUpKeyTask;
import unnamed.ResourceConnection;
import unnamed.UrlConnection;

public class JSCLMEXADevice extends MIDPDevice {

    @Override
    public final void onStart() {
        // Special start-up path for one package: it selects menu item 2 and sends the LEFT key
        // 200 ms later.
        if (AppRuntime2.getInstance().getHost().getActivity().getPackageName().toLowerCase().equals("com.belbero.daikaizoku")) {
            selectItem(AppRuntime.device.menuItemId(2));
            AppRuntime2.getInstance().getHost().getHandler().postDelayed(new LeftKeyTask(this), 200);
        }
        // Runs for every package, after the package-specific steps and before the parent start.
        activate();
        super.onStart();
    }

    @Override
    public final void onStop() {
        // Deactivates before the parent stop runs.
        deactivate();
        super.onStop();
    }

    @Override
    public final CloseableResource openConnection(String name, int access,
                                                  boolean timeouts)
            throws IOException {
        // Prefixes are checked in order, so a name such as "url:x" becomes a UrlConnection and any
        // other name goes to the parent.
        if (name.startsWith("url:")) {
            return new UrlConnection(name);
        }
        if (name.startsWith("resource:")) {
            return new ResourceConnection(name);
        }
        return super.openConnection(name, access, timeouts);
    }

    @Override
    public final void resizeScreen(int width, int height) {
        // Each call replaces both the bitmap and its canvas; RGB_565 uses two bytes per pixel and
        // has no alpha, so a 240x320 screen takes 153,600 bytes.
        screenBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        screenCanvas = new Bitmap3DCanvas(screenBitmap);
    }

    @Override
    public final String getName() {
        return "Softbank";
    }

    @Override
    public final void handleEvent(MenuEntry item) {
        // Only when an options menu exists; priorities other than 0 and 1 add nothing, and the
        // parent handler runs in every case.
        if (getOptionsMenu() != null) {
            // Priority 0 selects item 1 and sends the UP key after 200 ms; priority 1 selects
            // item 2 and sends the LEFT key.
            if (item.priority == 0) {
                selectItem(AppRuntime.device.menuItemId(1));
                AppRuntime2.getInstance().getHost().getHandler().postDelayed(new MenuUpKeyTask(this), 200);
            } else if (item.priority == 1) {
                selectItem(AppRuntime.device.menuItemId(2));
                AppRuntime2.getInstance().getHost().getHandler().postDelayed(new LeftKeyTask(this), 200);
            }
        }
        super.handleEvent(item);
    }

    @Override
    public final void selectItem(int itemId) {
        // Ids are compared with menuItemId only when the options menu has at least two items;
        // super.selectItem runs in every case.
        if ((getOptionsMenu() != null) && (getOptionsMenu().items.size() > 1)) {
            if (itemId == menuItemId(1)) {
                getOptionsMenu().items.get(0);
            } else if (itemId == menuItemId(2)) {
                getOptionsMenu().items.get(1);
            }
        }
        super.selectItem(itemId);
    }
}
