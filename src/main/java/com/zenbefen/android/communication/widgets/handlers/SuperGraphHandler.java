/*
 * Keeps enhanced graph widgets in step with server data. Loading an active graph clears its points
 * and requests data; unloading frees only its live points. Each data response is matched to its
 * widget through the sent action and parsed from a binary body into per-stream points. A point's x
 * is its time offset from a reference timestamp divided by the granularity scale. The result then
 * drives the graph's history window, page indices and per-stream y range.
 */
package com.zenbefen.android.communication.widgets.handlers;

import android.content.Context;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.widgets.WidgetHandler;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.graph.GetSuperGraphDataAction;
import com.zenbefen.android.model.protocol.response.GetSuperGraphDataResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.displays.supergraph.Value;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import org.joda.time.DateTimeZone;

/**
 * Handler to process SuperGraph widget server responses
 */
public final class SuperGraphHandler extends WidgetHandler {

    /**
     * Recomputes each point's x relative to endTs and keeps only points whose x is strictly above
     * the last kept one, removing duplicates and out-of-order points in place. Example: endTs
     * 1000, scale 100 and ts 1000, 1000, 1300 give x 0, 0, 3, so the second point is dropped.
     */
    private static void normalizeValues(ArrayList<Value> allValues, long endTs, long scale) {
        float lastKeptX = -10000;
        Iterator<Value> iter = allValues.iterator();
        while (iter.hasNext()) {
            Value value = iter.next();

            value.x = (value.ts - endTs) * 1.0f / scale;

            if (Float.compare(lastKeptX, value.x) == -1) {
                lastKeptX = value.x;
            } else {
                iter.remove();
            }
        }
    }

    /**
     * Returns the smallest or largest y. An empty list would return the start value, so both
     * callers only pass non-empty lists.
     */
    private static float computeExtremum(ArrayList<Value> values, boolean min) {
        float current = min ? Float.MAX_VALUE : -Float.MAX_VALUE;

        for (Value v : values) {
            if (min) {
                current = Math.min(current, v.y);
            } else {
                current = Math.max(current, v.y);
            }
        }

        return current;
    }

