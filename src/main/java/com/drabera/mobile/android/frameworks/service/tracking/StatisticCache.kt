/*
 * Buffers statistic beans in a file under the app's external "Record" directory, one JSON object
 * per line, keeps a running count in preferences, and uploads the batch as XML. initialize must
 * run first: it sets the context and file path that every other method uses. saveRecord appends
 * under the instance lock, increments the count and notifies listeners; that notification may
 * start a background upload once the count reaches 200. uploadRecords reads and clears the file,
 * groups the beans into Record elements and sends them. If the send fails or the reply carries a
 * non-zero ErrorCode, saveRecords appends the same beans back to the file.
 */
package com.drabera.mobile.android.frameworks.service.tracking

import android.content.Context
import android.text.TextUtils
import com.evdalix.android.ekingutils.FileUtils
import com.evdalix.net.callback.MessageListener
import com.evdalix.net.util.AppInfoProvider
import com.evdalix.net.util.DeviceUtils
import com.google.gson.Gson
import com.drabera.mobile.android.frameworks.service.RequestBuilder
import com.drabera.mobile.android.frameworks.service.callback.MapAddressCallback
import com.drabera.mobile.android.frameworks.service.statistic.StatisticBean
import com.drabera.mobile.android.frameworks.service.util.DefaultValues
import com.drabera.mobile.android.frameworks.service.util.PreferenceHelper
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException

open class StatisticCache {
    companion object {}

    /**
     * Null until initialize runs; it is used for preference access and for the upload request.
     */
    private var context: Context? = null
    /**
     * Empty until initialize runs; clearRecords skips deletion while it is empty.
     */
    private var recordFilePath:String = ""
    /**
     * Opened lazily in append mode; closeWriter sets it back to null so the next save reopens it.
     */
    private var writer: BufferedWriter? = null
    private val gson:Gson = Gson()
    /**
     * Gates flushUpdate, so no upload starts until reporting has been enabled.
     */
    private var reportEnabled: Boolean = false

    /**
     * Enabling runs a non-immediate flush, so an upload starts only if at least 100 records are
     * already counted.
     */
    open fun setReportEnabled(enable: Boolean){
        this.reportEnabled = enable

        if(enable){
            triggerFlush(false)
        }
    }

    /**
     * addListener keeps entries unique; the list itself is not guarded by the instance lock.
     */
    private val listeners: MutableList<MapAddressCallback> = mutableListOf()

    protected fun getContext(): Context? {
        return this.context;
    }

    /**
     * IOException is swallowed, so the file may not exist afterwards; openWriter creates it again
     * before the first write.
     */
    open fun initialize(context: Context) {
        this.context = context
        val dirPath: File = FileUtils.getExternalFilesDir(context, "Record")
        this.recordFilePath = dirPath.absolutePath + File.separator + "statisticFile.txt"
        try {
            FileUtils.ensureDirectoryNullSafe(FileUtils.getExternalFilesDir(context, "Record").absolutePath)
            FileUtils.createFile(recordFilePath)
        } catch (e: IOException) {
        }
    }

    /**
     * Recreates the directory and file because clearRecords deletes the file; FileWriter's true
     * flag appends. On IOException the writer stays null, so callers write nothing and do not
     * count.
     */
    private fun openWriter() {
        try {
            FileUtils.ensureDirectoryNullSafe(FileUtils.getExternalFilesDir(context, "Record").absolutePath)
            FileUtils.createFile(recordFilePath)
            writer = BufferedWriter(FileWriter(recordFilePath, true))
        } catch (e: IOException) {
        }
    }

