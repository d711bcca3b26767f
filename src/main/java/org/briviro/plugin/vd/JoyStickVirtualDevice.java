/*
 * Builds a joystick screen control and four direction pseudo-buttons from joystick.* properties.
 * Images, centre, radii, offset and auto-fire are set on the JoyStickDirectionButton before the
 * parent's loadProperties runs. Afterwards each direction switch gets its key code from
 * joystick.<dir>.keycode, or from the matching keyNames entry through AppRuntime. Finally the
 * joystick is registered for touch and draw.
 */
package org.briviro.plugin.vd;

import java.io.IOException;
import java.util.Properties;

import unnamed.AppRuntime;
import unnamed.ResourceLoader;
import unnamed.VirtualDeviceManager;
import unnamed.NullButton;
import unnamed.JoyStickDirectionButton;
import unnamed.ResourceIds;

public class JoyStickVirtualDevice extends FullFeatureVirtualDevice {
	public JoyStickDirectionButton joystick;
	public NullButton upSwitch;
	public NullButton downSwitch;
	public NullButton leftSwitch;
	public NullButton rightSwitch;

	@Override
	public final void loadProperties(Properties properties) throws IOException {
		// The result is discarded. If getApplive() or getActivity() returns null, this throws
		// before anything is built.
		ResourceLoader.getInstance().getApplive().getActivity().getResources();
		this.joystick = new JoyStickDirectionButton(this);
		// Image names are trimmed, and each has* flag is set only when its key is present.
		if (properties.containsKey("joystick.base")) {

			joystick.baseImage = ResourceIds.loadImage(properties
					.getProperty("joystick.base")
					.trim());
			joystick.hasBase = true;
		}

		if (properties.containsKey("joystick.stick")) {
			joystick.stickImage = ResourceIds.loadImage(properties
					.getProperty("joystick.stick")
					.trim());
			joystick.hasStick = true;
		}
		if (properties.containsKey("joystick.ball")) {
			joystick.ballImage = ResourceIds.loadImage(properties
					.getProperty("joystick.ball")
					.trim());
			joystick.hasBall = true;
		}

		// The stick starts at its centre; for example, joystick.x=120 sets both centerX and x to
		// 120.
		if (properties.containsKey("joystick.x")) {
			joystick.centerX = Integer.parseInt(properties
					.getProperty("joystick.x"));
			joystick.x = joystick.centerX;
		}
		if (properties.containsKey("joystick.y")) {
			joystick.centerY = Integer.parseInt(properties
					.getProperty("joystick.y"));
			joystick.y = joystick.centerY;
		}

		// Radius and offset keep JoyStickDirectionButton's own values when their keys are absent.
		if (properties.containsKey("joystick.radius.min")) {
			joystick.minRadius = Integer.parseInt(properties
					.getProperty("joystick.radius.min"));
		}
		if (properties.containsKey("joystick.radius.max")) {
			joystick.maxRadius = Integer.parseInt(properties
					.getProperty("joystick.radius.max"));
		}
		if (properties.containsKey("joystick.offset")) {
			joystick.offset = Integer.parseInt(properties
					.getProperty("joystick.offset"));
		}
		if(properties.containsKey("joystick.auto_fire"))
			joystick.autoFire=Boolean.parseBoolean(properties.getProperty("joystick.auto_fire"));

		// The parent runs after the joystick is configured and before the switches and listener
		// registration.
		super.loadProperties(properties);

		upSwitch = new NullButton(this);
		upSwitch.name = "Switch UP";
		// An explicit key code must be a decimal integer. Otherwise keyNames[0..3] supply up,
		// down, left and right in that order.
		if (properties.containsKey("joystick.up.keycode")) {
			upSwitch.keyCode = Integer.parseInt(properties
					.getProperty("joystick.up.keycode"));
		} else {
			upSwitch.keyCode = AppRuntime.instance.getKeyCode(keyNames[0]);
		}

		downSwitch = new NullButton(this);
		downSwitch.name = "Switch DOWN";
		if (properties.containsKey("joystick.down.keycode")) {
			downSwitch.keyCode = Integer.parseInt(properties
					.getProperty("joystick.down.keycode"));
		} else {
			downSwitch.keyCode = AppRuntime.instance.getKeyCode(keyNames[1]);
		}

		leftSwitch = new NullButton(this);
		leftSwitch.name = "Switch LEFT";
		if (properties.containsKey("joystick.left.keycode")) {
			leftSwitch.keyCode = Integer.parseInt(properties
					.getProperty("joystick.left.keycode"));
		} else {
			leftSwitch.keyCode = AppRuntime.instance.getKeyCode(keyNames[2]);
		}

		rightSwitch = new NullButton(this);
		rightSwitch.name = "Switch RIGHT";
		if (properties.containsKey("joystick.right.keycode")) {
			rightSwitch.keyCode = Integer.parseInt(properties
					.getProperty("joystick.right.keycode"));
		} else {
			rightSwitch.keyCode = AppRuntime.instance.getKeyCode(keyNames[3]);
		}

		// The same object handles both touches and drawing.
		VirtualDeviceManager.addTouchListener(this.joystick);
		VirtualDeviceManager.addDrawListener(this.joystick);
	}
}
