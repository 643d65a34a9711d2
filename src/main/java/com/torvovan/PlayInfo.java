/*
 * Plain holder with getters and setters; the fields are package-private, so code in com.torvovan
 * can also set them directly. Nothing here converts between seconds and milliseconds.
 */
package com.torvovan;

/**
 * Transport state and times of the player. tpState: 0 stopped, 1 playing, 2 transitioning,
 * 3 paused. Times are seconds from a renderer, milliseconds from the local player.
 */
public class PlayInfo {

	int tpState;
	int nCurrSec;
	int nDuraSec;

	public int getTpState() {
		return tpState;
	}

	public void setTpState(int state) {
		tpState = state;
	}

	public int getnCurrSec() {
		return nCurrSec;
	}

	public void setnCurrSec(int currSec) {
		nCurrSec = currSec;
	}

	public int getnDuraSec() {
		return nDuraSec;
	}

	public void setnDuraSec(int duraSec) {
		nDuraSec = duraSec;
	}
}
