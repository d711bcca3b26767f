/*
 * Builds a steering wheel and a hand brake from steeringWheel.* and handBrake.* properties. It
 * also creates four pseudo-buttons: brake up, brake down, steer left and steer right. Both
 * controls are configured before the parent's loadProperties runs and registered for touch and
 * draw after it, wheel first. Each pseudo-button's key code comes from its .keycode property or
 * defaults to keyNames[0..3] in that order.
 */
package org.briviro.plugin.vd;

import java.io.IOException;
import java.util.Properties;

import unnamed.AppRuntime;
import unnamed.VirtualDeviceManager;
import unnamed.NullButton;
import unnamed.HandBrake;
import unnamed.SteeringWheel;
import unnamed.ResourceIds;

public class SteeringVirtualDevice extends FullFeatureVirtualDevice {
	private SteeringWheel steeringWheel;
	private HandBrake handBrake;
	public NullButton steerLeftSwitch;
	public NullButton steerRightSwitch;
	public NullButton handBrakeUpSwitch;
	public NullButton handBrakeDownSwitch;

	@Override
	public final void loadProperties(Properties properties) throws IOException {
		this.steeringWheel = new SteeringWheel(this);
		// The image is loaded before the position keys, so x and y can be derived from its size.
		if (properties.containsKey("steeringWheel.img")) {
			String img = properties
					.getProperty("steeringWheel" + ".img");
			this.steeringWheel.wheelImage = (ResourceIds.loadBitmap(img));
		}

		if (properties.containsKey("steeringWheel.x")) {
			this.steeringWheel.centerX = Integer.parseInt(properties
					.getProperty("steeringWheel" + ".x"));
			// x is the centre minus half the image width, using integer division. For example,
			// steeringWheel.x=200 with an 81-pixel-wide image gives 200 - 40 = 160. Without an
			// image, x equals the centre.
			if (this.steeringWheel.wheelImage != null)
				steeringWheel.x = steeringWheel.centerX
						- this.steeringWheel.wheelImage.getWidth() / 2;
			else
				steeringWheel.x = steeringWheel.centerX;
		}
		if (properties.containsKey("steeringWheel.y")) {
			this.steeringWheel.centerY = Integer.parseInt(properties
					.getProperty("steeringWheel" + ".y"));
			// The same derivation applies vertically, using the image height.
			if (this.steeringWheel.wheelImage != null)
				steeringWheel.y = steeringWheel.centerY
						- this.steeringWheel.wheelImage.getHeight() / 2;
			else
				steeringWheel.y = steeringWheel.centerY;
		}

		// Radius, offset and auto-fire keep SteeringWheel's own values when their keys are absent.
		if (properties.containsKey("steeringWheel.radius.min")) {
			this.steeringWheel.minRadius = Integer.parseInt(properties
					.getProperty("steeringWheel.radius.min"));
		}
		if (properties.containsKey("steeringWheel.radius.max")) {
			this.steeringWheel.maxRadius = Integer.parseInt(properties
					.getProperty("steeringWheel.radius.max"));
		}
		if (properties.containsKey("steeringWheel.offset")) {
			this.steeringWheel.offset = Integer.parseInt(properties
					.getProperty("steeringWheel.offset"));
		}
		if (properties.containsKey("steeringWheel.auto_fire")) {
			steeringWheel.autoFire = Boolean.parseBoolean(properties
					.getProperty("steeringWheel.auto_fire"));
		}
		
		handBrake = new HandBrake(this);
		
		// Unlike the wheel, the hand brake position is used as given, with no centring on an
		// image.
		if (properties.containsKey("handBrake.x")) {
			this.handBrake.x = Integer.parseInt(properties
					.getProperty("handBrake.x"));
		}
		if (properties.containsKey("handBrake.y")) {
			this.handBrake.y = Integer.parseInt(properties
					.getProperty("handBrake.y"));
		}
		
		if (properties.containsKey("handBrake.img")) {
			String img = properties.getProperty("handBrake.img");
			// The still image goes through loadImage, while the up and down frames go through
			// loadFrame.
			this.handBrake.image = (ResourceIds.loadImage(img));
		}
		if (properties.containsKey("handBrake.up")) {
			String img = properties
					.getProperty("handBrake.up");
			this.handBrake.upFrame = ResourceIds.loadFrame(img);
		}
		if (properties.containsKey("handBrake.down")) {
			String img = properties
					.getProperty("handBrake.down");
			this.handBrake.downFrame = ResourceIds.loadFrame(img);
		}

		// The parent runs between configuring the controls and creating the key switches.
		super.loadProperties(properties);
		
		handBrakeUpSwitch = new NullButton(this);
		handBrakeUpSwitch.name = "HandBrake UP";
		// Brake up defaults to keyNames[0] and brake down to keyNames[1].
		if (properties.containsKey("handBrake.up.keycode")) {
			handBrakeUpSwitch.keyCode = Integer.parseInt(properties
					.getProperty("handBrake.up.keycode"));
		} else {
			handBrakeUpSwitch.keyCode = AppRuntime.instance
					.getKeyCode(keyNames[0]);
		}

		handBrakeDownSwitch = new NullButton(this);
		handBrakeDownSwitch.name = "HandBrake DOWN";
		if (properties.containsKey("handBrake.down.keycode")) {
			handBrakeDownSwitch.keyCode = Integer.parseInt(properties
					.getProperty("handBrake.down.keycode"));
		} else {
			handBrakeDownSwitch.keyCode = AppRuntime.instance.getKeyCode(
					keyNames[1]);
		}
		steerLeftSwitch = new NullButton(this);
		steerLeftSwitch.name = "Steer LEFT";
		// Steer left defaults to keyNames[2] and steer right to keyNames[3].
		if (properties.containsKey("steeringWheel.left.keycode")) {
			steerLeftSwitch.keyCode = Integer.parseInt(properties
					.getProperty("steeringWheel.left.keycode"));
		} else {
			steerLeftSwitch.keyCode = AppRuntime.instance
					.getKeyCode(keyNames[2]);
		}

		steerRightSwitch = new NullButton(this);
		steerRightSwitch.name = "Steer RIGHT";
		if (properties.containsKey("steeringWheel.right.keycode")) {
			steerRightSwitch.keyCode = Integer.parseInt(properties
					.getProperty("steeringWheel.right.keycode"));
		} else {
			steerRightSwitch.keyCode = AppRuntime.instance.getKeyCode(
					keyNames[3]);
		}
		
		// The wheel is added before the hand brake, for both touch and drawing.
		VirtualDeviceManager.addTouchListener(this.steeringWheel);
		VirtualDeviceManager.addDrawListener(this.steeringWheel);
		VirtualDeviceManager.addTouchListener(this.handBrake);
		VirtualDeviceManager.addDrawListener(this.handBrake);
	}
}
