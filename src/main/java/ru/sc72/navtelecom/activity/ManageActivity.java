/*
 * Shows one stored device as three swipeable pages (event log, control, settings), with the pager
 * kept in step with the action bar tabs. onCreate registers the activity as SMSParser's static
 * delegate, which onDestroy clears. It then loads the device and its unread event count from the
 * database into fields and the shared Singleton, and builds the header and the tabs. Init must run
 * before SetCustomActionBar and SetTabs, because both read current and unread_count. Event code 1
 * from the parser reloads the log page, refreshes the unread count in the first tab's label and
 * redraws the header indicators. Pages are found again through the tags that FragmentPagerAdapter
 * gives them.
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
import ru.sc72.navtelecom.intefface.NotifiInterface;
import ru.sc72.navtelecom.manage_fragments.device_preference;
import ru.sc72.navtelecom.manage_fragments.log;
import ru.sc72.navtelecom.manage_fragments.manage;
import ru.sc72.navtelecom.models.device;
import ru.sc72.navtelecom.parsers.SMSParser;

public class ManageActivity extends NavtelecomBaseFragmentActivity  implements NotifiInterface, ActionBar.TabListener{
	
	/**
	 * Page position matches the action bar tab index: 0 is the log, 1 is control, 2 is settings.
	 */
	ViewPager mViewPager;
	private ActionBar mActionBar;
    private TextView mTitleTextView;
    private TextView mTitleTypeTextView;
    private ImageView indicator_image ;
    private ImageView warning_image ;
    private ImageView separator_image ;
    private View mCustomView;
    private LayoutInflater mInflater;
	
	TabHost mTabHost;
	TabsAdapter mTabsAdapter;
	device current;
	navtelecom_db db;
	Context con;
	/**
	 * Comes from the "id" intent extra and is reused for every database reload of the device and
	 * its counts.
	 */
	Integer id;
	Integer unread_count;
	manage manageFragment;
	log logFragment;
	device_preference device_preferenceFragment;
	Singleton singleton;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies to the views inflated
		// afterwards.
		setTheme(R.style.Theme_AndroidDevelopers);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_device);
		// The parser calls newEvent through this static reference.
		SMSParser.activity_delegate = this;
		singleton = Singleton.getInstance(ManageActivity.this);
		// Order matters: Init fills current and unread_count, which the header and tab labels read
		// next.
		Init();
		SetCustomActionBar();
		SetTabs();
		// The tab is restored by the tag saved in onSaveInstanceState.
		if (savedInstanceState != null) {
		mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
	  }
	}
	
	@Override
	public void onDestroy() {
		SMSParser.activity_delegate = null;
		super.onDestroy();
	}
	
	public void Init()
	{
		// Tab navigation mode is set here, before SetTabs adds the tabs.
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		db = new navtelecom_db(this);
		
		if (getIntent().hasExtra("id")) {
			// The extra is read as a String and parsed, so a non-numeric value throws
			// NumberFormatException.
			id = Integer.parseInt(getIntent().getStringExtra("id"));
		}
		
		// The database is opened only for these reads. The device and its aliases are also placed
		// in the Singleton for other code that shares it.
		db.open();
		current = db.getDeviceById(id);
		unread_count = db.getUnreadEventsCount(id);
		singleton.current_alliases = db.getDeviceAliases(current.id);
		db.close();
		singleton.current = current;
	}
	
	public void SetCustomActionBar()
	{
		mActionBar = getSupportActionBar();
		mActionBar.setLogo(R.drawable.logo);
        mActionBar.setDisplayShowTitleEnabled(false);
        mInflater = LayoutInflater.from(this);
        // A new header view is inflated on each call, so newTitle replaces the whole header rather
        // than editing the old one.
        mCustomView = mInflater.inflate(R.layout.device_action_bar, null);
        mTitleTextView = (TextView) mCustomView.findViewById(R.id.nameDeviceActionBar);
        mTitleTextView.setText(current.name);
        mTitleTypeTextView = (TextView) mCustomView.findViewById(R.id.typeDeviceActionBar);
        mTitleTypeTextView.setText(current.dev_type.name);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(mCustomView,new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        SetIndicators();
	}
	
	/**
	 * The warning icon and its separator are shown only when current.warning is non-zero. The lock
	 * icon is chosen by type_indicator, where 2 and 3 share one image. Any other value, for
	 * example 5, hides the icon.
	 */
	public void SetIndicators()
	{
		warning_image = (ImageView) mCustomView.findViewById(R.id.warning_icon_actionbar);
		indicator_image = (ImageView) mCustomView.findViewById(R.id.type_indicator_actionbar);
		separator_image = (ImageView) mCustomView.findViewById(R.id.separatorView_actionbar);
		if (current.warning == 0)
		{
			warning_image.setVisibility(View.INVISIBLE);
			separator_image.setVisibility(View.INVISIBLE);
		}
		else
		{
			warning_image.setVisibility(View.VISIBLE);
			separator_image.setVisibility(View.VISIBLE);
		}
		indicator_image.setVisibility(View.VISIBLE);
		switch (current.type_indicator){
		case 0:
			indicator_image.setImageResource(R.drawable.icon_main_unlock);
			break;
		case 1:
			indicator_image.setImageResource(R.drawable.icon_main_lock);
			break;
		case 2:
			indicator_image.setImageResource(R.drawable.icon_main_lockplus);
			break;
		case 3:
			indicator_image.setImageResource(R.drawable.icon_main_lockplus);
			break;
		default:
			indicator_image.setVisibility(View.INVISIBLE);
			break;
		}
	}
	
	/**
	 * Each page is added to the adapter in the same order as its action bar tab, so tab index
	 * equals page index. The "keyT" argument passes each page its title string. With unread_count
	 * 3, the first tab reads "Журнал(3)".
	 */
	public void SetTabs()
	{
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() must be called before the TabHost is used. Its current tag is what
		// onSaveInstanceState stores.
		mTabHost.setup();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mTabsAdapter = new TabsAdapter(this,getSupportActionBar() ,mViewPager);
		
		Bundle args = new Bundle();
		args.putString("keyT", getString(R.string.list_events));	
		mTabsAdapter.addTab(log.class, args, "log");
		ActionBar.Tab tab1 =  getSupportActionBar().newTab();
		tab1.setText("Журнал");
		if (unread_count > 0)
		{
			tab1.setText("Журнал("+unread_count.toString()+")");
		}
		tab1.setIcon(R.drawable.tb_icon_log);
		tab1.setTag("log");
		tab1.setTabListener(this);
		getSupportActionBar().addTab(tab1);
		Bundle args2 = new Bundle();
		args2.putString("keyT", getString(R.string.manage));	
		mTabsAdapter.addTab(manage.class, args2, "manage");
		ActionBar.Tab tab2 =  getSupportActionBar().newTab();
		tab2.setText("Управление");
		tab2.setIcon(R.drawable.tb_icon_control);
		tab2.setTag("manage");
		tab2.setTabListener(this);
		getSupportActionBar().addTab(tab2);
		Bundle args3 = new Bundle();
		args3.putString("keyT", getString(R.string.preference));	
		mTabsAdapter.addTab(device_preference.class, args3, "prefs");
		ActionBar.Tab tab3 =  getSupportActionBar().newTab();
		tab3.setText("Настройки");
		tab3.setIcon(R.drawable.tb_icon_conf);
		tab3.setTag("prefs");
		tab3.setTabListener(this);
		getSupportActionBar().addTab(tab3);	
	}
	
	/**
	 * Takes the device held in the Singleton and rebuilds the header and indicators from it.
	 */
	public void newTitle()
	{
		current = singleton.current;
		SetCustomActionBar();
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, for example after returning from another screen, so the first
		// tab's unread count is refreshed. It is skipped until the tabs exist and the database
		// helper has been created.
		if (getSupportActionBar().getTabAt(0) != null)
		{
			if (db != null)
			{
				db.open();
				current = db.getDeviceById(id);
				unread_count = db.getUnreadEventsCount(id);
				singleton.current_alliases = db.getDeviceAliases(current.id);
				db.close();
				if (unread_count > 0){
					getSupportActionBar().getTabAt(0).setText("Журнал("+unread_count.toString()+")");
				}
				else{
					getSupportActionBar().getTabAt(0).setText("Журнал");
				}
			}
		}
	}
	
	@Override
	public void newEvent(Integer code_event) {
		// Only code 1 is handled; any other code does nothing.
		switch(code_event)
		{
		case 1:
			// The log is reloaded only when its tab is the one selected.
			if (mActionBar.getSelectedNavigationIndex() == 0)
			{
				// The log fragment is found by the tag that FragmentPagerAdapter gives it. The
				// lookup is null until the pager has created that page.
				log log_events = (log)getSupportFragmentManager().findFragmentByTag(makeFragmentName(mViewPager.getId(), 0));
				if (log_events != null)
					{
						log_events.ReloadData();
					}
			}
			if (getSupportActionBar().getTabAt(0) != null)
			{
				if (db != null)
				{
					db.open();
					current = db.getDeviceById(id);
					unread_count = db.getUnreadEventsCount(id);
					singleton.current_alliases = db.getDeviceAliases(current.id);
					db.close();
					if (unread_count > 0){
						getSupportActionBar().getTabAt(0).setText("Журнал("+unread_count.toString()+")");
					}
					else{
						getSupportActionBar().getTabAt(0).setText("Журнал");
					}
				}
			}
			// The device is read again so that the indicators show its new warning and lock state.
			// Any exception here is caught and ignored, leaving the header as it was.
			try{
				if (id != null)
				{
					db.open();
					current = db.getDeviceById(id);
					db.close();
				}
				SetIndicators();
			}
			catch (Exception e){
				
			}
			
			break;
		}
	}
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tab", mTabHost.getCurrentTabTag());
    }

    
    @Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Moves the pager to the selected tab's index. Selecting the log tab also reloads its
		// events.
		mViewPager.setCurrentItem(mActionBar.getSelectedNavigationIndex());
		tab.select();
		if (mActionBar.getSelectedNavigationIndex() == 0)
		{
			log log_events = (log)getSupportFragmentManager().findFragmentByTag(makeFragmentName(mViewPager.getId(), 0));
			
			if (log_events != null)
				{
					log_events.ReloadData();
				}
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// When the index read here is 2 (the settings page) and device_preference.edit is true,
		// the settings fragment is asked to show its save dialog.
		if (mActionBar.getSelectedNavigationIndex() == 2)
		{
			device_preference dev_pref = (device_preference)getSupportFragmentManager().findFragmentByTag(makeFragmentName(mViewPager.getId(), 2));
				if (dev_pref != null)
				{
					if(device_preference.edit == true)
					dev_pref.showSaveDialog();
				}
		}
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}
	
	/**
	 * Pager adapter built from a list of TabInfo records. The constructor attaches it to the pager
	 * as adapter and page listener, so swipes update the action bar selection through
	 * onPageSelected.
	 */
	public static class TabsAdapter extends FragmentPagerAdapter 
			implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener{
		private final Context mContext;
		private final ActionBar actionBar;
		private final ArrayList<TabInfo> mTabs = new ArrayList<TabsAdapter.TabInfo>();
		private final ViewPager mViewPager;
		
		/**
		 * Fixed record holding a page's tag, fragment class and arguments.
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
	 };
	 
		/**
		 * Makes empty, zero-sized views to use as TabHost tab content.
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
		public TabsAdapter(FragmentActivity activity, final ActionBar actionBar, ViewPager pager) {
			super(activity.getSupportFragmentManager());
			this.actionBar = actionBar;
			mContext = activity;
			mViewPager = pager;
			// The adapter is attached at construction, so pages appear as addTab adds them.
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);
		}
		
		public void addTab(Class<?> clss, Bundle args, String tag) {
			TabInfo info = new TabInfo(tag, clss, args);
			
			mTabs.add(info);
			// Lets the pager pick up the new page count.
			notifyDataSetChanged();
		}
		
		
		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter adds the fragment under the tag
			// "android:switcher:<pager id>:<position>". The activity finds pages only through
			// these tags.
			TabInfo info = mTabs.get(position);
			// Creates the fragment by class name with its stored arguments, whenever the pager
			// needs that page.
			Fragment fragment =  Fragment.instantiate(mContext, info.clss.getName(), info.args);
			return fragment;
		}

		@Override
		public void onTabChanged(String tabId) {
			// Moves the pager to the action bar's index, then sets the action bar from the pager's
			// current item.
			mViewPager.setCurrentItem(actionBar.getSelectedNavigationIndex());
			actionBar.setSelectedNavigationItem(mViewPager.getCurrentItem());
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageSelected(int position) {
			// Keeps the tab selection in step when the user swipes between pages.
			actionBar.setSelectedNavigationItem(position);
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}
	
	 /**
	  * Must stay identical to the tag FragmentPagerAdapter gives each page, or the
	  * findFragmentByTag lookups return null. Example: viewId 7, index 2 gives "android:switcher:7:2".
	  */
	 private static String makeFragmentName(int viewId, int index)
	    {
	        return "android:switcher:" + viewId + ":" + index;
	    }
	 
	
	
}
