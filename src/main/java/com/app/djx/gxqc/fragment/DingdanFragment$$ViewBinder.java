/*
 * Binds DingdanFragment's views for ButterKnife. bind looks up four required views by id, casts
 * them into the fragment's fields, and routes clicks on three tab views to the fragment's onClick;
 * unbind clears the four fields again. The fragment calls ButterKnife.bind in onCreateView and
 * ButterKnife.unbind in onDestroyView. Its refresh code checks mPullRefreshView for null to detect
 * the unbound state.
 */
package com.app.djx.gxqc.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.app.djx.gxqc.R;
import com.app.djx.gxqc.pullrefreshview.PullToRefreshListView;

public class DingdanFragment$$ViewBinder<T extends DingdanFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder,final T target, Object source) {
        View view;
        // findRequiredView throws when the id is absent from the layout; the quoted text names the
        // field in that error.
        view = finder.findRequiredView(source, R.id.fdsp_prlv, "field 'mPullRefreshView'");
        target.mPullRefreshView = finder.castView(view, R.id.fdsp_prlv, "field 'mPullRefreshView'");
        view = finder.findRequiredView(source, R.id.atydb_ll_shcy, "field 'll_spcy'");
        target.ll_spcy = finder.castView(view, R.id.atydb_ll_shcy, "field 'll_spcy'");
        view = finder.findRequiredView(source, R.id.btn_top_left, "field 'btn_top_left'");
        target.btn_top_left = finder.castView(view, R.id.btn_top_left, "field 'btn_top_left'");
        view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
        target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
        view = finder.findRequiredView(source, R.id.atydb_tv_dsh, "method 'onClick'");
        // The debouncing listener ignores clicks that arrive before it has re-enabled itself after
        // the previous one, so a fast double tap starts one reload rather than two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.atydb_tv_dsh1, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.atydb_tv_dcy, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared; the click listeners stay on the views.
        target.mPullRefreshView = null;
        target.ll_spcy = null;
        target.btn_top_left = null;
        target.tv_title = null;
    }
}
