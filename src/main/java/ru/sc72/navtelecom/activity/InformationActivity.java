/*
 * Shows three information pages (application, company, developer) in a ViewPager, with one action
 * bar tab for each page and a custom title view in the action bar. onCreate sets the theme,
 * inflates the layout, then runs Init, InitCustomActionBar and SetTabs in that order. TabsAdapter
 * keeps an ordered list of page classes and argument bundles and creates each fragment by class
 * name. Tab and page selection are kept in step by index. Selecting a tab moves the pager to the
 * selected navigation index, and swiping to a page selects the tab at that position.
 */
package ru.sc72.navtelecom.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import java.util.ArrayList;

import ru.sc72.navtelecom.R;
import ru.sc72.navtelecom.Singleton;
import ru.sc72.navtelecom.activity.base_activity.NavtelecomBaseFragmentActivity;
import ru.sc72.navtelecom.database.navtelecom_db;
import ru.sc72.navtelecom.info_fragments.about_company;
import ru.sc72.navtelecom.info_fragments.about_developer;
import ru.sc72.navtelecom.info_fragments.about_manufacture;
import ru.sc72.navtelecom.intefface.NotifiInterface;
import ru.sc72.navtelecom.models.device;

public class InformationActivity extends NavtelecomBaseFragmentActivity implements NotifiInterface, ActionBar.TabListener{

	TabHost mTabHost;
	ViewPager mViewPager;
	TabsAdapter mTabsAdapter;
	
	device current;
	Integer id;
	Context _context;
	navtelecom_db db;
	Singleton singleton;

	private ActionBar mActionBar;
    private View mCustomView;
    private LayoutInflater mInflater;

    private ImageView indicator_image;
    private ImageView separator_image;
    private ImageView warning_image;

