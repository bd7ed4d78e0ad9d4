/*
 * Binds AnimPackDownloadFragment's views through ButterKnife. bind finds the grid view and wires
 * the download button to onDownloadButtonClicked, and unbind clears gridView.
 */
package org.telegram.Animations.shop;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import multi.messenger.pro.R;

public class AnimPackDownloadFragment$$ViewBinder<T extends AnimPackDownloadFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the layout lacks this id and names the field in its message.
    view = finder.findRequiredView(source, R.id.grid_view, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.grid_view, "field 'gridView'");
    view = finder.findRequiredView(source, R.id.download_pack_button, "method 'onDownloadButtonClicked'");
    // Drops clicks that arrive too soon after one was just handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDownloadButtonClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.gridView = null;
  }
}
