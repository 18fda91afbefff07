/*
 * Shows the list of devices read from navtelecom_db and keeps the activity's list, the adapter and
 * Singleton's devices pointing at the same freshly loaded list. The list is reloaded after a
 * deletion, after an add returns RESULT_OK, on every resume, and when SMSParser reports event 110
 * or 111 through newEvent. The database is opened and closed around each query, and Init must run
 * in onCreate before any reload because the reloads use the db and adapter it creates. The static
 * helpers walk the platform action bar's views by reflection, keeping each menu item's left icon
 * at its intrinsic size and zeroing its top and bottom padding.
 */
package ru.sc72.navtelecom.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import ru.sc72.navtelecom.R;
import ru.sc72.navtelecom.Singleton;
import ru.sc72.navtelecom.activity.base_activity.NavtelecomBaseActivity;
import ru.sc72.navtelecom.adapters.device_adapter;
import ru.sc72.navtelecom.database.navtelecom_db;
import ru.sc72.navtelecom.intefface.NotifiInterface;
import ru.sc72.navtelecom.models.device;
import ru.sc72.navtelecom.parsers.SMSParser;

/**
 * Implements NotifiInterface so that SMSParser can push event codes to the visible list through
 * newEvent.
 */
public class MainActivity extends NavtelecomBaseActivity implements NotifiInterface {
    public static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    public static final String StartParser = "android.permission.RECEIVE_BOOT_COMPLETED";
    /**
     * Set to this activity in onCreate; used for intents and Singleton.getInstance from inside
     * anonymous listeners, where this would mean the listener.
     */
    Context _context;
    Button add;
    ListView device_list;
    /**
     * Each reload replaces this reference and hands the same list to Singleton and to the adapter,
     * so all three hold one list object.
     */
    ArrayList<device> devices;
    navtelecom_db db;
    device_adapter adapter;
    /**
     * Request code 1 passed to startActivityForResult and compared again in onActivityResult.
     */
    public int requestAddDevice = 1;
    private LayoutInflater mInflater;
    private View mCustomView;
    private TextView mTitleTextView;
    private ActionBar mActionBar;
    private TextView mTitleTypeTextView;


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the views are inflated with
        // it.
        this.setTheme(R.style.Theme_AndroidDevelopers);
        super.onCreate(savedInstanceState);
        Toast.makeText(getApplicationContext(), "service start", Toast.LENGTH_LONG).show();
        setContentView(R.layout.main);
        _context = this;
        // Registers this activity as the receiver of SMSParser events through a static field, so
        // newEvent is called on the most recently created instance; onDestroy clears it.
        SMSParser.event_delegate = this;
        ComponentName receiver = new ComponentName(this, MainActivity.class);
        PackageManager pm = getPackageManager();

