/*
 * Wraps one private SharedPreferences file named aeps_shared behind a process-wide singleton,
 * keyed by Key enum names or raw strings. Each put, remove or clear normally opens an editor
 * through doEdit, writes, and commits synchronously through doCommit. After edit() is called, bulk
 * mode is on and doEdit and doCommit do nothing, so several writes share one editor until commit()
 * saves them together and turns bulk mode off. Doubles are stored as text and parsed back on read.
 */
package com.lordafen.aepssdk.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

internal class SharedPref constructor(context: Context) {
    companion object {
        @JvmField
        var instance: SharedPref? = null

        /**
         * Replaces any existing instance with a new one built on the application context, so each
         * init call gives a fresh object.
         */
        fun init(context: Context) {
            getInstance(context)
            instance = SharedPref(context.getApplicationContext())
        }
        /**
         * Creates the singleton lazily from the application context so no Activity is kept; once
         * it exists, the context argument is ignored.
         */
        fun getInstance(context: Context): SharedPref {
            if (instance == null) {
                val appContext = context.getApplicationContext()
                instance = SharedPref(appContext)
            }
            return instance!!
        }

        /**
         * Throws rather than creating an instance, because there is no context to build one from.
         */
        fun getInstance(): SharedPref {
            if (instance == null) {
                throw IllegalArgumentException("Should use getInstance(Context) at least once before using this method.")
            }
            return instance!!
        }

        /**
         * Needs an existing instance. It writes null for each of the four Key entries, which
         * SharedPreferences treats as removing that key.
         */
        fun clear() {
            getInstance().put(Key.AEPS_CONFIG, null)
            getInstance().put(Key.LAST_2FA_AT, null)
            getInstance().put(Key.SETTING_RESPONSE, null)
            getInstance().put(Key.LAST_SELECTED_DEVICE, null)
        }
    }

    val settingName: String
    private val _sharedPref: SharedPreferences
    private var _editor: SharedPreferences.Editor? = null
    private var _bulkUpdate = false

    init {
        this.settingName = "aeps_shared"
        _sharedPref = context.getSharedPreferences(settingName, Context.MODE_PRIVATE)
    }

    /**
     * Opens an editor only when none is open and bulk mode is off, so a bulk editor from edit() is
     * reused rather than replaced.
     */
    @SuppressLint("CommitPrefEdits")
    fun doEdit() {
        if (_bulkUpdate || _editor != null) {
            return
        }
        _editor = _sharedPref.edit()
    }

    /**
     * During bulk mode this does nothing, and writes stay pending until commit().
     */
    fun doCommit() {
        if (!_bulkUpdate && _editor != null) {
            _editor!!.commit()
            _editor = null
        }
    }

    fun getString(key: Key): String? {
        return _sharedPref.getString(key.name, null)
    }

    fun getString(key: Key, defValue: String?): String? {
        return _sharedPref.getString(key.name, defValue)
    }

    fun getString(key: String): String? {
        return _sharedPref.getString(key, null)
    }

    fun getFloat(key: Key): Float {
        return _sharedPref.getFloat(key.name, 0.toFloat())
    }

    fun getFloat(key: Key, defValue: Float): Float {
        return _sharedPref.getFloat(key.name, defValue)
    }

    fun getDouble(key: Key): Double {
        return getDouble(key, 0.0)
    }

    /**
     * The default is passed in as text so that a missing key parses back to defValue, e.g. 0.0
     * becomes "0.0" and then 0.0. Stored text that is not a number also returns defValue.
     */
    fun getDouble(key: Key, defValue: Double): Double {
        var value = defValue
        try {
            val tempValue = _sharedPref.getString(key.name, defValue.toString())
            value = java.lang.Double.valueOf(tempValue!!).toDouble()
        } catch (e: NumberFormatException) {
        }

        return value
    }


    fun getInt(key: Key): Int {
        return _sharedPref.getInt(key.name, 0)
    }

    fun getInt(key: Key, defValue: Int): Int {
        return _sharedPref.getInt(key.name, defValue)
    }

    fun getLong(key: Key): Long {
        return _sharedPref.getLong(key.name, 0)
    }

    fun getLong(key: Key, defValue: Long): Long {
        return _sharedPref.getLong(key.name, defValue)
    }

    fun getBoolean(key: Key): Boolean {
        return _sharedPref.getBoolean(key.name, false)
    }

    fun getBoolean(key: Key, defValue: Boolean): Boolean {
        return _sharedPref.getBoolean(key.name, defValue)
    }

    fun put(key: Key, `val`: String?) {
        doEdit()
        _editor!!.putString(key.name, `val`)
        doCommit()
    }

    fun put(key: String, `val`: String?) {
        doEdit()
        _editor!!.putString(key, `val`)
        doCommit()
    }

    /**
     * Stored as text rather than a float so that the full double value is kept; getDouble parses
     * it back.
     */
    fun put(key: Key, `val`: Double) {
        doEdit()
        _editor!!.putString(key.name, `val`.toString())
        doCommit()
    }

    fun put(key: Key, `val`: Float) {
        doEdit()
        _editor!!.putFloat(key.name, `val`)
        doCommit()
    }

    fun put(key: Key, `val`: Int) {
        doEdit()
        _editor!!.putInt(key.name, `val`)
        doCommit()
    }

    fun put(key: Key, `val`: Long) {
        doEdit()
        _editor!!.putLong(key.name, `val`)
        doCommit()
    }

    fun put(key: Key, `val`: Boolean) {
        doEdit()
        _editor!!.putBoolean(key.name, `val`)
        doCommit()
    }

    /**
     * Empties the whole file, including keys that are not Key entries, unlike the companion clear.
     */
    fun clear() {
        doEdit()
        _editor!!.clear()
        doCommit()
    }

    /**
     * Needs an open editor from edit(), because _editor is dereferenced with !!. It writes every
     * change queued since then.
     */
    fun commit() {
        _bulkUpdate = false
        _editor!!.commit()
        _editor = null
    }

    /**
     * Drops any uncommitted editor and starts a new one. Later put, remove and clear calls collect
     * on it until commit().
     */
    @SuppressLint("CommitPrefEdits")
    fun edit() {
        _bulkUpdate = true
        _editor = _sharedPref.edit()
    }

    /**
     * Removes all given keys in a single commit. With no keys, it still commits an empty edit.
     */
    fun remove(vararg keys: Key) {

        doEdit()
        for (key in keys)
            _editor!!.remove(key.name)
        doCommit()

    }

    /**
     * Each entry's name is the stored preference key, so renaming an entry leaves values saved
     * under the old name unread.
     */
    internal enum class Key {


        AEPS_CONFIG,

        LAST_2FA_AT,

        SETTING_RESPONSE,

        LAST_SELECTED_DEVICE,
    }
}
