/*
 * Supplies the app's parts to the base notification worker. Every notification, whatever its
 * project, opens ProjectActivity in a cleared task, shows the app name as its title and the
 * summary as its text and ticker, and uses a fixed tag and channel title.
 */
package cc.zenbefen.appexport;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import cc.zenbefen.appexport.activity.ProjectActivity;
import cc.zenbefen.appexport.mybrewbot2.R;

import com.zenbefen.android.notifications.AbstractNotificationWorker;
import com.zenbefen.android.notifications.channel.NotificationChannels;

public class NotificationWorker
    extends AbstractNotificationWorker {

    @Override
    protected Intent getProjectIntent(Context context, int projectId) {
        // The project id is ignored, so a project notification opens the same screen as the main
        // intent.
        return getMainIntent(context);
    }

    @Override
    protected Intent getMainIntent(Context context) {
        Intent intent = new Intent(context, ProjectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
            Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    @Override
    protected NotificationCompat.Builder createProjectBuilder(NotificationChannels notificationChannels, Context context,
                                                         String channel, int projectId, String tag, String summary, long when) {
        // Request code 0 and the same intent each time mean every project notification resolves to
        // one PendingIntent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0,
            getProjectIntent(context, projectId), PendingIntent.FLAG_UPDATE_CURRENT);

        // Auto-cancel removes the notification once its content intent is tapped.
        return notificationChannels.createBuilder(context, channel)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(summary)
            .setTicker(summary)
            .setSmallIcon(getSmallIcon())
            .setContentIntent(resultPendingIntent)
            .setAutoCancel(true);
    }

    @Override
    protected String getProjectTitle(Context context, int projectId) {
        return context.getString(R.string.channel_project);
    }

    @Override
    protected String getProjectTag(Context context, int projectId) {
        // The tag is the fixed string "project" for every project id.
        return "project";
    }

    @Override
    protected int getSmallIcon() {
        return R.drawable.ic_stat_notification;
    }

}
