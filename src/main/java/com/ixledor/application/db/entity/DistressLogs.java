/*
 * Maps one row of the Room table for distress records: an auto-numbered id, a name and type, a
 * location as longitude, latitude and accuracy, the sender id, a message, an integer time, a
 * distress id and a status. Room builds and reads rows through the public no-argument constructor
 * and the public fields. toString() prints every column for logging.
 */
package com.ixledor.application.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class DistressLogs {
    public DistressLogs() {
    }

    /**
     * Room treats 0, the default for a new object, as unset and assigns the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public int id;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "type")
    public String type;

    @ColumnInfo(name = "longitude")
    public double longitude;

    @ColumnInfo(name = "latitude")
    public double latitude;

    @ColumnInfo(name = "accuracy")
    public float accuracy;

    @ColumnInfo(name = "sender_id")
    public String sender_id;

    @ColumnInfo(name = "message")
    public String message;

    @ColumnInfo(name = "time")
    public int time;

    @ColumnInfo(name = "distress_id")
    public String distress_id;

    @ColumnInfo(name = "status")
    public String status;

    @Override
    public String toString() {
        // Every field after id is wrapped in single quotes, numbers included, for example
        // time='0'.
        return "DistressLogs{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", accuracy='" + accuracy + '\'' +
                ", sender_id='" + sender_id + '\'' +
                ", message='" + message + '\'' +
                ", time='" + time + '\'' +
                ", distress_id='" + distress_id + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
