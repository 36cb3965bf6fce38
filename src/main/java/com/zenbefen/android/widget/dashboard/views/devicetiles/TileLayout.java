/*
 * A linear container for one tile. It draws a GradientDrawable background, sizes itself square or
 * to a third of the screen width, and reports taps and long presses to an open listener according
 * to an integer open mode. The corner radius comes from the theme, and a background color goes
 * into the gradient drawable rather than replacing it. Tile index, offline flag, open mode and
 * square flag are written into one SavedState together with the children's view state. Child
 * dispatch is suppressed, so children are saved only through that SavedState.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.widgets.DeviceTilesStyle;
import com.zenbefen.android.util.DimensionUtils;

public class TileLayout extends LinearLayoutCompat {

    private boolean offline = false;
    private boolean square = true;

    /**
     * -1 means no index has been assigned.
     */
    private int tileIndex = -1;
    /**
     * 0 reacts to nothing, 1 to taps only, 2 to long presses only and 3 to both, per onTapOpen and
     * onLongPressOpen.
     */
    private int openMode = 0;

    private OnTileOpenListener openListener;

    public TileLayout(Context context) {
        super(context);
        initBackground();
    }

    public TileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public TileLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBackground();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
    }

    /**
     * Subclasses may supply another drawable through createBackgroundDrawable. setAppTheme and
     * setBackgroundColor only style it when it is a GradientDrawable.
     */
    protected void initBackground() {
        setBackground(createBackgroundDrawable());
    }

    protected Drawable createBackgroundDrawable() {
        return new GradientDrawable();
    }

    // open modes 1 and 3 react to a tap
    public void onTapOpen(MotionEvent motionEvent) {
        // A tap does nothing without a listener, even in an open mode that reacts to taps.
        if ((openMode == 1 || openMode == 3) && openListener != null) {
            openListener.onTileOpen(this);
        }
    }

    public void setAppTheme(AppTheme appTheme) {
        // Backgrounds that aren't GradientDrawable keep their shape. The theme's radius is
        // converted from dp to pixels.
        if (getBackground() instanceof GradientDrawable) {
            DeviceTilesStyle tilesStyle = appTheme.widget.deviceTiles;
            ((GradientDrawable) getBackground()).setCornerRadius(DimensionUtils.dpToPx(tilesStyle.getTileCornersRadius(), getContext()));
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Setting the color on the gradient keeps its shape and corner radius. The View default
        // would swap in a plain ColorDrawable.
        if (getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) getBackground()).setColor(color);
        } else {
            super.setBackgroundColor(color);
        }
    }

    public void setSquare(boolean square) {
        // Returning early avoids a relayout when the flag is unchanged.
        if (this.square == square) {
            return;
        }

        this.square = square;
        DimensionUtils.refreshLayout(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (square) {
            // height follows width
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            // Height is fixed at a third of the display width, for example 360 px on a 1080 px
            // wide display, whatever the parent offers.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels / 3, MeasureSpec.EXACTLY));
        }
    }

    // open modes 2 and 3 react to a long press
    public void onLongPressOpen(MotionEvent motionEvent) {
        if ((openMode == 2 || openMode == 3) && openListener != null) {
            openListener.onTileOpen(this);
        }
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public int getTileIndex() {
        return tileIndex;
    }

    public void setTileIndex(int tileIndex) {
        this.tileIndex = tileIndex;
    }

    public int getOpenMode() {
        return openMode;
    }

    public void setOpenMode(int openMode) {
        this.openMode = openMode;
    }

    public OnTileOpenListener getOnTileOpenListener() {
        return openListener;
    }

    public void setOnTileOpenListener(OnTileOpenListener listener) {
        this.openListener = listener;
    }

    public interface OnTileOpenListener {
        void onTileOpen(TileLayout tileLayout);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();

        SavedState savedState = new SavedState(parcelable);
        savedState.tileIndex = tileIndex;
        savedState.offline = offline;
        savedState.openMode = openMode;
        savedState.square = square;
        // Each child saves itself into this array under its own view ID, so children without an ID
        // contribute nothing.
        savedState.childStates = new SparseArray();

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).saveHierarchyState(savedState.childStates);
        }

        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state came from onSaveInstanceState; any other Parcelable type throws
        // ClassCastException here.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        tileIndex = savedState.tileIndex;
        offline = savedState.offline;
        openMode = savedState.openMode;
        square = savedState.square;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Children are restored from the array saved with this layout, matched by their view
            // IDs.
            getChildAt(i).restoreHierarchyState(savedState.childStates);
        }
    }

    // children state is stored in SavedState instead
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    static class SavedState extends BaseSavedState {

        private boolean offline = false;
        private boolean square = true;

        private int tileIndex = -1;
        private int openMode = 0;

        SparseArray childStates;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * The read order must match writeToParcel exactly: index, mode, offline, square, then
         * child states.
         */
        private SavedState(Parcel in, ClassLoader loader) {
            super(in);
            tileIndex = in.readInt();
            openMode = in.readInt();
            // Booleans travel as single bytes, 1 for true and 0 for false.
            offline = in.readByte() == 1;
            square = in.readByte() == 1;
            childStates = in.readSparseArray(loader);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(tileIndex);
            out.writeInt(openMode);
            out.writeByte((byte) (offline ? 1 : 0));
            out.writeByte((byte) (square ? 1 : 0));
            out.writeSparseArray(childStates);
        }

        public static final ClassLoaderCreator<SavedState> CREATOR = new ClassLoaderCreator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source, ClassLoader loader) {
                return new SavedState(source, loader);
            }

            @Override
            public SavedState createFromParcel(Parcel source) {
                // Without an explicit loader, TileLayout's class loader is used to read the child
                // states.
                return createFromParcel(source, TileLayout.class.getClassLoader());
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

    }

}
