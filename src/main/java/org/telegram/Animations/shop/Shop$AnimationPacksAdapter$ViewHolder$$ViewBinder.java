/*
 * Binds the four views of a shop list row into an AnimationPacksAdapter.ViewHolder and clears them
 * again. bind finds each id in source through the finder, which reports the quoted field name when
 * a required view is missing, then casts the view to the field's type. ViewHolder.from reaches
 * this class through ButterKnife.bind.
 */
package org.telegram.Animations.shop;

import android.view.View;

import butterknife.ButterKnife;

import multi.messenger.pro.R;

public class Shop$AnimationPacksAdapter$ViewHolder$$ViewBinder<T extends Shop.AnimationPacksAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.pack_image, "field 'packImage'");
        target.packImage = finder.castView(view, R.id.pack_image, "field 'packImage'");
        view = finder.findRequiredView(source, R.id.pack_name, "field 'packName'");
        target.packName = finder.castView(view, R.id.pack_name, "field 'packName'");
        view = finder.findRequiredView(source, R.id.pack_status, "field 'packStatus'");
        target.packStatus = finder.castView(view, R.id.pack_status, "field 'packStatus'");
        view = finder.findRequiredView(source, R.id.update_label, "field 'updateLabel'");
        target.updateLabel = finder.castView(view, R.id.update_label, "field 'updateLabel'");
    }

    /**
     * Clears exactly the four fields that bind set, releasing the row's views.
     */
    @Override
    public void unbind(T target) {
        target.packImage = null;
        target.packName = null;
        target.packStatus = null;
        target.updateLabel = null;
    }
}
