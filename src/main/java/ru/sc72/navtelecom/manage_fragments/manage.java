/*
 * Shows one list that switches between a command adapter and a request adapter, driven by a
 * segmented radio group. Init creates both adapters, shows commands first and registers this
 * fragment as the group's listener. onResume rebuilds only the command adapter and reattaches
 * whichever adapter matches the checked button. onCheckedChanged swaps the adapter when the
 * selection changes.
 */
package ru.sc72.navtelecom.manage_fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.makeramen.segmented.SegmentedRadioGroup;

import ru.sc72.navtelecom.R;
import ru.sc72.navtelecom.Singleton;
import ru.sc72.navtelecom.adapters.CommandAdapter;
import ru.sc72.navtelecom.adapters.RequestAdapter;
import ru.sc72.navtelecom.database.navtelecom_db;

public class manage extends SherlockFragment implements RadioGroup.OnCheckedChangeListener {
    navtelecom_db db;
    LinearLayout main;
    Context _context;
    ListView lv;
    LayoutInflater inflater;
    SegmentedRadioGroup segmentText;
    Animation animation;
    CommandAdapter commandAdapter;
    RequestAdapter requestAdapter;

    ProgressDialog pd;
    Singleton singleton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.manage, container, false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Init();
    }

    public void Init(){
        _context = getActivity();
        singleton = Singleton.getInstance(_context);
        inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lv = (ListView)getView().findViewById(R.id.managelist);
        commandAdapter = new CommandAdapter(_context);
        requestAdapter = new RequestAdapter(_context);
        lv.setAdapter(commandAdapter);
        segmentText = (SegmentedRadioGroup) getView().findViewById(R.id.segment_text);
        segmentText.setOnCheckedChangeListener(this);
        animation =  AnimationUtils.loadAnimation(_context, R.anim.right);

    }

    public void onResume() {
        super.onResume();
        // The check skips this until Init has set the list and context.
        if(lv != null && _context != null){
            // Only the command adapter is recreated on resume; the request adapter built in Init
            // is reused.
            commandAdapter = new CommandAdapter(_context);
            // Any checked id other than button_one selects the request list here, whereas
            // onCheckedChanged reacts only to button_one and button_two.
            if(segmentText.getCheckedRadioButtonId() == R.id.button_one){
                lv.setAdapter(commandAdapter);
            }else lv.setAdapter(requestAdapter);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The reference check limits the handler to the segmented group this fragment registered
        // with.
        if (radioGroup == segmentText) {
            if (i == R.id.button_one) {
                lv.setAdapter(commandAdapter);
            } else if (i == R.id.button_two) {
                lv.setAdapter(requestAdapter);
            }
        }
    }
}
