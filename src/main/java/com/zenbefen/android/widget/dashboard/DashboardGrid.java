/*
 * Keeps an occupancy map of dashboard widgets, one flat int array per tab. A widget of width w and
 * height h at column x, row y writes its id into every cell from y*8+x to (y+h-1)*8+x+w-1.
 * setProject rebuilds the whole map from a widget list, taking the tab count from the project's
 * tabs widget if it has one. The other methods then read or edit the map, mostly on the tab chosen
 * by setTab. Widgets with tab id -1 sit on every tab at the same cells, so moving them means
 * checking and editing every tab. The placement checks treat a cell that already holds the moving
 * widget's id as free, so a widget can shift onto part of its own area.
 */
package com.zenbefen.android.widget.dashboard;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.Tabs;
import com.zenbefen.android.util.ProjectLookup;

import java.util.ArrayList;
import java.util.List;

class DashboardGrid {

    // each tab is a grid of 8 columns by 90 rows; a cell holds the occupying widget id or 0
    private int[][] cells;
    /**
     * Tab read by getCurrentCells, the neighbour checks, placeInFreeSpace, findPlace and tryMove.
     * setTab falls back to 0 for an index outside the current tab count.
     */
    private int currentTab = 0;

    DashboardGrid() {
        // Starts with one empty tab of 8*90 = 720 cells, zeroed by Java's array default, so
        // queries work before setProject is called.
        cells = new int[1][720];
    }

    /**
     * Returns the live array, so any write by the caller changes the grid itself.
     */
    int[] getCurrentCells() {
        return cells[currentTab];
    }

    /**
     * Rebuilds every tab from the given widgets, and a null project leaves the previous grid as it
     * was. currentTab is not touched here, so callers should call setTab again when the tab count
     * may have shrunk.
     */
    public void setProject(Project project, ArrayList<Widget> widgets) {
        if (project == null) {
            return;
        }

        int tabCount = 1;
        // The tab count comes from the TABS widget the lookup returns; without one the grid has a
        // single tab.
        Tabs tabs = (Tabs) ProjectLookup.findWidgetByType(widgets, WidgetType.TABS);
        if (tabs != null) {
            tabCount = tabs.getTabsCount();
        }

        // Replacing the arrays means no id from the previous project survives the rebuild.
        cells = new int[tabCount][720];
        for (int t = 0; t < tabCount; t++) {
            for (int i = 0; i < 720; i++) {
                cells[t][i] = 0;
            }
        }

        for (Widget widget : widgets) {
            if (widget == null) {
                continue;
            }

            // Row-major flat index: x=3, y=2 gives 2*8+3 = 19.
            int index = widget.getY() * 8 + widget.getX();
            int w = widget.getWidth();
            int h = widget.getHeight();

            // Skips widgets whose block would end past cell 720. Example: y=89, x=0, h=2, w=1
            // gives 712 + 8 + 1 = 721 > 720, so that widget stays off the grid.
            if (index < 0 || (index + (h - 1) * 8 + w) > 720) {
                continue;
            }

            int widgetTabId = widget.getTabId();
            // Tab id -1 marks a widget shown on all tabs, so its block is written into each tab at
            // the same index.
            if (widgetTabId == -1) {
                for (int t = 0; t < tabCount; t++) {
                    for (int i = 0; i < h; i++) {
                        for (int k = 0; k < w; k++) {
                            cells[t][index + k + i * 8] = widget.getId();
                        }
                    }
                }
            } else if (widgetTabId >= 0 && widgetTabId < tabCount) {
                // A widget bound to one valid tab fills only that tab.
                for (int i = 0; i < h; i++) {
                    for (int k = 0; k < w; k++) {
                        cells[widgetTabId][index + k + i * 8] = widget.getId();
                    }
                }
            } else {
                // An unknown tab id is logged and that widget is left off the grid. The loop then
                // carries on with the remaining widgets.
                AppLogger.error(DashboardGrid.class.getSimpleName(), "setProject",
                        new IllegalArgumentException("not supported tabdId"));
            }
        }
    }

    public int getTab() {
        return currentTab;
    }

    /**
     * Accepts 0 to getTabCount()-1. Any other value, including a negative one, selects tab 0
     * instead of throwing.
     */
    void setTab(int currentTab) {
        if (currentTab >= 0 && currentTab < cells.length) {
            this.currentTab = currentTab;
            return;
        }
        this.currentTab = 0;
    }

    int getTabCount() {
        return cells.length;
    }

