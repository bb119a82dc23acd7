package com.brileto.colorphonecallscreen;

import android.app.Activity;
import android.app.Application;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * The application. getInstance() is the context that the helpers use; xUtils is initialised here
 * so the database is ready before any screen opens.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private final List<Activity> activities = new ArrayList<>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }
}
