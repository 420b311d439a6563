/*
 * Holds one channel's mount path, description, active and featured flags and listener count, and
 * carries them between components as a Parcelable. The Parcel constructor reads the fields in the
 * same order that writeToParcel writes them, with both flags packed into one two-element boolean
 * array, so the two methods must change together.
 */
package net.solnovia.solnovia_app;

import android.os.Parcel;
import android.os.Parcelable;

public class Channel implements Parcelable {
	public String mount = null;
	public String description = null;
	public boolean active = false;
	public boolean featured = false;
	public int listeners = 0;

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator CREATOR = new ChannelCreator();

	Channel() {
	}

	Channel(Parcel in) {
		// The array must have length 2 to match the array writeToParcel writes, because
		// readBooleanArray fills an array that already exists.
		boolean[] arr = new boolean[2];
		mount = in.readString();
		description = in.readString();
		in.readBooleanArray(arr);
		active = arr[0];
		featured = arr[1];
		listeners = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		boolean[] arr = {active, featured};
		out.writeString(mount);
		out.writeString(description);
		out.writeBooleanArray(arr);
		out.writeInt(listeners);
	}

	final public String getMountName() {
		String mountName = "";
		if (mount != null && mount.length() != 0) {
			// Keeps the text after the last slash. For "/live/abc_twr" the last slash is at index
			// 5, so cutOff is 6 and the name is "abc_twr". With no slash, lastIndexOf gives -1,
			// cutOff is 0 and the whole mount is kept. A null or empty mount returns "".
			int cutOff = mount.lastIndexOf("/") + 1;
			mountName = mount.substring(cutOff);
		}
		return mountName;
	}
}