    /**
     * Moves the widget so its top-left sits at the given flat index (y*8+x), using its current
     * width and height. Its old cells are cleared on every tab first, so a widget moved between
     * tabs leaves nothing behind. No free-space check is made here, so the caller must have
     * confirmed the area, or other widgets' cells get overwritten.
     */
    void updateWidget(Widget widget, int index) {
        int id = widget.getId();
        int tabId = widget.getTabId();
        // A widget shown on all tabs is cleared and rewritten tab by tab at the same index.
        if (tabId == -1) {
            for (int t = 0; t < cells.length; t++) {
                for (int i = 0; i < 720; i++) {
                    if (cells[t][i] == id) {
                        cells[t][i] = 0;
                    }
                }
                int w = widget.getWidth();
                int h = widget.getHeight();
                for (int i = 0; i < h; i++) {
                    for (int k = 0; k < w; k++) {
                        cells[t][index + k + i * 8] = id;
                    }
                }
            }
        } else {
            // Clears the id from every tab, not only tabId, and then writes it into tabId alone.
            for (int t = 0; t < cells.length; t++) {
                for (int i = 0; i < 720; i++) {
                    if (cells[t][i] == id) {
                        cells[t][i] = 0;
                    }
                }
            }
            int w = widget.getWidth();
            int h = widget.getHeight();
            for (int i = 0; i < h; i++) {
                for (int k = 0; k < w; k++) {
                    cells[tabId][index + k + i * 8] = id;
                }
            }
        }
    }

    /**
     * True when the column just left or just right of the widget is empty on the current tab, for
     * every row the widget spans. Example: x=2, w=3, y=0, h=2 checks cells 1 and 9 on the left and
     * 5 and 13 on the right. A widget at column 0, or ending at column 7, only has its other side
     * checked.
     */
    boolean hasHorizontalNeighbour(Widget widget) {
        boolean leftFree = false;
        int x = widget.getX() - 1;
        if (x >= 0) {
            leftFree = true;
            for (int i = 0; i < widget.getHeight(); i++) {
                int index = 8 * (widget.getY() + i) + x;
                if (cells[currentTab][index] == 0) {
                    //neighbour is free
                } else {
                    leftFree = false;
                    break;
                }
            }
        }

        boolean rightFree = false;
        x = widget.getX() + widget.getWidth();
        if (x < 8) {
            rightFree = true;
            for (int i = 0; i < widget.getHeight(); i++) {
                int index = 8 * (widget.getY() + i) + x;
                if (cells[currentTab][index] == 0) {
                    //neighbour is free
                } else {
                    rightFree = false;
                    break;
                }
            }
        }

        return leftFree || rightFree;
    }

    /**
     * Same test for the row just above or just below the widget, across its width. At row 0, or
     * when y+h reaches 90, only the other side counts.
     */
    boolean hasVerticalNeighbour(Widget widget) {
        boolean aboveFree = false;
        int y = widget.getY() - 1;
        if (y >= 0) {
            aboveFree = true;
            for (int i = 0; i < widget.getWidth(); i++) {
                int index = 8 * y + widget.getX() + i;
                if (cells[currentTab][index] == 0) {
                    //neighbour is free
                } else {
                    aboveFree = false;
                    break;
                }
            }
        }

        boolean belowFree = false;
        y = widget.getY() + widget.getHeight();
        if (y < 90) {
            belowFree = true;
            for (int i = 0; i < widget.getWidth(); i++) {
                int index = 8 * y + widget.getX() + i;
                if (cells[currentTab][index] == 0) {
                    //neighbour is free
                } else {
                    belowFree = false;
                    break;
                }
            }
        }

        return aboveFree || belowFree;
    }

    /**
     * Scans the given tab row by row, left to right, for the first top-left cell where a w by h
     * block is fully empty, and stops at the first fit. Rows stop at 90-h and columns at 8-w so
     * the block stays inside the grid; with w=3 the columns tried are 0 to 5. Unlike the placement
     * checks, cells holding the widget's own id count as taken.
     */
    boolean hasFreeSpace(Widget widget, int tab) {
        if (widget == null) {
            return false;
        }
        boolean enoughSpace = false;

        int w = widget.getWidth();
        int h = widget.getHeight();
        outFor:
        for (int i = 0; i < 90; i++) {
            if (i + h > 90) {
                break;
            }
            for (int k = 0; k < 8; k++) {
                if ((k + w) > 8) {
                    break;
                }
                int index = i * 8 + k;
                // An occupied top-left cell rules this position out without scanning the rest of
                // the block.
                if (cells[tab][index] == 0) {
                    enoughSpace = true;
                    for (int j = 0; j < h; j++) {
                        for (int l = 0; l < w; l++) {
                            if (cells[tab][index + j * 8 + l] != 0) {
                                enoughSpace = false;
                                break;
                            }
                        }
                        if (!enoughSpace) {
                            break;
                        }
                    }

                    if (enoughSpace) {
                        break outFor;
                    }
                }
            }
        }

        return enoughSpace;
    }

