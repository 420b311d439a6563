/*
 * Rebuilds NearbyAirport objects from a Parcel through its Parcel constructor and makes typed
 * arrays of a requested size.
 */
package net.solnovia.solnovia_app;

import android.os.Parcel;
import android.os.Parcelable;

/** NearbyAirport.CREATOR. */
public class ParcelCreator implements Parcelable.Creator<NearbyAirport> {

	@Override
	public NearbyAirport createFromParcel(Parcel in) {
		return new NearbyAirport(in);
	}

	@Override
	public NearbyAirport[] newArray(int size) {
		return new NearbyAirport[size];
	}
}
