/*
 * Polls the ticket service every three seconds on a background thread and reports each boolean
 * result to a listener on the UI thread. The constructor's isSecondCheck flag picks the
 * first-check or second-check endpoint for the whole life of the task. Polling continues until the
 * task is cancelled.
 */
package com.valtalor.arca.app.tickets;

import android.os.AsyncTask;

import com.valtalor.arca.models.User;
import com.valtalor.arca.services.TicketsService;

public class TicketCheckerTask extends AsyncTask<Void, Boolean, Void> {
    /**
     * If set to true, the first check reports success every time without calling the service.
     */
    private static final boolean CHECK_SKIP = false;

    private User mUser;
    private String mTickets;
    private OnCheckedListener mListener;
    private boolean mIsSecondCheck;

    public TicketCheckerTask(User user, String tickets, boolean isSecondCheck, OnCheckedListener listener) {
        super();
        mUser = user;
        mTickets = tickets;
        mIsSecondCheck = isSecondCheck;
        mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Loops until cancelled; cancel(true) interrupts the sleep, and the resulting
            // InterruptedException leaves the loop through the catch.
            while (!isCancelled()) {
                Thread.sleep(3000);
                if (mIsSecondCheck) {
                    // publishProgress passes each result to onProgressUpdate on the UI thread;
                    // results keep arriving after a success until the caller cancels the task.
                    publishProgress(TicketsService.checkSecondTicketTransaction(mUser.id, mUser.token, mTickets));
                } else {
                    publishProgress(CHECK_SKIP || TicketsService.checkTicketTransaction(mUser.id, mUser.token, mTickets));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Boolean... values) {
        super.onProgressUpdate(values);
        if (values.length > 0 && mListener != null) {
            mListener.onChecked(values[0]);
        }
    }

    public interface OnCheckedListener {
        void onChecked(boolean successful);
    }
}