    /**
     * Same first-fit scan as hasFreeSpace, but on the current tab. It also writes the widget's id
     * into the block it finds and returns that flat index, or -1 when nothing fits.
     */
    int placeInFreeSpace(Widget widget) {
        if (widget == null) {
            return -1;
        }

        int w = widget.getWidth();
        int h = widget.getHeight();
        int freeSpace = -1;
        int widgetId = widget.getId();
        outFor:
        for (int i = 0; i < 90; i++) {
            if (i + h > 90) {
                break;
            }
            for (int k = 0; k < 8; k++) {
                if ((k + w) > 8) {
                    break;
                }
                int index = i * 8 + k;
                if (cells[currentTab][index] == 0) {
                    boolean enoughSpace = true;
                    for (int j = 0; j < h; j++) {
                        for (int l = 0; l < w; l++) {
                            if (cells[currentTab][index + j * 8 + l] != 0) {
                                enoughSpace = false;
                                break;
                            }
                        }
                        if (!enoughSpace) {
                            break;
                        }
                    }

                    if (enoughSpace) {
                        freeSpace = index;
                        // Placing a tabs widget resizes the grid to its tab count. The old tab 0
                        // array is kept as tab 0, the other tabs start empty, and the widget is
                        // written into all of them at the same index.
                        if (widget instanceof Tabs) {
                            Tabs tabs = (Tabs) widget;
                            int tabCount = tabs.getTabsCount();
                            int[] ids = cells[0];
                            cells = new int[tabCount][720];
                            cells[0] = ids;
                            for (int t = 0; t < tabCount; t++) {
                                for (int j = 0; j < h; j++) {
                                    for (int l = 0; l < w; l++) {
                                        cells[t][index + j * 8 + l] = widgetId;
                                    }
                                }
                            }
                        } else {
                            for (int j = 0; j < h; j++) {
                                for (int l = 0; l < w; l++) {
                                    cells[currentTab][index + j * 8 + l] = widgetId;
                                }
                            }
                        }
                        break outFor;
                    }
                }
            }
        }

        return freeSpace;
    }

    /**
     * Tests whether the widget fits with its top-left at exactly column x, row y, and returns that
     * flat index or -1. With allowOverlap, the widget's current cells on the current tab are
     * collected, so a successful fit also moves it there. Without it, the grid is only queried.
     */
    int findPlace(Widget widget, int x, int y, boolean allowOverlap) {
        if (widget == null) {
            return -1;
        }
        int widgetId = widget.getId();

        List<Integer> oldAreaCells = null;
        if (allowOverlap) {
            //creating list of indexes of the cells of the widget on current tab
            oldAreaCells = new ArrayList<>(widget.getSquare());
            for (int i = 0; i < 720; i++) {
                if (cells[currentTab][i] == widgetId) {
                    oldAreaCells.add(i);
                }
            }
        }

        // A widget shown on all tabs has to fit on every tab at once.
        if (widget.getTabId() == -1) {
            return findPlaceInAllTabs(widget, x, y, oldAreaCells);
        } else {
            return findPlaceInTab(widget, currentTab, x, y, oldAreaCells);
        }
    }

    /**
     * Moves or resizes a single-tab widget to newX,newY with size newW by newH on the current tab,
     * but only if that exact area is empty apart from its own cells. Returns whether it moved.
     * Widgets on all tabs are refused here.
     */
    boolean tryMove(Widget widget, int newX, int newY, int newW, int newH) {
        if (widget == null || widget.getTabId() == -1) {
            return false;
        }

        boolean hasEnoughSpace = isAreaFree(widget, currentTab, newX, newY, newW, newH);

        if (hasEnoughSpace) {
            int widgetId = widget.getId();
            //removing old occurrence of the widget
            for (int i = 0; i < 720; i++) {
                if (cells[currentTab][i] == widgetId) {
                    cells[currentTab][i] = 0;
                }
            }

            // The new block is written after the old one is cleared, so an overlap is handled.
            // Example: moving from x=2 to x=3 with w=2 clears cells 2 and 3, then fills 3 and 4.
            int index = newX + 8 * newY;
            for (int i = 0; i < newH; i++) {
                for (int k = 0; k < newW; k++) {
                    cells[currentTab][i * 8 + index + k] = widgetId;
                }
            }
        }

        return hasEnoughSpace;
    }

