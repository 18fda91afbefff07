/*
 * Drives the info action from the launcher into the information screen and checks its three tabs.
 * It taps the info icon on MainActivity and builds InformationActivity from the Intent that tap
 * started. It then selects each tab in turn and checks that the tab title, the ViewPager's current
 * page and the non-empty text on that page line up.
 */
package ru.sc72.navtelecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.sc72.navtelecom.activity.InformationActivity;
import ru.sc72.navtelecom.activity.MainActivity;

/** Job 14: the information screen and its three tabs. */
public class InformationActivityTest extends AppTest {

    @Test
    public void infoActionShowsThreeTabsWithTheirTexts() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        tapAction(main, R.drawable.icon_main_info);
        Intent started = nextStarted(main);
        assertEquals(InformationActivity.class.getName(), started.getComponent().getClassName());

        InformationActivity info = Robolectric.buildActivity(InformationActivity.class, started).setup().get();
        idle();
        ActionBar bar = info.getSupportActionBar();
        assertEquals(3, bar.getTabCount());
        // Only two pages exist right after start. A ViewPager keeps one page on each side of the
        // current one by default, so with page 0 showing, pages 0 and 1 are created and page 2 is
        // not yet.
        assertEquals(2, addedFragments(info));
        String[] titles = {"О приложении", "О компании", "О разработчике"};
        int[] texts = {R.id.about_manufacture_text, R.id.about_company_text, R.id.about_developer_text};
        ViewPager pager = find(info, R.id.pager);
        for (int i = 0; i < 3; i++) {
            bar.setSelectedNavigationItem(i);
            idle();
            assertEquals(titles[i], bar.getTabAt(i).getText().toString());
            assertEquals(i, pager.getCurrentItem());
            // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", which
            // is how the fragment for tab i is found after the selection above has created it.
            TextView page = (TextView) info.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView().findViewById(texts[i]);
            assertTrue(page.getText().length() > 0);
        }
    }
}
