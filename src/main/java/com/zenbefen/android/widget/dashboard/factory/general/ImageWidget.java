/*
 * Displays one of an Image widget's URLs in an ImageWidgetView, with the widget's value choosing
 * which one. onBind looks up the view, and onUnbind clears the image and drops the view reference.
 * In between, onWidgetUpdate refreshes the title, then either clears the view when there are no
 * URLs or loads the selected URL with the widget's scaling, opacity, scale and rotation.
 * onWidgetUpdate relies on onBind having set imageView first.
 */
package com.zenbefen.android.widget.dashboard.factory.general;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.Image;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.widget.dashboard.factory.BaseWidget;
import com.zenbefen.android.widget.dashboard.views.image.ImageWidgetView;

public class ImageWidget extends BaseWidget {

    /**
     * Set in onBind and nulled in onUnbind, so it is only valid while the widget is bound.
     */
    private ImageWidgetView imageView;

    public ImageWidget() {
        super(AppResources.LayoutRes.control_image);
    }

    @Override
    protected void onApplyTheme(Context context, View root, ThemeManager themeManager, AppTheme theme, Widget widget) {
    }

    @Override
    protected void onBind(Context context, View root, Project project, Widget widget) {
        imageView = (ImageWidgetView) root.findViewById(AppResources.IdRes.image);
    }

    @Override
    public void onWidgetUpdate(View root, Project project, Widget widget) {
        updateTitle(root, widget);
        Image image = (Image) widget;

        final String[] urls = image.getUrls();
        if (urls.length == 0) {
            imageView.clearImage();
        } else {
            // the value is a 1-based index into urls; out of range falls back to the first one
            int index = NumberParser.parseIntOrDefault(image.getValue(), 1) - 1;
            // With two URLs, a value of 3 gives index 2, which is reset to 0; the default of 1
            // gives index 0.
            if (index < 0 || index >= urls.length) {
                index = 0;
            }

            imageView.loadImage(urls[index], image.getScaling(), image.getOpacity(), image.getScale(), image.getRotation());
        }
    }

    @Override
    protected void onUnbind(View root) {
        imageView.clearImage();
        imageView = null;
    }

}
