/*
 * Robolectric tests of where the app goes on launch. launch() finds the launcher activity declared
 * in the manifest, runs it through setup, and the tests read the next activity it starts. With no
 * saved token the launcher goes to LoginActivity, whose email, password and login views must
 * exist; with an auth token in shared preferences it goes to HomeActivity.
 */
package com.melretia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @SuppressWarnings("unchecked")
    private Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("the manifest declares a launcher", launcher);
        Class<? extends Activity> launcherClass =
                (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        return Robolectric.buildActivity(launcherClass, launcher).setup().get();
    }

    @Test
    public void launcherRoutesToLoginScreenWithItsForm() throws Exception {
        // Checks that the manifest's application class is the one Robolectric created.
        assertTrue(RuntimeEnvironment.getApplication() instanceof CocoColaApp);
        Intent next = shadowOf(launch()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull((EditText) login.findViewById(R.id.edt_emailid));
        assertNotNull((EditText) login.findViewById(R.id.edt_password));
        assertNotNull((TextView) login.findViewById(R.id.txt_login));
    }

    @Test
    public void savedTokenRoutesToHome() throws Exception {
        // commit() writes synchronously, so the token is stored before launch() reads it. The file
        // name and key must match the ones the app reads.
        RuntimeEnvironment.getApplication()
                .getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE)
                .edit().putString("sp_authtoken", "token-1").commit();
        Intent next = shadowOf(launch()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
