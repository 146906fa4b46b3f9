/*
 * Drives the main activity's navigation drawer under Robolectric. The first test picks a navigator
 * app the first time, launches the stored one after that, and switches it from the program
 * settings screen. The second opens each help page, sends the recommend share and exits. The third
 * walks the back button through the drawer and stacked screens. Each drawer action goes through
 * drawerItem(), which opens the drawer and waits before clicking. help() also counts the
 * fragments, so the newly added screen can be found by index. install() registers a launcher app
 * in the shadow package manager so the navigator picker has something to return.
 */
package app.locationtracker.gui.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;

import app.locationtracker.gui.fragments.SettingsScreensTest;
import vvv.locationtracker.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerActionsTest {

    /**
     * Opens the drawer with the menu button and clicks an item in it.
     */
    private static void drawerItem(MainActivity activity, int id) {
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        activity.findViewById(R.id.mainMenuButton).performClick();
        // The drawer slides open over several looper passes, so the item is clicked only once it
        // reports open.
        Host.waitFor(() -> drawer.isDrawerOpen(GravityCompat.START));
        activity.findViewById(id).performClick();
    }

    /** Opens a help page and returns the newest screen once the drawer has closed. */
    private static View help(MainActivity activity, int item) {
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        // The new help screen is added after the existing ones, so this count is also its index in
        // the fragment list.
        int screens = activity.getSupportFragmentManager().getFragments().size();
        drawerItem(activity, R.id.mmAbout);
        // The About item opens a popup menu, and the help page is chosen from it by its string id.
        Host.tapMenu(item);
        // Waits for both the drawer to close and the new screen to be added, so the screen's view
        // is there when it is returned.
        Host.waitFor(() -> !drawer.isDrawerOpen(GravityCompat.START) && activity.getSupportFragmentManager().getFragments().size() > screens);
        return activity.getSupportFragmentManager().getFragments().get(screens).getView();
    }

    /** An app with a launcher activity, as the navigator to pick. */
    private static ComponentName install(Activity activity, String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel is the name the app shows for the package, checked later as the
        // navigator's name.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(activity.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        // A MAIN intent filter with the LAUNCHER category makes the activity show up as a
        // launchable app.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
        return main;
    }

    @Test
    public void theNavigatorIsPickedOnceStoredAndLaunchedAndTheProgramSettingsRowPicksAnother() throws Exception {
        MainActivity activity = Host.launch().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        ShadowActivity shadow = shadowOf(activity);
        // Installed before the first press, so the app is there when the picker's result names it.
        ComponentName navi = install(activity, "com.example.navi", "Navi");
        drawerItem(activity, R.id.mmNavigator);
        // No navigator is stored yet, so the drawer item starts an activity picker for a result
        // instead of launching anything.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.intent.getAction());
        // Answers the picker as if the user had chosen the installed app.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent(Intent.ACTION_MAIN).setComponent(navi));
        // The chosen app is started right away, and its package becomes the stored navigator.
        assertEquals(navi, shadow.getNextStartedActivity().getComponent());
        assertEquals("com.example.navi", activity.getPreferences().getProgramNavigator());
        TextView label = activity.findViewById(R.id.mmNavigatorName);
        // The drawer row shows the app's label.
        assertEquals("Navi", label.getText().toString());
        Host.waitFor(() -> !drawer.isDrawerOpen(GravityCompat.START));

        // Next time the stored navigator is launched at once.
        drawerItem(activity, R.id.mmNavigator);
        // With a package stored, the same item starts the app without another picker.
        assertEquals(navi, shadow.getNextStartedActivity().getComponent());
        Host.waitFor(() -> !drawer.isDrawerOpen(GravityCompat.START));

        // The program settings row shows the name and picks another one.
        ComponentName other = install(activity, "com.example.other", "Other");
        // Opens the program settings screen; its navigator row shows the stored app's name.
        View screen = SettingsScreensTest.open(activity, R.string.mmProgramSettings);
        TextView row = screen.findViewById(R.id.psdSelectNavigator);
        assertEquals("Navi", row.getText().toString());
        // The click goes to the view whose id ends in an underscore, not to the text showing the
        // name.
        screen.findViewById(R.id.psdSelectNavigator_).performClick();
        pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent(Intent.ACTION_MAIN).setComponent(other));
        assertEquals("com.example.other", activity.getPreferences().getProgramNavigator());
        // One pick updates the stored package, the settings row and the drawer label.
        assertEquals("Other", row.getText().toString());
        assertEquals("Other", label.getText().toString());
    }

    @Test
    public void helpPagesComeFromAssetsRecommendSharesThePackageAndExitCloses() throws Exception {
        MainActivity activity = Host.launch().get();
        // Each row holds the About menu item, the title the page's toolbar shows, and the string
        // naming its asset file.
        int[][] pages = {{R.string.mmAboutProgram, R.string.aboutProgramTitle, R.string.aboutProgramFile},
                {R.string.mmTermsOfService, R.string.termsOfServiceTitle, R.string.termsOfServiceFile},
                {R.string.mmPrivacyPolicy, R.string.privacyPolicyTitle, R.string.privacyPolicyFile}};
        for (int[] page : pages) {
            View screen = help(activity, page[0]);
            assertEquals(activity.getString(page[1]), ((Toolbar) screen.findViewById(R.id.toolBar)).getTitle().toString());
            String file = activity.getString(page[2]);
            // The page is loaded into the WebView from the app's assets under that file name.
            assertEquals("file:///android_asset/" + file, shadowOf((WebView) screen.findViewById(R.id.htmlContent)).getLastLoadedUrl());
            try (InputStream asset = activity.getAssets().open(file)) {
                // read() returns -1 only at end of stream, so this shows the asset exists and has
                // at least one byte.
                assertTrue(asset.read() >= 0);
            }
            activity.onBackPressed();
            // Back removes the help page, leaving only the first screen before the next page
            // opens.
            Host.waitFor(() -> activity.getSupportFragmentManager().getFragments().size() == 1);
        }

        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        drawerItem(activity, R.id.mmAbout);
        Host.tapMenu(R.string.mmRecommend);
        Host.waitFor(() -> !drawer.isDrawerOpen(GravityCompat.START));
        // Recommend starts a chooser whose title is the recommend string and which wraps a send
        // intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.recommendProgramTitle), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the app's package name.
        assertEquals(activity.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));

        assertFalse(activity.isFinishing());
        drawerItem(activity, R.id.mmExit);
        assertTrue(activity.isFinishing());
    }

    /** Back closes the drawer first, then the screens newest first, then the activity. */
    @Test
    public void backClosesTheDrawerThenTheNewestScreenThenTheActivity() {
        MainActivity activity = Host.launch().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        // The map settings screen and a help page are stacked on the first screen, making three
        // fragments.
        SettingsScreensTest.open(activity, R.string.mmMapSettings);
        help(activity, R.string.mmTermsOfService);
        activity.findViewById(R.id.mainMenuButton).performClick();
        Host.waitFor(() -> drawer.isDrawerOpen(GravityCompat.START));

        // The first back only closes the drawer, and all three screens remain.
        activity.onBackPressed();
        Host.waitFor(() -> !drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
        activity.onBackPressed();
        Host.waitFor(() -> activity.getSupportFragmentManager().getFragments().size() == 2);
        // The map settings screen is showing again once the help page is gone.
        assertTrue(activity.findViewById(R.id.msdShowTail) != null);
        activity.onBackPressed();
        Host.waitFor(() -> activity.getSupportFragmentManager().getFragments().size() == 1);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // With only the first screen left, back finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
