package com.veltelix.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A download task: its id and the path it is fetched from.
 */
@DatabaseTable
public class TaskBean {

    /**
     * id = true makes task_id the primary key, supplied by the app rather than generated.
     */
    @DatabaseField(id = true)
    private int task_id;

    @DatabaseField
    private String path;

    public TaskBean() {
    }

    public int getTask_id() {
        return task_id;
    }

    public String getPath() {
        return path;
    }
}
