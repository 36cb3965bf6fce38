// Stand-in for the pre-AndroidX support RecyclerView type, which the served slidinguppanel 3.4.0
// checks scrollable children against (instanceof). The app's lists are androidx RecyclerViews, so no
// view is ever of this type; it exists so the library's checks can load.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class RecyclerView extends ViewGroup {

    public RecyclerView(Context context) {
        super(context);
    }

    public abstract Adapter getAdapter();

    public abstract LayoutManager getLayoutManager();

    public abstract int getChildLayoutPosition(View child);

    public abstract static class Adapter {
        public abstract int getItemCount();
    }

    public abstract static class LayoutManager {
        public abstract int getDecoratedBottom(View child);

        public abstract int getDecoratedMeasuredHeight(View child);

        public abstract int getDecoratedTop(View child);
    }
}
