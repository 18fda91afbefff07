/*
 * Lists logged events for the Singleton's current device. Init stores the context, creates the
 * database helper and wires item clicks. onResume and ReloadData load the events with getEvents
 * and replace the LogAdapter each time. Tapping a row stores that message in the Singleton, marks
 * it read and opens DetailEvent.
 */
package ru.sc72.navtelecom.manage_fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

import ru.sc72.navtelecom.R;
import ru.sc72.navtelecom.Singleton;
import ru.sc72.navtelecom.activity.DetailEvent;
import ru.sc72.navtelecom.adapters.LogAdapter;
import ru.sc72.navtelecom.database.navtelecom_db;
import ru.sc72.navtelecom.models.Message.Message;

public class log extends SherlockFragment{
        navtelecom_db db;
        ListView event_log;
        Context _context;
        ArrayList<Message> events;
        LogAdapter adapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.log, container, false);
        }

        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            Init();
        }

    public void onResume() {
        super.onResume();
        // The check skips reloading until Init has set the database helper and the list.
        if(db != null && event_log != null){
            db.open();

            events = db.getEvents(Singleton.getInstance(_context).current.id);
            db.close();
            adapter = new LogAdapter(_context, events);
            event_log.setAdapter(adapter);
        }
    }

    public void Init(){
            _context = getActivity();
            db = new navtelecom_db(_context);
            event_log = (ListView) getView().findViewById(R.id.log_list);
            event_log.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The row index matches the events list because the adapter was built from
                    // that same list. Failures here are discarded, and DetailEvent still opens.
                    try{
                        Singleton.getInstance(_context).current_message = events.get(i);
                        db.open();
                        db.setReadMessage(Singleton.getInstance(_context).current_message.id);
                        db.close();
                    }catch (Exception e){}

                    Intent manage = new Intent(_context, DetailEvent.class);
                    startActivity(manage);

                }
            });
    }

    public void ReloadData(){

        // When the current device has warning equal to 1, it is reread from the database before
        // its events are loaded, so the Singleton's copy is current.
        if (Singleton.getInstance(_context).current.warning == 1) {
            db.open();
            Singleton.getInstance(_context).current = db.getDeviceById(Singleton.getInstance(_context).current.id);
            db.close();
        }


        if(db != null && event_log != null){
            db.open();
            events = db.getEvents(Singleton.getInstance(_context).current.id);
            db.close();
            adapter = new LogAdapter(_context, events);
            event_log.setAdapter(adapter);
        }
    }

}
