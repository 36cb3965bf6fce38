/*
 * Backs a RecyclerView of reports plus fixed rows. When reports exist, row 0 is a how-to prompt,
 * rows 1 to size hold the reports, and optional add and erase rows follow; an empty list shows at
 * most a single add row. Adapter positions and list indexes therefore differ by one, so report
 * rows store their list index as the view tag in onBindViewHolder, and the click and switch
 * listeners read that tag back to find the Report. The public mutators send the matching change
 * notifications, and user actions are forwarded to the Listener, which may be null.
 */
package com.zenbefen.android.widget.reporting.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.widget.other.reporting.Report;
import com.zenbefen.android.model.widget.other.reporting.ReportType;
import com.zenbefen.android.widget.block.TitleBlock;
import com.zenbefen.android.widget.list.touch.DismissableAdapter;
import com.zenbefen.android.widget.themed.switcher.SmallSwitchButton;

import java.util.ArrayList;

public class ReportListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DismissableAdapter {

    /**
     * Holds the report rows; while it is non-empty, list index i is shown at adapter position i +
     * 1, behind the prompt row.
     */
    private ArrayList<Report> reports = new ArrayList<>();

    private final Listener listener;

    private final boolean showEraseButton;
    private final boolean showAddButton;
    /**
     * Passed to each AddReportHolder when it is created, while showAddButton and showEraseButton
     * instead change the row count and view types.
     */
    private final boolean addEnabled;

    public ReportListAdapter(boolean showAddButton, boolean showEraseButton, boolean addEnabled, Listener listener) {
        this.listener = listener;
        this.showEraseButton = showEraseButton;
        this.showAddButton = showAddButton;
        this.addEnabled = addEnabled;
        // Stable ids come from getItemId: report ids for report rows and fixed negative values for
        // the prompt, add and erase rows.
        setHasStableIds(true);
    }

