package com.ixvetor.adapter;

/**
 * Row model for the cloud settings list: an icon resource, the toggle state (imagebar) and a
 * display name.
 */
public class CloudSettingMenu {

	public int image;
	public boolean imagebar;
	public String servername;

	/**
	 * @return the image resource
	 */
	public int getCloudImage() {
		return image;
	}

	/**
	 * @param nItemClass the image resource to set
	 */
	public void setCloudImage(int nItemClass) {
		image = nItemClass;
	}

	/**
	 * @return whether the toggle is on
	 */
	public boolean getCloudImagebar() {
		return imagebar;
	}

	/**
	 * @param nItemClass whether the toggle is on
	 */
	public void setCloudImagebar(boolean nItemClass) {
		imagebar = nItemClass;
	}

	/**
	 * @return the server name
	 */
	public String getCloudTitle() {
		return servername;
	}

	/**
	 * @param nTitle the server name to set
	 */
	public void setCloudTitle(String nTitle) {
		servername = nTitle;
	}

	/**
	 * Constructor
	 * @param aImage
	 * @param servername
	 * @param albumart
	 */
	public CloudSettingMenu(final int aImage,
			final String servername, final boolean albumart) {
		setCloudImage(aImage);
		setCloudTitle(servername);
		// The third argument becomes the toggle state returned by getCloudImagebar.
		setCloudImagebar(albumart);
	}

	/**
	 * Leaves image 0, imagebar false and servername null.
	 */
	public CloudSettingMenu() {

	};
}
