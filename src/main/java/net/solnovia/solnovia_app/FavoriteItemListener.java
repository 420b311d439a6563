package net.solnovia.solnovia_app;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * The long-press dialog of a favorite: item 0 opens its radio as a tap does, item 1 removes it
 * from the stored favorites and refreshes the list.
 */
public class FavoriteItemListener implements DialogInterface.OnClickListener {
	private final FavoritesActivity activity;
	private final int position;

	public FavoriteItemListener(FavoritesActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			activity.onListItemClick(activity.getListView(), null, position, position);
		} else if (which == 1) {
			// mounts holds the mount of each shown row; the stored list may also hold entries
			// that show no row, which stay. Only the first match goes, as on RadioActivity.
			ArrayList<String> favorites = FavoritesStore.deserialize(activity.app.settings.getFavorites());
			favorites.remove(activity.mounts.get(position));
			activity.app.settings.setFavorites(FavoritesStore.serialize(favorites));
			activity.loadFavorites();
		}
	}
}
