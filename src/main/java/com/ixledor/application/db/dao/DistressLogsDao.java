package com.ixledor.application.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.ixledor.application.db.entity.DistressLogs;

import java.util.List;

/**
 * Queries on the distress logs. Lists come newest first.
 */
@Dao
public interface DistressLogsDao {

    @Query("SELECT * FROM DistressLogs ORDER BY time DESC")
    List<DistressLogs> getAll();

    /**
     * Logs the user sent.
     */
    @Query("SELECT * FROM DistressLogs WHERE sender_id = :userId ORDER BY time DESC")
    List<DistressLogs> getAllSent(String userId);

    /**
     * Logs the user received from others.
     */
    @Query("SELECT * FROM DistressLogs WHERE sender_id != :userId ORDER BY time DESC")
    List<DistressLogs> getAllReceived(String userId);

    @Insert
    void insertAll(DistressLogs... distressLogs);

    @Query("DELETE FROM DistressLogs WHERE name = :name")
    void deleteDistressByName(String name);

    @Query("DELETE FROM DistressLogs WHERE time = :time")
    void deleteDistressByTime(String time);
}
