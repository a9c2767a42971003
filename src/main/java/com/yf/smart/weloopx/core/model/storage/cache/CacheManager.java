/*
 * Stores answers on disk under the cache folder, one file per key, named by the SHA-1 hex of the
 * key. Each file starts with an 8-byte expiry time in milliseconds, followed by the
 * Java-serialized value. init must run before put, get or clear so that the folder is set. All
 * public methods are synchronized on the single instance, so in this process two calls never touch
 * the files at the same time.
 */
package com.yf.smart.weloopx.core.model.storage.cache;

import android.content.Context;

import com.yf.lib.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A small cache of answers, kept as files in the app's cache folder so that it survives a
 * restart. Each entry expires after the time given to put. Values are stored serialized, and get
 * hands out a fresh copy, so a caller that changes what it got does not change the cache.
 */
public class CacheManager {
    private static final String TAG = "CacheManager";
    private static final CacheManager INSTANCE = new CacheManager();

    private File dir;

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        dir = new File(context.getCacheDir(), "answers");
        // The mkdirs result is ignored; if the folder already exists, a repeated init just points
        // dir at it again.
        dir.mkdirs();
    }

    /** Stores a Serializable value under key for ttlMillis. */
    public synchronized void put(String key, Object value, long ttlMillis) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // A value that is not Serializable throws ClassCastException here and is caught below,
            // before the file is opened, so any earlier entry for the key stays.
            out.writeObject((Serializable) value);
            out.close();
            DataOutputStream file = new DataOutputStream(new FileOutputStream(fileOf(key)));
            try {
                // The expiry is absolute: a ttl of 60000 stored at time t is written as t + 60000,
                // and get compares that with the clock.
                file.writeLong(System.currentTimeMillis() + ttlMillis);
                file.write(bytes.toByteArray());
            } finally {
                file.close();
            }
        } catch (IOException | ClassCastException e) {
            Logger.error(TAG, "put " + key + " failed: " + e);
        }
    }

    /** A copy of the value stored under key, or null when there is none or it has expired. */
    public synchronized Object get(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                // An entry whose expiry has passed is deleted when it is next read, so expired
                // files stay on disk until their key is asked for or clear runs.
                if (in.readLong() < System.currentTimeMillis()) {
                    in.close();
                    file.delete();
                    return null;
                }
                return new ObjectInputStream(in).readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            // A truncated or unreadable file, or one holding a class that cannot be found, is
            // logged and deleted, so the next get returns null at once.
            Logger.error(TAG, "get " + key + " failed: " + e);
            file.delete();
            return null;
        }
    }

    /** Drops every entry (on logout). */
    public synchronized void clear() {
        // Before init, dir is null and clear does nothing; listFiles also gives null when the
        // folder cannot be listed.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private File fileOf(String key) {
        try {
            // Hashing gives every key a fixed 40-character hex name, so keys of any length or with
            // slashes still map to plain file names.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return new File(dir, name.toString());
        } catch (NoSuchAlgorithmException | IOException e) {
            // Java platforms must provide SHA-1 and UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
