/*
 * Hosts a single AnimPackDownloadFragment for one AnimationPack. startActivity puts the pack into
 * the intent, and onCreate reads it back and adds the fragment to the container.
 */
package org.telegram.Animations.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import multi.messenger.pro.R;

import org.telegram.Animations.BaseActivity;
import org.telegram.Animations.model.AnimationPack;

public class AnimPackDownloadActivity extends BaseActivity {

    private static final String PARAM_ANIM_PACK = "anim_pack";

    public static void startActivity(Context context, AnimationPack pack) {
        Intent intent = new Intent(context, AnimPackDownloadActivity.class);
        // Lets callers start this activity from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PARAM_ANIM_PACK, pack);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);

        // After recreation the fragment manager restores the fragment it already holds, so adding
        // one only on first creation avoids a duplicate. This step needs the extras that
        // startActivity sets.
        if (savedInstanceState == null) {
            AnimationPack pack = getIntent().getExtras().getParcelable(PARAM_ANIM_PACK);
            FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
            tr.add(R.id.fragment_container, AnimPackDownloadFragment.newInstance(pack));
            tr.commit();
        }
    }
}
