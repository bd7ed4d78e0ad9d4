package org.telegram.Animations.shop;

import static org.junit.Assert.assertNotNull;

import android.widget.ListView;

import multi.messenger.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Test
    public void startsWithItsLayout() {
        Shop shop = Robolectric.buildActivity(Shop.class).setup().get();
        assertNotNull((ListView) shop.findViewById(R.id.listView2));
    }
}
