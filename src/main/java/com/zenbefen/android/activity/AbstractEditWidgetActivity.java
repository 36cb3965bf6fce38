/*
 * Edits one widget of one project. onCreate finds the project and widget from ids in the saved
 * state or the launching intent. It closes the screen if either is missing or the widget's type
 * differs from the one the subclass declares. Leaving by the toolbar home button or by back goes
 * through saveAndFinish, which writes the edits into the widget, sends an UpdateWidgetAction and
 * returns the widget id as an OK result. The project's keep-screen-on setting and theme carry over
 * to this screen.
 */
package com.zenbefen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ScrollView;

import androidx.annotation.CallSuper;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.R;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;

public abstract class AbstractEditWidgetActivity extends AbstractActivity {

    /**
     * Set by initScrollView right after the layout is inflated, before any early return in
     * onCreate.
     */
    protected ScrollView scrollView;

    protected Project project;
    protected Widget widget;
    /**
     * Read from the keys "projId" and "id", which onSaveInstanceState writes back so a recreated
     * screen reloads the same widget; a missing key reads as 0.
     */
    protected int projectId;
    protected int widgetId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        initScrollView();

        enableBackNavigation();

        // A fresh start has no saved state, so the ids come from the launching intent's extras
        // instead.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }

        if (savedInstanceState == null) {
            finish();
            return;
        }

        projectId = savedInstanceState.getInt("projId");
        widgetId = savedInstanceState.getInt("id");

        UserProfile profile = UserProfile.INSTANCE;
        project = profile.getProjectById(projectId);
        if (project == null) {
            finish();
            return;
        }

        widget = project.getWidget(widgetId);
        // Rejects a widget of another type, since the subclass's views and applyChanges handle
        // only the type named by getWidgetType.
        if (widget == null || widget.getType() != getWidgetType()) {
            if (widget != null) {
                AppLogger.logError("AbstractEditActivity", "onCreate",
                        new IllegalArgumentException("wrong type of widget"));
            } else {
                AppLogger.logError("AbstractEditActivity", "onCreate",
                        new IllegalArgumentException("widget is null"));
            }

            finish();
            return;
        }

        if (project.isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        setTitle(getString(R.string.format_title_widget_settings, getString(getWidgetType().getTitleResId())));
        onWidgetLoaded(widget);

        //Set Focus to scroll view
        scrollView.setFocusable(true);
        scrollView.requestFocus();
    }

    /**
     * Abstract method used to define what's layout id to be set on.
     */
    protected abstract int getLayoutId();

    protected void onWidgetLoaded(Widget widget) {
    }

    protected void initScrollView() {
        scrollView = (ScrollView) findViewById(R.id.layout_top);
    }

    @Override
    public AppTheme getAppTheme() {
        // Falls back to the app-wide current theme until the project is found, and for good if
        // onCreate gave up.
        return project != null ? ThemeManager.getInstance().getProjectTheme(project) : ThemeManager.getInstance().getCurrentTheme();
    }

    @CallSuper
    @Override
    protected void applyTheme() {
        super.applyTheme();

        AppTheme appTheme = getAppTheme();
        int color = appTheme.parseColor(appTheme.widgetSettings.body.getBackgroundColor());
        scrollView.setBackgroundColor(color);
    }

    protected Widget getWidget() {
        return widget;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("projId", projectId);
        outState.putInt("id", widgetId);
    }

    protected abstract void applyChanges();

    protected abstract WidgetType getWidgetType();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                saveAndFinish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does not call the superclass; saveAndFinish closes the screen itself after saving.
     */
    @Override
    public void onBackPressed() {
        saveAndFinish();
    }

    /**
     * applyChanges runs before the action is built, so the action carries the edited widget. The
     * result is RESULT_OK with the widget id even when widget is null and nothing is sent.
     */
    protected void saveAndFinish() {
        Bundle bundle = new Bundle(2);
        bundle.putInt("id", widgetId);

        if (widget != null) {
            applyChanges();
            sendAction(new UpdateWidgetAction(projectId, widget));
        }

        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

}
