/*
 * Rebuilds a Channel from a Parcel through Channel's Parcel constructor, and makes arrays for
 * unparcelling.
 */
package net.solnovia.solnovia_app;

import android.os.Parcel;
import android.os.Parcelable;

/** Channel.CREATOR. */
public class ChannelCreator implements Parcelable.Creator<Channel> {

	@Override
	public Channel createFromParcel(Parcel in) {
		return new Channel(in);
	}

	@Override
	public Channel[] newArray(int size) {
		return new Channel[size];
	}
}
