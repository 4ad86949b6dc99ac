package com.galviza.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import standin.StandInServer;

public class LaunchTest extends AppTestCase {
    /**
     * Launches the splash screen, checks its first message, waits until it finishes and returns
     * the intent it started next.
     */
    private Intent launchFromSplash() throws Exception {
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        assertEquals("Checking for updates.", text(content(splash)));
        idleUntil(splash::isFinishing);
        return next(splash);
    }

    @Test
    public void downloadsTheChannelThenAsksForRegistration() throws Exception {
        // The served database is the sample channel with its title changed, so the title checked
        // at the end proves that the download replaced the local database. The file does not end
        // in .gz, so the server gzips it.
        StandInServer.channel = StandInServer.buildChannel(
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "served.db"),
                "UPDATE channel SET title = 'Served Channel'");
        Intent next = launchFromSplash();
        assertEquals("Updated.", lastToast());
        assertEquals(RegistrationActivity.class.getName(), target(next));
        assertEquals("8000", next.getStringExtra(RegistrationActivity.EXTRA_OTHER));
        assertEquals("Served Channel", launch(ChannelActivity.class, new Intent()).getTitle().toString());
    }

    @Test
    public void keepsTheOldDatabaseWhenTheDownloadFails() throws Exception {
        // With registration completed, the splash goes to ChannelActivity rather than to
        // registration.
        PrefUtils.completeRegistration(RuntimeEnvironment.getApplication());
        // No database on the server, then a download that is no gzip data.
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.gz");
        Files.write(broken.toPath(), "not gzip data".getBytes(StandardCharsets.UTF_8));
        Path database = RuntimeEnvironment.getApplication().getDatabasePath(ChannelDatabase.DATABASE_NAME).toPath();
        // A snapshot taken before both launches; each pass compares the database byte for byte
        // against it.
        byte[] old = Files.readAllBytes(database);
        // Null makes the server answer 404; the broken file ends in .gz, so it is served as it is
        // and is not gzip data.
        for (File served : new File[] { null, broken }) {
            StandInServer.channel = served;
            Intent next = launchFromSplash();
            assertNotEquals("Updated.", lastToast());
            assertEquals(ChannelActivity.class.getName(), target(next));
            assertArrayEquals(old, Files.readAllBytes(database));
        }
        // The title still comes from the sample channel, so neither failed download changed it.
        assertEquals("Sample Channel", launch(ChannelActivity.class, new Intent()).getTitle().toString());
    }

    /**
     * Child 0 of the layout is the email field and child 1 a row of buttons: index 0 registers and
     * index 1 cancels.
     */
    private static Button button(RegistrationActivity activity, int index) {
        LinearLayout layout = (LinearLayout) content(activity);
        return (Button) ((LinearLayout) layout.getChildAt(1)).getChildAt(index);
    }

    /**
     * Launches registration with "8005" as the extra, types the email, clicks register and returns
     * the intent started once the activity finishes.
     */
    private static Intent register(String email) throws Exception {
        RegistrationActivity activity = launch(RegistrationActivity.class, RegistrationActivity.EXTRA_OTHER, "8005");
        ((EditText) ((LinearLayout) content(activity)).getChildAt(0)).setText(email);
        button(activity, 0).performClick();
        idleUntil(activity::isFinishing);
        return next(activity);
    }

    @Test
    public void registrationPostsTheFieldsAndMarksItDone() throws Exception {
        // The new entry lands at this index even if earlier tests added entries.
        int registered = StandInServer.REGISTRATIONS.size();
        assertEquals(ChannelActivity.class.getName(), target(register("ann@example.com")));
        Map<String, String> fields = StandInServer.REGISTRATIONS.get(registered);
        assertEquals("ann@example.com", fields.get("email"));
        // The extra given at launch reaches the server as the book field.
        assertEquals("8005", fields.get("book"));
        assertFalse(PrefUtils.isRegistrationPending(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void registrationErrorLeavesItPending() throws Exception {
        int registered = StandInServer.REGISTRATIONS.size();
        assertEquals(ChannelActivity.class.getName(), target(register("not an address")));
        assertEquals(registered, StandInServer.REGISTRATIONS.size());
        assertTrue(PrefUtils.isRegistrationPending(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void registerNeedsTextAndCancelMarksItDone() {
        RegistrationActivity activity = launch(RegistrationActivity.class, new Intent());
        assertFalse(button(activity, 0).isEnabled());
        // The disabled button ignores a click, so onClick is called directly to reach the
        // empty-text toast.
        activity.onClick(button(activity, 0));
        assertEquals("Please enter your email address.", lastToast());
        assertFalse(activity.isFinishing());
        button(activity, 1).performClick();
        assertEquals(ChannelActivity.class.getName(), target(next(activity)));
        assertFalse(PrefUtils.isRegistrationPending(RuntimeEnvironment.getApplication()));
    }
}
