/*
 * A channel picker used while a home-screen widget is being configured. Tapping a channel saves it
 * for the widget id and gives the widget a play button that starts the player service with that
 * channel's details. It then pushes the new layout to the widget and closes the host activity with
 * RESULT_OK. setAppWidgetId has to be called before any click, or every step uses widget id 0.
 */
package net.solnovia.android.fragments;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;

import net.solnovia.android.model.Channel;
import net.solnovia.android.services.SolnoViaPlayerService;
import net.solnovia.solnovia_app.SolnoViaApp;
import net.solnovia.solnovia_app.R;

public class FavoriteChannelWidgetFragment extends BaseListFragment {

    private int appWidgetId;

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning false cancels the action mode, so long-press selection never starts in this
        // list.
        return false;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        final Channel channel = (Channel) adapter.getItem(position);
        Intent intent = new Intent(getActivity(), SolnoViaPlayerService.class);
        intent.setAction("net.solnovia.solnovia_app.ACTION_PLAY_WIDGET");
        intent.putExtra("solnovia_extra_info_channel_id", channel.getChannelId());
        intent.putExtra("solnovia_extra_info_desc", channel.getDescription());
        intent.putExtra("solnovia_extra_info_mount", channel.getMount());
        intent.putExtra("solnovia_extra_info_icao", channel.getIcao());
        intent.putExtra("solnovia_extra_info_hf", channel.getHf());

        // The value saved is the list's row id for the tapped item.
        SolnoViaApp.appSettings.setWidgetChannelId(appWidgetId, id);

        RemoteViews views = new RemoteViews(getActivity().getPackageName(), R.layout.widget_favorite_channel);
        // Using the widget id as the request code gives each widget its own PendingIntent.
        // FLAG_UPDATE_CURRENT swaps in the new channel extras when that widget already has one.
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setTextViewText(R.id.channel_info, channel.getDescription());
        views.setOnClickPendingIntent(R.id.play_button, pendingIntent);

        AppWidgetManager.getInstance(getActivity())
            .updateAppWidget(appWidgetId, views);

        // The widget host keeps the new widget only if the activity returns RESULT_OK with
        // EXTRA_APPWIDGET_ID set.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        getActivity().setResult(Activity.RESULT_OK, resultValue);
        getActivity().finish();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Select Favorite Channel");
    }

    public void setAppWidgetId(int appWidgetId) {
        this.appWidgetId = appWidgetId;
    }

}
