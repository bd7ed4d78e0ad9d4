/*
 * Wires a ShopFragment to the views of its inflated layout. bind stores the list view, gives the
 * new, free and top containers click handlers that call the matching fragment methods, and gathers
 * the three containers and their three labels into two lists in that same order. unbind only nulls
 * the three fields that bind filled, so it is meant to follow bind.
 */
package org.telegram.Animations.shop;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import multi.messenger.pro.R;

public class ShopFragment$$ViewBinder<T extends ShopFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from source; the quoted text names the field or
    // method in that error.
    view = finder.findRequiredView(source, R.id.list_view, "field 'listView'");
    target.listView = finder.castView(view, R.id.list_view, "field 'listView'");
    view = finder.findRequiredView(source, R.id.new_container, "method 'onNewClicked'");
    // The debouncing listener drops a click that comes too soon after the previous one, so a
    // double tap calls onNewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.free_container, "method 'onFreeClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFreeClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.top_container, "method 'onTopClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTopClicked();
      }
    });
    // The containers looked up for clicks above are looked up again here; index 0, 1 and 2 are
    // new, free and top in both lists.
    target.topContainers = ButterKnife.Finder.listOf(
        (ViewGroup) finder.findRequiredView(source, R.id.new_container, "field 'topContainers'"), 
        (ViewGroup) finder.findRequiredView(source, R.id.free_container, "field 'topContainers'"), 
        (ViewGroup) finder.findRequiredView(source, R.id.top_container, "field 'topContainers'"));
    target.topTexts = ButterKnife.Finder.listOf(
        (TextView) finder.findRequiredView(source, R.id.new_text, "field 'topTexts'"), 
        (TextView) finder.findRequiredView(source, R.id.free_text, "field 'topTexts'"), 
        (TextView) finder.findRequiredView(source, R.id.top_text, "field 'topTexts'"));
  }

  /**
   * Click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.listView = null;
    target.topContainers = null;
    target.topTexts = null;
  }
}
