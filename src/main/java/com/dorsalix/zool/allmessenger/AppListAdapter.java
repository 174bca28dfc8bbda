/*
 * A RecyclerView adapter base whose subclasses supply onBindViewHolder(holder, position) and get a
 * shared holder type that caches child views by id. Holders are inflated from one layout id, or
 * from the id a ViewTypeResolver returns as the view type, and click listeners are attached once,
 * when each holder is created. The payload-aware bind routes back to the plain bind only when no
 * payloads are given.
 */
package com.dorsalix.zool.allmessenger;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class AppListAdapter extends RecyclerView.Adapter {
    private int layoutId;
    private ViewTypeResolver viewTypeResolver = null;
    private final List<?> items;

    protected AppListAdapter(List<?> items, int layoutId) {
        this.layoutId = layoutId;
        this.items = items;
    }

    /**
     * Non-empty payloads are ignored, so a partial update leaves the row as it was.
     */
    public void bindWithPayloads(ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        }
    }

    /**
     * Listeners are read when a holder is created, so they must be set before the list is first
     * laid out; holders made earlier get none. The position is read at click time, so it follows
     * moves but is -1 if the item was removed.
     */
    private void bindClickListeners(final ViewHolder holder) {
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            });
        }
        if (itemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    itemLongClickListener.onItemLongClick(holder.itemView, holder.getAdapterPosition());
                    return true;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public final ViewHolder createHolder(ViewGroup parent, int viewType) {
        // without a resolver every item uses the adapter's layout, otherwise the view type is the layout
        int layout = viewTypeResolver == null ? layoutId : viewType;
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        bindClickListeners(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindWithPayloads((ViewHolder) holder, position, payloads);
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypeResolver != null ? viewTypeResolver.resolveViewType(position) : super.getItemViewType(position);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final long getItemId(int position) {
        // Ids equal positions, so they change whenever items move.
        return position;
    }

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private OnItemLongClickListener itemLongClickListener;

    public static final class ViewHolder extends RecyclerView.ViewHolder {

        private SparseArrayCompat<View> views = new SparseArrayCompat<>();

        private ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The first lookup of an id searches the item view and stores the result; later calls for
         * that id return the stored view.
         */
        public <T extends View> T findView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            // Unchecked cast: asking for the wrong type fails with ClassCastException where the
            // caller assigns the result.
            return (T) view;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    /**
     * The returned value is used directly as a layout resource id when holders are created.
     */
    public interface ViewTypeResolver {
        int resolveViewType(int position);
    }

}
