/*
 * Serializes a list of VolumeData into the app's private file named by mFileName. The two void
 * ObjectFileIO methods must set the context and the file name before save runs.
 */
package com.ixvetor.listsdata;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Writes a device's volume list to the app's private file named after the device.
 */
public class ObjectFileIO {
	private Context mContext;
	private String mFileName;

	public void ObjectFileIO(Context context) {
		mContext = context;
	}

	public void ObjectFileIO(String fileName) {
		mFileName = fileName;
	}

	public void save(ArrayList<VolumeData> arrVolume) {
		try {
			// MODE_PRIVATE replaces any earlier contents of the file.
			ObjectOutputStream out = new ObjectOutputStream(mContext.openFileOutput(mFileName, Context.MODE_PRIVATE));
			out.writeObject(arrVolume);
			out.close();
		} catch (IOException e) {
			// Write failures are printed and not rethrown, so the caller cannot tell if saving
			// failed.
			e.printStackTrace();
		}
	}
}
