package com.cocos.push;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void resources() {
        Context ctx = RuntimeEnvironment.getApplication();
        int id = ctx.getResources().getIdentifier("cc_permit", "string", ctx.getPackageName());
        assertEquals(R.string.cc_permit, id);
        assertEquals("Open", ctx.getString(id));
    }
}
