// Plain stand-in for Fabric (io.fabric.sdk.android, the kit loader of Crashlytics): it starts
// nothing, nothing leaves the machine; it only keeps the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
	private static final List<Object> kits = new ArrayList<Object>();

	public static void with(Context context, Object... given) {
		kits.addAll(Arrays.asList(given));
	}
}
