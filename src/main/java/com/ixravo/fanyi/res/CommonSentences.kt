/*
 * Loads phrasebook sentences from text files in the app assets, one file per travel category, and
 * keeps the user's collected sentences in SharedPreferences. Storage uses one key holding the set
 * of category names that have collections, plus one key per category holding the set of collected
 * Chinese texts. getCollects rebuilds full beans by matching those texts against the category's
 * asset file, once, into the lazy allCollection map. putCollect and removeCollect update both that
 * map and the preferences, and the two getters return copies. BaseConstant.context must be set
 * before any member is used.
 */
package com.ixravo.fanyi.res

import android.content.Context
import android.content.SharedPreferences
import com.renlalio.baselibrary.BaseConstant
import java.io.InputStream
import kotlin.collections.ArrayList
import kotlin.collections.HashMap

object CommonSentences {
    enum class LvyouFind(val fileName: String, val title: String){
        traffic("交通.txt", "交通"),
        necessary("旅行必备.txt", "旅行必备"),
        shopping("购物.txt", "购物"),
        diningRoom("餐厅.txt", "餐厅"),
        accommodation("住宿.txt", "住宿"),
        ;

        /**
         * Opens and parses the asset again on every call, with no caching, and returns group keys
         * mapped to their sentences.
         */
        fun getLvyouData(): Map<String, List<CommonSentencesBean>>{
            return BaseConstant.context.resources.assets.open(fileName).readData()
        }
    }

    private val sharedPreferences: SharedPreferences by lazy {  BaseConstant.context.getSharedPreferences("commonSentences", Context.MODE_PRIVATE)}
    private val edit: SharedPreferences.Editor by lazy {  sharedPreferences.edit()}
    private const val TYPE_ARRAY_K = "type_array_k"

    /**
     * A line holding only a key starts a new group; lines with 9 fields separated by " , " are the
     * sentences of the current group.
     */
    private fun InputStream.readData(): Map<String, List<CommonSentencesBean>>{
        val map = HashMap<String, List<CommonSentencesBean>>()
        reader().buffered().use { br ->
            val lineSequence = br.lineSequence().toList()
            var list = ArrayList<CommonSentencesBean>()
            var k = ""
            lineSequence.forEach { str ->
                val arrString = str.split(" , ")
                // A one-field line saves the current group and starts a new one. Lines with any
                // field count other than 1 or 9 are skipped. A repeated key replaces the earlier
                // group of that name.
                if(arrString.size == 1){
                    if(k.isNotEmpty()){
                        map[k] = list
                        list = ArrayList()
                    }
                    k = arrString.first()
                }else if(arrString.size == 9){
                    list.add(CommonSentencesBean(arrString[0], arrString[1], arrString[2], arrString[3], arrString[4], arrString[5], arrString[6], arrString[7], arrString[8]))
                }
            }
            // Saves the last group, because no later key line will save it. Sentences read before
            // the first key stay in the list and become part of the first group.
            if(k.isNotEmpty()) map[k] = list
        }
        return map
    }

    /**
     * Matches by data-class equality over all nine fields and returns the first category that
     * holds the bean. Returns null when no category holds it.
     */
    fun getCollectionFromType(bean: CommonSentencesBean): LvyouFind?{
        allCollection.forEach { (type, beans) ->
            if(beans.contains(bean)){
                return type
            }
        }
        return null
    }
    /**
     * Adds the category to the stored type set, then adds each bean whose zh text is not already
     * collected. Beans that share a Chinese text count as one, and preferences are written only
     * when something changed.
     */
    fun putCollect(type: LvyouFind, vararg beans: CommonSentencesBean){
        val typeSet = sharedPreferences.getStringSet(TYPE_ARRAY_K, emptySet())?: emptySet()
        // Copies the set, because Android does not allow changes to the set that getStringSet
        // returns.
        val set: MutableSet<String> = typeSet.toMutableSet()
        if(!set.contains(type.name)){
            set.add(type.name)
            edit.putStringSet(TYPE_ARRAY_K, set).apply()
        }
        var isEditSP = false
        val collectSet = sharedPreferences.getStringSet(type.name, emptySet())?: emptySet()
        val collectedZh: MutableSet<String> = collectSet.toMutableSet()
        beans.forEach {
            if(!collectedZh.contains(it.zh)) {
                // Builds a new list rather than changing the stored one, which may be read-only.
                allCollection [type] = (allCollection[type] ?: emptyList()).toMutableList().apply { add(it) }
                collectedZh.add(it.zh)
                isEditSP = true
            }
        }
        if(isEditSP){
            edit.putStringSet(type.name, collectedZh).apply()
        }
    }
    /**
     * Matches on zh to update preferences but on full equality to remove from the map. When a
     * category has no texts left, its name is removed from the type set.
     */
    fun removeCollect(type: LvyouFind, vararg beans: CommonSentencesBean){
        var isEditSP = false
        val collectSet = sharedPreferences.getStringSet(type.name, emptySet())?: emptySet()
        val collectedZh: MutableSet<String> = collectSet.toMutableSet()
        beans.forEach {
            if(collectedZh.contains(it.zh)) {
                allCollection[type] = (allCollection[type] ?: emptyList()).toMutableList().apply { remove(it) }
                collectedZh.remove(it.zh)
                isEditSP = true
            }
        }
        if(isEditSP){
            edit.putStringSet(type.name, collectedZh).apply()
        }
        if(collectedZh.isEmpty()){
            val typeSet = sharedPreferences.getStringSet(TYPE_ARRAY_K, emptySet())?: emptySet()
            val set: MutableSet<String> = typeSet.toMutableSet()
            if(set.contains(type.name)){
                set.remove(type.name)
                edit.putStringSet(TYPE_ARRAY_K, set).apply()
            }
        }
    }
    /**
     * For each recorded category, gathers every group in its asset and keeps the beans whose zh
     * was collected. A text that appears in several groups gives several beans.
     */
    private fun getCollects(): Map<LvyouFind, List<CommonSentencesBean>>{
        val allData = HashMap<LvyouFind, List<CommonSentencesBean>>()
        val typeSet = sharedPreferences.getStringSet(TYPE_ARRAY_K, emptySet())?: emptySet()
        val set: MutableSet<String> = typeSet.toMutableSet()
        set.forEach {
            val collectSet = sharedPreferences.getStringSet(it, emptySet())?: emptySet()
            val collectedZh: MutableSet<String> = collectSet.toMutableSet()
            // valueOf throws if a stored name no longer matches a LvyouFind entry.
            val lvyouData = LvyouFind.valueOf(it).getLvyouData()
            val allCollect = ArrayList<CommonSentencesBean>()
            lvyouData.forEach { (_, list) -> allCollect.addAll(list) }
            allData[LvyouFind.valueOf(it)] = allCollect.filter { at -> collectedZh.contains(at.zh) }
        }
        return allData
    }
    /**
     * Built on first access from preferences; after that, putCollect and removeCollect keep it
     * current.
     */
    private val allCollection by lazy {
        HashMap(getCollects())
    }
    fun getMapAllCollection(): Map<LvyouFind, List<CommonSentencesBean>>{
        // Returns a copy, so callers do not see later collection changes.
        synchronized(allCollection){
            return allCollection.toMap()
        }
    }
    /**
     * Joins all categories into one list, in HashMap iteration order, so the category order is not
     * fixed.
     */
    fun getAllCollection(): List<CommonSentencesBean>{
        synchronized(allCollection){
            val collectList = ArrayList<CommonSentencesBean>()
            allCollection.forEach {
                collectList.addAll(it.value)
            }
            return collectList
        }
    }
}