    /**
     * Takes the first and last timestamps across all streams, relying on each stream being sorted
     * by ts as normalizeValues leaves it. periodStart is the timestamp of the oldest requested
     * page, and scale is milliseconds per x unit.
     */
    private static void updateGraphHistory(SuperGraph superGraph, int lastPage, long periodStart,
                                           long scale, long nowTs) {
        long minTs = Long.MAX_VALUE;
        long maxTs = Long.MIN_VALUE;

        ArrayList<GraphDataStream> graphDataStreams = superGraph.getDataStreams();
        for (GraphDataStream stream : graphDataStreams) {
            ArrayList<Value> values = stream.getValues();
            if (!values.isEmpty()) {
                minTs = Math.min(values.get(0).ts, minTs);
                maxTs = Math.max(values.get(values.size() - 1).ts, maxTs);

                stream.setMinY(computeExtremum(values, true));
                stream.setMaxY(computeExtremum(values, false));
            } else {
                stream.setMinY(0);
                stream.setMaxY(0);
            }
        }

        // When every stream is empty, minTs stays at Long.MAX_VALUE and the window fields keep
        // their old values.
        if (minTs != Long.MAX_VALUE) {
            GraphPeriod period = superGraph.getPeriod();

            // Data reaches back before the requested page, so points are re-based on the oldest
            // sample and history is measured from it. Example: scale 60000 and nowTs - minTs of
            // 3,600,000 give a historyEnd of 60.
            if (minTs < periodStart) {
                for (GraphDataStream stream : graphDataStreams) {
                    ArrayList<Value> values = stream.getValues();
                    for (Value value : values) {
                        value.x = (value.ts - minTs) * 1.0f / scale;
                    }
                    normalizeValues(values, minTs, scale);
                }

                superGraph.setHistoryStartTs(minTs);
                long historyEnd = (nowTs - minTs) / period.granularity.scale;

                superGraph.setHistoryEnd(historyEnd);

                // The newest sample still falls inside the requested page and no pages were
                // skipped, so the page starts at periodStart's index relative to minTs.
                if (maxTs >= periodStart && superGraph.getMissedPageCount() <= 0) {
                    long localEnd = (int) ((periodStart - minTs) * 1.0f / scale);

                    superGraph.setPeriodStart(localEnd);
                    superGraph.setPreviousPageEnd(localEnd);
                    superGraph.setMissedPageCount(0);
                } else if (lastPage > 0) {
                    int missedPages = superGraph.getMissedPageCount() + 1;
                    superGraph.setMissedPageCount(missedPages);
                    long missedStart = historyEnd - missedPages * period.count;
                    superGraph.setPeriodStart(missedStart);
                    superGraph.setPreviousPageEnd(missedStart);
                } else {
                    // We've missed some data in the middle.
                    superGraph.setPeriodStart(historyEnd - period.count);
                    // Example: count 60, scale 60000 and nowTs - maxTs of 8,000,000 give 8,000,000
                    // / 3,600,000 = 2, plus 1 is 3 pages, so previousPageEnd is historyEnd - 180.
                    int missedPages = (int) (((nowTs - maxTs) / (period.count * period.granularity.scale)) + 1);
                    superGraph.setPreviousPageEnd(historyEnd - (period.count * missedPages));
                    superGraph.setMissedPageCount(missedPages);
                }
            } else if (minTs > periodStart) {
                if (lastPage > 0) {
                    for (GraphDataStream stream : graphDataStreams) {
                        ArrayList<Value> values = stream.getValues();
                        for (Value value : values) {
                            value.x = (value.ts - minTs) * 1.0f / scale;
                        }
                        normalizeValues(values, minTs, scale);
                    }
                    superGraph.setHistoryStartTs(minTs);
                } else {
                    superGraph.setHistoryStartTs(periodStart);
                }

                superGraph.setPeriodStart(0);
                superGraph.setPreviousPageEnd(0);
                superGraph.setHistoryEnd((nowTs - superGraph.getHistoryStartTs()) / period.granularity.scale);

                superGraph.setMissedPageCount(0);
            } else {
                // minTs equals periodStart exactly, so history spans lastPage + 1 pages of
                // period.count units each.
                superGraph.setPeriodStart(0);
                superGraph.setPreviousPageEnd(0);
                superGraph.setHistoryStartTs(periodStart);
                superGraph.setHistoryEnd((lastPage + 1) * period.count);

                superGraph.setMissedPageCount(0);
            }
        }
    }

    /**
     * Only active graphs are reset and queried. History lists are emptied and paging restarts at
     * 0, so the first response refills them.
     */
    @Override
    public void onWidgetLoad(Context context, Project project, Widget widget) {
        if (widget.isActive()) {
            SuperGraph superGraph = (SuperGraph) widget;

            ArrayList<GraphDataStream> graphDataStreams = superGraph.getDataStreams();
            for (GraphDataStream stream : graphDataStreams) {
                stream.getValues().clear();
            }

            // Live timeline starts now
            superGraph.setLiveStartTs(System.currentTimeMillis());

            superGraph.setOnLoading(true);
            superGraph.setPeriodPage(0);

            GraphPeriod period = superGraph.getPeriod();
            int projectId = project.getId();
            // A history request goes out for any non-live period, plus a live request when live is
            // among the selected periods, so one load can send two actions.
            if (period != GraphPeriod.LIVE) {
                CommunicationService.startSendAction(context,
                        GetSuperGraphDataAction.createGetSuperGraphDataAction(projectId, superGraph, period));
            }

            if (superGraph.isPeriodSelected(GraphPeriod.LIVE)) {
                CommunicationService.startSendAction(context,
                        GetSuperGraphDataAction.createGetSuperGraphDataAction(projectId, superGraph, GraphPeriod.LIVE));
            }
        }
    }

