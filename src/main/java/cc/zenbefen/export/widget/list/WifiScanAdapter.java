/*
 * Feeds a RecyclerView two sections of scan results, matched networks and other networks, each
 * under a header row. updateNetworks converts scan results, sorts each into a section by
 * filterMode, keeps the strongest entry per SSID and orders both sections by signal; removeNetwork
 * takes one out by BSSID. getItemCount, getItemViewType and onBindViewHolder share one position
 * layout: header at 0, matched rows at 1 to M, a second header at M + 1, then other rows, with an
 * empty section and its header left out. Row clicks pass from ScanItemHolder through
 * adapterListener to the ItemClickListener.
 */
package cc.zenbefen.export.widget.list;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.themes.ThemeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import cc.zenbefen.export.R;

/**
 * The adapter for Wi-Fi scan dialog
 */
public class WifiScanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Networks that pass the filter, shown first under a header that uses title.
     */
    private final ArrayList<WifiNetwork> matchedNetworks = new ArrayList<>();
    /**
     * Remaining networks, shown after the matched ones under a header that uses emptyTitle.
     */
    private final ArrayList<WifiNetwork> otherNetworks = new ArrayList<>();

    /**
     * 0 matches 2.4 GHz networks. 2 matches open networks (device access points) whose SSID hits ssidFilters. Any
     * other value matches secured networks.
     */
    private final int filterMode;
    private final String title;
    private final String emptyTitle;
    /**
     * Passed to ScanItemHolder as its icon resource, and used as the fallback by colorFor.
     */
    private final int defaultColor;

    private ItemClickListener itemClickListener;
    private String themeName;

    /**
     * Reads itemClickListener at click time, so a listener set after holders exist is still used.
     */
    private ScanItemHolder.ClickListener adapterListener = new ScanItemHolder.ClickListener() {
        @Override
        public void onItemClick(String ssid, boolean isSupported, boolean secured) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(ssid, isSupported, secured);
            }
        }
    };

    private String[] ssidFilters = null;
    /**
     * Maps an SSID substring to a value that colorFor resolves into an icon resource.
     */
    private HashMap<String, String> colorRules = new HashMap<>();

    public WifiScanAdapter(int filterMode,
                           String title,
                           String emptyTitle,
                           int defaultColor) {
        this.filterMode = filterMode;
        this.title = title;
        this.emptyTitle = emptyTitle;
        this.defaultColor = defaultColor;
    }

    private static boolean matchesAny(WifiNetwork wifiNetwork, String... wifiList) {
        for (String wifiFilter : wifiList) {
            // A prefix test that ignores case: filter "ab" matches SSID "ABcd" but not "xab".
            if (org.apache.commons.lang3.StringUtils.startsWithIgnoreCase(wifiNetwork.ssid, wifiFilter)) {
                return true;
            }
        }
        return false;
    }

    public void addColorRule(String string, String color) {
        colorRules.put(string, color);
    }

    public void setSsidFilters(String... ssidFilters) {
        this.ssidFilters = ssidFilters;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public boolean isEmpty() {
        return matchedNetworks.isEmpty() && otherNetworks.isEmpty();
    }

    public void clear() {
        matchedNetworks.clear();
        otherNetworks.clear();

        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * count tracks the adapter position. It starts at 1 to skip the first header and adds 1 for
     * the second header. Example: 3 matched, first other network at position 5. Removing the last
     * network of a section also removes its header, the row before it.
     */
    public void removeNetwork(ScanResult scanResult) {
        boolean found = false;
        int count = 1;
        if (!matchedNetworks.isEmpty()) {
            for (Iterator<WifiNetwork> it = matchedNetworks.iterator(); it.hasNext(); ) {
                WifiNetwork network = it.next();
                // Matching is by BSSID; at most one network is removed, since both loops stop at
                // the first hit.
                if (TextUtils.equals(network.bssid, scanResult.BSSID)) {
                    it.remove();
                    if (matchedNetworks.isEmpty()) {
                        // The section had one row, so its header at count - 1 goes too: the only
                        // matched network at position 1 removes positions 0 and 1.
                        notifyItemRangeRemoved(count - 1, 2);
                    } else {
                        notifyItemRemoved(count);
                    }
                    found = true;
                    break;
                }
                count++;
            }
            // Counts the second header; this matters only when the search goes on into
            // otherNetworks.
            count++; //for header
        }

        if (!found && !otherNetworks.isEmpty()) {
            for (Iterator<WifiNetwork> it = otherNetworks.iterator(); it.hasNext(); ) {
                WifiNetwork network = it.next();
                if (TextUtils.equals(network.bssid, scanResult.BSSID)) {
                    it.remove();
                    if (otherNetworks.isEmpty()) {
                        notifyItemRangeRemoved(count - 1, 2);
                    } else {
                        notifyItemRemoved(count);
                    }
                    break;
                }
                count++;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View type 0 is a network row and any other value a header, matching getItemViewType.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.export_wifi_scan_item, parent, false);
            ScanItemHolder scanItemHolder = new ScanItemHolder(view, defaultColor);
            // The theme is applied once per holder, at creation; reused holders are not restyled
            // on bind, so a theme set later reaches only holders created after it.
            if (themeName != null) {
                scanItemHolder.applyTheme(ThemeManager.getInstance().getThemeOrDefault(themeName));
            }
            scanItemHolder.setClickListener(adapterListener);
            return scanItemHolder;
        } else {
            View view = inflater.inflate(R.layout.export_wifi_scan_header, parent, false);
            HeaderHolder headerHolder = new HeaderHolder(view);
            if (themeName != null) {
                headerHolder.applyTheme(ThemeManager.getInstance().getThemeOrDefault(themeName));
            }
            return headerHolder;
        }
    }

    private int colorFor(Context context, String ssid) {
        // HashMap iteration order is unspecified, so when several keys occur in the SSID any one
        // of them may decide the result.
        for (String key : colorRules.keySet()) {
            if (ssid.contains(key) || ssid.equals(key)) {
                return DeviceIcons.resolveIconRes(colorRules.get(key), context, defaultColor);
            }
        }
        return defaultColor;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ScanItemHolder) {
            ScanItemHolder scanItemHolder = (ScanItemHolder) holder;

            if (matchedNetworks.isEmpty()) {
                // With no matched section the single header sits at 0, so the other index is
                // position - 1.
                scanItemHolder.bind(otherNetworks.get(position - 1), false);
            } else {
                int matchedCount = matchedNetworks.size();
                // With 3 matched, positions 1 to 3 map to matched index 0 to 2, position 4 is the
                // header, and position 5 maps to other index 5 - 2 - 3 = 0.
                if (position <= matchedCount) {
                    WifiNetwork matchedNetwork = matchedNetworks.get(position - 1);
                    // Matched rows get their icon from colorRules before bind, and bind draws that
                    // icon unless it is View.NO_ID.
                    scanItemHolder.setIconRes(colorFor(scanItemHolder.itemView.getContext(),
                            matchedNetwork.ssid));
                    scanItemHolder.bind(matchedNetwork, true);
                } else {
                    scanItemHolder.bind(otherNetworks.get(position - 2 - matchedCount), false);
                }
            }
        } else if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            if (position == 0) {
                // With no matched networks the first header belongs to the other section, so it
                // takes emptyTitle.
                headerHolder.setTitle(matchedNetworks.isEmpty() ? emptyTitle : title);
            } else {
                headerHolder.setTitle(emptyTitle);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for header positions and 0 for network rows, following the layout shared with
        // onBindViewHolder.
        if (matchedNetworks.isEmpty()) {
            if (position == 0) {
                return 1; //header
            }
        } else {
            if (position == 0) {
                return 1; //header
            }

            if (position <= matchedNetworks.size()) {
                return 0;
            }

            if (position == matchedNetworks.size() + 1) {
                return 1; //header
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // Each non-empty section adds its rows plus one header: 3 matched and 2 other give 4 + 3 =
        // 7.
        int count = matchedNetworks.isEmpty() ? 0 : matchedNetworks.size() + 1;
        count += otherNetworks.isEmpty() ? 0 : otherNetworks.size() + 1;
        return count;
    }

    public void updateNetworks(List<ScanResult> resultList) {
        // Existing entries are kept: new networks are appended to both lists, and SSID duplicates
        // are resolved only among networks from this call.
        ArrayList<WifiNetwork> result = WifiNetwork.fromScanResults(resultList);

        boolean isMatched;
        WifiNetwork alreadyMatched, alreadyOther;

        // These per-SSID maps keep one network per SSID in each section; a later entry replaces an
        // earlier one only with a strictly higher signal level, so ties keep the first.
        HashMap<String, WifiNetwork> matchedHolder = new HashMap<>();
        HashMap<String, WifiNetwork> otherHolder = new HashMap<>();
        for (WifiNetwork wifiNetwork : result) {
            isMatched = false;

            if (filterMode == 0) {
                //Only 2.4 GHz networks are matched
                if (!wifiNetwork.is5Ghz()) {
                    isMatched = true;
                }
            } else if (filterMode == 2) {
                //Filter by specified list
                if (ssidFilters != null && matchesAny(wifiNetwork, ssidFilters)
                        && !wifiNetwork.isSecure()) {
                    isMatched = true;
                }
            } else {
                //Default behavior - secured network
                if (wifiNetwork.isSecure()) {
                    isMatched = true;
                }
            }

            if (isMatched) {
                alreadyMatched = matchedHolder.get(wifiNetwork.ssid);
                if (alreadyMatched == null) {
                    matchedHolder.put(wifiNetwork.ssid, wifiNetwork);
                    matchedNetworks.add(wifiNetwork);
                } else if (wifiNetwork.signalLevel > alreadyMatched.signalLevel) {
                    matchedHolder.put(wifiNetwork.ssid, wifiNetwork);
                    matchedNetworks.add(wifiNetwork);
                    matchedNetworks.remove(alreadyMatched);
                }
            } else {
                alreadyOther = otherHolder.get(wifiNetwork.ssid);
                if (alreadyOther == null) {
                    otherHolder.put(wifiNetwork.ssid, wifiNetwork);
                    otherNetworks.add(wifiNetwork);
                } else if (wifiNetwork.signalLevel > alreadyOther.signalLevel) {
                    otherHolder.put(wifiNetwork.ssid, wifiNetwork);
                    otherNetworks.add(wifiNetwork);
                    otherNetworks.remove(alreadyOther);
                }
            }
        }

        otherHolder.clear();
        matchedHolder.clear();

        // Sorting puts the strongest first; Collections.sort is stable, so equal levels keep their
        // insertion order.
        Collections.sort(matchedNetworks, signalComparator);
        Collections.sort(otherNetworks, signalComparator);

        notifyDataSetChanged();
    }

    private Comparator<WifiNetwork> signalComparator = new Comparator<WifiNetwork>() {
        @Override
        public int compare(WifiNetwork wifiNetwork, WifiNetwork wifiNetwork2) {
            return compareBySignal(wifiNetwork, wifiNetwork2);
        }

        public int compareBySignal(WifiNetwork w1, WifiNetwork w2) {
            // Returns 1 when w1 is weaker, which places stronger networks earlier: levels 3 and 7
            // sort as 7, 3.
            return w1.signalLevel < w2.signalLevel ? 1 : (w1.signalLevel == w2.signalLevel ? 0 : -1);
        }
    };

    public interface ItemClickListener {

        void onItemClick(String ssid, boolean isSupported, boolean secured);
    }

}
