/*
 * Renders a media-player control with a label and play/pause, previous and next buttons, and turns
 * button taps into write actions for the server. onBind finds the views, wires all three buttons
 * to one shared PlayerClickListener and tints them with the player's color. setChangeListener
 * gives that listener the action callback. Each onWidgetUpdate refreshes the label, the play/pause
 * icon and the tint, and hands the listener the current project id and player. onUnbind detaches
 * the listener from the buttons and clears its player, so later taps do nothing.
 */
package com.zenbefen.android.widget.dashboard.factory.general;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.Player;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.PlayerStyle;
import com.zenbefen.android.widget.dashboard.factory.BaseWidget;
import com.zenbefen.android.widget.dashboard.factory.WidgetActionListener;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class PlayerWidget extends BaseWidget {

    /**
     * One instance is shared by all three buttons and outlives each bind; its callback, source id
     * and player are each set by a separate call.
     */
    private PlayerClickListener clickListener = new PlayerClickListener();

    private TextView valueView;
    private ImageView playPauseButton;
    private ImageView previousButton;
    private ImageView nextButton;

    /**
     * Last color applied to the previous and next buttons, kept so they are not tinted again when
     * the color has not changed.
     */
    private int currentColor = 0;

    public PlayerWidget() {
        super(AppResources.LayoutRes.control_player);
    }

    @Override
    protected void onBind(Context context, View root, Project project, Widget widget) {
        valueView = (TextView) root.findViewById(AppResources.IdRes.value);

        playPauseButton = (ImageView) root.findViewById(AppResources.IdRes.action_playpause);
        playPauseButton.setOnClickListener(clickListener);

        previousButton = (ImageView) root.findViewById(AppResources.IdRes.action_previous);
        previousButton.setOnClickListener(clickListener);

        nextButton = (ImageView) root.findViewById(AppResources.IdRes.action_next);
        nextButton.setOnClickListener(clickListener);

        Player player = (Player) widget;

        int color = player.getColor();

        playPauseButton.setColorFilter(color);
        previousButton.setColorFilter(color);
        nextButton.setColorFilter(color);

        currentColor = color;
    }

    @Override
    public void setChangeListener(View root, WidgetActionListener callback) {
        super.setChangeListener(root, callback);
        clickListener.setActionCallback(callback);
    }


    @Override
    public void onWidgetUpdate(View root, Project project, Widget widget) {
        Player player = (Player) widget;

        valueView.setText(player.getLabel());

        if (player.isOnPlay()) {
            playPauseButton.setImageResource(AppResources.DrawableRes.btn_stop);
        } else {
            playPauseButton.setImageResource(AppResources.DrawableRes.btn_play);
        }

        // For example, if the color is the same as on the last update, only the play/pause button
        // gets setColorFilter again.
        int color = player.getColor();
        if (currentColor != color) {
            previousButton.setColorFilter(color);
            nextButton.setColorFilter(color);
            currentColor = color;
        }

        playPauseButton.setColorFilter(color);

        // Refreshed on every update so a tap sends the latest project id and acts on the latest
        // player object.
        clickListener.setSourceId(project.getId());
        clickListener.setPlayer(player);
    }

    @Override
    protected void onApplyTheme(Context context, View root, ThemeManager themeManager, AppTheme theme, Widget widget) {
        PlayerStyle playerStyle = theme.widget.player;
        ThemedTextView.applyStyle(valueView, theme, theme.getTextStyle(playerStyle.nameTextStyle));
    }

    @Override
    protected void onUnbind(View root) {
        clickListener.clearPlayer();

        playPauseButton.setOnClickListener(null);
        playPauseButton = null;

        previousButton.setOnClickListener(null);
        previousButton = null;

        nextButton.setOnClickListener(null);
        nextButton = null;

        valueView = null;
    }

    /**
     * Handles taps on all three buttons by view id. A tap does nothing while no player is set, and
     * a server action is sent only when the player's pin is not empty and a callback has been
     * given.
     */
    private final class PlayerClickListener implements View.OnClickListener {

        private int sourceId;
        private Player player;
        private WidgetActionListener actionCallback;

        public void setSourceId(int sourceId) {
            this.sourceId = sourceId;
        }

        public void setPlayer(Player player) {
            this.player = player;
        }

        public void setActionCallback(WidgetActionListener actionCallback) {
            this.actionCallback = actionCallback;
        }

        public void clearPlayer() {
            this.player = null;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == AppResources.IdRes.action_playpause) {
                if (player != null) {
                    // The state is flipped on the model and the icon is swapped at once, before
                    // any server action: a playing player that is tapped becomes not playing,
                    // shows btn_play and sends "stop".
                    boolean newState = !player.isOnPlay();
                    player.setOnPlay(newState);

                    ImageView imgView = (ImageView) v;

                    if (newState) {
                        imgView.setImageResource(AppResources.DrawableRes.btn_stop);
                    } else {
                        imgView.setImageResource(AppResources.DrawableRes.btn_play);
                    }

                    // The local toggle above happens even when no action can be sent.
                    if (player.isPinNotEmpty() && actionCallback != null) {
                        String value = newState ? "play" : "stop";
                        actionCallback.onServerAction(WriteValueAction.obtain(player, value, sourceId));
                    }
                }
            } else if (id == AppResources.IdRes.action_previous) {
                // Previous and next send the fixed values "prev" and "next" and change no local
                // state.
                if (player != null && player.isPinNotEmpty() && actionCallback != null) {
                    actionCallback.onServerAction(WriteValueAction.obtain(player, "prev", sourceId));
                }
            } else if (id == AppResources.IdRes.action_next) {
                if (player != null && player.isPinNotEmpty() && actionCallback != null) {
                    actionCallback.onServerAction(WriteValueAction.obtain(player, "next", sourceId));
                }
            }
        }

    }

}
