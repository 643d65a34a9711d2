/*
 * Only getters; the fields are package-private and have no setters.
 */
package com.torvovan;

/**
 * Volume (0..max) and mute (1 muted, 0 not) of the selected renderer, filled by
 * McntJniController.changeEvent.
 */
public class VolumeCheck {

	int volume;
	int mute;

	public int getVolume() {
		return volume;
	}

	public int getMute() {
		return mute;
	}
}
