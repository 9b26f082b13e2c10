/*
 * Runs as a plain Java program: main hands StartApp to JUnitCore, whose Robolectric runner gives
 * the single start test an emulated device. The test installs four packages and opens the launcher
 * BeginActivity. It then builds MainActivity from the intent the launcher started and waits on
 * Host.waitForDatabase. Finally it prints the toolbar title and, for each laid-out card, its three
 * text fields to standard output.
 */
package com.torrovia.packagedisablerpro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torrovia.packagedisablerpro.activity.MainActivity;
import com.torrovia.packagedisablerpro.startup.BeginActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): runs the launcher under Robolectric, the app's host here, on a device with a
 * few installed packages, and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Prints each failure's stack trace to standard error, then exits with 0 only if every test
     * passed and with 1 otherwise, so a calling script can check the status.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Host.install("com.example.notes", "Notes", false);
        Host.install("flipboard.boxer.app", "Flipboard Briefing", true);
        Host.install("com.android.settings", "Settings", true);
        // StartTest shows this system package gets no row on the main screen, so fewer cards can
        // print than packages installed.
        Host.install("com.sec.esdk.elm", "ELM Agent", true);

        BeginActivity begin = Robolectric.setupActivity(BeginActivity.class);
        Intent next = shadowOf(begin).getNextStartedActivity();
        System.out.println("Launcher " + begin.getClass().getSimpleName() + " opened "
                + next.getComponent().getShortClassName());
        // Building MainActivity from the launcher's own intent keeps whatever extras BeginActivity
        // put on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Host.waitForDatabase();

        System.out.println("Toolbar: " + main.getSupportActionBar().getTitle());
        Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        RecyclerView rows = Host.layOut(list.getView().findViewById(R.id.rv_recycler_view));
        for (int i = 0; i < rows.getChildCount(); i++) {
            View card = rows.getChildAt(i);
            System.out.println("  " + ((TextView) card.findViewById(R.id.tv_text_pname)).getText()
                    + "  " + ((TextView) card.findViewById(R.id.tv_packagename)).getText()
                    + "  " + ((TextView) card.findViewById(R.id.tv_package_info)).getText());
        }
    }
}
