/*
 * Carries one airport's ICAO code, description, coordinates and distance in km, and writes them to
 * a Parcel so NearbyActivity can pass the whole list to the map screen as an Intent extra.
 */
package net.solnovia.solnovia_app;

import android.os.Parcel;
import android.os.Parcelable;

public class NearbyAirport implements Parcelable {
	
	/** Fields **/
	
	public float	distance;
	public double	latitude;
	public double	longitude;
	public String	icao;
	public String	description;
	
	/** Methods **/
	
	public NearbyAirport() {
		
	}
	
	/**
	 * Builds a marker entry for the user's own position, with an empty ICAO code and a distance of
	 * 0.
	 */
	public NearbyAirport(double lat, double lon) {
		SolnoViaApp app = SolnoViaApp.getInstance();
		this.icao = "";
		this.description = app.getString(R.string.my_location_overlay);
		this.latitude = lat;
		this.longitude = lon;
		this.distance = 0;
	}
	
	/**
	 * Reads the fields back in exactly the order writeToParcel writes them; any change to one
	 * needs the same change to the other.
	 */
	public NearbyAirport(Parcel in) {
		icao = in.readString();
		description = in.readString();
		distance = in.readFloat();
		latitude = in.readDouble();
		longitude = in.readDouble();
	}
	
	public static final Parcelable.Creator CREATOR = new ParcelCreator();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(icao);
		out.writeString(description);
		out.writeFloat(distance);
		out.writeDouble(latitude);
		out.writeDouble(longitude);
	}

}
