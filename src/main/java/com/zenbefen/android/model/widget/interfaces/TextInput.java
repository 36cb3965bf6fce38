/*
 * Models a text-entry widget that holds an optional hint, a numeric limit and a font size on top
 * of the inherited single-pin color widget. copy carries these three over only when the source is
 * also a TextInput, and isChanged treats a non-empty hint or a limit other than its starting value
 * as a change.
 */
package com.zenbefen.android.model.widget.interfaces;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.Widget;

public class TextInput extends ColorOnePinWidget {

    private String hint;
    /**
     * isChanged compares against this same literal 5, so changing the default means changing that
     * check too.
     */
    private int limit = 5;
    private FontSize fontSize = FontSize.MEDIUM;

    public TextInput() {
        super(WidgetType.TEXT_INPUT);
        setWidth(4);
        setHeight(1);
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);
        if (widget instanceof TextInput) {
            TextInput t = (TextInput) widget;
            this.hint = t.hint;
            this.limit = t.limit;
            this.fontSize = t.fontSize;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // fontSize is not compared here, so changing only the font size leaves the result to the
        // parent's check.
        if (!TextUtils.isEmpty(hint)) {
            return true;
        }
        if (limit != 5) {
            return true;
        }
        return super.isChanged(project);
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FontSize fontSize) {
        this.fontSize = fontSize;
    }

}
