/*
 * Recomputes and saves today's water goal when its broadcast arrives. When the user has Google Fit
 * enabled, it also pulls recent weight and today's exercise time from the Fit History API into the
 * users table. onReceive loads the user, starts the Fit connection, saves the goal from the stored
 * sex, weight and exercise bonus, and then asks the client to disconnect. Because connect() is
 * asynchronous, the two Fit reads start later from onConnected and share mPendingFitResults. Each
 * answer updates both the in-memory user and the database, and whichever answers last disconnects.
 */
package info.misazo.gulp.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import info.misazo.gulp.db.GulpDb;
import info.misazo.gulp.obj.GUser;
import info.misazo.gulp.utils.GulpUtils;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoalUpdateReceiver extends BroadcastReceiver {

    /**
     * This is loaded in onReceive. The Fit result handlers later overwrite its weight and bonus,
     * so the synchronous path and the callbacks share it.
     */
    private GUser mUser;
    /**
     * This is set at the start of onReceive. Every Fit method checks it for null, so none of them
     * acts before a broadcast has arrived.
     */
    protected Context mContext;
    /**
     * The client is built lazily once and then reused. Connect and disconnect do nothing while it
     * is null.
     */
    private GoogleApiClient mClient;
    // Fit reads not yet answered; the client disconnects once both are in.
    private int mPendingFitResults;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        // With no stored user nothing happens: no goal is saved and Fit is never contacted.
        mUser = GulpUtils.loadUser(context, false);
        if (mUser != null) {
            if (mUser.getEnableGoogleFit()) {
                connectGoogleFit();
            }

            // The goal is computed right after connect() returns and before any Fit answer, so it
            // uses the weight and bonus already stored, not the ones fetched below.
            double dblGoal = GulpUtils.getGoal(mUser.getSex(), mUser.getWeightInKg(),
                    mUser.getExerciseMilliliterBonus());
            // Only a positive goal is saved, keyed by today's date formatted for the device
            // locale. A zero or negative goal writes nothing.
            if (dblGoal > 0) {
                GulpUtils.saveGoal(context, GulpUtils.getFormattedToday(context.getResources()
                        .getConfiguration().locale), dblGoal);
            }

            disconnectGoogleFit();
        }
    }

    protected void createGoogleFitClient() {
        if (mClient == null && mContext != null) {
            buildFitnessClient();
        }
    }

    public void connectGoogleFit() {
        createGoogleFitClient();
        if (mClient != null) {
            mClient.connect();
        }
    }

    public void disconnectGoogleFit() {
        if (mClient != null && mClient.isConnected()) {
            mClient.disconnect();
        }
    }

    /**
     * Both queries start from onConnected, so they run only after a successful connection.
     * Suspension and connection failure have no handling. The last answer disconnects the client,
     * as connect() is asynchronous and a disconnect called before then is skipped.
     */
    protected void buildFitnessClient() {
        // Create the Google API Client
        if (mContext != null) {
            mClient = new GoogleApiClient.Builder(mContext)
                    .addApi(Fitness.SENSORS_API)
                    .addApi(Fitness.HISTORY_API)
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"))
                    .addConnectionCallbacks(
                            new GoogleApiClient.ConnectionCallbacks() {
                                @Override
                                public void onConnected(Bundle bundle) {
                                    // The count is set before either query is issued, so the two
                                    // answers count down from 2 and the first one to arrive does
                                    // not disconnect.
                                    mPendingFitResults = 2;
                                    queryGoogleFitWeight();
                                    queryGoogleFitExercise();
                                }

                                @Override
                                public void onConnectionSuspended(int i) {

                                }
                            }
                    )
                    .addOnConnectionFailedListener(
                            new GoogleApiClient.OnConnectionFailedListener() {
                                // Called whenever the API client fails to connect.
                                @Override
                                public void onConnectionFailed(ConnectionResult result) {

                                }
                            }
                    )
                    .build();
        }
    }


    private void queryGoogleFitWeight() {
        if (mContext != null) {

            GregorianCalendar gcl = new GregorianCalendar(mContext.getResources()
                    .getConfiguration().locale);

            // The window runs back from now. Setting HOUR_OF_DAY to -7 on the lenient calendar
            // rolls into the previous day, so the start becomes 17:00 yesterday.
            long endTime = gcl.getTimeInMillis();
            gcl.set(GregorianCalendar.HOUR_OF_DAY, -7);
            gcl.set(GregorianCalendar.MINUTE, 0);
            gcl.set(GregorianCalendar.SECOND, 0);
            long startTime = gcl.getTimeInMillis();

            // Hourly buckets with the weight summary aggregate give one summary point for each
            // hour that has readings. setLimit(1) caps how many results come back.
            DataReadRequest requestWeight = new DataReadRequest.Builder()
                    .aggregate(DataType.TYPE_WEIGHT, DataType.AGGREGATE_WEIGHT_SUMMARY)
                    .bucketByTime(1, TimeUnit.HOURS)
                    .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                    .setLimit(1)
                    .build();

            com.google.android.gms.common.api.PendingResult<DataReadResult> pendingResult =
                    Fitness.HistoryApi.readData(mClient, requestWeight);
            pendingResult.setResultCallback(new ResultCallback<DataReadResult>() {
                @Override
                public void onResult(DataReadResult readDataResult) {

                    double dblWeightInKg = 0.0;
                    // Each data set that yields a value overwrites the weight from the previous
                    // one, so the last bucket with a reading wins. An empty or unparseable value
                    // is skipped, and with no readings at all the weight stays 0.0.
                    if (readDataResult.getBuckets().size() > 0) {
                        for (Bucket bucket : readDataResult
                                .getBuckets()) {
                            List<DataSet> dataSets = bucket.getDataSets();
                            for (DataSet dataSet : dataSets) {

                                String strDataSetsResult = processWeightRequest(dataSet);
                                if (strDataSetsResult != null && strDataSetsResult.trim().length() > 0) {
                                    try {
                                        dblWeightInKg = Double.parseDouble(strDataSetsResult);
                                    } catch (Exception e) {
                                    }
                                }

                            }
                        }
                    }

                    // This is called even when no weight was found. The user's in-memory weight
                    // then becomes 0.0, while the database write is skipped.
                    handleGoogleFitWeightResult(dblWeightInKg);
                    if (--mPendingFitResults == 0) {
                        disconnectGoogleFit();
                    }
                }
            });
        }
    }

    private void queryGoogleFitExercise() {
        if (mContext != null) {

            GregorianCalendar gcl = new GregorianCalendar(mContext.getResources()
                    .getConfiguration().locale);

            long endTime = gcl.getTimeInMillis();
            // Unlike the weight query, this window starts at midnight today, and one bucket of one
            // day covers it with a single activity summary.
            gcl.set(GregorianCalendar.HOUR_OF_DAY, 0);
            gcl.set(GregorianCalendar.MINUTE, 0);
            gcl.set(GregorianCalendar.SECOND, 0);
            long startTime = gcl.getTimeInMillis();

            DataReadRequest requestExercise = new DataReadRequest.Builder()
                    .aggregate(DataType.TYPE_ACTIVITY_SEGMENT, DataType.AGGREGATE_ACTIVITY_SUMMARY)
                    .bucketByTime(1, TimeUnit.DAYS)
                    .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                    .build();

            com.google.android.gms.common.api.PendingResult<DataReadResult> pendingResult =
                    Fitness.HistoryApi.readData(mClient, requestExercise);
            pendingResult.setResultCallback(new ResultCallback<DataReadResult>() {
                @Override
                public void onResult(DataReadResult readDataResult) {

                    long lngTotalExerciseTimeInMilliseconds = 0;
                    if (readDataResult.getBuckets().size() > 0) {
                        for (Bucket bucket : readDataResult
                                .getBuckets()) {
                            List<DataSet> dataSets = bucket.getDataSets();
                            for (DataSet dataSet : dataSets) {

                                lngTotalExerciseTimeInMilliseconds += processExerciseDataSet(dataSet);

                            }
                        }
                    }

                    // The bonus is stored whatever its value, including the one computed from a
                    // total of 0. A day without counted exercise therefore replaces an earlier
                    // bonus.
                    handleGoogleFitExerciseResult(
                            GulpUtils.calculateExerciseMilliliterBonus(lngTotalExerciseTimeInMilliseconds));
                    if (--mPendingFitResults == 0) {
                        disconnectGoogleFit();
                    }
                }
            });
        }
    }

    /**
     * Sums the duration field of every data point whose activity field holds a code outside the
     * excluded list. For example, a counted point with duration 1800000 adds 30 minutes, while an
     * excluded point, or one with no activity field, adds nothing.
     */
    private double processExerciseDataSet(DataSet dataSet) {

        long result = 0;
        int activity;
        long lngTimeInMilliseconds = 0;
        boolean blnIsExercise = false;
        for (DataPoint dp : dataSet.getDataPoints()) {

            // Both values are reset for each data point, so a point missing a field cannot reuse
            // the previous point's activity or duration.
            blnIsExercise = false;
            lngTimeInMilliseconds = 0;
            for (Field field : dp.getDataType().getFields()) {
                if (field.getName().equals("activity")) {
                    activity = dp.getValue(field).asInt();
                    // Google Fit activity codes that don't count as exercise
                    if (activity == 0 ||
                            activity == 2 ||
                            activity == 3 ||
                            activity == 4 ||
                            activity == 5 ||
                            activity == 7 ||
                            activity == 31 ||
                            activity == 37 ||
                            activity == 45 ||
                            activity == 48 ||
                            activity == 59 ||
                            activity == 71 ||
                            activity == 72 ||
                            activity == 74 ||
                            activity == 85 ||
                            activity == 98 ||
                            activity == 108 ||
                            activity == 109 ||
                            activity == 110 ||
                            activity == 111 ||
                            activity == 112 ||
                            activity >= 113) {
                        // Every code of 113 or above is excluded along with the listed ones.
                        blnIsExercise = false;
                    } else {
                        blnIsExercise = true;
                    }
                } else if (field.getName().equals("duration")) {
                    try {
                        // The duration is read through the value's string form. Anything that does
                        // not parse as a long counts as 0 milliseconds.
                        lngTimeInMilliseconds = Long.parseLong(dp.getValue(field).toString());
                    } catch (Exception e) {
                        lngTimeInMilliseconds = 0;
                    }
                }
            }

            if (blnIsExercise) {
                result += lngTimeInMilliseconds;
            }

        }


        return result;

    }

    /**
     * Returns the string form of the max field from the last data point that has one. When no
     * point has it, the empty string is returned, which the caller treats as no reading.
     */
    private String processWeightRequest(DataSet dataSet) {

        String result = "";

        for (DataPoint dp : dataSet.getDataPoints()) {

            for (Field field : dp.getDataType().getFields()) {
                if (field.getName().equals("max") && dp.getValue(field).toString() != null
                        && dp.getValue(field).toString().length() > 0) {
                    result = dp.getValue(field).toString();
                }

            }

        }

        return result;

    }


    /**
     * The in-memory user always takes the value, but only a positive weight reaches the database.
     */
    protected void handleGoogleFitWeightResult(double dblWeightInKg) {

        if (mUser != null) {
            mUser.setWeightInKg(dblWeightInKg);
        }

        if (mContext != null && dblWeightInKg > 0) {
            try {
                ContentValues values = new ContentValues();
                values.put("weight_in_kg", dblWeightInKg);
                // With no where clause every row of users is updated. A failure leaves the stored
                // weight as it was.
                GulpDb.getWritableDatabase(mContext).update("users", values, null, null);
            } catch (Exception e) {

            }
        }

    }

    protected void handleGoogleFitExerciseResult(double dblExerciseMilliliterBonus) {

        if (mUser != null) {
            mUser.setExerciseMilliliterBonus(dblExerciseMilliliterBonus);
        }

        if (mContext != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("exercise_milliliter_bonus", dblExerciseMilliliterBonus);
                GulpDb.getWritableDatabase(mContext).update("users", values, null, null);
            } catch (Exception e) {

            }


        }

    }

}
