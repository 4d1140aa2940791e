/*
 * Runs the unit and search screens under Robolectric and checks that the chosen distance unit and
 * the aircraft found are carried in the intents up to the decision tree. Before each test the
 * application gets storage permissions, the splash screen is set up once, and the queue of started
 * activities is emptied. The test then drives the screens by clicks and typed text. It calls
 * frame() after each step so the main looper runs its queued work before any view is checked.
 * views() finds widgets by their type in tree order, so the test can reach fields that it does not
 * look up by id.
 */
package com.briviza.srm4m.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.support.v4.view.ViewPager;
import android.arch.lifecycle.ViewModelProviders;
import com.briviza.srm4m.android.app.search.SearchViewModel;
import android.widget.TextView;
import com.briviza.srm4m.android.app.decisiontree.DecisionTreeActivity;
import com.briviza.srm4m.android.app.search.SearchActivity;
import com.briviza.srm4m.android.app.splashscreen.SplashScreenActivity;
import com.briviza.srm4m.android.app.unitscreen.UnitActivity;
import com.briviza.srm4m.android.msn.SerializableMSN;
import com.briviza.srm4m.beans.BeanFactory;
import com.briviza.srm4m.core.external.models.Units;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnitAndSearchTest {
    private Application app;

    @Before
    public void installTheDemo() {
        app = RuntimeEnvironment.getApplication();
        BeanFactory.INSTANCE.clear(); // an earlier test's index manager reads that application's files
        // The permissions are granted before the splash screen is set up, so they are already in
        // place while its setup runs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Without this, activities started by the splash screen would be returned by
        // getNextStartedActivity below and read as the test's own.
        shadowOf(app).clearNextStartedActivities();
    }

    @Test
    public void theChosenUnitAndTheAircraftFoundByRegistrationOpenTheDecisionTree() {
        // turned, the screen is made again over the same view model; the one it replaced answers no more
        UnitActivity unit = Robolectric.buildActivity(UnitActivity.class).setup().recreate().get();
        frame();
        unit.findViewById(R.id.next_button).performClick();
        // Pressing next before any unit is chosen must start no activity.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertOnScreen(unit.findViewById(R.id.mm_field));
        unit.findViewById(R.id.mm_field).performClick();
        unit.findViewById(R.id.next_button).performClick();
        Intent toSearch = shadowOf(app).getNextStartedActivity();
        assertEquals(Units.DistanceUnit.Millimeters, toSearch.getSerializableExtra("unit"));
        // A second read gives null, so the click started exactly one activity.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // The intent from the unit screen is passed in, so SearchActivity receives the Millimeters
        // extra that is checked again at the end.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, toSearch).setup().get();
        frame();
        // Fragment 0 is taken as the registration tab, so this depends on the order in which the
        // fragment manager lists the tabs.
        View tab = search.getSupportFragmentManager().getFragments().get(0).getView();
        RecyclerView table = tab.findViewById(R.id.registrationRecyclerView);
        assertFalse(table.isShown());
        // The registration is typed in lower case, yet the intent at the end carries F-WTTN.
        views(tab, EditText.class).get(0).setText("f-wttn");
        views(tab, Button.class).get(0).performClick();
        frame();
        assertEquals(4, table.getAdapter().getItemCount());
        assertTrue(table.isShown());
        // an unknown registration after a found aircraft shows the error and no table
        views(tab, EditText.class).get(0).setText("F-XXXX");
        views(tab, Button.class).get(0).performClick();
        frame();
        // The error has no known id, so the test looks for any visible TextView whose text starts
        // with the error code.
        assertTrue(views(tab, TextView.class).stream().anyMatch(t -> t.isShown() && t.getText().toString().startsWith("[ERR_102]")));
        assertFalse(table.isShown());

        // the MSN tab searches what is typed in it, in the chosen family
        ViewPager pager = search.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        frame();
        View msnTab = search.getSupportFragmentManager().getFragments().get(1).getView();
        views(msnTab, EditText.class).get(0).setText("01002");
        Spinner family = views(msnTab, Spinner.class).get(0);
        // The family is chosen and a frame is run before the search, so the selection is applied
        // first.
        family.setSelection(0);
        frame();
        views(msnTab, Button.class).get(0).performClick();
        frame();
        RecyclerView msnTable = msnTab.findViewById(R.id.msnRecyclerView);
        assertEquals(4, msnTable.getAdapter().getItemCount());
        // Reads the aircraft that the MSN search left selected in the activity's SearchViewModel.
        assertEquals("F-WTTE", ((SerializableMSN) ViewModelProviders.of(search).get(SearchViewModel.class).getSelectedAircraft().getValue()).toMSN().getRegistration());
        // Searching the registration tab again replaces the F-WTTE selection, so the next click
        // must carry F-WTTN.
        pager.setCurrentItem(0);
        frame();
        views(tab, EditText.class).get(0).setText("f-wttn");
        views(tab, Button.class).get(0).performClick();
        frame();
        // Takes the first button in the whole window whose text is the next string, leaving out
        // tagged buttons and the back button.
        Button next = views(search.getWindow().getDecorView(), Button.class).stream()
                .filter(b -> b.getTag() == null && b.getId() != R.id.back_button && b.getText().toString().equals(search.getString(R.string.next)))
                .findFirst().get();
        assertOnScreen(next);
        assertTrue(next.isEnabled());
        next.performClick();
        Intent toTree = shadowOf(app).getNextStartedActivity();
        assertEquals(DecisionTreeActivity.class.getName(), toTree.getComponent().getClassName());
        SerializableMSN msn = (SerializableMSN) toTree.getSerializableExtra("msn");
        assertEquals("F-WTTN", msn.toMSN().getRegistration());
        assertEquals("a330demoa330neo", msn.toMSN().getPackageFolderName());
        assertEquals(Units.DistanceUnit.Millimeters, toTree.getSerializableExtra("unit"));
    }

    /** Lets the main looper draw a frame, when the bindings apply their changes. */
    static void frame() {
        // Moves the main looper's clock on by 100 ms and runs every task that is due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Fails unless the view is shown whole inside the window, with a size. */
    static void assertOnScreen(View view) {
        Rect seen = new Rect();
        // If the visible rectangle equals the view's size, no part of the view is clipped by the
        // window or by a parent.
        assertTrue(view.isShown() && view.getGlobalVisibleRect(seen) && view.getWidth() > 0 && view.getHeight() > 0
                && seen.width() == view.getWidth() && seen.height() == view.getHeight());
    }

    /**
     * Walks the tree depth first, adding the root before its children, so the root itself can be
     * in the list and index 0 is the first match in layout order.
     */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }
}
