package com.renlalio.baselibrary.utils

import android.content.Context
import android.content.SharedPreferences
import com.renlalio.baselibrary.BaseConstant

/**
 * Key-value settings kept in SharedPreferences. The put functions return this SPUtil so calls
 * can be chained.
 */
class SPUtil private constructor() {

    companion object {
        private const val SP_NAME = "sp_util"
        private val spUtil by lazy { SPUtil() }

        fun getInstance(): SPUtil = spUtil
    }

    // Looked up on each use, so it always belongs to the current application context.
    private val sp: SharedPreferences
        get() = BaseConstant.context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    fun getString(key: String, default: String? = null): String? = sp.getString(key, default)

    fun getInt(key: String, default: Int = 0): Int = sp.getInt(key, default)

    fun getLong(key: String, default: Long = 0): Long = sp.getLong(key, default)

    fun getBoolean(key: String, default: Boolean = false): Boolean = sp.getBoolean(key, default)

    fun putString(key: String, value: String?): SPUtil {
        sp.edit().putString(key, value).apply()
        return this
    }

    fun putInt(key: String, value: Int): SPUtil {
        sp.edit().putInt(key, value).apply()
        return this
    }

    fun putLong(key: String, value: Long): SPUtil {
        sp.edit().putLong(key, value).apply()
        return this
    }

    fun putBoolean(key: String, value: Boolean): SPUtil {
        sp.edit().putBoolean(key, value).apply()
        return this
    }

    fun exists(key: String): Boolean = sp.contains(key)
}
