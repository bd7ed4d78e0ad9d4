/*
 * Empty abstract FragmentActivity subclass, the parent of activities such as ShopSettingsActivity.
 */
package org.telegram.Animations;

import android.support.v4.app.FragmentActivity;

public abstract class BaseActivity extends FragmentActivity {
}
