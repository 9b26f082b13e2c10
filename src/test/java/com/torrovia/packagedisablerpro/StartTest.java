/*
 * Checks that the launcher opens MainActivity and that, once Host.waitForDatabase returns, the
 * default Realm holds rows matching the installed packages. It also checks that a launcher intent
 * carrying "Exit me" finishes without starting anything. Host.reset runs before each test.
 */
package com.torrovia.packagedisablerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torrovia.packagedisablerpro.activity.MainActivity;
import com.torrovia.packagedisablerpro.model.PackageModel;
import com.torrovia.packagedisablerpro.startup.BeginActivity;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void resetStatics() throws Exception {
        Host.reset();
    }

    @Test
    public void launcherOpensMainScreenWithTheInstalledPackages() {
        Host.install("com.example.notes", "Notes", false);
        Host.install("flipboard.boxer.app", "Flipboard Briefing", true);
        Host.install("com.sec.esdk.elm", "ELM Agent", true);

        Intent next = shadowOf(Robolectric.setupActivity(BeginActivity.class)).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Host.waitForDatabase();

        assertEquals(main.getString(R.string.title_all_packages), main.getSupportActionBar().getTitle());
        Realm realm = Realm.getDefaultInstance();
        PackageModel notes = realm.where(PackageModel.class).equalTo("packageName", "com.example.notes").findFirst();
        // Rows carry the label the package was installed with.
        assertEquals("Notes", notes.getLabel());
        // The user app NOTES and the system package BLOAT get different status values, 0 and 100.
        assertEquals(0, notes.getStatus());
        PackageModel bloat = realm.where(PackageModel.class).equalTo("packageName", "flipboard.boxer.app").findFirst();
        assertEquals(100, bloat.getStatus());
        // The third package is installed like the others yet gets no row at all.
        assertEquals(0, realm.where(PackageModel.class).equalTo("packageName", "com.sec.esdk.elm").findAll().size());

        Robolectric.buildActivity(MainActivity.class, next).setup(); // each start asks the engine for its licence status
        // Two starts so far, the one above and this one, so exactly two status broadcasts are
        // expected. A third start would make the count three.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(sent -> "com.pdp.split.status".equals(sent.getAction())).count());
    }

    @Test
    public void launcherLeavesWhenAskedToExit() {
        // No packages are installed here: with "Exit me" true the launcher finishes during setup
        // and starts nothing.
        Intent exit = new Intent(Host.context(), BeginActivity.class).putExtra("Exit me", true);
        BeginActivity begin = Robolectric.buildActivity(BeginActivity.class, exit).setup().get();
        assertTrue(begin.isFinishing());
        assertEquals(null, shadowOf(begin).getNextStartedActivity());
    }
}
