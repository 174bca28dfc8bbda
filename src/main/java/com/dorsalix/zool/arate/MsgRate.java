/*
 * Shows per-app click counts as a ring chart, a list of rows (icon, label, count) and a total
 * count, all read from one shared list of AllMsgBean. create inflates the rate_activity layout and
 * passes the list to setAnalysis, which stores it and calls refreshView. refreshView recomputes
 * the total and then either finds the child views and builds the adapter, or notifies the existing
 * adapter and redraws. The ring's segments and the list rows come from the same list in the same
 * order, so segment i matches row i. loadStatisticAd is separate from this path and places a
 * native ad through AdManager into a child layout.
 */
package com.dorsalix.zool.arate;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsalix.zool.R;
import com.dorsalix.zool.allmessenger.AllMsgBean;
import com.dorsalix.zool.allmessenger.AppListAdapter;
import com.fensavik.zoolother.ad.AdManager;
import com.fensavik.zoolother.ad.AnalyticsEvents;
import com.fensavik.zoolother.base.BaseApplication;

import java.util.List;

public class MsgRate extends LinearLayout {
    /**
     * The caller's list, read by sumTotal, getParts and the adapter's bindItem; it must be
     * non-null whenever refreshView runs with children present, since sumTotal iterates it.
     */
    private List<AllMsgBean> beans;
    private RateView rateView;
    /**
     * Sum of every bean's click count, rebuilt by sumTotal on each refresh and shown as text.
     */
    private long total;

    private RecyclerView appsList;
    private AppListAdapter adapter;
    private TextView clickCountView;

    private RelativeLayout statisticLayout;

    /**
     * Static, so each constructor and create call overwrites it for every instance.
     */
    private static Context appContext;

    public MsgRate(Context context) {
        super(context);
        appContext = context;
    }

    public MsgRate(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context;
    }

    public MsgRate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        appContext = context;
    }

    public static MsgRate create(Context context, List<AllMsgBean> analysis) {
        appContext = context;
        // With a null root, inflate returns the layout's root view, so the cast needs that root to
        // be a MsgRate; its children already exist on return, so the first refreshView builds the
        // adapter at once.
        MsgRate rate = (MsgRate)View.inflate(context, R.layout.rate_activity, null);
        rate.setAnalysis(analysis);
        return rate;
    }

    private void sumTotal() {
        // Reset first so repeated refreshes do not add onto the last sum; counts 3, 5 and 2 give
        // 10.
        total = 0;
        for (AllMsgBean bean : beans) {
            total += bean.getClickCount();
        }
    }

    /**
     * Does nothing until children are inflated. The first call, and the first after a new list,
     * finds the child views and builds the adapter. Later calls only notify the adapter and
     * refresh the ring and total text. The adapter's presence is the only marker of which case
     * applies.
     */
    private void refreshView() {
        if (getChildCount() != 0) {
            sumTotal();
            if (adapter != null) {
                // Rows rebind from the same list reference, so in-place edits to the caller's list
                // show here.
                adapter.notifyDataSetChanged();

                rateView.setParts(getParts());
                clickCountView.setText(String.valueOf(total));
            } else {
                rateView = findViewById(R.id.pv_content);
                rateView.setParts(getParts());

                appsList = findViewById(R.id.rv_click_apps);
                appsList.setLayoutManager(new LinearLayoutManager(getContext()));
                appsList.setItemAnimator(new DefaultItemAnimator());

                adapter = new AppListAdapter(beans, R.layout.item_messenger_touch) {
                    public void bindItem(ViewHolder holder, int position) {
                        ImageView icon = holder.findView(R.id.iv_app);
                        TextView label = holder.findView(R.id.tv_name);
                        TextView count = holder.findView(R.id.tv_count);

                        // Reads the outer field at bind time; setAnalysis drops the adapter when
                        // the list changes, so positions match this list.
                        AllMsgBean bean = MsgRate.this.beans.get(position);
                        icon.setImageDrawable(bean.getIcon());
                        label.setText(bean.getLabel());
                        // A count of 5 shows as "* 5".
                        count.setText("* " + bean.getClickCount());
                    }

                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                        // The cast assumes the holders this adapter creates are its own ViewHolder
                        // type.
                        bindItem((ViewHolder) holder, position);
                    }

                };

                appsList.setAdapter(adapter);
                clickCountView = findViewById(R.id.tv_click_count);
                clickCountView.setText(String.valueOf(total));
            }
        }
    }

    /**
     * Copies the counts in list order; an empty list gives an empty array, which RateView replaces
     * with four equal parts.
     */
    private long[] getParts() {
        long[] parts = new long[beans.size()];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = beans.get(i).getClickCount();
        }
        return parts;
    }

    public void loadStatisticAd() {

        // Needs the layout's children to exist; priority 0 starts at the first entry of the
        // configured native order.
        statisticLayout = findViewById(R.id.rl_statistic_fb_native);
        AdManager.getInstance().showNative(BaseApplication.appContext, statisticLayout, 0, AnalyticsEvents.aboutSource);
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show on the next refresh.
     * Another list gets a new adapter, which counts that list.
     */
    public void setAnalysis(List<AllMsgBean> analysis) {
        // Compares references, not contents, so passing the same list again keeps the adapter and
        // only notifies it.
        if (analysis != beans) adapter = null;
        beans = analysis;
        refreshView();
    }

}
