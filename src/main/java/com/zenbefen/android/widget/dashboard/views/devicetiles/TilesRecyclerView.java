/*
 * A vertical grid RecyclerView for device tiles. It turns taps and long presses into open requests
 * on the TileLayout under the finger, and restyles its shadow and spacing decoration when the
 * theme changes. Touches pass through an item touch listener to a gesture detector without being
 * consumed, so scrolling still works. The detector finds the child under the event and calls that
 * child's tap or long-press hook. One TileDecorationHelper is shared by theme changes, column
 * changes and detach, which clears it.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.ShadowStyle;
import com.zenbefen.android.themes.styles.widgets.DeviceTilesStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.widget.ThemeChangeListener;

public class TilesRecyclerView extends RecyclerView implements ThemeChangeListener {

    private String themeName;
    /**
     * Created once in initView and used by onThemeChanged, setSpanCount and onDetachedFromWindow.
     */
    private TileDecorationHelper tileDecoration;

    public TilesRecyclerView(Context context) {
        super(context);
        initView();
    }

    public TilesRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TilesRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Releases the decoration's state when the view leaves the window.
        tileDecoration.clear();
    }

    /**
     * Assigned in initView before the touch listener is registered, so the listener never sees it
     * null.
     */
    private GestureDetectorCompat gestureDetector;

    // feeds touches to the gesture detector without consuming them
    private final OnItemTouchListener touchListener = new OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            gestureDetector.onTouchEvent(e);
            // Returning false leaves the gesture to the RecyclerView and its children.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    };

    private void initView() {
        setOverScrollMode(OVER_SCROLL_NEVER);
        setNestedScrollingEnabled(true);

        Context context = getContext();

        // Three columns until setSpanCount changes it.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false);
        // The default lookup gives every item one span.
        GridLayoutManager.DefaultSpanSizeLookup spanSizeLookup = new GridLayoutManager.DefaultSpanSizeLookup();
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        setLayoutManager(gridLayoutManager);

        tileDecoration = new TileDecorationHelper();
        addItemDecoration(tileDecoration);

        ItemAnimator animator = getItemAnimator();
        // With change animations off, rebinding a tile updates it in place without a cross-fade.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Maps the tap position to the child view drawn there; taps on empty space find
                // nothing.
                View view = findChildViewUnder(e.getX(), e.getY());
                if (view != null) {
                    dispatchTileTouch(view, false, e);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View view = findChildViewUnder(e.getX(), e.getY());
                if (view != null) {
                    dispatchTileTouch(view, true, e);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        addOnItemTouchListener(touchListener);
    }

    private void dispatchTileTouch(View view, boolean longPress, MotionEvent e) {
        // Without an adapter no tile is opened.
        if (getAdapter() == null) {
            return;
        }

        // Children of other view types are ignored.
        if (view instanceof TileLayout) {
            if (longPress) {
                ((TileLayout) view).onLongPressOpen(e);
            } else {
                ((TileLayout) view).onTapOpen(e);
            }
        }
    }

    /**
     * Only the column count reaches the grid. The decoration gets the same count so its spacing
     * matches the layout.
     */
    public void setSpanCount(int rows, int columns) {
        GridLayoutManager layoutManager = (GridLayoutManager) getLayoutManager();
        layoutManager.setSpanCount(columns);
        tileDecoration.setColumns(columns);
    }

    @Override
    public void onThemeChanged(AppTheme appTheme) {
        String currentThemeName = appTheme.getName();
        // The same theme name returns early. Because themeName starts null, the first call always
        // applies.
        if (themeName != null && TextUtils.equals(currentThemeName, themeName)) {
            return;
        }

        DeviceTilesStyle tilesStyle = appTheme.widget.deviceTiles;

        Context context = getContext();

        ShadowStyle shadowStyle = appTheme.getShadowStyle(tilesStyle.getShadow());
        // A shadow style with a positive radius sets up the decoration's shadow, and a zero radius
        // releases it. A missing style releases resources only if the helper was initialized.
        if (shadowStyle != null) {
            int shadowRadius = shadowStyle.getRadius(context);

            if (shadowRadius > 0) {
                int shadowColor = shadowStyle.getColor(appTheme);
                float cornersRadius = DimensionUtils.toPixels(tilesStyle.getTileCornersRadius(), context);

                tileDecoration.init(getContext(), shadowColor, shadowRadius, cornersRadius);
            } else {
                tileDecoration.releaseResources();
            }
        } else if (tileDecoration.isInitialized()) {
            tileDecoration.releaseResources();
        }

        // spacing is never smaller than the density, capped at 2
        int space = DimensionUtils.toPixels(tilesStyle.getTilesOffset(), context);
        // The floor is the density cast to int, capped at 2. Density 3.0 gives 2 px and density
        // 1.5 gives 1 px.
        int usableSpace = (int) Math.min(2, getResources().getDisplayMetrics().density);
        if (space < usableSpace) {
            space = usableSpace;
        }
        tileDecoration.setSpacing(space);

        // Stored last, so a theme that throws partway through is applied again on the next call.
        themeName = appTheme.getName();
    }

    public String getThemeName() {
        return themeName;
    }

}
