/*
 * Hosts a project's widgets on an 8-column grid and switches between the grid's tabs with a
 * sliding animation. Two DashboardScrollLayout panes are stacked: primaryPane is shown, while
 * secondaryPane stays invisible until switchTab loads the target tab into it, starts the slide,
 * and onTabAnimationEnd swaps the two references. Each widget view gets a generated id that keys
 * widgetInfos (model id and type) and viewHandlers (the BaseWidget bound to it), and views are
 * returned to a WidgetViewPool whenever a pane is unloaded. A Tabs widget on row 0 is drawn as a
 * separate tabsView above both panes instead of inside a grid. Touches are filtered in
 * onInterceptTouchEvent and onTouchEvent and otherwise handed to DashboardTouchHandler.
 */
package com.zenbefen.android.widget.dashboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;

import com.badoo.mobile.util.WeakHandler;
import com.zenbefen.android.AppCache;
import com.zenbefen.android.R;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.WidgetList;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.Tabs;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.themes.styles.ShadowStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.util.OrientationUtils;
import com.zenbefen.android.util.ProjectLookup;
import com.zenbefen.android.widget.ThemeChangeListener;
import com.zenbefen.android.widget.dashboard.factory.BaseWidget;
import com.zenbefen.android.widget.dashboard.factory.WidgetActionListener;
import com.zenbefen.android.widget.dashboard.factory.WidgetFactory;
import com.zenbefen.android.widget.dashboard.controls.JoystickControl;
import com.zenbefen.android.widget.dashboard.controls2.TabsViewAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <h1>DashboardLayout</h1>
 * This class is designed to work with widgets in a grid layout.
 */
public final class DashboardLayout extends RelativeLayout implements ThemeChangeListener {

    final WeakHandler animationGuard = new WeakHandler();

    private final WidgetFactory widgetFactory = new WidgetFactory();

    /**
     * mapping Widget.Type -> callback&listener
     */
    private final HashMap<WidgetType, WidgetSelectListener> widgetCallbacks = new HashMap<>();
    /**
     * View id to the model id and type of the widget that view shows. Most loops read .widgetId
     * from the result without a null check, so every view added to a pane's grid or used as
     * tabsView must be registered here first.
     */
    private final SparseArray<ViewWidgetInfo> widgetInfos = new SparseArray<>();
    /**
     * Mappings view.id -> holder
     */
    private final SparseArray<BaseWidget> viewHandlers = new SparseArray<>();
    /**
     * Created in initialize after the panes; cancelled whenever a tab is selected or the project
     * mode changes.
     */
    WidgetResizer renderer;
    /**
     * Its getWidgetId names the widget being dragged; that widget's view is made INVISIBLE when a
     * pane loads and is skipped by hit testing.
     */
    WidgetDragController dragController;
    /**
     * Separate view for a Tabs widget placed on row 0, inserted directly into this layout above
     * both panes; null when no such view exists, which is what hasTabsView tests.
     */
    View tabsView;
    /**
     * Views and handlers are recycled here by widget type when panes are unloaded and reused by
     * createHandler and createWidgetView.
     */
    private WidgetViewPool viewPool = new WidgetViewPool();
    private DashboardTouchHandler gestureHandler;
    /**
     * Only one animation runs at a time: setTransition cancels this one before starting a new one.
     */
    private DashboardAnimation currentTransition;
    /**
     * Created lazily once and reused by every tabs view built later.
     */
    private GestureTouchListener tabTouchListener;

    /**
     * True from the start of a slide in switchTab until onTabAnimationEnd; any switchTab call in
     * between is ignored.
     */
    private boolean tabAnimating = false;
    /**
     * True when the project is not active. It selects the edit background colours, disables widget
     * views, and makes onInterceptTouchEvent take every touch outside the tabs strip.
     */
    private boolean projectInactive = false;
    private boolean dragEnabled = true;

    private DashboardListener dashboardListener;

    /**
     * Alpha given to views whose type differs from activeType (TABS excepted) when a pane is
     * loaded; nothing is dimmed while activeType is null.
     */
    private float dimAlpha = 1.0f;
    private WidgetType activeType = null;

    /**
     * When true, loadPane builds views only for widgets whose rows overlap the scrolled viewport,
     * and onLayout reloads the tab when the grid is empty or its scroll was restored.
     */
    private boolean visibleOnly = false;

    private ArrayList<Widget> widgets = new ArrayList<>();

    /**
     * Holds the selected tab index and the cell occupancy used for the grid background and for
     * finding free space in addWidget.
     */
    DashboardGrid tabState;

    private String themeName;
    private int editBackgroundColor;
    private int activeBackgroundColor;
    private int widgetBackgroundColor;

    private Project project;

    private WidgetActionListener actionSender;
    private View.OnTouchListener interceptTouchListener;

    /**
     * When true, each tab's scroll offset is written into the project while scrolling and restored
     * from it in onLayout.
     */
    private boolean scrollSyncEnabled = true;

    /**
     * These two references are swapped after every animated tab switch, so a pane must not be held
     * across a switch; primaryPane is always the one on screen.
     */
    DashboardScrollLayout primaryPane;
    DashboardScrollLayout secondaryPane;

    /**
     * When true, each selected tab is stored in AppCache under the project id.
     */
    private boolean persistTab = true;

    /**
     * Registered on both panes while attached. Offsets are stored per tab only for tab ids of 0 or
     * more, and then forwarded to the external listener, if any.
     */
    private final DashboardScrollLayout.TabScrollListener scrollRelay = new DashboardScrollLayout.TabScrollListener() {
        @Override
        public void onTabScrolled(int tabId, int scrollY) {
            if (scrollSyncEnabled && project != null && tabId >= 0) {
                project.setScrollY(tabId, scrollY);
            }
            if (tabScrollListener != null) {
                tabScrollListener.onTabScrolled(tabId, scrollY);
            }
        }
    };

    /**
     * Given to the adapter of every tabs view. Choosing the already selected tab reports the Tabs
     * widget to the TABS callback instead of switching; either way an ongoing resize and drag are
     * ended afterwards.
     */
    private final TabSelectListener tabSelectListener = new TabSelectListener() {
        @Override
        public void onTabSelected(int index) {
            if (tabState.getTab() == index) {
                WidgetSelectListener callback = widgetCallbacks.get(WidgetType.TABS);
                if (project != null && callback != null) {
                    Widget tabsWidget = ProjectLookup.getFirstOfType(widgets, WidgetType.TABS);
                    if (tabsWidget != null) {
                        callback.onWidgetSelected(tabsWidget);
                    }
                }
            } else {
                switchTab(index);
            }
            renderer.cancel();
            dragController.endDrag();
        }
    };

    /**
     * Elevation from the theme's tabs shadow style, in pixels; applied to tabsView and set to 0
     * while a widget is being edited.
     */
    private int shadowElevation = 0;

    public DashboardLayout(Context context) {
        super(context);

        initialize(context);
    }

