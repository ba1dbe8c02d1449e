/*
 * Shows one calendar event, adding two action bar actions and an event-specific time line. The
 * event arrives as a serialized "item" argument, and onCreate casts the inherited item and builds
 * the contact dialog once. onCreateOptionsMenu wires an "add to calendar" action unless isAmazon
 * is set, and wires the contact action only when a name, phone or email exists, otherwise removing
 * it. The dialog is shown only while the fragment is visible and is dismissed in onInvisible.
 * generateTimeStringForItem replaces the base time text with short times for today and full dates
 * otherwise.
 */
package com.lee.news.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.lee.news.R;
import com.lee.news.model.BloxContent;
import com.lee.news.model.CalendarEvent;
import com.lee.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarEventFragment extends BloxDisplayItemFragment {

    private static final String TAG = LogUtils.makeLogTag("CalendarEventFragment");
    private static final Locale locale = Locale.US;

    private Dialog cDialog;
    private CalendarEvent mEvent;
    /**
     * Both formatters are static and shared by every instance. TODAY_FORMAT gives hour, minutes
     * and AM/PM, such as "3:05 PM"; NOT_TODAY_FORMAT puts month/day/two-digit year before that.
     */
    private static final SimpleDateFormat TODAY_FORMAT = new SimpleDateFormat(
            "h:mm a", locale);
    private static final SimpleDateFormat NOT_TODAY_FORMAT = new SimpleDateFormat(
            "M/d/yy h:mm a", locale);

    public static CalendarEventFragment newInstance(CalendarEvent item) {
        CalendarEventFragment pageFragment = new CalendarEventFragment();

        Bundle args = new Bundle();
        // The event is stored under "item" with putSerializable, so CalendarEvent must stay
        // Serializable.
        args.putSerializable("item", item);
        pageFragment.setArguments(args);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mEvent = (CalendarEvent) item;
        // The dialog's message text and buttons are fixed here from the contact fields as they are
        // now. The Call and Email handlers read the phone and email again when tapped.
        cDialog = generateContactDialogForEvent((CalendarEvent) item);
    }

    @Override
    protected String getItemContent(){
        // item may not be set yet when this runs, so it is loaded through getItem() first.
        if(item == null){
            item = getItem();
        }
        CalendarEvent mEvent = (CalendarEvent) item;
        return mEvent.getBody();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if(item == null){
            item = getItem();
        }
        // Latitude and longitude are captured as finals for the listener and are used only when
        // the event has no street address.
        final String mLat = item.getLatitude();
        final String mLng = item.getLongitude();

        // When isAmazon is set, the add-to-calendar action is removed instead of wired.
        if(!isAmazon){
            menu.findItem(R.id.menu_event).setOnMenuItemClickListener(
                    new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            CalendarEvent mEvent = (CalendarEvent) item;
                            Intent calIntent = new Intent(Intent.ACTION_INSERT);
                            calIntent.setType("vnd.android.cursor.item/event");
                            calIntent.putExtra("title", mEvent.getTitle());
                            String eAdd;
                            StringBuffer locString = new StringBuffer();
                            // City, state and zip are appended only after a street address. For
                            // example, address "1 Main St", city "Springfield", state "IL", no zip
                            // and venue "Hall" give "1 Main St, Springfield, IL (Hall)". With no
                            // address, coordinates are used, such as "41.1, -87.2". With neither,
                            // the venue name stands alone.
                            if((eAdd = mEvent.getVenue_address()) != null && !eAdd.isEmpty()){
                                locString.append(eAdd);
                                if((eAdd = mEvent.getVenue_city())!= null && !eAdd.isEmpty()){
                                    locString.append(", ").append(eAdd);
                                }
                                if((eAdd = mEvent.getVenue_state())!= null && !eAdd.isEmpty()){
                                    locString.append(", ").append(eAdd);
                                }
                                if((eAdd = mEvent.getVenue_zip())!= null && !eAdd.isEmpty()){
                                    locString.append(", ").append(eAdd);
                                }
                            }
                            else if(mLat != null && !mLat.isEmpty() && mLng != null && !mLng.isEmpty()){
                                locString.append(mLat).append(", ").append(mLng);
                            }
                            if((eAdd = mEvent.getVenue_name())!= null && !eAdd.isEmpty()){
                                if(locString.length() > 0){
                                    locString.append(" (").append(eAdd).append(")");
                                }
                                else{
                                    locString.append(eAdd);
                                }
                            }
                            // The location extra is omitted entirely when nothing was gathered.
                            if(locString.length() > 0){
                                calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, locString.toString());
                            }
                            // The body is HTML, so it is converted to plain text before it goes
                            // into the calendar description.
                            calIntent.putExtra("description", Html.fromHtml(mEvent.getBody()).toString());
                            calIntent.putExtra("allDay", mEvent.isAllDay());

                            Calendar calDate = Calendar.getInstance();
                            // The start and end times are each sent only when present.
                            if (mEvent.getStartTime() != null) {
                                calDate.setTime(mEvent.getStartTime());
                                // The Calendar is used only to turn the Date into epoch
                                // milliseconds for the insert intent.
                                calIntent.putExtra("beginTime", calDate.getTimeInMillis());
                            }
                            if (mEvent.getEndtime() != null) {
                                calDate = Calendar.getInstance();
                                calDate.setTime(mEvent.getEndtime());
                                calIntent.putExtra("endTime", calDate.getTimeInMillis());
                            }

                            startActivity(calIntent);
                            return true;
                        }
                    });
        }
        else{
            menu.removeItem(R.id.menu_event);
        }

        CalendarEvent mEvent = (CalendarEvent) item;
        String cName = mEvent.getContact_name();
        String cPhone = mEvent.getContact_phone();
        String cEmail = mEvent.getContact_email();
        // The contact action is kept if at least one of name, phone or email is non-empty,
        // matching what the dialog can show.
        if((cName != null && !cName.isEmpty()) ||
                (cPhone != null && !cPhone.isEmpty()) ||
                (cEmail != null && !cEmail.isEmpty())){
            menu.findItem(R.id.menu_contact).setOnMenuItemClickListener(
                    new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // This check stops the dialog from being shown twice or while this
                            // page is not the visible one.
                            if (!cDialog.isShowing() && fragmentVisible) {
                                cDialog.show();
                            }
                            // Returning false leaves the click unconsumed, so normal menu handling
                            // may still run.
                            return false;
                        }
                    });
        }
        else{
            // For fragments that inherent ActionMenuItems
            // if we don't have the necessary data, we need to remove it
            menu.removeItem(R.id.menu_contact);
        }
    }

    @Override
    public void onVisible(){
        super.onVisible();
        trackView();
    }

    @Override
    protected void trackView() {
        super.trackView();
        // The base tracking runs first, then the event itself is tracked.
        tracker.track((CalendarEvent) item);
    }

    @Override
    public void onInvisible(){
        super.onInvisible();
        // The dialog is dismissed when the page becomes invisible so it does not stay over another
        // page.
        if(cDialog != null && cDialog.isShowing()){
            cDialog.dismiss();
        }
    }

    /**
     * Builds a message with one line each for name, phone and email, in that order, skipping empty
     * fields. A Call button is added only with a phone, an Email button only with an email, and a
     * Done button always.
     */
    protected Dialog generateContactDialogForEvent(final CalendarEvent item){

        String cName = item.getContact_name();
        String cPhone = item.getContact_phone();
        String cEmail = item.getContact_email();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        StringBuffer mMessage = new StringBuffer();
        if(cName != null && !cName.isEmpty()){
            mMessage.append(cName);
        }
        // For example, a name and phone with no email give "<name>\nPhone: <phone>" with Call and
        // Done buttons. The newline is added only when an earlier line exists.
        if(cPhone != null && !cPhone.isEmpty()){
            if(mMessage.length() > 0){
                mMessage.append("\n");
            }
            mMessage.append("Phone: " + cPhone);
            builder.setNegativeButton("Call", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    Intent callIntent = new Intent(Intent.ACTION_VIEW);
                    // A tel: URI with ACTION_VIEW opens the dialer with the number filled in
                    // rather than placing the call.
                    callIntent.setData(Uri.parse("tel:" + item.getContact_phone()));
                    startActivity(callIntent);

                }
            });
        }
        if(cEmail != null && !cEmail.isEmpty()){
            if(mMessage.length() > 0){
                mMessage.append("\n");
            }
            mMessage.append("Email: " + cEmail);
            builder.setNeutralButton("Email", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // ACTION_SENDTO with a mailto URI limits the chooser to email apps, and the
                    // event title is used as the subject.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri
                            .fromParts("mailto", item.getContact_email(), null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, item.getTitle());
                    startActivity(Intent.createChooser(emailIntent, "Send email..."));
                }
            });
        }
        // With no contact fields, the dialog has only its title and Done button.
        if(mMessage.length() > 0) {
            builder.setMessage(mMessage.toString());
        }

        builder.setTitle("Contact: " + item.getTitle())
                .setPositiveButton("Done", null);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    protected StringBuffer generateTimeStringForItem(BloxContent item){

        SimpleDateFormat dateFormat;
        StringBuffer timeString = new StringBuffer();
        CalendarEvent mEvent = (CalendarEvent) item;

        // All-day events show only "All Day". A non-all-day event with no start time yields an
        // empty buffer.
        if (mEvent.isAllDay()) {
            timeString.append("All Day");
        } else {
            if (mEvent.getStartTime() != null) {
                boolean sameDay;
                Calendar contentCalendar = Calendar.getInstance();
                Calendar todayCalendar = Calendar.getInstance();
                contentCalendar.setTime(mEvent.getStartTime());
                // A time counts as "today" only if its era, year and day of year match the current
                // date.
                sameDay = contentCalendar.get(Calendar.ERA) == todayCalendar.get(Calendar.ERA)
                        && contentCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)
                        && contentCalendar.get(Calendar.DAY_OF_YEAR) == todayCalendar
                        .get(Calendar.DAY_OF_YEAR);
                if (sameDay) {
                    dateFormat = TODAY_FORMAT;
                } else {
                    dateFormat = NOT_TODAY_FORMAT;
                }
                // For example, a start today at 9:00 and an end tomorrow at 11:30 give "9:00 AM to
                // <M/d/yy> 11:30 AM".
                timeString.append(dateFormat.format(mEvent.getStartTime()));

                if (mEvent.getEndtime() != null) {
                    // contentCalendar is reused for the end time. The end is compared with today,
                    // not with the start, so an event wholly on a future day shows full dates on
                    // both sides.
                    contentCalendar.setTime(mEvent.getEndtime());
                    sameDay = contentCalendar.get(Calendar.ERA) == todayCalendar.get(Calendar.ERA)
                            && contentCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)
                            && contentCalendar.get(Calendar.DAY_OF_YEAR) == todayCalendar
                            .get(Calendar.DAY_OF_YEAR);
                    if (sameDay) {
                        dateFormat = TODAY_FORMAT;
                    } else {
                        dateFormat = NOT_TODAY_FORMAT;
                    }
                    timeString.append(" to ").append(dateFormat.format(mEvent.getEndtime()));
                }

            }
        }

        return timeString;
    }
}
