/*
 * Keeps a single ResourceEntity, the theme applied to all calls, Java-serialised in one file under
 * the app's files directory. save overwrites the file, and load reads it back or gives null.
 * exists and deleteByPath compare a given path with the stored one. The methods that touch the
 * file synchronize on the one instance, so a save and a load made through it never interleave.
 */
package com.brileto.colorphonecallscreen.db;

import com.brileto.colorphonecallscreen.MyApplication;
import com.brileto.colorphonecallscreen.model.ResourceEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The theme applied to all calls, kept in a file of its own: the MainConstant table is cleaned of
 * bundled themes at every start.
 */
public class ContactStore {
    private static ContactStore instance;
    /**
     * Resolved when the singleton is first built, so MyApplication.onCreate must already have run
     * by then.
     */
    private final File file = new File(MyApplication.getInstance().getFilesDir(), "applied_theme");

    public static synchronized ContactStore getInstance() {
        if (instance == null) {
            instance = new ContactStore();
        }
        return instance;
    }

    public synchronized void save(ResourceEntity entity) throws IOException {
        // Each save truncates the file and writes one object, so only the latest theme is kept.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(entity);
        }
    }

    // Null when no theme has been applied.
    public synchronized ResourceEntity load() throws IOException, ClassNotFoundException {
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (ResourceEntity) in.readObject();
        }
    }

    public boolean exists(ResourceEntity entity) throws IOException, ClassNotFoundException {
        ResourceEntity applied = load();
        // A stored theme with a null path matches nothing, so the result is false even when the
        // given entity's path is also null.
        return applied != null && applied.getPath() != null && applied.getPath().equals(entity.getPath());
    }

    public synchronized void deleteByPath(String path) throws IOException, ClassNotFoundException {
        ResourceEntity applied = load();
        // path must not be null. When another theme is stored, the file is left untouched.
        if (applied != null && path.equals(applied.getPath())) {
            file.delete();
        }
    }
}
