package com.ixledor.application.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.ixledor.application.db.entity.EmergencyContact;

import java.util.List;

/**
 * Queries on the stored emergency contacts.
 */
@Dao
public interface EmergencyContactDao {

    @Query("SELECT * FROM EmergencyContact")
    List<EmergencyContact> getAll();

    @Query("SELECT COUNT(*) FROM EmergencyContact")
    int totalRows();

    @Insert
    void insertAll(EmergencyContact... emergencyContacts);

    @Query("SELECT * FROM EmergencyContact WHERE uid = :uid")
    EmergencyContact loadById(int uid);

    /**
     * The uid of the contact with this phone number, or null when there is none.
     */
    @Query("SELECT uid FROM EmergencyContact WHERE phone_number = :phone")
    Integer loadByIdPhone(String phone);

    @Query("UPDATE EmergencyContact SET usalama_id = :usalama_id WHERE uid = :uid")
    void updateUsalamaId(String usalama_id, String uid);

    @Delete
    void delete(EmergencyContact emergencyContact);
}
