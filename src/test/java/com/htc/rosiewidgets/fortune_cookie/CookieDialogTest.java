package com.htc.rosiewidgets.fortune_cookie;

import static com.htc.rosiewidgets.fortune_cookie.Gestures.tap;
import static com.htc.rosiewidgets.fortune_cookie.Gestures.twoFingers;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CookieDialogTest {
    @Test
    public void spreadOpensTheCookieAndATapThenDismisses() {
        FortuneCookie activity = Robolectric.buildActivity(FortuneCookie.class).setup().get();
        CookieDialog dialog = new CookieDialog(activity, android.R.style.Theme_Translucent_NoTitleBar,
                FortuneCookie.mBitmapAnim, activity.getApplicationContext());
        dialog.setContentView(R.layout.fortune_cookie);
        dialog.show();
        float c = activity.getWindowManager().getDefaultDisplay().getWidth() / 2;
        twoFingers(dialog::onTouchEvent, 10, c - 10, c + 10, c - 30, c + 30, c - 50, c + 50);
        tap(dialog::onTouchEvent, c);
        assertTrue(dialog.isShowing());
        ShadowLooper.idleMainLooper(2000, MILLISECONDS);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txt_fortune).getVisibility());
        tap(dialog::onTouchEvent, c);
        assertFalse(dialog.isShowing());
    }
}