    /**
     * History points are kept; only the live buffers are emptied.
     */
    @Override
    public void onWidgetUnload(Context context, Project project, Widget widget) {
        SuperGraph superGraph = (SuperGraph) widget;
        superGraph.setOnLoading(false);

        // Free live memory
        ArrayList<GraphDataStream> allStreams = superGraph.getDataStreams();
        for (GraphDataStream graphDataStream : allStreams) {
            graphDataStream.getLiveValues().clear();
        }
    }

    /**
     * Drops responses that have no action, belong to another project or name a widget id no longer
     * in the project.
     */
    @Override
    public void onServerResponse(Context context, Project project, ServerResponse response) {
        if (response instanceof GetSuperGraphDataResponse) {
            GetSuperGraphDataResponse graphResponse = (GetSuperGraphDataResponse) response;
            GetSuperGraphDataAction action = graphResponse.getGetSuperGraphDataAction();

            if (action == null) {
                return;
            }

            int projectId = action.getProjectId();
            if (projectId != project.getId()) {
                return;
            }

            Widget widget = null;
            Iterator<Widget> it = project.getAllWidgets().iterator();
            while (it.hasNext()) {
                Widget candidate = it.next();
                if (candidate.getId() == action.getWidgetId()) {
                    widget = candidate;
                    break;
                }
            }

            if (widget == null) {
                return;
            }

            SuperGraph superGraph = (SuperGraph) widget;
            GraphPeriod currentPeriod = superGraph.getPeriod();

            GraphPeriod responseGraphPeriod = action.getGraphPeriod();
            int responsePage = action.getPage();

            boolean noData = graphResponse.isNoData();

            // Every live buffer is emptied first, so a no-data or null-data reply leaves the graph
            // without live points.
            if (currentPeriod == GraphPeriod.LIVE) {
                ArrayList<GraphDataStream> dataStreams = superGraph.getDataStreams();
                for (GraphDataStream stream : dataStreams) {
                    ArrayList<Value> liveValues = stream.getLiveValues();
                    liveValues.clear();
                }

                if (!noData) {
                    byte[] data = graphResponse.getData();
                    if (data == null) {
                        return;
                    }

                    parseLiveData(superGraph, dataStreams, data);
                }
            } else if (currentPeriod == responseGraphPeriod) {
                // Only replies for the period currently shown are applied; replies for any other
                // period match neither branch and are ignored.
                ArrayList<GraphDataStream> dataStreams = superGraph.getDataStreams();
                int lastPage = superGraph.getPeriodPage();

                if (lastPage > 0 && noData) {
                    // No data on a scrolled back page: step back and recompute history
                    superGraph.setPeriodPage(lastPage - 1);
                    superGraph.setOnLoading(false);
                    superGraph.setLastPageReached(true);

                    long scale = currentPeriod.granularity.scale;
                    long nowTs = new org.joda.time.DateTime(DateTimeZone.UTC).getMillis();
                    // Window start covering pages 0 to lastPage. Example: count 60, scale 60000
                    // and lastPage 2 give nowTs - 10,800,000.
                    long ts = nowTs - (currentPeriod.count * scale * (lastPage + 1));
                    updateGraphHistory(superGraph, lastPage, ts, scale, nowTs);
                    return;
                }

                // Page 0 replaces the history, while later pages are prepended to it by
                // parseHistoryData.
                if (responsePage == 0) {
                    for (GraphDataStream stream : dataStreams) {
                        stream.getValues().clear();
                    }
                }

                if (!noData) {
                    byte[] body = graphResponse.getData();
                    if (body != null) {
                        parseHistoryData(superGraph, dataStreams, currentPeriod, lastPage, body);
                    }
                }

                superGraph.setOnLoading(false);
            }
        }
    }

