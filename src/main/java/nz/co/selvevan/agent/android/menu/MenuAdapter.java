/*
 * Renders menu entries in a RecyclerView, where each entry is a title string resource paired with
 * a click listener. The view type doubles as a layout resource id: getItemViewType picks a layout
 * from the entry's title, and createMenuViewHolder inflates exactly that layout. The adapter only
 * reads items and never fills the list itself, so entries added after construction need the usual
 * notify calls before they appear.
 */
package nz.co.selvevan.agent.android.menu;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import nz.co.selvevan.agent.android.R;

public abstract class MenuAdapter extends RecyclerView.Adapter {

    /**
     * Layout choice looks only at titleRes, so an entry's title also decides what kind of row it
     * gets.
     */
    public static class MenuEntry {

        protected int titleRes;
        protected View.OnClickListener clickListener;

        public MenuEntry(int titleRes, View.OnClickListener clickListener) {
            this.titleRes = titleRes;
            this.clickListener = clickListener;
        }
    }

    protected final ArrayList<MenuEntry> items;

    public MenuAdapter() {
        super();
        items = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createMenuViewHolder(viewGroup, viewType);
    }

    // The view type is the layout resource to inflate
    public MenuViewHolder createMenuViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView attach the view itself, while
        // the parent's layout params still apply.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(viewType, viewGroup, false);
        return new MenuViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        final MenuEntry item = items.get(position);

        // The account title gets a header layout and sign-out gets its own layout; every other
        // entry uses the plain menu row.
        if (item.titleRes == R.string.ACCOUNT) {
            return R.layout.item_recycler_view_menu_header;
        } else if (item.titleRes == R.string.sign_out) {
            return R.layout.item_recycler_view_menu_signout;
        }

        return R.layout.item_recycler_view_menu;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder menuViewHolder, int pos) {
        bindMenuViewHolder((MenuViewHolder) menuViewHolder, pos);
    }

    public void bindMenuViewHolder(MenuViewHolder menuViewHolder, int pos) {
        final MenuEntry item = items.get(pos);
        menuViewHolder.titleView.setText(item.titleRes);
        menuViewHolder.itemView.setOnClickListener(item.clickListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class MenuViewHolder extends RecyclerView.ViewHolder {

        protected TextView titleView;

        public MenuViewHolder(View itemView) {
            super(itemView);
            // Every layout returned by getItemViewType must contain text_view_title, or
            // bindMenuViewHolder throws a NullPointerException on setText.
            titleView = (TextView)itemView.findViewById(R.id.text_view_title);
        }
    }
}