    public void clear() {
        reports.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies the given reports into the adapter's own list, so the caller's ArrayList object is
     * not kept, then redraws every row.
     */
    public void setReports(ArrayList<Report> reports) {
        this.reports.clear();
        this.reports.addAll(reports);
        notifyDataSetChanged();
    }

    /**
     * position is a list index. Inserting into an empty list changes the whole layout from the
     * lone add row to prompt plus reports, so everything is redrawn; otherwise the new row sits at
     * position + 1, after the prompt.
     */
    public void insertReport(int position, Report report) {
        boolean wasEmpty = reports.isEmpty();
        reports.add(position, report);
        if (wasEmpty) {
            notifyDataSetChanged();
        } else {
            notifyItemInserted(position + 1);
        }
    }

    /**
     * Finds the stored report with the same id and refreshes it in place from newReport. i starts
     * at 1 to skip the prompt row, so a match at list index 2 redraws adapter position 3. Only the
     * first match is updated, and an unknown id changes nothing.
     */
    public void updateReport(Report newReport) {
        int reportId = newReport.getId();
        int i = 1;
        for (Report report : reports) {
            if (report.getId() == reportId) {
                report.refresh(newReport);
                notifyItemChanged(i);
                break;
            }
            i++;
        }
    }

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view instanceof TitleBlock) {
                int viewType = ((TitleBlock) view).getType();
                if (viewType == 1) {
                    if (listener != null) {
                        listener.onAddClick();
                    }
                } else if (viewType == 2) {
                    if (listener != null) {
                        listener.onEraseClick();
                    }
                } else {
                    Object tagObj = view.getTag();
                    if (tagObj instanceof Integer) {
                        int position = (int) tagObj;
                        if (position >= 0 && position < reports.size()) {
                            Report report = reports.get(position);
                            if (listener != null) {
                                listener.onReportClick(report);
                            }
                        }
                    }
                }
            } else {
                // Views that are not TitleBlocks count as report rows when they carry an integer
                // tag, and as the erase row otherwise.
                Object tagObj = view.getTag();
                if (tagObj instanceof Integer) {
                    int position = (int) tagObj;
                    if (position >= 0 && position < reports.size()) {
                        Report report = reports.get(position);
                        if (listener != null) {
                            listener.onReportClick(report);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onEraseClick();
                    }
                }
            }
        }
    };

    private final View.OnClickListener generateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view sits inside a TitleBlock whose parent is the row view, and that row
            // view carries the list index tag set in onBindViewHolder.
            ViewParent parent1 = v.getParent();
            if (parent1 instanceof TitleBlock) {
                ViewParent parent2 = parent1.getParent();
                Object tagObj = ((View) parent2).getTag();
                if (tagObj instanceof Integer) {
                    int position = (int) tagObj;
                    if (position >= 0 && position < reports.size()) {
                        Report report = reports.get(position);
                        // The generating flag is set before the listener call and the redraw, so
                        // the row at index + 1 is rebound with the flag already true.
                        report.setGenerating(true);
                        if (listener != null) {
                            listener.onReportGenerate(report.getId());
                        }
                        notifyItemChanged(position + 1);
                    }
                }
            }
        }
    };

    private final SmallSwitchButton.OnCheckedChangeListener activeChangeListener = new SmallSwitchButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SmallSwitchButton button, boolean checked) {
            ViewParent parent1 = button.getParent();
            if (parent1 instanceof TitleBlock) {
                ViewParent parent2 = parent1.getParent();
                Object tagObj = ((View) parent2).getTag();
                if (tagObj instanceof Integer) {
                    int position = (int) tagObj;
                    if (position >= 0 && position < reports.size()) {
                        Report report = reports.get(position);
                        // The switch state is written to the report first, and the value passed to
                        // the listener is read back from it with isActive().
                        report.setActive(checked);
                        if (listener != null) {
                            listener.onReportActiveChanged(report, report.isActive());
                        }
                    }
                }
            }
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View types from getItemViewType are 2 for the add row, 3 for erase, 4 for the prompt and
        // 0 for a recurring report; anything else is a one-time report. The prompt row gets no
        // click listener, recurring rows also take the switch listener and one-time rows take the
        // generate listener.
        if (viewType == 2) {
            AddReportHolder holder = new AddReportHolder(inflater.inflate(AppResources.LayoutRes.reports_list_add, parent, false), addEnabled);
            holder.itemView.setOnClickListener(itemClickListener);
            return holder;
        } else if (viewType == 3) {
            ReportArrowHolder holder = new ReportArrowHolder(inflater.inflate(AppResources.LayoutRes.reports_list_erase, parent, false));
            holder.itemView.setOnClickListener(itemClickListener);
            return holder;
        } else if (viewType == 4) {
            return new PromptHolder(inflater.inflate(AppResources.LayoutRes.reports_list_howto, parent, false));
        } else if (viewType == 0) {
            RecurringReportHolder holder = new RecurringReportHolder(inflater.inflate(AppResources.LayoutRes.reports_list_item_recurring, parent, false), activeChangeListener);
            holder.itemView.setOnClickListener(itemClickListener);
            return holder;
        } else {
            OneTimeReportHolder holder = new OneTimeReportHolder(inflater.inflate(AppResources.LayoutRes.reports_list_item_onetime, parent, false), generateClickListener);
            holder.itemView.setOnClickListener(itemClickListener);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only report rows are bound here, and their tag holds position - 1, the list index the
        // listeners use. Add, erase and prompt rows keep what they were given at creation.
        if (holder instanceof RecurringReportHolder) {
            int index = position - 1;
            ((RecurringReportHolder) holder).bind(reports.get(index));
            holder.itemView.setTag(index);
        } else if (holder instanceof OneTimeReportHolder) {
            int index = position - 1;
            ((OneTimeReportHolder) holder).bind(reports.get(index));
            holder.itemView.setTag(index);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With no reports, position 0 is the add row and any later position is the erase row,
        // though getItemCount then reports at most one row.
        if (reports.isEmpty()) {
            if (position == 0) {
                return 2;
            } else {
                return 3;
            }
        }

        // Position 0 holds the how-to header, reports follow it
        if (position == 0) {
            return 4;
        }

        // Example with 3 reports: positions 1 to 3 map to indexes 0 to 2 and take their type from
        // the report. Position 4 is the add row when showAddButton is set and the erase row
        // otherwise, and any later position is the erase row.
        int index = position - 1;
        int size = reports.size();
        if (index < size) {
            Report report = reports.get(index);
            if (report.getReportType().getType() == ReportType.Type.ONE_TIME) {
                return 1;
            } else {
                return 0;
            }
        } else if (index == size && showAddButton) {
            return 2;
        } else {
            return 3;
        }
    }

    @Override
    public long getItemId(int position) {
        // An empty list gives -101, the add row's id, for every position. Otherwise -100 marks the
        // prompt, report rows use their report id, -101 the add row and -102 the erase row.
        if (reports.isEmpty()) {
            return -101;
        }

        if (position == 0) {
            return -100;
        }

        int index = position - 1;
        int size = reports.size();
        if (index < size) {
            return reports.get(index).getId();
        } else if (index - size == 0 && showAddButton) {
            return -101;
        } else {
            return -102;
        }
    }

    @Override
    public int getItemCount() {
        // Example: 3 reports with both flags true gives 1 + 3 + 1 + 1 = 6 rows. With no reports
        // only showAddButton decides, giving 1 or 0.
        if (reports.isEmpty()) {
            return showAddButton ? 1 : 0;
        } else {
            return 1 + reports.size() + (showEraseButton ? 1 : 0) + (showAddButton ? 1 : 0);
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // position is an adapter position, so the report sits at position - 1; positions past the
        // last report, such as the add or erase rows, are ignored.
        int index = position - 1;
        if (index >= reports.size()) {
            return;
        }

        Report removedReport = reports.remove(index);
        // Removing the last report collapses the layout to the lone add row, so everything is
        // redrawn; otherwise only the swiped row is removed.
        if (reports.isEmpty()) {
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(position);
        }

        if (listener != null) {
            // The listener receives the removed report's id after the list and the notifications
            // have already changed.
            listener.onReportRemoved(removedReport.getId());
        }
    }

    @Override
    public boolean canDismiss() {
        return true;
    }

    /**
     * Receives row clicks, generate taps, active switches and swipe removals; every call site in
     * the adapter checks for a null listener first.
     */
    public interface Listener {

        void onAddClick();

        void onEraseClick();

        void onReportClick(Report report);

        void onReportGenerate(int reportId);

        void onReportRemoved(int reportId);

        void onReportActiveChanged(Report report, boolean isActive);

    }

}
