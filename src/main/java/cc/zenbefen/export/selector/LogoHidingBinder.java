/*
 * Binds the LCD widget as the base class does, then hides its logo view.
 */
package cc.zenbefen.export.selector;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.widget.dashboard.control.video.LcdWidget;

/**
 * Dont show the logo
 */
public class LogoHidingBinder extends LcdWidget {

    @Override
    protected void onBind(Context context, View view, Project project, Widget widget) {
        super.onBind(context, view, project, widget);

        // GONE rather than INVISIBLE, so the logo takes up no layout space.
        view.findViewById(AppResources.IdRes.logo).setVisibility(View.GONE);
    }
}
