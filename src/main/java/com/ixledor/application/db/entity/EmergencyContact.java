package com.ixledor.application.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class EmergencyContact {

    public EmergencyContact() {
    }

    /**
     * A new object's uid of 0 tells Room to assign the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "uid")
    public int uid;

    @ColumnInfo(name = "phone_number")
    public String phone_number;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "usalama_id")
    public String usalama_id;

    @Override
    public String toString() {
        return "EmergencyContact{" +
                "uid=" + uid +
                ", phone_number='" + phone_number + '\'' +
                ", name='" + name + '\'' +
                ", usalama_id='" + usalama_id + '\'' +
                '}';
    }
}
