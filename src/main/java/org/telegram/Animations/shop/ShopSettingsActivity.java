/*
 * Activity that hosts a ShopSettingsFragment inside the shared single-fragment layout and can be
 * started from any Context.
 */
package org.telegram.Animations.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import multi.messenger.pro.R;

import org.telegram.Animations.BaseActivity;

public class ShopSettingsActivity extends BaseActivity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ShopSettingsActivity.class);
        // NEW_TASK lets this start from a non-activity Context, such as an application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);

        // With saved state, the fragment manager restores the fragment itself, and adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
            tr.add(R.id.fragment_container, ShopSettingsFragment.newInstance());
            tr.commit();
        }
    }
}