    public DashboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context);

        // The supportedCheck attribute defaults to true; false turns off the factory's support
        // check. The three attribute-taking constructors run the same steps after initialize.
        TypedArray attrArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DashboardLayout, 0, 0);

        boolean supportedCheck;
        try {
            supportedCheck = attrArray.getBoolean(R.styleable.DashboardLayout_supportedCheck, true);
        } finally {
            attrArray.recycle();
        }
        if (!supportedCheck) {
            widgetFactory.disableSupportCheck();
        }
    }

    public DashboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize(context);

        TypedArray attrArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DashboardLayout, 0, 0);

        boolean supportedCheck;
        try {
            supportedCheck = attrArray.getBoolean(R.styleable.DashboardLayout_supportedCheck, true);
        } finally {
            attrArray.recycle();
        }
        if (!supportedCheck) {
            widgetFactory.disableSupportCheck();
        }
    }

    /**
     * The four-argument RelativeLayout constructor exists only from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DashboardLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initialize(context);

        TypedArray attrArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DashboardLayout, 0, 0);

        boolean supportedCheck;
        try {
            supportedCheck = attrArray.getBoolean(R.styleable.DashboardLayout_supportedCheck, true);
        } finally {
            attrArray.recycle();
        }
        if (!supportedCheck) {
            widgetFactory.disableSupportCheck();
        }
    }

    public void setOnTabScrollChangedListener(DashboardScrollLayout.TabScrollListener tabScrollListener) {
        this.tabScrollListener = tabScrollListener;
    }

    private DashboardScrollLayout.TabScrollListener tabScrollListener;

    /**
     * Draws the view at its own origin into a new ARGB_8888 bitmap, so anything beyond width by
     * height is cropped. Memory is four bytes per pixel: 400 by 200 takes 320000 bytes.
     */
    private static Bitmap captureView(View view, int width, int height) {
        Bitmap topBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(topBitmap);
        view.draw(canvas);

        return topBitmap;
    }

    /**
     * The padding declared on this layout is moved onto both panes (left padding for both sides,
     * top padding for top and bottom) and this layout's own padding is reset to zero; clipping is
     * turned off so children may draw outside their bounds.
     */
    private void initialize(Context context) {
        gestureHandler = new DashboardTouchHandler(this);
        tabState = new DashboardGrid();

        int padding = this.getPaddingLeft();
        int paddingVer = this.getPaddingTop();
        this.setPadding(0, 0, 0, 0);

        this.setClipChildren(false);
        this.setClipToPadding(false);

        // The panes take child indices 0 and 1; createTabsView inserts the tabs view at index 2 so
        // it draws above both.
        primaryPane = new DashboardScrollLayout(context);
        primaryPane.setPadding(padding, paddingVer, padding, paddingVer);
        addView(primaryPane, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        secondaryPane = new DashboardScrollLayout(context);
        secondaryPane.setPadding(padding, paddingVer, padding, paddingVer);
        secondaryPane.setVisibility(INVISIBLE);
        addView(secondaryPane, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));


        renderer = new WidgetResizer(this);
        renderer.createFrame();

        dragController = new WidgetDragController(this);
        dragController.createDragView();

        // Must come last: onThemeChanged reads dragController, renderer and both panes.
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    /**
     * Returns the current primary pane's grid, so the result changes after every animated tab
     * switch; getScrollView and getGridBackground behave the same way.
     */
    public WidgetGridLayout getWidgetsLayout() {
        return primaryPane.widgetsLayout;
    }

    GridScrollView getScrollView() {
        return primaryPane.scrollView;
    }

    public GridDrawable getGridBackground() {
        return primaryPane.gridBackground;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Scroll listeners exist only while attached; onDetachedFromWindow removes them again.
        primaryPane.setOnTabScrollChangedListener(scrollRelay);
        secondaryPane.setOnTabScrollChangedListener(scrollRelay);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        primaryPane.setOnTabScrollChangedListener(null);
        secondaryPane.setOnTabScrollChangedListener(null);

        // Views are unbound and recycled before the pool is cleared, so they are dropped together
        // with it. The project and widget list are cleared too, so a reattached layout shows
        // nothing until setProject is called again.
        clearWidgetViews();
        viewPool.clear();
        viewHandlers.clear();
        dragController.onDetach();
        renderer.release();

        if (currentTransition != null) {
            currentTransition.cancel();
        }

        widgets.clear();
        project = null;
    }

    /**
     * Clears view pool. Forces view recreation.
     */
    public void clearViewPool() {
        viewPool.clear();
    }

    /**
     * Restores each pane's scroll from the offset stored for that pane's selected tab;
     * forcedReloadCheck records whether either pane actually moved.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (project != null) {
            boolean forcedReloadCheck = false;
            if (scrollSyncEnabled) {
                int scrollY = project.getScrollY(primaryPane.selectedTab);
                if (primaryPane.scrollView.getScrollY() != scrollY) {
                    primaryPane.scrollView.scrollTo(0, scrollY);
                    forcedReloadCheck = true;
                }

                int scrollY2 = project.getScrollY(secondaryPane.selectedTab);
                if (secondaryPane.scrollView.getScrollY() != scrollY2) {
                    secondaryPane.scrollView.scrollTo(0, scrollY2);
                    forcedReloadCheck = true;
                }
            }

            // With visibleOnly the set of views depends on scroll and height, so the tab is
            // rebuilt silently when the grid is still empty, for example after setProjectWidgets
            // ran before measuring, or when a scroll was just restored.
            if (visibleOnly && (getWidgetsLayout().getChildCount() == 0 || forcedReloadCheck)) {
                selectTab(tabState.getTab(), true);
            }
        }
    }

    /**
     * Applied to both panes so the pane that becomes visible after the next switch matches.
     */
    public void clearLayouts() {
        primaryPane.widgetsLayout.enableRowPadding();
        secondaryPane.widgetsLayout.enableRowPadding();
    }

    public float getTextSizeMax() {
        // Returns 0 when called before the panes exist.
        if (primaryPane == null) return 0;
        return primaryPane.widgetsLayout.getTextSizeForFont("primary");
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled) {
        primaryPane.scrollView.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
        secondaryPane.scrollView.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
    }

    /**
     * Updates action sender for binded widgets
     *
     * @param actionSender action sender for created views.
     */
    public void setActionSenderProxy(WidgetActionListener actionSender) {
        this.actionSender = actionSender;

        WidgetGridLayout layout = getWidgetsLayout();
        final int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = layout.getChildAt(i);

            final int viewId = child.getId();
            ViewWidgetInfo info = widgetInfos.get(viewId);
            Widget widget = getWidgetById(info.widgetId);
            if (widget != null) {
                BaseWidget handler = getOrCreateHandler(child, widget);
                handler.setChangeListener(child, actionSender);
            }
        }
    }

    public void setWidgetProvider(WidgetFactory.WidgetProvider widgetProvider) {
        widgetFactory.addProvider(widgetProvider);
    }

    AppTheme getAppTheme() {
        // Falls back to the default theme when themeName is not known to the ThemeManager.
        return ThemeManager.getInstance().getThemeOrDefault(themeName);
    }

    @Override
    public void onThemeChanged(AppTheme theme) {
        // Colours are cached here because setInactive and applyThemeToPane choose among them
        // without the theme at hand.
        themeName = theme.getName();
        ProjectStyle projectStyle = theme.projectStyle;

        editBackgroundColor = theme.parseColor(projectStyle.getBackgroundColor());
        activeBackgroundColor = theme.getProjectActiveBackgroundColor();
        widgetBackgroundColor = theme.getWidgetBackgroundColor();
        invalidate();

        ShadowStyle shadowStyle = theme.getShadowStyle(theme.widget.tabs.shadow);
        // Falls back to 0 when the theme has no matching shadow style.
        shadowElevation = shadowStyle == null ? 0 : shadowStyle.getElevation(getContext());

        dragController.applyTheme(theme);
        renderer.applyTheme(theme);

        applyThemeToPane(primaryPane, theme, projectStyle);
        applyThemeToPane(secondaryPane, theme, projectStyle);

        // The tabs view is outside both panes, so it is themed separately.
        Tabs tabsWidget = getTabs();
        if (tabsView != null && tabsWidget != null) {
            BaseWidget handler = getOrCreateHandler(tabsView, tabsWidget);
            handler.applyThemeIfChanged(getContext(), tabsView, tabsWidget, project);
            ViewCompat.setElevation(tabsView, (float) shadowElevation);
        }
    }

    public String getThemeName() {
        return themeName;
    }

    /**
     * Cell and highlight drawables are looked up by resource name; getIdentifier gives 0 for a
     * name that does not exist.
     */
    private void applyThemeToPane(DashboardScrollLayout pane, AppTheme theme, ProjectStyle projectStyle) {
        Resources res = getResources();
        pane.gridBackground.setCells(res,
                res.getIdentifier(projectStyle.getCellResId(), "drawable", getContext().getPackageName()),
                res.getIdentifier(projectStyle.getHighlightCellResId(), "drawable", getContext().getPackageName())
        );

        //applying color
        if (projectInactive) {
            // Edit mode uses an opaque grid in the edit colour; active mode makes the grid
            // transparent so only the layout's background colour shows, chosen by the project's
            // widget background setting.
            pane.gridBackground.setColor(editBackgroundColor);
            setBackgroundColor(editBackgroundColor);

            pane.gridBackground.setAlpha(255);
        } else {
            boolean active = project != null && project.isWidgetBackgroundOn();
            pane.gridBackground.setColor(active ? activeBackgroundColor : widgetBackgroundColor);

            setBackgroundColor(active ? activeBackgroundColor : widgetBackgroundColor);

            pane.gridBackground.setAlpha(0);
        }

        // Each existing child is rethemed through its handler; the handler decides whether
        // anything changed.
        Context context = getContext();
        WidgetGridLayout layout = pane.widgetsLayout;
        final int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = layout.getChildAt(i);

            final int viewId = child.getId();
            Widget widget = getWidgetById(widgetInfos.get(viewId).widgetId);
            if (widget != null) {
                BaseWidget handler = getOrCreateHandler(child, widget);
                handler.applyThemeIfChanged(context, child, widget, project);
            }
        }

        layout.applyTheme(theme);
    }

    int getActiveBackgroundColor() {
        return activeBackgroundColor;
    }

    int getEditBackgroundColor() {
        return editBackgroundColor;
    }

    int getWidgetBackground() {
        return widgetBackgroundColor;
    }

    public Project getProject() {
        return project;
    }

    /**
     * A null project clears the dashboard through setProjectWidgets with no widgets.
     */
    public void setProject(Project project) {
        final WidgetList widgetList = project != null ? project.getWidgets() : null;
        setProjectWidgets(project, widgetList);
    }

    /**
     * Sets project preview of a specific widget template.
     *
     * @param project    project which should be set as host.
     * @param deviceTiles Device tiles
     * @param selectedTemplateId the ID of template
     */
    public void setProjectTemplate(Project project, DeviceTiles deviceTiles, int selectedTemplateId) {
        // A null project or a template id missing from deviceTiles clears the dashboard; otherwise
        // the template's widgets are shown hosted by the project.
        if (project == null) {
            setProject(null);
            return;
        }

        TileTemplate templateToUse = deviceTiles.getTemplateById(selectedTemplateId);
        if (templateToUse == null) {
            setProject(null);
            return;
        }

        final WidgetList widgetList = templateToUse.getWidgets();
        setProjectWidgets(project, widgetList);
    }

    /**
     * Sets project for dashboard. Creates widget views.
     *
     * @param project project which should be set as host to layout.
     * @param widgetList project's widgets.
     */
    public void setProjectWidgets(Project project, WidgetList widgetList) {
        // Old views are unbound while the previous widget list and maps still describe them.
        clearWidgetViews();

        this.project = project;

        widgets.clear();
        if (widgetList != null) {
            widgets.addAll(widgetList.toList());
        }

        // tabState must see the new widgets before any tab is selected, since selectTab and
        // loadPane read its cells.
        tabState.setProject(project, widgets);

        // Secondary is set to -1 so the first switchTab always loads it; primary is a placeholder
        // until selectTab runs.
        secondaryPane.selectedTab = -1;
        primaryPane.selectedTab = 0;

        if (project != null) {
            projectInactive = !project.isActive();

            Tabs tabsWidget = (Tabs) ProjectLookup.getFirstOfType(widgets, WidgetType.TABS);
            // The starting tab is the Tabs widget's selected index, or 0 without one.
            int tabToSet = tabsWidget != null ? tabsWidget.getSelectedIndex() : 0;

            if (visibleOnly) {
                // Before measuring, visibleOnly cannot compute the viewport, so the tab is only
                // recorded and onLayout loads it later because the grid is empty.
                if (getMeasuredHeight() > 0) {
                    selectTab(tabToSet, true);
                } else {
                    tabState.setTab(tabToSet);
                }
            } else {
                selectTab(tabToSet, true);
            }
        } else {
            // Without a project the background has no occupied cells.
            getGridBackground().setFields(null);
        }
    }

    public void disableScrollSync() {
        this.scrollSyncEnabled = false;
    }

    /**
     * Unbinds both panes and the tabs view, then drops any registrations left over for views that
     * are no longer children.
     */
    private void clearWidgetViews() {
        unbindWidgets(primaryPane.widgetsLayout);
        unbindWidgets(secondaryPane.widgetsLayout);

        if (hasTabsView()) {
            removeTabsView();
        }

        widgetInfos.clear();

        viewHandlers.clear();
    }

    private void unbindLayoutWidgets(WidgetGridLayout widgetLayout) {
        unbindWidgets(widgetLayout);

        if (hasTabsView()) {
            removeTabsView();
        }
    }

    /**
     * Views are removed all at once after the loop; removing inside it would shift the indices
     * being walked.
     */
    private void unbindWidgets(WidgetGridLayout widgetsLayout) {
        final int count = widgetsLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = widgetsLayout.getChildAt(i);

            final int viewId = child.getId();
            ViewWidgetInfo viewWidgetInfo = widgetInfos.get(viewId);

            // The widget may already be gone from the list, in which case the stored type decides
            // the pool and only an already registered handler is used.
            Widget widget = getWidgetById(viewWidgetInfo.widgetId);
            //views whose widget is no longer in the list keep the stored type
            WidgetType widgetType = widget == null ? viewWidgetInfo.widgetType : widget.getType();

            BaseWidget handler = widget == null ? getHandler(child) : getOrCreateHandler(child, widget);
            handler.setChangeListener(child, (WidgetActionListener) null);
            if (widget != null) {
                handler.setClickListener(child, widget, null);
            }
            if (widgetType == WidgetType.TABS) {
                ((TabsViewAdapter) handler).setTabSelectedListener(child, null);
            }
            handler.unbind(child);
            child.setOnClickListener(null);
            // Recycling under the widget type lets createHandler and createWidgetView reuse the
            // pair for the same type.
            viewPool.recycle(widgetType, child, handler);

            viewHandlers.remove(viewId);
            widgetInfos.remove(viewId);
        }
        widgetsLayout.removeAllViews();
    }

    public int getTabsCount() {
        return tabState.getTabCount();
    }

    public int getTabId() {
        return tabState.getTab();
    }

    /**
     * Loads the tab into the primary pane without animation and does nothing without a project.
     * silent skips the layout request and the listener call; the grid is invalidated in both
     * cases.
     */
    public void selectTab(int tab, boolean silent) {
        if (project == null) return;

        tabState.setTab(tab);

        Tabs tabsWidget = getTabs();
        if (tabsWidget != null) {
            // The Tabs widget stores its selected index as a string value.
            tabsWidget.setValue(String.valueOf(tab));
            if (tabsView != null) {
                getOrCreateHandler(tabsView, tabsWidget).onWidgetUpdate(tabsView, project, tabsWidget);
            }
        }

        loadPane(primaryPane, tab, silent);

        // The scroll view handles touches only in active mode.
        primaryPane.scrollView.setInterceptTouch(!projectInactive);

        WidgetGridLayout layout = primaryPane.widgetsLayout;
        if (!silent) {
            layout.requestLayout();
        }
        layout.invalidate();

        if (persistTab) {
            AppCache.getInstance().setTab(project.getId(), tab);
        }

        if (!silent && dashboardListener != null) {
            dashboardListener.onTabSelected(tab);
        }
    }

    public void disableTabPersistence() {
        this.persistTab = false;
    }

    /**
     * Animated tab change; persisted before the slide starts, while tabState changes only when it
     * ends.
     */
    private void switchTab(int tab) {
        if (tabAnimating) return;

        Tabs tabsWidget = getTabs();
        if (tabsWidget != null) {
            tabsWidget.setValue(String.valueOf(tab));
        }

        if (persistTab) {
            AppCache.getInstance().setTab(project.getId(), tab);
        }

        // After a swap the secondary pane still holds the tab just left, so switching straight
        // back reuses its views and refreshes them instead of rebuilding.
        if (secondaryPane.selectedTab != tab) {
            loadPane(secondaryPane, tab, false);

            secondaryPane.widgetsLayout.requestLayout();
            secondaryPane.widgetsLayout.invalidate();

            clearFocus();
        } else {
            if (tabsWidget != null) {
                refreshWidgetAt(secondaryPane, tabsWidget.getId());
            }

            // Reused views get the same treatment loadPane gives new ones: refresh, hide the
            // dragged widget, dim other types.
            for (Widget widget : widgets) {
                if (widget.getTabId() == tab) {
                    View child = findViewInPane(secondaryPane, widget.getId());
                    if (child != null) {
                        BaseWidget handler = getOrCreateHandler(child, widget);
                        handler.onWidgetUpdate(child, project, widget);

                        if (widget.getId() == dragController.getWidgetId()) {
                            child.setVisibility(INVISIBLE);
                        }

                        WidgetType widgetType = widget.getType();
                        if (activeType != null && widgetType != activeType &&
                                widgetType != WidgetType.TABS) {
                            child.setAlpha(dimAlpha);
                        }
                    }
                }

            }
        }

        // Keeps the tabs strip above both sliding panes.
        if (tabsView != null) {
            tabsView.bringToFront();
        }

        tabAnimating = true;
        // onAnimationCancel forwards here, and an animator that is cancelled also reports its end,
        // so the flag makes onTabAnimationEnd run once.
        AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
            private boolean finished = false;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (finished) return;
                finished = true;
                onTabAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                onAnimationEnd(animation);
            }
        };
        setTransition(DashboardAnimation.slideTabs(this, listener));
    }

    /**
     * Swaps the panes so the one just slid in becomes primary; tabState takes its tab, and the old
     * pane is hidden and stops taking touches.
     */
    private void onTabAnimationEnd() {
        tabAnimating = false;

        DashboardScrollLayout pane = primaryPane;
        primaryPane = secondaryPane;
        secondaryPane = pane;

        primaryPane.scrollView.setInterceptTouch(!projectInactive);

        tabState.setTab(primaryPane.selectedTab);
        secondaryPane.setVisibility(INVISIBLE);
        secondaryPane.scrollView.setInterceptTouch(false);

        if (dashboardListener != null) {
            dashboardListener.onTabSelected(tabState.getTab());
        }
    }

    /**
     * Rebuilds a pane for a tab: recycles its current views, ensures the tabs view, creates views
     * for the tab's widgets, sizes the rows and restores the saved scroll.
     */
    private void loadPane(DashboardScrollLayout pane, int tab, boolean silent) {
        if (hasTabsView()) {
            unbindWidgets(pane.widgetsLayout);
        } else {
            unbindLayoutWidgets(pane.widgetsLayout);
        }

        pane.selectedTab = tab;

        // Despite its name, this is the scroll offset saved for the tab, in pixels.
        final int tabHeight = project.getScrollY(tab);

        Tabs tabsWidget = getTabs();
        if (tabsWidget != null) {
            // A separate tabs view is created only for a Tabs widget on row 0.
            if (tabsWidget.getY() == 0 && tabsView == null) {
                createTabsView(tabsWidget);
            }
            if (hasTabsView()) {
                getOrCreateHandler(tabsView, tabsWidget).onWidgetUpdate(tabsView, project, tabsWidget);
            }
        }

        // getGridBackground reads the primary pane's drawable, whichever pane is being loaded.
        GridDrawable gridBackground = getGridBackground();
        gridBackground.setFields(tabState.getCurrentCells());

        // Iterates over a copy because placeWidgetInPane can remove an out-of-range widget from
        // widgets.
        for (Widget widget : new ArrayList<>(widgets)) {
            boolean widgetVisible = true;
            if (visibleOnly) {
                // Example: with offset 300 and height 1000 the window is 300 to 1300; a widget
                // spanning 1400 to 1600 is skipped, one spanning 200 to 350 is built.
                int bottom = tabHeight + getMeasuredHeight();

                WidgetGridLayout widgetsLayout = getWidgetsLayout();
                int containerTop = widgetsLayout.getRowY(widget.getY());
                int containerBottom = widgetsLayout.getRowY(widget.getY() + widget.getHeight());

                if (containerTop > bottom || containerBottom < tabHeight) {
                    widgetVisible = false;
                }
            }

            View child = null;
            // Widgets with tab id -1 belong to every tab but are placed in the grid only when
            // there is no separate tabs view.
            if (widget.getTabId() == -1) {
                if (!hasTabsView() && widgetVisible) {
                    child = placeWidgetInPane(pane, widget);
                }
            } else if (widget.getTabId() == tab && widgetVisible) {
                child = placeWidgetInPane(pane, widget);
            }

            if (child != null) {
                if (widget.getId() == dragController.getWidgetId()) {
                    child.setVisibility(INVISIBLE);
                }

                WidgetType widgetType = widget.getType();
                if (activeType != null && widgetType != activeType && widgetType != WidgetType.TABS) {
                    child.setAlpha(dimAlpha);
                }
            }
        }

        boolean isDragging = dragController.isDragging();
        // During a drag the grid is opened to the 90-row maximum so the widget can be moved
        // anywhere; otherwise rows fit the content.
        int viableRowsCount = isDragging ? 90 : getRowsCountForTab(tab);

        setPaneRows(pane, viableRowsCount, silent);

        // An offset of 0 leaves the new pane's scroll untouched.
        if (tabHeight > 0) {
            pane.scrollView.setScrollY(tabHeight);
        }
    }

    public void setInterceptTouchListener(View.OnTouchListener listener) {
        this.interceptTouchListener = listener;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    /**
     * Checked in order: no project lets children handle touches; a shown keyboard, or a set
     * intercept listener, takes the touch; in inactive mode every touch is taken except those
     * whose y falls in the tabs view's band, top inclusive and bottom exclusive.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (project == null) return false;

        if (getScrollView().isKeyboardShown()) {
            return true;
        }

        if (interceptTouchListener != null) {
            return true;
        }

        if (projectInactive && isEnabled()) {
            return !(tabsView != null && ev.getY() >= tabsView.getTop() && ev.getY() < tabsView.getBottom());
        }

        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A visible secondary pane means a tab slide is running, so every touch is consumed and
        // nothing reaches the gesture handler.
        if (secondaryPane.getVisibility() == VISIBLE) return true;
        if (interceptTouchListener != null) {
            return interceptTouchListener.onTouch(this, event);
        }
        if (getScrollView().isKeyboardShown()) {
            // The first touch while the keyboard is up only hides it.
            hideKeyboard();

            return true;
        }
        return gestureHandler.onTouchEvent(event);
    }

    /**
     * Converts view coordinates to grid content coordinates by adding the scroll: a touch at y 100
     * with scroll 500 is tested at 600.
     */
    View findViewAt(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        int scrollY = getScrollView().getScrollY();
        return findViewAtPoint(x, y + scrollY);
    }

    /**
     * Clamps upward scrolling at the top: with scroll 30 and dY -50 the view scrolls by -30 and
     * stops at 0.
     */
    @Override
    public void scrollBy(int dX, int dY) {
        //grid has its minimal height, nothing to scroll
        if (getWidgetsLayout().getRows() == 9) return;

        GridScrollView scrollView = getScrollView();
        int scrollY = scrollView.getScrollY();

        if (scrollY + dY < 0) {
            scrollView.scrollBy(dX, -scrollY);
            return;
        }

        scrollView.scrollBy(dX, dY);
    }

    @Override
    public void scrollTo(int x, int y) {
        getScrollView().scrollTo(0, y);
    }

    /**
     * A fling that would push past an edge it already sits at is dropped: positive velocity at the
     * bottom (content height minus viewport height) or negative velocity at 0.
     */
    public void flingScroll(int velocity) {
        WidgetGridLayout widgetsLayout = getWidgetsLayout();

        //grid has its minimal height, nothing to scroll
        if (widgetsLayout.getRows() == 9) return;

        GridScrollView scrollView = getScrollView();
        int scrollY = scrollView.getScrollY();

        if (velocity > 0 && scrollY == widgetsLayout.getMeasuredHeight() - scrollView.getMeasuredHeight()) {
            return;
        } else if (velocity < 0 && scrollY == 0) {
            return;
        }

        scrollView.fling(velocity);
    }

    /**
     * Reports a background tap when edit mode begins, and only while the project is inactive.
     */
    void notifyEditModeChanged(boolean inEditMode) {
        if (!projectInactive) return;

        if (inEditMode && dashboardListener != null) {
            dashboardListener.onBackgroundTap();
        }
    }

    boolean hasTabsView() {
        return tabsView != null;
    }

    /**
     * Handles taps on a Tabs widget drawn inside the grid, never on a separate tabs view. The
     * TabLayout's first child is taken as the strip of tab views, and each tab's bounds are
     * shifted by the horizontal scroll: with scrollX 120 a tab at 200 to 320 covers 80 to 200.
     */
    void handleTabClick(MotionEvent event, View v) {
        if (!(v instanceof TabLayout)) return;
        Tabs tabsWidget = (Tabs) ProjectLookup.getFirstOfType(widgets, WidgetType.TABS);
        if (tabsWidget == null || hasTabsView()) return;

        TabLayout tabLayout = (TabLayout) v;
        ViewGroup recyclerView = (ViewGroup) tabLayout.getChildAt(0);
        int childCount = recyclerView.getChildCount();
        int index = tabState.getTab();
        for (int i = 0; i < childCount; i++) {
            final View child = recyclerView.getChildAt(i);
            int x = (int) event.getX();
            int offset = tabLayout.getScrollX();

            int left = child.getLeft() - offset;
            int right = child.getRight() - offset;
            if (x >= left && x <= right) {
                index = i;
                break;
            }
        }

        // Tapping the current tab, or a point on no tab, clicks the TabLayout; any other tab
        // starts an animated switch.
        if (index == tabState.getTab()) {
            tabLayout.performClick();
        } else {
            switchTab(index);
        }
    }

    /**
     * Ends any drag first. A tap on empty space reports a background tap only in inactive mode; a
     * tap on a widget view goes to handleTabClick for tabs, otherwise to the listener's
     * onWidgetSelected.
     */
    void handleTouch(MotionEvent event) {
        if (dragController.isDragging()) {
            dragController.endDrag();
        }

        View child = findViewAt(event);
        if (child == null) {
            if (!projectInactive) return;
            if (dashboardListener != null) {
                dashboardListener.onBackgroundTap();
            }

            return;
        }

        final int childId = child.getId();
        Widget touchWidget = getWidgetByViewId(childId);
        if (touchWidget != null) {
            if (touchWidget.getType() == WidgetType.TABS) {
                handleTabClick(event, child);
            } else if (dashboardListener != null) {
                dashboardListener.onWidgetSelected(touchWidget);
            }
        }
    }

    /**
     * Interaction is off without a project or while the project is inactive.
     */
    public boolean isInteractionDisabled() {
        return project == null || projectInactive;
    }

    /**
     * Switches between active and inactive display. The secondary pane's background is set first
     * in every case; the primary pane's colour changes immediately only without a project or
     * without animation.
     */
    public void setInactive(boolean isInactive, boolean withAnimation) {
        primaryPane.scrollView.setInterceptTouch(!isInactive);
        GridDrawable primaryGridDrawable = primaryPane.gridBackground;
        GridDrawable secondaryGridDrawable = secondaryPane.gridBackground;

        boolean bgOn = project != null && project.isWidgetBackgroundOn();

        secondaryGridDrawable.setColor(!isInactive ? (bgOn ? activeBackgroundColor : widgetBackgroundColor) : editBackgroundColor);
        secondaryGridDrawable.setAlpha(!isInactive ? 0 : 255);

        // Without a project only the flag and both backgrounds change; there are no views to
        // update.
        if (project == null) { //unbinding widgets case
            projectInactive = isInactive;

            primaryGridDrawable.setColor(!isInactive ? (bgOn ? activeBackgroundColor : widgetBackgroundColor) : editBackgroundColor);
            primaryGridDrawable.setAlpha(!isInactive ? 0 : 255);

            return;
        }

        // Widget views are re-enabled or disabled only when the mode actually changes.
        if (projectInactive != isInactive) {
            projectInactive = isInactive;
            setWidgetViewsEnabled(!projectInactive);
        }

        // With animation only the secondary pane's children are told about the mode change here;
        // without it the tabs view and both panes are told.
        if (withAnimation) {
            setTransition(DashboardAnimation.switchMode(this, isInactive, project.isWidgetBackgroundOn()));
            Context context = getContext();

            WidgetGridLayout layout = secondaryPane.widgetsLayout;
            final int count = layout.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = layout.getChildAt(i);

                final int viewId = child.getId();
                Widget widget = getWidgetById(widgetInfos.get(viewId).widgetId);
                if (widget != null) {
                    BaseWidget handler = getOrCreateHandler(child, widget);
                    handler.onProjectModeChanged(context, child, project);
                }
            }
        } else {
            Context context = getContext();
            Tabs tabsWidget = getTabs();
            if (tabsWidget != null && hasTabsView()) {
                BaseWidget handler = getOrCreateHandler(tabsView, tabsWidget);
                handler.onProjectModeChanged(context, tabsView, project);
            }

            WidgetGridLayout layout = primaryPane.widgetsLayout;
            final int count1 = layout.getChildCount();
            for (int i = 0; i < count1; i++) {
                View child = layout.getChildAt(i);

                final int viewId = child.getId();
                Widget widget = getWidgetById(widgetInfos.get(viewId).widgetId);
                if (widget != null) {
                    BaseWidget handler = getOrCreateHandler(child, widget);
                    handler.onProjectModeChanged(context, child, project);
                }
            }

            layout = secondaryPane.widgetsLayout;
            final int count2 = layout.getChildCount();
            for (int i = 0; i < count2; i++) {
                View child = layout.getChildAt(i);

                final int viewId = child.getId();
                Widget widget = getWidgetById(widgetInfos.get(viewId).widgetId);
                if (widget != null) {
                    BaseWidget handler = getOrCreateHandler(child, widget);
                    handler.onProjectModeChanged(context, child, project);
                }
            }

            primaryGridDrawable.setColor(!isInactive ? (bgOn ? activeBackgroundColor : widgetBackgroundColor) : editBackgroundColor);
            primaryGridDrawable.setAlpha(!isInactive ? 0 : 255);
        }
        // Any resize in progress is ended after a mode change.
        renderer.cancel();
    }

    /**
     * Registered for views created later and attached at once only to matching children of the
     * primary pane; a later call for the same type replaces the earlier callback.
     */
    public void setWidgetCallback(WidgetType type, WidgetSelectListener callback) {
        widgetCallbacks.put(type, callback);

        WidgetGridLayout layout = getWidgetsLayout();
        final int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = layout.getChildAt(i);

            final int viewId = child.getId();
            ViewWidgetInfo info = widgetInfos.get(viewId);
            Widget widget = getWidgetById(info.widgetId);
            if (widget != null
                    && widget.getType() == type) {
                BaseWidget handler = getOrCreateHandler(child, widget);
                handler.setClickListener(child, widget, new WidgetClickListener(callback));
            }
        }
    }

    /**
     * Covers both panes because the hidden one may be shown again by a switch.
     */
    public void setWidgetViewsEnabled(boolean isEnabled) {
        WidgetGridLayout layout = primaryPane.widgetsLayout;
        final int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = layout.getChildAt(i);
            setWidgetEnabled(child, isEnabled);
        }

        layout = secondaryPane.widgetsLayout;
        final int count2 = layout.getChildCount();
        for (int i = 0; i < count2; i++) {
            View child = layout.getChildAt(i);
            setWidgetEnabled(child, isEnabled);
        }
    }

    /**
     * The rebind is forced so the view is invalidated and laid out again with its new enabled
     * state.
     */
    private void setWidgetEnabled(View child, boolean enabled) {
        final int viewId = child.getId();
        ViewWidgetInfo info = widgetInfos.get(viewId);
        Widget widget = ProjectLookup.getById(widgets, info.widgetId);
        if (widget != null) {
            BaseWidget handler = getOrCreateHandler(child, widget);
            handler.setEnabledRecursive(child, project, widget, enabled);
            bindWidget(child, widget, true);
        }
    }

    /**
     * Needs a project. Only joystick widgets whose views are in the primary pane and whose handler
     * is a JoystickControl receive the orientation.
     */
    public void setJoystickListener(OrientationUtils.ScreenOrientation joystickListener) {
        for (Widget widget : project.getWidgetsByType(WidgetType.TWO_AXIS_JOYSTICK)) {
            View view = findViewFor(widget);
            if (view != null) {
                BaseWidget handler = getOrCreateHandler(view, widget);
                if (handler instanceof JoystickControl) {
                    ((JoystickControl) handler).setScreenOrientation(joystickListener);
                }
            }
        }
    }

    /**
     * Returns null for a view id that was never registered or has been recycled.
     */
    public BaseWidget getHandler(View child) {
        final int viewId = child.getId();
        return viewHandlers.get(viewId);
    }

    /**
     * On a miss a handler is taken from the pool or factory and bound to the view; it is returned
     * to the caller only, since viewHandlers is filled by createWidgetView and createTabsView.
     */
    public BaseWidget getOrCreateHandler(View child, Widget widget) {
        final int viewId = child.getId();
        BaseWidget handler = viewHandlers.get(viewId);
        if (handler == null) {
            handler = createHandler(widget.getType());
            handler.bindView(getContext(), project, widget, child);
        }
        return handler;
    }

    public Widget getWidgetById(int id) {
        return ProjectLookup.getById(widgets, id);
    }

    /**
     * Returns the first widget of the type in list order, or null.
     */
    public Widget findWidget(WidgetType type) {
        for (Widget widget : widgets) {
            if (widget.getType() == type) return widget;
        }
        return null;
    }

    /**
     * Clears the tabs view's listeners and detaches it before recycling, then drops its
     * registrations; removeViewInLayout removes it without requesting a new layout. Row 0 of both
     * backgrounds is shown again in every case.
     */
    private void removeTabsView() {
        if (tabsView != null) {
            Widget widget = getTabs();
            BaseWidget handler = getOrCreateHandler(tabsView, widget);

            handler.setChangeListener(tabsView, (WidgetActionListener) null);
            ((TabsViewAdapter) handler).setTabSelectedListener(tabsView, null);
            handler.unbind(tabsView);
            tabsView.setOnClickListener(null);
            tabsView.setOnTouchListener(null);
            removeViewInLayout(tabsView);

            viewPool.recycle(WidgetType.TABS, tabsView, handler);

            final int viewId = tabsView.getId();
            viewHandlers.remove(viewId);
            widgetInfos.remove(viewId);

            tabsView = null;
        }

        this.secondaryPane.gridBackground.showRow(0);
        this.primaryPane.gridBackground.showRow(0);
    }

    /**
     * Finds the first child of the pane showing the widget and recycles it.
     */
    private void removeWidgetView(DashboardScrollLayout pane, Widget widget) {
        final int widgetId = widget.getId();
        WidgetGridLayout layout = pane.widgetsLayout;
        final int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = layout.getChildAt(i);
            final int viewId = child.getId();

            ViewWidgetInfo viewWidgetInfo = widgetInfos.get(viewId);
            // The loop must stop after removing, since the child indices shift and count no longer
            // matches.
            if (widgetId == viewWidgetInfo.widgetId) {
                layout.removeView(child);

                WidgetType type = widget.getType();
                BaseWidget handler = getOrCreateHandler(child, widget);
                handler.setChangeListener(child, (WidgetActionListener) null);
                if (type == WidgetType.TABS) {
                    ((TabsViewAdapter) handler).setTabSelectedListener(child, null);
                    child.setOnTouchListener(null);
                }

                // The click listener is cleared only when a callback was registered for the type,
                // matching what createWidgetView attached.
                if (widgetCallbacks.containsKey(type)) {
                    WidgetSelectListener callback = widgetCallbacks.get(type);
                    if (callback != null) {
                        handler.setClickListener(child, widget, null);
                    }
                }

                handler.unbind(child);
                child.setOnClickListener(null);
                viewPool.recycle(type, child, handler);

                widgetInfos.remove(viewId);
                viewHandlers.remove(viewId);
                //break from for cycle
                break;
            }
        }
    }

    /**
     * Rebinds every view of the primary pane against the current model.
     */
    public void refreshWidgets() {
        WidgetGridLayout layout = getWidgetsLayout();
        final int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = layout.getChildAt(i);

            final int viewId = child.getId();
            Widget widget = getWidgetById(widgetInfos.get(viewId).widgetId);
            if (widget != null) {
                bindWidget(child, widget, true);
            }
        }
    }

    /**
     * Updates the view from the model; with forceBind false, project must be non-null because its
     * active state is then read, and only an inactive project forces redraw and relayout.
     */
    private void bindWidget(View child, Widget widget, boolean forceBind) {
        getOrCreateHandler(child, widget).onWidgetUpdate(child, project, widget);
        if (forceBind || !project.isActive()) {
            child.invalidate();
            child.forceLayout();
        }
    }

    /**
     * For each widget of the type, scans the primary pane's children and rebinds the first view
     * that shows it.
     */
    public void refreshWidgetsOfType(WidgetType type) {
        //early exit - protect from NPE
        if (project == null) {
            return;
        }

        WidgetGridLayout layout = getWidgetsLayout();
        for (Widget widget : widgets) {
            if (widget.getType() == type) {
                final int count = layout.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = layout.getChildAt(i);

                    final int viewId = child.getId();
                    ViewWidgetInfo info = widgetInfos.get(viewId);
                    if (info.widgetId == widget.getId()) {
                        bindWidget(child, widget, true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Skips widgets that belong to another tab than the pane's, shared ones (tab -1) excepted, and
     * rebinds the first matching view without forcing relayout.
     */
    private void refreshWidgetAt(DashboardScrollLayout pane, int id) {
        //early exit - protect from NPE
        if (project == null) {
            return;
        }

        Widget widget = getWidgetById(id);
        if (widget == null ||
                widget.getTabId() != pane.selectedTab && widget.getTabId() != -1) {
            return;
        }

        WidgetGridLayout layout = pane.widgetsLayout;
        final int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = layout.getChildAt(i);
            final int viewId = child.getId();
            ViewWidgetInfo info = widgetInfos.get(viewId);
            if (widget.getId() == info.widgetId) {
                bindWidget(child, widget, false);
                return;
            }
        }
    }

    /**
     * Both panes are refreshed because either may show the widget.
     */
    public void refreshWidget(int id) {
        refreshWidgetAt(primaryPane, id);
        refreshWidgetAt(secondaryPane, id);
    }

    /**
     * Searches the primary pane only; returns null when the widget has no view there.
     */
    View findViewByWidgetId(int widgetId) {
        WidgetGridLayout layout = getWidgetsLayout();
        final int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = layout.getChildAt(i);

            final int viewId = child.getId();
            final ViewWidgetInfo info = widgetInfos.get(viewId);
            if (widgetId == info.widgetId) {
                return child;
            }
        }

        return null;
    }

    View findViewInPane(DashboardScrollLayout pane, int widgetId) {
        WidgetGridLayout layout = pane.widgetsLayout;
        final int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = layout.getChildAt(i);

            final int viewId = child.getId();
            final ViewWidgetInfo info = widgetInfos.get(viewId);
            if (widgetId == info.widgetId) {
                return child;
            }
        }

        return null;
    }

    public View findViewFor(Widget w) {
        return findViewByWidgetId(w.getId());
    }

    View createWidgetViewAt(Widget widget, int index) {
        WidgetGridLayout layout = getWidgetsLayout();
        return createWidgetView(layout, widget, index);
    }

    /**
     * Pooled handlers are preferred; the factory is used only when the pool has none for the type.
     */
    private BaseWidget createHandler(WidgetType type) {
        BaseWidget holder;
        holder = viewPool.obtainHolder(type);
        if (holder == null) {
            holder = widgetFactory.createWidget(getContext(), type);
        }
        return holder;
    }

    /**
     * Draws generated ids until one is not already registered in widgetInfos.
     */
    private int nextViewId() {
        final int newViewId = View.generateViewId();
        if (widgetInfos.get(newViewId) != null) {
            return nextViewId();
        }
        return newViewId;
    }

    /**
     * Splits the cell index into row and column of the 8-column grid (index 19 gives row 2, column
     * 3) and uses the widget's size in cells as spans.
     */
    View createWidgetView(WidgetGridLayout layout, Widget widget, int index) {
        int width = widget.getWidth();
        int height = widget.getHeight();

        int rowIndex = index / 8;
        int columnsIndex = index % 8;

        WidgetType type = widget.getType();
        BaseWidget holder = createHandler(type);

        View view = viewPool.obtainView(type);
        // bindView may return a different view than the pooled one, so its result is used from
        // here on.
        view = holder.bindView(getContext(), project, widget, view);
        holder.setChangeListener(view, actionSender);

        if (type == WidgetType.TABS) {
            ((TabsViewAdapter) holder).setTabSelectedListener(view, tabSelectListener);
        }
        // New views start disabled while the project is inactive.
        holder.setEnabledRecursive(view, project, widget, !projectInactive);

        final int newViewId = nextViewId();
        view.setId(newViewId);

        widgetInfos.put(newViewId, new ViewWidgetInfo(widget));
        viewHandlers.put(newViewId, holder);

        // A click listener is attached only when a callback is registered for the type.
        if (widgetCallbacks.containsKey(type)) {
            WidgetSelectListener callback = widgetCallbacks.get(type);
            if (callback != null) {
                holder.setClickListener(view, widget, new WidgetClickListener(callback));
            }
        }

        WidgetGridLayout.GridLayoutParams l = (WidgetGridLayout.GridLayoutParams) layout.generateDefaultLayoutParams();
        l.setRow(rowIndex);
        l.setRowSpan(height);
        l.setColumn(columnsIndex);
        l.setColumnSpan(width);
        layout.addView(view, l);

        return view;
    }

    /**
     * Builds the separate tabs view with a freshly inflated view, registers it like a grid view,
     * and inserts it above both panes.
     */
    private void createTabsView(Tabs widget) {
        Context context = getContext();
        BaseWidget holder = createHandler(widget.getType());
        TabsViewAdapter adapter = (TabsViewAdapter) holder;

        View tabsView = holder.inflateView(context, project, widget);
        holder.setChangeListener(tabsView, actionSender);

        final int newViewId = nextViewId();
        tabsView.setId(newViewId);

        widgetInfos.put(newViewId, new ViewWidgetInfo(widget));
        viewHandlers.put(newViewId, holder);

        adapter.setTabSelectedListener(tabsView, tabSelectListener);
        if (tabTouchListener == null) {
            tabTouchListener = new GestureTouchListener(getContext());
        }
        // The gesture listener returns false, so the tabs view still receives every event.
        tabsView.setOnTouchListener(tabTouchListener);

        this.tabsView = tabsView;

        ViewCompat.setElevation(this.tabsView, (float) shadowElevation);

        if (Build.VERSION.SDK_INT >= 21) {
            this.tabsView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The outline starts shadowElevation pixels below the view's top edge.
                    outline.setRect(view.getLeft(), view.getTop() + shadowElevation,
                            view.getRight(), view.getBottom());
                }
            });
        }

        //create layout params
        WidgetGridLayout widgetsLayout = getWidgetsLayout();
        // Height is one grid row plus the grid's top padding minus 4dp: with a step of 120,
        // padding 16 and 4dp at density 3 (12px) it is 124.
        if (widgetsLayout.getHeightStep() > 0) {
            int h = widgetsLayout.getHeightStep() + widgetsLayout.getLayoutPaddingTop() - DimensionUtils.dpToPx(4.0f, getContext());
            addView(this.tabsView, 2, new LayoutParams(LayoutParams.MATCH_PARENT, h));
        } else {
            addView(this.tabsView, 2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // A step of 0 means the grid has not been measured yet, so the view is added with wrap
            // content and its height is set on the first layout pass, after which the listener
            // removes itself.
            this.tabsView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (DashboardLayout.this.tabsView == null) {
                        // tabs view was removed before the layout pass
                        DashboardLayout.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        return;
                    }

                    WidgetGridLayout widgetsLayout = getWidgetsLayout();
                    DashboardLayout.this.tabsView.getLayoutParams().height =
                            widgetsLayout.getHeightStep() + widgetsLayout.getLayoutPaddingTop() - DimensionUtils.dpToPx(4.0f, getContext());
                    DashboardLayout.this.tabsView.requestLayout();
                    DashboardLayout.this.tabsView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        // Row 0 is covered by the tabs view, so neither background draws it.
        this.secondaryPane.gridBackground.hideRow(0);
        this.primaryPane.gridBackground.hideRow(0);
    }

    /**
     * Creates widget view when its added/visible.
     *
     * @param pane   pane which should contain the widget.
     * @param widget model of widget view to create.
     */
    private View placeWidgetInPane(DashboardScrollLayout pane, Widget widget) {
        if (project == null) return null;

        final int i = widget.getY() * 8 + widget.getX();

        // A Tabs widget at the top-left cell is shown through the shared tabs view, created once.
        if (widget.getType() == WidgetType.TABS && i == 0) {
            if (tabsView == null) {
                createTabsView((Tabs) widget);
            }
            return tabsView;
        }

        // Indices from 0 to 719 fit 90 rows of 8 columns; widgets outside that range are removed
        // from the project and from the list and get no view.
        if (i >= 0 && i < 720) {
            WidgetGridLayout layout = pane.widgetsLayout;
            View view = createWidgetView(layout, widget, i);

            // The pane grows when the widget reaches its last row: a widget at y 10 with height 3
            // in a 12-row grid raises it to 13.
            if (widget.getY() + widget.getHeight() >= layout.getRows()) {
                setPaneRows(pane, widget.getY() + widget.getHeight(), false);
            }

            requestLayout();

            return view;
        } else {
            int widgetId = widget.getId();
            Widget widgetToDelete = project.getWidget(widgetId);
            if (widgetToDelete != null) {
                project.removeWidget(widgetToDelete);
                widgets.remove(widgetToDelete);
            }

            return null;
        }
    }

    /**
     * The previous transition is cancelled before the new one is stored and started.
     */
    void setTransition(DashboardAnimation transition) {
        if (currentTransition != null) {
            currentTransition.cancel();
        }
        currentTransition = transition;
        currentTransition.start();
    }

    /**
     * Refreshes the view, then captures an area sized from the widget's cells: 3 by 2 cells with
     * steps 100 and 120 gives 300 by 240 pixels. Returns null if the bitmap cannot be allocated.
     */
    Bitmap captureWidget(View child, Widget widget) {
        WidgetGridLayout layout = getWidgetsLayout();
        int capWidth = widget.getWidth() * layout.getWidthStep();
        int capHeight = widget.getHeight() * layout.getHeightStep();

        BaseWidget handler = getOrCreateHandler(child, widget);
        handler.onWidgetUpdate(child, project, widget);
        child.invalidate();

        try {
            return captureView(child, capWidth, capHeight);
        } catch (OutOfMemoryError e) {
            System.gc();
            return null;
        }
    }

    /**
     * Expects coordinates in grid content space, as from findViewAt. Bounds are exclusive on all
     * sides, the dragged view is skipped, and the first child in child order that contains the
     * point wins.
     */
    private View findViewAtPoint(final float x, final float y) {
        WidgetGridLayout layout = getWidgetsLayout();
        final int count = layout.getChildCount();
        boolean isDragging = dragController.isDragging();
        View dragView = isDragging ? findViewByWidgetId(dragController.getWidgetId()) : null;

        for (int i = 0; i < count; i++) {
            View v = layout.getChildAt(i);
            if (v == dragView) {
                continue;
            }

            float vY = v.getY();
            float vX = v.getX();
            if (x > vX && x < vX + v.getWidth() &&
                    y > vY && y < vY + v.getHeight()) {
                return v;
            }
        }
        return null;
    }

    public void setDuplicateEnabled(boolean enabled) {
        dragController.setTabsDragEnabled(enabled);
    }

    /**
     * Adds a copy of a widget to the current tab. Returns null for types limited to one instance,
     * without a listener or copy, or when no free cell is left.
     */
    Widget addWidget(Widget widget) {
        WidgetType type = widget.getType();
        if (type.isSingleSupported()) {
            return null;
        }

        if (dashboardListener == null) {
            return null;
        }

        Widget newWidget = dashboardListener.copyWidget(widget);
        if (newWidget == null) {
            return null;
        }

        //set id and tab
        newWidget.setId(project.getNextWidgetId(type));
        newWidget.setTabId(getTabId());

        // placeInFreeSpace returns a cell index, negative when the tab is full; index 21 becomes y
        // 2, x 5.
        int index = tabState.placeInFreeSpace(newWidget);
        if (index < 0) {
            return null;
        }

        int y = index / 8;
        int x = index % 8;

        newWidget.setY(y);
        newWidget.setX(x);

        if (dashboardListener != null) {
            dashboardListener.onWidgetAdded(newWidget);
        }

        widgets.add(newWidget);
        final View view = createWidgetViewAt(newWidget, index);
        view.setVisibility(VISIBLE);

        return newWidget;
    }

    /**
     * Resizes only the visible pane.
     */
    void applyRows(int rows, boolean silent) {
        setPaneRows(primaryPane, rows, silent);
    }

    /**
     * Sets the grid and background to the given row count; silent skips the layout request. When
     * rows fall below what the tab's content needs, one more background row is drawn.
     */
    void setPaneRows(DashboardScrollLayout pane, int rows, boolean silent) {
        pane.widgetsLayout.setRows(rows);
        if (!silent) {
            pane.widgetsLayout.requestLayout();
            pane.widgetsLayout.invalidate();
        }
        pane.gridBackground.setRows(rows);

        if (rows < getRowsCountForTab(pane.selectedTab)) {
            pane.gridBackground.setDrawRows(rows + 1);
        }
    }

    /**
     * Shadow is removed from the tabs view while a widget is edited and restored when editing
     * ends.
     */
    void notifyWidgetEditStart(Widget w) {
        if (getDashboardListener() != null) {
            getDashboardListener().onWidgetEditStart(w);
        }
        if (tabsView != null) {
            ViewCompat.setElevation(tabsView, 0.0f);
        }
    }

    void notifyWidgetEditEnd(Widget w) {
        if (dashboardListener != null) {
            dashboardListener.onWidgetEditEnd(w);
        }
        if (tabsView != null) {
            ViewCompat.setElevation(tabsView, (float) shadowElevation);
        }
    }

    /**
     * Uses the focused view's window token when there is one, otherwise this layout's; nothing
     * happens unless the input method is accepting text.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isAcceptingText()) {
            View v = this.findFocus();
            if (v == null) {
                imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
            } else {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    Widget getWidgetByViewId(int viewId) {
        ViewWidgetInfo info = widgetInfos.get(viewId);
        if (info == null) {
            return null;
        }
        return getWidgetById(info.widgetId);
    }

    /**
     * Returns the live list; changes made by callers affect the layout.
     */
    List<Widget> getWidgets() {
        return widgets;
    }

    int getBestRowsCount() {
        return getRowsCountForTab(tabState.getTab());
    }

    /**
     * Bottom row of the tab's widgets, including shared ones, kept between 9 and 90: widgets
     * ending at rows 5 and 14 give 14, none gives 9, one at y 88 with height 4 gives 90.
     */
    int getRowsCountForTab(int tab) {
        int maxY = 9;

        for (Widget widget : getWidgets()) {
            if (widget.getTabId() == tab || widget.getTabId() == -1) {
                maxY = Math.max(widget.getY() + widget.getHeight(), maxY);
            }
        }

        maxY = Math.min(maxY, 90);
        return maxY;
    }

    /**
     * Rows times row height plus top and bottom padding and twice the extra padding: 12 rows of
     * 100 with paddings 20 and 20 and extra 8 gives 1256.
     */
    int getWidgetsLayoutHeight() {
        WidgetGridLayout layout = getWidgetsLayout();
        return getBestRowsCount() * layout.getHeightStep() +
                layout.getLayoutPaddingTop() + layout.getLayoutPaddingBottom() + layout.getExtraPaddingVertical() * 2;
    }

    /**
     * Sent to both panes so neither scroll view steals a gesture in progress.
     */
    void setDisallowIntercept(boolean val) {
        primaryPane.scrollView.requestDisallowInterceptTouchEvent(val);
        secondaryPane.scrollView.requestDisallowInterceptTouchEvent(val);
    }

    DashboardListener getDashboardListener() {
        return dashboardListener;
    }

    public void setDashboardListener(DashboardListener dashboardListener) {
        this.dashboardListener = dashboardListener;
    }

    /**
     * Both return nothing without a project, even if widgets are still listed.
     */
    boolean hasTabsWidget() {
        if (project == null) {
            return false;
        }
        return ProjectLookup.containsType(widgets, WidgetType.TABS);
    }

    Tabs getTabs() {
        if (project == null) {
            return null;
        }
        return (Tabs) ProjectLookup.getFirstOfType(widgets, WidgetType.TABS);
    }

    /**
     * When a Tabs widget is on row 0 but has no separate view yet, creates one and removes any
     * grid view of that widget from both panes.
     */
    void ensureTabsView() {
        Tabs widget = getTabs();
        if (widget != null && widget.getY() == 0 && tabsView == null) {
            createTabsView(widget);

            removeWidgetView(primaryPane, widget);
            removeWidgetView(secondaryPane, widget);
        }
    }

    /**
     * Copies the widget's position and size in cells into the view's grid parameters and refreshes
     * the view. The view must belong to the primary pane's grid.
     */
    void updateWidgetLayout(View widgetView, Widget widget) {
        WidgetGridLayout.GridLayoutParams layoutParams =
                (WidgetGridLayout.GridLayoutParams) widgetView.getLayoutParams();
        layoutParams.setRow(widget.getY());
        layoutParams.setRowSpan(widget.getHeight());
        layoutParams.setColumn(widget.getX());
        layoutParams.setColumnSpan(widget.getWidth());

        WidgetGridLayout layout = getWidgetsLayout();
        layout.updateViewLayout(widgetView, layoutParams);

        BaseWidget handler = getOrCreateHandler(widgetView, widget);
        handler.onWidgetUpdate(widgetView, project, widget);

        widgetView.invalidate();
    }

    public interface TabSelectListener {
        void onTabSelected(int selectedTab);
    }

    public interface WidgetSelectListener {
        void onWidgetSelected(Widget widget);
    }

    /**
     * Host callbacks for taps, tab changes and widget editing; it is also the source of widget
     * copies in addWidget.
     */
    public interface DashboardListener extends TabSelectListener, WidgetSelectListener {

        void onBackgroundTap();

        void onWidgetMoved(Widget widget);

        void onLayoutChanged();

        void onWidgetAdded(Widget widget);

        void onEditCancelled();

        void onWidgetRemoved(Widget widget);

        void onWidgetPressed(Widget widget);

        Widget copyWidget(Widget widget);

        void onWidgetDeleted(Widget widget);

        void onWidgetEditStart(Widget widget);

        void onWidgetEditEnd(Widget widget);

        void onResizeStarted();

        void onResizeStopped();

        void onWidgetResized(Widget widget);

        /**
         * A new widget was pulled out of the widget box onto the dashboard.
         */
        void onWidgetExtracted(Widget widget);

        /**
         * hovering is true while the dragged widget is above the dashboard's top edge; absViewX is
         * the horizontal centre of the dragged view.
         */
        void onWidgetDrag(Widget widget, boolean hovering, int absViewX);

        void onWidgetDroppedOutside(Widget widget);
    }

    /**
     * Watches taps on the separate tabs view without consuming them: a confirmed single tap
     * reports the Tabs widget to the TABS callback.
     */
    private class GestureTouchListener implements OnTouchListener {

        private GestureDetectorCompat detector;

        private GestureTouchListener(final Context context) {
            detector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    WidgetSelectListener callback = widgetCallbacks.get(WidgetType.TABS);
                    if (callback != null) {
                        Tabs tabsWidget = getTabs();
                        if (tabsWidget != null) {
                            callback.onWidgetSelected(tabsWidget);
                        }
                    }

                    return true;
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true on down lets the detector follow the rest of the gesture.
                    return true;
                }
            });
            // Long press is turned off so holding a tab never fires it.
            detector.setIsLongpressEnabled(false);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            detector.onTouchEvent(event);

            return false;
        }

    }

    /**
     * Resolves the widget from the clicked view's id at click time, so the current model is
     * reported; clicks on unregistered views are ignored.
     */
    private class WidgetClickListener implements OnClickListener {

        private WidgetSelectListener widgetCallback;

        WidgetClickListener(WidgetSelectListener callback) {
            this.widgetCallback = callback;
        }

        @Override
        public void onClick(View v) {
            final int viewId = v.getId();
            ViewWidgetInfo info = widgetInfos.get(viewId);
            if (info == null) {
                return;
            }
            Widget widget = getWidgetById(info.widgetId);
            if (widget != null && widgetCallback != null) {
                widgetCallback.onWidgetSelected(widget);
            }
        }
    }


    /**
     * Stores the type along with the id so a view whose widget was deleted can still be recycled
     * into the right pool.
     */
    private static class ViewWidgetInfo {

        final WidgetType widgetType;
        final int widgetId;

        ViewWidgetInfo(Widget widget) {
            this.widgetType = widget.getType();
            this.widgetId = widget.getId();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ViewWidgetInfo that = (ViewWidgetInfo) o;

            if (widgetId != that.widgetId) return false;
            return widgetType == that.widgetType;

        }

        @Override
        public int hashCode() {
            int result = widgetId;
            result = 31 * result + widgetType.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "ViewWidgetInfo{" +
                    "widgetId=" + widgetId +
                    ", widgetType=" + widgetType +
                    '}';
        }

    }

}