        // Enables the MainActivity component itself; DONT_KILL_APP keeps the running process alive
        // while the component state changes.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        InitCustomActionBar();
        Init();
    }

    public void InitCustomActionBar() {
        mActionBar = getSupportActionBar();
        mActionBar.setLogo(R.drawable.logo);
        mActionBar.setDisplayShowTitleEnabled(false);
        mInflater = LayoutInflater.from(this);
        // Inflated with a null parent, so layout attributes on the layout's root view are not
        // applied; the action bar supplies its own layout.
        mCustomView = mInflater.inflate(R.layout.main_device_action_bar, null);

        mTitleTextView = (TextView) mCustomView.findViewById(R.id.nameDeviceActionBar);
        mTitleTextView.setText(getResources().getString(R.string.app_name));
        mTitleTypeTextView = (TextView) mCustomView.findViewById(R.id.typeDeviceActionBar);
        mTitleTypeTextView.setText("NAVTELECOM");
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
    }

    public void Init() {
        // Copies the sort, sound and vibration settings into Singleton's static fields before any
        // list is built.
        Singleton.sort = getSort();
        Singleton.sound = getSound();
        Singleton.vibro = getVibro();
        db = new navtelecom_db(this);
        device_list = (ListView) findViewById(R.id.device_list);
        // addStandartDeviceTypes runs on every onCreate, before the device list is read in the
        // same open session.
        db.open();
        db.addStandartDeviceTypes();
        devices = db.getDevices();
        db.close();
        // Publishes the list to the shared Singleton so that other screens see the same devices.
        Singleton.getInstance(_context).devices = devices;
        adapter = new device_adapter(this, devices);
        device_list.setAdapter(adapter);
        device_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                // The position is captured here so that the Ok callback deletes the item that was
                // long-pressed; the devices field itself is read again when Ok is clicked.
                Integer delete_item = position;
                AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);
                // Not cancelable, so the dialog closes only through Ok or Отмена.
                adb.setCancelable(false);
                adb.setTitle("Подтвердите удаление");
                adb.setMessage("Вы действительно хотите удалить устройство " + MainActivity.this.devices.get(position).name + "?");
                adb.setPositiveButton("Ок", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        db.open();
                        // Deletes by the device id, then reloads the whole list from the database
                        // instead of removing one entry, so the screen shows the database order
                        // after the change.
                        db.deleteDevice(devices.get(delete_item).id);
                        devices = db.getDevices();
                        db.close();
                        Singleton.getInstance(_context).devices = devices;
                        adapter.SetArray(devices);
                        adapter.notifyDataSetChanged();
                        device_list.setAdapter(adapter);
                    }
                });
                adb.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                adb.create().show();
                return true;
            }
        });


        device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long rowId) {
                // A warning flag of 1 is cleared to 0 in the database before the device screen
                // opens; the in-memory item keeps 1 until the reload in onResume.
                if (devices.get(position).warning == 1) {
                    db.open();
                    db.updateDeviceWarning(devices.get(position).id, 0);

                    db.close();
                }
                Intent manage = new Intent(MainActivity.this, ManageActivity.class);
                // The device id is passed as a String extra under the key "id".
                manage.putExtra("id", devices.get(position).id.toString());
                startActivity(manage);
            }
        });


        add = (Button) findViewById(R.id.add_device);
        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent add_device1 = new Intent(_context, add_device.class);
                // The result arrives in onActivityResult with requestAddDevice as the request
                // code.
                startActivityForResult(add_device1, requestAddDevice);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestAddDevice) {
            // Only RESULT_OK triggers a reload; a cancelled add leaves the list as it is.
            if (resultCode == Activity.RESULT_OK) {
                db.open();
                devices = db.getDevices();
                db.close();
                Singleton.getInstance(_context).devices = devices;
                adapter.SetArray(devices);
                adapter.notifyDataSetChanged();
                device_list.setAdapter(adapter);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each menu item's default view is replaced by a custom image-button action view, so each
        // click is handled by a listener set on that view.
        getSupportMenuInflater().inflate(R.menu.main_menu, menu);
        LayoutInflater li = LayoutInflater.from(this);
        MenuItem item = menu.findItem(R.id.menu_info);
        View actionView = li.inflate(R.layout.custom_action_button, null);
        ImageButton imageButton = (ImageButton) actionView.findViewById(R.id.custom_action_bar_button);
        imageButton.setImageResource(R.drawable.icon_main_info);
        item.setActionView(actionView);
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent info = new Intent(_context, InformationActivity.class);
                startActivity(info);
            }
        });

        MenuItem item_pref = menu.findItem(R.id.menu_pref);
        View pref_view = li.inflate(R.layout.custom_action_button, null);
        ImageButton imageButtonpref = (ImageButton) pref_view.findViewById(R.id.custom_action_bar_button);
        imageButtonpref.setImageResource(R.drawable.icon_main_conf);
        item_pref.setActionView(pref_view);
        item_pref.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent info = new Intent(_context, program_preference.class);
                startActivity(info);
            }
        });

        // Returns the base class's result, which decides whether the menu is shown.
        return (super.onCreateOptionsMenu(menu));
    }


    /**
     * Called when the activity has become visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        // getLock and getPass both have to return true before the password screen is started.
        if (getLock(this)) {
            if (getPass()) {
                Intent check_pass = new Intent(this, check_password.class);
                // REORDER_TO_FRONT brings an already running check_password to the front instead
                // of stacking another instance; NEW_TASK lets the start come from outside the
                // usual task flow.
                check_pass.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(check_pass);
            }
        }
        // onResume also runs right after onCreate, so the list is read twice on first launch; the
        // reload shows changes made on other screens, such as a cleared warning flag.
        if (adapter != null) {
            db.open();
            devices = db.getDevices();
            db.close();
            Singleton.getInstance(_context).devices = devices;
            adapter.SetArray(devices);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the static delegate so SMSParser no longer calls into this activity once it is
        // destroyed.
        SMSParser.event_delegate = null;
        super.onDestroy();
    }

    @Override
    public void newEvent(Integer code_event) {
        // The Integer is unboxed for the switch, so a null code would throw NullPointerException;
        // both handled codes reload the list the same way, and any other code is ignored.
        switch (code_event) {
            case 110: {
                db.open();
                devices = db.getDevices();
                db.close();
                adapter.SetArray(devices);
                Singleton.getInstance(_context).devices = devices;
                adapter.notifyDataSetChanged();
                break;
            }
            case 111: {
                db.open();
                devices = db.getDevices();
                db.close();
                Singleton.getInstance(_context).devices = devices;
                adapter.SetArray(devices);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Opens a map through a geo URI built from fixed coordinates and a fixed label, with zoom 16.
     */
    public void ShowMap() {
        double latitude = 40.714728;
        double longitude = -73.998672;

        // label
        String label = "ABC Label";

        // Create geo uri
        String uriBegin = "geo:" + latitude + "," + longitude;

        // What to show on the map
        String query = latitude + "," + longitude + "(" + label + ")";

        // Uri.encode turns the comma into %2C and the space into %20 and leaves digits, the minus
        // sign, dots and parentheses as they are, so the query becomes
        // 40.714728%2C-73.998672(ABC%20Label).
        String encodedQuery = Uri.encode(query);

        // A parameter to set start position and zoom level
        String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";

        Uri uri = Uri.parse(uriString);

        // Show the map
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Throws ActivityNotFoundException if no installed app handles ACTION_VIEW for a geo URI.
        startActivity(intent);
    }



    /**
     * Does nothing below API 17; on newer versions it reaches the action bar through the content
     * frame's parent LinearLayout, and any exception, such as a missing internal class, is
     * swallowed.
     */
    public static void updateActionBar(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }

        try {
            View content = activity.findViewById(android.R.id.content);
            if (content instanceof FrameLayout) {
                FrameLayout contentFrameLayout = (FrameLayout) content;
                ViewParent parent = contentFrameLayout.getParent();
                if (parent instanceof LinearLayout) {
                    LinearLayout parentLinearLayout = (LinearLayout) parent;

                    // These internal platform class names are looked up at run time; if one is
                    // missing, ClassNotFoundException goes to the catch below and nothing is
                    // changed.
                    Class<?> actionBarContainerClass = Class.forName("com.android.internal.widget.ActionBarContainer");
                    Class<?> actionBarViewClass = Class.forName("com.android.internal.widget.ActionBarView");
                    Class<?> actionMenuViewClass = Class.forName("com.android.internal.view.menu.ActionMenuView");
                    Class<?> actionMenuItemViewClass = Class.forName("com.android.internal.view.menu.ActionMenuItemView");

                    int childCount = parentLinearLayout.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View parentLinearLayoutChild = parentLinearLayout.getChildAt(i);

                        handleParentLinearLayoutChild(actionBarContainerClass, actionBarViewClass, actionMenuViewClass,
                                actionMenuItemViewClass, parentLinearLayoutChild);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private static void handleParentLinearLayoutChild(Class<?> actionBarContainerClass, Class<?> actionBarViewClass,
                                                      Class<?> actionMenuViewClass, Class<?> actionMenuItemViewClass,
                                                      View parentLinearLayoutChild) {
        // The match uses equals on the exact class, so subclasses of the container are skipped.
        if (parentLinearLayoutChild instanceof FrameLayout
                && parentLinearLayoutChild.getClass().equals(actionBarContainerClass)) {
            FrameLayout actionBarContainer = (FrameLayout) parentLinearLayoutChild;
            int actionBarContainerChildCount = actionBarContainer.getChildCount();
            for (int i = 0; i < actionBarContainerChildCount; i++) {
                View actionBarContainerChild = actionBarContainer.getChildAt(i);
                handleActionBarContainerChild(actionBarViewClass, actionMenuViewClass, actionMenuItemViewClass,
                        actionBarContainerChild);
            }
        }
    }

    private static void handleActionBarContainerChild(Class<?> actionBarViewClass, Class<?> actionMenuViewClass,
                                                      final Class<?> actionMenuItemViewClass, View actionBarContainerChild) {
        if (actionBarContainerChild instanceof ViewGroup
                && actionBarContainerChild.getClass().equals(actionBarViewClass)) {
            ViewGroup actionBarView = (ViewGroup) actionBarContainerChild;
            final Class<?> finalActionMenuItemViewClass = actionMenuItemViewClass;
            final Class<?> finalActionMenuViewClass = actionMenuViewClass;
            // A ViewGroup holds one hierarchy listener, so this replaces any existing one; it
            // catches menu views added after this call, and the loop below handles the children
            // already present.
            actionBarView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    handleActionBarViewChild(child, finalActionMenuViewClass, finalActionMenuItemViewClass);
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });

            int actionBarViewCount = actionBarView.getChildCount();
            for (int i = 0; i < actionBarViewCount; i++) {
                View child = actionBarView.getChildAt(i);
                handleActionBarViewChild(child, actionMenuViewClass, actionMenuItemViewClass);
            }
        }
    }

    /**
     * Same pattern one level down: it handles the item views already in the menu view and those
     * added later.
     */
    final private static void handleActionBarViewChild(View child, Class<?> actionMenuViewClass,
                                                       final Class<?> actionMenuItemViewClass) {
        try {
            if (child instanceof LinearLayout && child.getClass().equals(actionMenuViewClass)) {
                final LinearLayout actionMenuView = (LinearLayout) child;
                // Set on the menu view so that item views created after the menu is rebuilt are
                // also adjusted.
                actionMenuView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        handleActionMenuViewChild(child, actionMenuItemViewClass);
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });

                int actionMenuViewCount = actionMenuView.getChildCount();
                for (int i = 0; i < actionMenuViewCount; i++) {
                    View menuViewChild = actionMenuView.getChildAt(i);
                    handleActionMenuViewChild(menuViewChild, actionMenuItemViewClass);
                }
            }
        } catch (Exception e) {
        }
    }

    final private static void handleActionMenuViewChild(View child, Class<?> actionMenuItemViewClass) {
        try {
            if (child instanceof TextView && child.getClass().equals(actionMenuItemViewClass)) {
                TextView menuViewChild = (TextView) child;
                // Index 0 is the left drawable; if it is null, the next line throws a
                // NullPointerException, which is caught, and the item is left unchanged.
                Drawable leftDrawable = menuViewChild.getCompoundDrawables()[0];
                int intrinsicWidth = leftDrawable.getIntrinsicWidth();
                int intrinsicHeight = leftDrawable.getIntrinsicHeight();
                // Bounds come from the drawable's own size, e.g. a 48×48 icon gets (0, 0, 48, 48);
                // setCompoundDrawables uses these bounds as given, and the top, right and bottom
                // drawables are dropped.
                leftDrawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                menuViewChild.setCompoundDrawables(leftDrawable, null, null, null);
                // Keeps the horizontal padding and sets the top and bottom padding to 0.
                menuViewChild.setPadding(menuViewChild.getPaddingLeft(), 0, menuViewChild.getPaddingRight(), 0);
                // invalidate redraws the view and requestLayout measures it again with the new
                // padding and bounds.
                menuViewChild.invalidate();
                menuViewChild.requestLayout();
            }
        } catch (Exception e) {
        }
    }

}