    /** Labels in the custom action bar */
    private TextView mTitleTextView;
    private TextView mTitleTypeTextView;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate so that it applies to the window and to
        // every view inflated afterwards.
        setTheme(R.style.Theme_AndroidDevelopers);
        
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_device);
		
		// Init switches the action bar to tab navigation before SetTabs adds tabs.
		// InitCustomActionBar sets mActionBar, which onTabSelected reads.
		Init();
		InitCustomActionBar();
		SetTabs();
	}

	public void Init(){
		_context = this;	

		singleton=Singleton.getInstance(this);
		
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		db=new navtelecom_db(this);
	}

	public void InitCustomActionBar(){
		
		mActionBar = getSupportActionBar();
        mActionBar.setLogo(R.drawable.logo);
        mActionBar.setDisplayShowTitleEnabled(false);

        mInflater = LayoutInflater.from(this);
        // Inflated without a parent. The action bar takes the view through setCustomView below.
        mCustomView = mInflater.inflate(R.layout.main_device_action_bar, null);
        mTitleTextView = (TextView) mCustomView.findViewById(R.id.nameDeviceActionBar);
        mTitleTextView.setText(getResources().getString(R.string.app_name));
        
        mTitleTypeTextView = (TextView) mCustomView.findViewById(R.id.typeDeviceActionBar);
        // A fixed label under the app name, unlike the device screens, which share this layout.
        mTitleTypeTextView.setText("NAVTELECOM");

        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
	}
	
	public void SetTabs(){

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();


        mViewPager = (ViewPager) findViewById(R.id.pager);

        // The constructor makes the adapter the pager's adapter and page listener, so the pager is
        // ready before any page is added.
        mTabsAdapter = new TabsAdapter(this, getSupportActionBar(),  mViewPager);

        // Each page is added to the adapter just before its tab, so page i and tab i stay paired.
        // For example, the tab "О компании" is at index 1 and shows about_company, page 1.
        // Reordering one list without the other breaks the mapping.
        Bundle bundleApps = new Bundle();
        // Every page's argument bundle carries its title string under the key "keyT".
        bundleApps.putString("keyT", getString(R.string.appplications));
        mTabsAdapter.addTab(about_manufacture.class, bundleApps, "log");
        

        ActionBar.Tab tab = getSupportActionBar().newTab();
        tab.setText("О приложении");
        tab.setTag("application");
        // Registering this activity routes tab selection to onTabSelected.
        tab.setTabListener(this);

        getSupportActionBar().addTab(tab);

        Bundle bundleContacts = new Bundle();
        bundleContacts.putString("keyT", getString(R.string.manufacture));
        mTabsAdapter.addTab(about_company.class, bundleContacts, "company");

        tab = getSupportActionBar().newTab();
        tab.setText("О компании");
        tab.setTag("company");
        tab.setTabListener(this);

        getSupportActionBar().addTab(tab);
        
        Bundle bundlePrefs = new Bundle();
        bundlePrefs.putString("keyT", getString(R.string.developer));
        mTabsAdapter.addTab(about_developer.class, bundlePrefs, "dev");

        tab = getSupportActionBar().newTab();
        tab.setText("О разработчике");
        tab.setTag("dev");
        tab.setTabListener(this);

        getSupportActionBar().addTab(tab);
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the tag of the TabHost's current tab under "tab".
        outState.putString("tab", mTabHost.getCurrentTabTag());
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
       
    	 // The selected navigation index is used directly as the pager position, which relies on
    	 // the pairing set up in SetTabs.
    	 mViewPager.setCurrentItem(mActionBar.getSelectedNavigationIndex());
    	 tab.select();
    }
    
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    	
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    
    	
    	
    }

    /**
     * The tag format FragmentPagerAdapter gives each page. For example, viewId 2131 and index 1 give
     * "android:switcher:2131:1".
     */
    private static String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }
    
    /**
     * Supplies the pager's fragments from an ordered list of TabInfo entries and keeps the action
     * bar's selected tab equal to the visible page.
     */
    public static class TabsAdapter extends FragmentPagerAdapter
            implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
        private final Context mContext;
        private final ActionBar actionBar;
        private final ViewPager mViewPager;
        /**
         * The list order is the page order, and getCount reports its size.
         */
        private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
       

        /**
         * Pairs a tag with a fragment class and its arguments. The fields are final, so an entry
         * never changes after addTab.
         */
        static final class TabInfo {
            private final String tag;
            private final Class<?> clss;
            private final Bundle args;

            TabInfo(String _tag, Class<?> _class, Bundle _args) {
                tag = _tag;
                clss = _class;
                args = _args;
            }
        }

        /**
         * Builds an empty View with zero minimum size, so a TabHost tab can exist without content
         * of its own.
         */
        static class DummyTabFactory implements TabHost.TabContentFactory {
            private final Context mContext;

            public DummyTabFactory(Context context) {
                mContext = context;
            }

            @Override
            public View createTabContent(String tag) {
                View v = new View(mContext);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }

        public TabsAdapter(FragmentActivity activity, ActionBar _actionBar, ViewPager pager) {
            super(activity.getSupportFragmentManager());
            actionBar = _actionBar;
            mContext = activity;
            mViewPager = pager;
            mViewPager.setAdapter(this);
            mViewPager.setOnPageChangeListener(this); 
        }

        public void addTab(Class<?> clss, Bundle args, String tag) {
            TabInfo info = new TabInfo(tag, clss, args);
            mTabs.add(info);

            // Tells the pager the page count has grown. Without this, the pager would keep the
            // count it read when the adapter was attached.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }
        @Override
        public Fragment getItem(int position) {

            // Returns the new fragment only: FragmentPagerAdapter adds it itself, under the switcher
            // tag of its position.
            TabInfo info = mTabs.get(position);
            
            // Fragment.instantiate builds the class through its no-argument constructor and
            // attaches the bundle as its arguments.
            Fragment fragment = Fragment.instantiate(mContext, info.clss.getName(), info.args);

            return fragment;
        }

       
        @Override
        public void onTabChanged(String tabId) {
        	
        	// Moves the pager to the action bar's selected index, then reselects the action bar
        	// item from the pager, so both end on the same position.
        	mViewPager.setCurrentItem(actionBar.getSelectedNavigationIndex());
          
        	actionBar.setSelectedNavigationItem(mViewPager.getCurrentItem());
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      

        }

        @Override
        public void onPageSelected(int position) {

            
            // A swipe to a page selects the tab at the same index, and that tab's onTabSelected
            // sets the pager to the page it already shows.
            actionBar.setSelectedNavigationItem(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
     }
    	
	/**
	 * Event codes from NotifiInterface are accepted and ignored on this screen.
	 */
	@Override
	public void newEvent(Integer code_event) {
		
	}	
}
