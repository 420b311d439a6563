package net.solnovia.solnovia_app;

import java.util.Comparator;

/** Orders NearbyAirports by distance, nearest first. */
public class DistanceComparator implements Comparator<NearbyAirport> {

	/** The distances are already on the airports; the database is not read. */
	public DistanceComparator(DatabaseHelper dbHelper) {
	}

	@Override
	public int compare(NearbyAirport a, NearbyAirport b) {
		return Float.compare(a.distance, b.distance);
	}
}
