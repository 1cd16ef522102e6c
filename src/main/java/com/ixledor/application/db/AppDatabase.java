package com.ixledor.application.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.ixledor.application.Constants;
import com.ixledor.application.db.dao.DistressLogsDao;
import com.ixledor.application.db.dao.EmergencyContactDao;
import com.ixledor.application.db.entity.DistressLogs;
import com.ixledor.application.db.entity.EmergencyContact;

/**
 * The app's local Room database, in the file Constants.DB_NAME. There is one instance, built on
 * the application context; every query runs on a background thread.
 */
@Database(entities = {DistressLogs.class, EmergencyContact.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance;

    public abstract DistressLogsDao distressLogsDao();

    public abstract EmergencyContactDao emergencyContactDao();

    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, Constants.DB_NAME).build();
        }
        return instance;
    }
}
