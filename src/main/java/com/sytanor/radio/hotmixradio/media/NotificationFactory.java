/*
 * Builds the ongoing player notification for StreamService from a custom RemoteViews layout. The
 * layout shows either play or pause according to isPlaying, along with the app name, the current
 * song text and the current station's logo loaded through Glide. Its buttons send START, STOP and
 * DESTROY_SERVICE commands to StreamService through service PendingIntents, and tapping the
 * notification opens HomeActivity. The built flag is set just before build, so a logo that arrives
 * later triggers a rebuild through updateNotification.
 */
package com.sytanor.radio.hotmixradio.media;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.sytanor.radio.hotmixradio.HomeActivity;
import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.model.player.DisplayData;
import com.sytanor.radio.hotmixradio.services.StreamService;

import java.util.concurrent.atomic.AtomicBoolean;

public class NotificationFactory {

    public static Notification buildNotification(Context ctx, DisplayData data, boolean isPlaying,
                                                  String channelId) {

        RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.notification_stream_player);
        // Exactly one of play and pause is visible, so the one visible button always sends the
        // command opposite to the current state.
        if (isPlaying) {
            rv.setViewVisibility(R.id.img_play_stream, View.GONE);
            rv.setViewVisibility(R.id.img_pause_stream, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.img_play_stream, View.VISIBLE);
            rv.setViewVisibility(R.id.img_pause_stream, View.GONE);
        }

        ComponentName name = new ComponentName(ctx, StreamService.class);

        rv.setTextViewText(R.id.notification_text, ctx.getString(R.string.app_name).toUpperCase());

        // The song's toString supplies the text; with no data or no current song the line is left
        // blank.
        if (data != null && data.getCurrent() != null) {
            rv.setTextViewText(R.id.radiostation_name_text, data.getCurrent().toString());
        } else {
            rv.setTextViewText(R.id.radiostation_name_text, "");
        }

        // Station artwork is loaded asynchronously into the notification layout. A bitmap that
        // arrives after the notification was built is shown by having StreamService build and post it
        // again; that load finds the bitmap in memory and sets it before the build.
        final AtomicBoolean built = new AtomicBoolean();
        // Picks the size-25 logo at the current station's index and caches it fully on disk. Only
        // a late arrival, with built already true, calls updateNotification, and a synchronous
        // arrival sees built as false, so rebuilds do not repeat.
        Glide.with(ctx).asBitmap().centerCrop()
                .load(ConfigManager.getInstance().getStationLogos(25)
                        .get(StreamManager.getInstance().getCurrentStation()))
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                rv.setImageViewBitmap(R.id.notifiation_image, resource);
                if (built.get() && ctx instanceof StreamService) {
                    ((StreamService) ctx).updateNotification();
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });

        // The request codes come from the current time, +0 for the content intent and +1 to +3 for
        // the buttons. Intents that differ only in extras count as the same PendingIntent, so the
        // distinct codes keep the three commands apart. FLAG_UPDATE_CURRENT replaces the extras if
        // a matching one exists.
        final int notifyId = (int) System.currentTimeMillis();
        Intent playIntent = new Intent();
        playIntent.putExtra(StreamService.STREAM_PLAYER_COMMAND, StreamService.START);

        playIntent.setComponent(name);
        PendingIntent playPendingIntent = PendingIntent.getService(ctx, notifyId + 1, playIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.img_play_stream, playPendingIntent);

        Intent pauseIntent = new Intent();
        pauseIntent.putExtra(StreamService.STREAM_PLAYER_COMMAND, StreamService.STOP);
        pauseIntent.setComponent(name);
        PendingIntent pausePendingIntent = PendingIntent.getService(ctx, notifyId + 2, pauseIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.img_pause_stream, pausePendingIntent);

        Intent closeIntent = new Intent();
        closeIntent.putExtra(StreamService.STREAM_PLAYER_COMMAND, StreamService.DESTROY_SERVICE);
        closeIntent.setComponent(name);
        PendingIntent closePendingIntent = PendingIntent.getService(ctx, notifyId + 3, closeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.close, closePendingIntent);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, channelId);
        builder.setContent(rv);
        builder.setSmallIcon(R.drawable.notification_icon);

        // CLEAR_TOP brings an existing HomeActivity to the front instead of stacking a new one;
        // FLAG_ONE_SHOT lets this content intent fire only once.
        Intent intentForActivity = new Intent(ctx, HomeActivity.class);
        intentForActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentForActivity.putExtra("should_start_player", -1);

        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, notifyId,
                intentForActivity, PendingIntent.FLAG_ONE_SHOT);

        builder.setContentIntent(pendingIntent);

        // Ongoing stops the user from swiping the notification away while it is shown.
        builder.setOngoing(true);
        builder.setAutoCancel(true);
        // Set just before build; any logo that arrives after this point posts a rebuilt
        // notification.
        built.set(true);
        return builder.build();
    }
}
