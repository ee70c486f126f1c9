/*
 * Stores a Date as its epoch milliseconds and rebuilds it from them.
 */
package jp.dormelix.ssbp.lite.db;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateConverter {

    @TypeConverter
    public long fromDate(Date date) {
        // A null date throws NullPointerException here.
        return date.getTime();
    }

    @TypeConverter
    public Date toDate(long time) {
        return new Date(time);
    }
}
