/*
 * Shows the shop settings screen: onCreateView inflates its layout, sets the navigation bar
 * caption, back icon and right-hand text, and returns the view.
 */
package org.telegram.Animations.shop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import multi.messenger.pro.R;

import org.telegram.Animations.AbsFragment;

public class ShopSettingsFragment extends AbsFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_settings, container, false);

        // The navigation bar is set up from this view before its caption, icon and text are set.
        initNavBar(view);
        setNavBarCaption(R.string.fragment_shop_settings_nav_bar);

        setNavBarLeftButtonIcon(R.drawable.nav_bar_icon_back);
        setNavBarRightText(R.string.fragment_shop_settings_nav_bar_change);

        return view;
    }

    @Override
    protected void onNavBarLeftButtonClick() {
        // Back finishes the whole hosting activity, not just this fragment.
        getActivity().finish();
    }

    public static ShopSettingsFragment newInstance() {
        return new ShopSettingsFragment();
    }
}