    /**
     * The flush after each line puts the record in the file at once instead of leaving it in the
     * buffer.
     */
    fun saveRecord(statisticBean: StatisticBean) {
        try {
            synchronized(this) {
                if (writer == null) {
                    openWriter()
                }
                writer?.let {
                    val json = gson.toJson(statisticBean)
                    it.write(json, 0, json.length)
                    it.newLine()
                    it.flush()
                }

                if (writer != null) {
                    // A stored default or a negative value counts as zero; for example, a stored 5
                    // becomes 6. If the write throws, this step is skipped and the count is not
                    // incremented.
                    var num = PreferenceHelper.getValue(context, "PRE_APP_GKCONFIG", "STATISTIC_NUM_KEY", DefaultValues.defaultInt) as Int
                    if ((DefaultValues.defaultInt != null && num == DefaultValues.defaultInt) || num < 0){
                        num = 0
                    }
                    num ++

                    PreferenceHelper.putValue(context, "PRE_APP_GKCONFIG", "STATISTIC_NUM_KEY", num)
                }
            }

            // Runs outside the lock, so listener callbacks and the flush check do not hold this
            // instance's monitor.
            notifyListeners(statisticBean)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Appends beans back to the file after a failed upload; a null list writes nothing and leaves
     * the count unchanged. It does not notify listeners, so a write-back never triggers another
     * flush.
     */
    private fun saveRecords(statisticBeans: List<StatisticBean>?) {
        try {
            synchronized(this) {
                if (writer == null) {
                    openWriter()
                }
                writer?.let {
                    statisticBeans?.forEach { statisticBean ->
                        val json = gson.toJson(statisticBean)
                        it.write(json, 0, json.length)
                        it.newLine()
                        it.flush()
                    }
                }

                if(statisticBeans != null && writer != null) {
                    var num = PreferenceHelper.getValue(context, "PRE_APP_GKCONFIG", "STATISTIC_NUM_KEY", DefaultValues.defaultInt) as Int
                    if ((DefaultValues.defaultInt != null && num == DefaultValues.defaultInt) || num < 0){
                        num = 0
                    }
                    // Adds the whole batch; for example, a stored 3 plus 4 returned beans gives 7.
                    num += statisticBeans.size

                    PreferenceHelper.putValue(context, "PRE_APP_GKCONFIG", "STATISTIC_NUM_KEY", num)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Closes the writer first so buffered output is on disk and the next save reopens the file in
     * append mode. Blank lines are skipped, and an unparsable line is skipped on its own. A
     * missing file gives an empty list.
     */
    fun readRecords(): List<StatisticBean> {
        closeWriter()
        val statisticBeans: MutableList<StatisticBean> = mutableListOf()
        if (FileUtils.exists(recordFilePath)) {
            try {
                BufferedReader(FileReader(recordFilePath)).use { reader ->
                    var line: String?
                    while (reader.readLine().also { line = it } != null) {
                        try {
                            if (!TextUtils.isEmpty(line)) {
                                statisticBeans.add(gson.fromJson(line, StatisticBean::class.java))
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return statisticBeans
    }

    /**
     * Comes from the preference counter, not from the file, so it can differ from the number of
     * lines readRecords parses.
     */
    val recordCount: Int
        get() {
           var num = PreferenceHelper.getValue(context, "PRE_APP_GKCONFIG", "STATISTIC_NUM_KEY", DefaultValues.defaultInt) as Int
            if ((DefaultValues.defaultInt != null && num == DefaultValues.defaultInt) || num < 0){
                num = 0
            }

           return num
        }

    /**
     * Deletes the file and resets the counter together, so the next save starts both from empty.
     */
    fun clearRecords() {
        closeWriter()
        if(!TextUtils.isEmpty(recordFilePath)) {
            FileUtils.deleteFile(recordFilePath)
        }
        PreferenceHelper.putValue(context, "PRE_APP_GKCONFIG", "STATISTIC_NUM_KEY", 0)
    }

    /**
     * If flush or close throws, writer stays set and is not reopened.
     */
    fun closeWriter() {
        writer?.let {
            try {
                it.flush()
                it.close()
                writer = null
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The threshold is compared with recordCount. For example, at a count of 150,
     * triggerFlush(false) uploads at the default 100, but the check from notifyListeners with 200
     * does not. Each qualifying call starts a new thread.
     */
    fun flushUpdate(immediate: Boolean, count: Int = 100){
        if(this.reportEnabled) {
            if (immediate || recordCount >= count) {
                Thread {
                    uploadRecords()
                }.start()

            }
        }
    }

    fun uploadRecords() {
        val xml = StringBuilder()
        var records:List<StatisticBean>? = null
        // The read, grouping and clearing happen under the lock so that no save can land between
        // reading and deleting the file.
        synchronized(this) {
            records = readRecords()
            // The key is the six identity fields concatenated in this order; beans with the same
            // key share one Record element.
            val userMap = records?.groupBy {
                val bean = it

                "${bean.userAccount}${bean.deviceId}${bean.appId}${bean.appVersion}${bean.loginId}${bean.sessionId}"
            }
            userMap?.forEach { entry ->
                if (entry.value.isNotEmpty()) {
                    xml.append("<Record>")
                    // The header elements are taken from the first bean of the group.
                    val statisticBean = entry.value[0]
                    val deviceIdAlias = statisticBean.deviceId
                    val appIdAlias = statisticBean.appId
                    val appVersionAlias = statisticBean.appVersion
                    val userAccountAlias = statisticBean.userAccount
                    val loginIdAlias = statisticBean.loginId
                    val sessionIdAlias = statisticBean.sessionId

                    xml.append("<Account>")
                    // htmlEncode escapes markup characters in each value; toString on a null value
                    // gives the text null.
                    xml.append(TextUtils.htmlEncode(userAccountAlias.toString()))
                    xml.append("</Account>")
                    xml.append("<DevID>")
                    xml.append(TextUtils.htmlEncode(deviceIdAlias.toString()))
                    xml.append("</DevID>")
                    xml.append("<AppID>")
                    xml.append(TextUtils.htmlEncode(appIdAlias.toString()))
                    xml.append("</AppID>")
                    xml.append("<Appver>")
                    xml.append(TextUtils.htmlEncode(appVersionAlias.toString()))
                    xml.append("</Appver>")
                    xml.append("<LoginID>")
                    xml.append(TextUtils.htmlEncode(loginIdAlias.toString()))
                    xml.append("</LoginID>")
                    xml.append("<LoginRecordID>")
                    xml.append(TextUtils.htmlEncode(sessionIdAlias.toString()))
                    xml.append("</LoginRecordID>")
                    xml.append("<List>")

                    // Each bean becomes one Info element, in the order its line appeared in the
                    // file.
                    entry.value.forEach { bean ->
                        xml.append("<Info>")
                        xml.append("<BuryPointDate>") // 埋点日期
                        xml.append(TextUtils.htmlEncode(bean.timeTicker.toString()))
                        xml.append("</BuryPointDate>")
                        xml.append("<PageID>") // 当前页面 id
                        xml.append(TextUtils.htmlEncode(bean.pageId.toString()))
                        xml.append("</PageID>")
                        xml.append("<BuryPointEvent>") // 事件
                        xml.append(TextUtils.htmlEncode(bean.event.toString()))
                        xml.append("</BuryPointEvent>")
                        xml.append("<BuryPointParameter>") // 参数
                        xml.append(TextUtils.htmlEncode(bean.params.toString()))
                        xml.append("</BuryPointParameter>")
                        xml.append("<FrontPageID>") //父页面 id
                        xml.append(TextUtils.htmlEncode(bean.parentPageId.toString()))
                        xml.append("</FrontPageID>")
                        xml.append("<SeqNumber>")
                        xml.append(TextUtils.htmlEncode(bean.orderTicker.toString()))
                        xml.append("</SeqNumber>")
                        xml.append("<BuryPointType>")  // 埋点类型
                        xml.append(TextUtils.htmlEncode(bean.type.toString()))
                        xml.append("</BuryPointType>")
                        xml.append("<MicroAppID>") // 微应用 id
                        xml.append(TextUtils.htmlEncode(bean.lightAppId.toString()))
                        xml.append("</MicroAppID>")
                        xml.append("<MicroAppVer>") // 微应用版本
                        xml.append(TextUtils.htmlEncode(bean.lightAppVersion.toString()))
                        xml.append("</MicroAppVer>")
                        xml.append("</Info>")
                    }
                    xml.append("</List>")
                    xml.append("</Record>")
                }
            }

            // The file and count are cleared before the request is sent; the beans survive only in
            // the local records list until the callback runs.
            if(records!=null){
                clearRecords()
            }

        }

        // An empty builder means nothing was read, so no request is made.
        if (xml.isNotEmpty()) {
            // On failure the uploaded records are written back to the cache
            RequestBuilder.create("AddBuryPointRecordList")
                    .addParam("RecordList", xml.toString())
                    .execute(context, false, object: MessageListener{
                        override fun onMessage(msg: String?) {
                            if(!TextUtils.isEmpty(msg)) {
                                // Success means only a reply whose ErrorCode tag equals "0". An
                                // empty reply or any other code falls through to the write-back.
                                val code = DeviceUtils.extractTag(msg, "ErrorCode")
                                if ("0" == code) {
                                    return
                                }
                            }
                            saveRecords(records)
                        }

                        // This callback is treated as failure and writes the beans back.
                        override fun onEvent(code: String?, desc: String?, op: String?) {
                            saveRecords(records)
                        }
                    })
        }
    }

    /**
     * Listeners run first, then the flush check with a threshold of 200.
     */
    protected fun notifyListeners(statisticBean: StatisticBean) {
        for (listener in listeners) {
            listener.onResult(statisticBean)
        }
        flushUpdate(false, 200)
    }

    fun addListener(listener: MapAddressCallback) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * Uses the default threshold of 100.
     */
    fun triggerFlush(immediate: Boolean) {
        flushUpdate(immediate)
    }
}
