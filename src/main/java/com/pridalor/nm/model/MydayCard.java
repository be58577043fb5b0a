/*
 * Gson-mapped card holding a header, a general section, a task list and two filter lists, one for
 * task categories and one for task statuses, both typed as TaskFilters. The list fields start null
 * and stay null when the JSON leaves out their key, so callers must check for null before
 * iterating. Setters store the given list by reference without copying it.
 */
package com.pridalor.nm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MydayCard {

    @SerializedName("Header")
    @Expose
    private HeadersCards header;

    @SerializedName("General")
    @Expose
    private GeneralCards general;

    @SerializedName("Tasks")
    @Expose
    private List<Tasks> tasks = null;

    @SerializedName("TaskCategoriesFilter")
    @Expose
    private List<TaskFilters> taskCategoriesFilter = null;

    @SerializedName("TaskStatusFilter")
    @Expose
    private List<TaskFilters> taskStatusFilter = null;

    public List<TaskFilters> getTaskCategoriesFilter() {
        return taskCategoriesFilter;
    }

    public void setTaskCategoriesFilter(List<TaskFilters> taskCategoriesFilter) {
        this.taskCategoriesFilter = taskCategoriesFilter;
    }

    public List<TaskFilters> getTaskStatusFilter() {
        return taskStatusFilter;
    }

    public void setTaskStatusFilter(List<TaskFilters> taskStatusFilter) {
        this.taskStatusFilter = taskStatusFilter;
    }

    public HeadersCards getHeader() {
        return header;
    }

    public void setHeader(HeadersCards header) {
        this.header = header;
    }

    public GeneralCards getGeneral() {
        return general;
    }

    public void setGeneral(GeneralCards general) {
        this.general = general;
    }

    public List<Tasks> getTasks() {
        return tasks;
    }

    public void setTasks(List<Tasks> tasks) {
        this.tasks = tasks;
    }

}
