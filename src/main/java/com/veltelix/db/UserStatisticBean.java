/*
 * Same shape as SystemStatisticBean: an ORMLite table with a generated id and an empty
 * constructor.
 */
package com.veltelix.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class UserStatisticBean {

    @DatabaseField(generatedId = true)
    private int id;

    public UserStatisticBean() {
    }
}