    /**
     * Body layout, big-endian by ByteBuffer default: one leading int, then for each stream an int
     * point count followed by that many pairs of an 8-byte double value and an 8-byte long
     * timestamp.
     */
    private void parseHistoryData(SuperGraph superGraph, ArrayList<GraphDataStream> dataStreams,
                                  GraphPeriod period, int lastPage, byte[] body) {
        if (period == GraphPeriod.LIVE) {
            parseLiveData(superGraph, dataStreams, body);
            return;
        }

        long scale = period.granularity.scale;
        long nowTs = new org.joda.time.DateTime(DateTimeZone.UTC).getMillis();
        long ts = nowTs - (period.count * scale * (lastPage + 1));

        ByteBuffer data = ByteBuffer.wrap(body);
        // Skip the leading int
        data.getInt();

        int streamIndex = 0;
        while (data.hasRemaining()) {
            // Blocks past the known streams are still read, which keeps the buffer aligned, but
            // their points go into a throwaway list.
            GraphDataStream stream = streamIndex < dataStreams.size() ? dataStreams.get(streamIndex) : null;
            ArrayList<Value> values = stream != null ? stream.getValues() : new ArrayList<Value>();

            for (Value value : values) {
                value.x = (value.ts - ts) * 1.0f / scale;
            }

            int points = data.getInt();
            if (points == 0) {
                streamIndex++;
            } else {
                ArrayList<Value> newValues = new ArrayList<>();
                for (int i = 0; i < points; i++) {
                    double value = data.getDouble();
                    long valueTs = data.getLong();

                    float x = (valueTs - ts) * 1.0f / scale;

                    newValues.add(new Value(x, (float) value, valueTs));
                }

                // Older points go in front, then normalizeValues drops any whose x does not rise
                // past the previous kept point.
                if (streamIndex < dataStreams.size()) {
                    values.addAll(0, newValues);
                    normalizeValues(values, ts, scale);
                }
                streamIndex++;
            }
        }

        updateGraphHistory(superGraph, lastPage, ts, scale, nowTs);
    }

    /**
     * Keeps points only for streams that support live data. It then re-bases every live list on
     * the earliest timestamp in the body and copies the result into each stream's history list.
     */
    private void parseLiveData(SuperGraph superGraph, ArrayList<GraphDataStream> dataStreams, byte[] body) {
        long scale = GraphPeriod.LIVE.granularity.scale;
        long ts = superGraph.getLiveStartTs();

        ByteBuffer buffer = ByteBuffer.wrap(body);
        // Skip the leading int
        buffer.getInt();

        int streamIndex = 0;
        while (buffer.hasRemaining()) {
            GraphDataStream dataStream = streamIndex < dataStreams.size() ? dataStreams.get(streamIndex) : null;
            int points = buffer.getInt();
            if (points == 0) {
                streamIndex++;
            } else {
                ArrayList<Value> newValues = new ArrayList<>();
                for (int i = 0; i < points; i++) {
                    double value = buffer.getDouble();
                    long valueTs = buffer.getLong();

                    float x = (valueTs - ts) * 1.0f / scale;

                    // ts takes the first point's timestamp, then tracks the minimum. Example:
                    // liveStartTs 5000 with points at 7000 and 6000 ends with ts 6000.
                    if (ts == superGraph.getLiveStartTs()) {
                        ts = valueTs;
                    } else {
                        ts = Math.min(valueTs, ts);
                    }

                    newValues.add(new Value(x, (float) value, valueTs));
                }

                if (dataStream != null && dataStream.isLiveSupported()) {
                    if (streamIndex < dataStreams.size() && !newValues.isEmpty()) {
                        dataStream.getLiveValues().addAll(0, newValues);
                    }
                }

                streamIndex++;
            }

        }

        // The x values set while reading used a moving ts, so they are recomputed against the
        // final one here. An empty list gets a live y range of 0 to 0.
        for (GraphDataStream stream : dataStreams) {
            ArrayList<Value> values = stream.getLiveValues();
            for (Value value : values) {
                value.x = (value.ts - ts) * 1.0f / scale;
            }

            normalizeValues(values, ts, scale);

            if (values.isEmpty()) {
                stream.setMinYLive(0);
                stream.setMaxYLive(0);
            } else {
                stream.setMinYLive(computeExtremum(values, true));
                stream.setMaxYLive(computeExtremum(values, false));
            }

            stream.getValues().clear();
            stream.getValues().addAll(values);
        }

        // The earliest point becomes the live start for the next body; with no points, ts is
        // unchanged.
        superGraph.setLiveStartTs(ts);
    }

}