    /**
     * Runs findPlaceInTab on each tab without editing and succeeds only when every tab reports a
     * fit; since x and y are fixed, the index is the same on each tab. Only then, and only when
     * oldAreaCells was given, are the old cells cleared and the new block written into every tab.
     */
    private int findPlaceInAllTabs(Widget widget, int x, int y, List<Integer> oldAreaCells) {
        int hasEnoughSpaceCount = 0;
        int calculatedIndex = -1;
        int tabCount = cells.length;
        for (int t = 0; t < tabCount; t++) {
            int index = findPlaceInTab(widget, t, x, y, null);
            if (index != -1) {
                calculatedIndex = index;
                hasEnoughSpaceCount++;
            }
        }
        if (hasEnoughSpaceCount == tabCount && calculatedIndex != -1) {
            //in this case calculatedIndex contains changed position index
            int widgetId = widget.getId();
            for (int t = 0; t < tabCount; t++) {
                if (oldAreaCells != null) {
                    //removing old occurrence of the widget from grid of cells
                    for (int i : oldAreaCells) {
                        cells[t][i] = 0;
                    }

                    int w = widget.getWidth();
                    int h = widget.getHeight();
                    for (int i = 0; i < h; i++) {
                        for (int k = 0; k < w; k++) {
                            cells[t][calculatedIndex + k + i * 8] = widgetId;
                        }
                    }
                }
            }
            return calculatedIndex;
        }
        return -1;
    }

    /**
     * The start and end bounds narrow the search to the single cell x,y; an x or y outside the
     * grid leaves an empty range and returns -1. Cells holding the widget's own id count as free.
     * Example: x=6 with w=3 gives 6+3 > 8 and returns -1.
     */
    private int findPlaceInTab(Widget widget, int tab, int x, int y, List<Integer> oldAreaCells) {
        int widgetId = widget.getId();
        int startX = Math.max(x, 0); //index of start column of checking area
        int startY = Math.max(y, 0); // index of start row of checking area
        int endX = Math.min(x + 1, 8); // index of end column of checking area
        int endY = Math.min(y + 1, 90); // index of end row of checking area

        int w = widget.getWidth();
        int h = widget.getHeight();
        for (int i = startY; i < endY; i++) {
            if (i + h > 90) {
                break;
            }
            for (int k = startX; k < endX; k++) {
                if ((k + w) > 8) {
                    break;
                }
                int index = i * 8 + k;
                if (cells[tab][index] == 0 || cells[tab][index] == widgetId) {
                    //if neighbour cell is free checking whole area of widget
                    boolean hasEnoughSpace = true;
                    for (int j = 0; j < h; j++) {
                        for (int l = 0; l < w; l++) {
                            int tmpIndex = index + j * 8 + l;
                            if (!(cells[tab][tmpIndex] == 0 || cells[tab][tmpIndex] == widgetId)) {
                                hasEnoughSpace = false;
                                break;
                            }
                        }
                        if (!hasEnoughSpace) {
                            break;
                        }
                    }

                    if (hasEnoughSpace) {
                        // Without oldAreaCells this only reports the index. With it, the old cells
                        // are cleared before the new block is written, so cells shared by both end
                        // up holding the id.
                        if (oldAreaCells != null) {
                            //removing old occurrence of the widget from grid of cells
                            for (int ci : oldAreaCells) {
                                cells[tab][ci] = 0;
                            }

                            //setting new area
                            for (int i1 = 0; i1 < h; i1++) {
                                for (int k1 = 0; k1 < w; k1++) {
                                    cells[tab][i1 * 8 + index + k1] = widgetId;
                                }
                            }
                        }
                        return index;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Same single-position test as findPlaceInTab, but with an explicit size so tryMove can
     * resize. It only reads the grid and never edits it.
     */
    private boolean isAreaFree(Widget widget, int tab, int newX, int newY, int newW, int newH) {
        int widgetId = widget.getId();
        int startX = Math.max(newX, 0); //index of start column of checking area
        int startY = Math.max(newY, 0); // index of start row of checking area
        int endX = Math.min(newX + 1, 8); // index of end column of checking area
        int endY = Math.min(newY + 1, 90); // index of end row of checking area

        for (int i = startY; i < endY; i++) {
            if (i + newH > 90) {
                break;
            }
            for (int k = startX; k < endX; k++) {
                if ((k + newW) > 8) {
                    break;
                }
                int index = i * 8 + k;
                if (cells[tab][index] == 0 || cells[tab][index] == widgetId) {
                    //if neighbour cell is free checking whole area of widget
                    boolean hasEnoughSpace = true;
                    for (int j = 0; j < newH; j++) {
                        for (int l = 0; l < newW; l++) {
                            int tmpIndex = j * 8 + index + l;
                            if (!(cells[tab][tmpIndex] == 0 || cells[tab][tmpIndex] == widgetId)) {
                                hasEnoughSpace = false;
                                break;
                            }
                        }
                        if (!hasEnoughSpace) {
                            break;
                        }
                    }

                    if (hasEnoughSpace) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
