/*
 * Runs a bound service that gives clients an AIDL binder for device control: setting the clock,
 * reboot and shutdown, installing apps, heartbeats, power schedules, storage information and
 * screenshots. Creating the service starts the shared BeatThread watchdog and ScreenThread. The
 * binder methods forward beats to the BeatThread singleton and write the "Boot" preference that
 * BeatThread reads when it starts. App installation tries four methods in turn and requests a
 * reboot at the first that reports success.
 */
package com.android.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.IBinder
import android.os.StatFs
import android.text.TextUtils
import android.util.Log
import com.obreria.receiver.IReceiverAidl
import com.obreria.receiver.tools.DutyTimeManager
import com.obreria.receiver.utils.ContentConsts
import com.obreria.receiver.utils.Machine
import com.lztek.toolkit.Lztek
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date

class ReceiverService : Service() {
    private var beatThread : BeatThread? = null
    private var screenThread : ScreenThread? = null

    override fun onBind(intent: Intent): IBinder {
        Log.i("ReceiverService", "onBind")
        return ReceiverBind(baseContext)
    }

    /**
     * The singletons can outlive a service instance in the same process, so isAlive guards start,
     * which throws if a thread has already been started.
     */
    override fun onCreate() {
        super.onCreate()
        if (beatThread == null){
            beatThread = BeatThread.instance()
            beatThread!!.setContext(baseContext)
            if (!beatThread!!.isAlive)
                beatThread!!.start()
        }

        if (screenThread == null){
            screenThread = ScreenThread.instance()
            screenThread!!.setContext(baseContext)
            if (!screenThread!!.isAlive)
                screenThread!!.start()
        }


        Log.i("ReceiverService", "onCreate")
    }

    override fun onStart(intent: Intent?, startId: Int) {
        super.onStart(intent, startId)
        Log.i("ReceiverService", "onStart")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i("ReceiverService", "onStartCommand")
        return super.onStartCommand(intent, flags, startId)
    }


    override fun onDestroy() {
        Log.i("ReceiverService", "onDestroy")
        super.onDestroy()
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
     * quote, reopen). Example: a'b becomes 'a'\''b'. A null value becomes 'null' through toString.
     */
    private fun shellQuote(value: String?): String {
        return "'" + value.toString().replace("'", "'\\''") + "'"
    }

    private fun broadcastToast(context: Context, message: String){
        val i = Intent("qihang.intent.action.TOAST")
        i.putExtra("message", message)
        context.sendBroadcast(i)
    }

    inner class ReceiverBind(baseContext: Context) : IReceiverAidl.Stub() {
        private val context : Context  = baseContext

        override fun basicTypes(anInt: Int, aLong: Long, aBoolean: Boolean, aFloat: Float, aDouble: Double, aString: String?) {

        }

        /**
         * The time is in milliseconds. Dividing by 1000 gives seconds, which must stay below
         * 2147483647 so they fit a signed 32-bit count. Larger values are ignored without notice.
         * After the clock is set, DutyTimeManager recomputes its clock settings.
         */
        override fun setTime(time: Long) {
            if (time/1000 < Int.MAX_VALUE){
                val api = Lztek.create(context)

                api.setSystemTime(time)

                // This toast is sent whenever setSystemTime returns without throwing.
                val i = Intent("qihang.intent.action.TOAST")
                i.putExtra("message", "set time result")
                context.sendBroadcast(i)
                val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                Log.i("SetTime", "set time result:" + df.format(Date(time)))

                DutyTimeManager.updateClockSetting(context)
            }

        }

        override fun reboot() {
            Machine.reboot(context)
        }

        override fun shutdown() {
            Machine.shutdown(context)
        }

        /**
         * Each method that reports success reboots and returns. Any other outcome, including an
         * exception, falls through to the next method. The last method, Lztek, has no result check
         * and no reboot.
         */
        override fun install(fullPath: String?) {
            var msg="pm install -r $fullPath"
            broadcastToast(context,msg)

            // 方案1：su安装
            try {
                // The trimmed raw string keeps a newline after the chmod line, so the shell sees
                // two commands. The pm line has no newline and is read when stdin is closed, which
                // also lets waitFor return once the shell ends.
                val p = Runtime.getRuntime().exec("su")
                val os = p.outputStream
                DataOutputStream(os).apply {
                    writeBytes(
                        """
                        chmod 777 ${shellQuote(fullPath)}
                        
                    """.trimIndent())
                    writeBytes("LD_LIBRARY_PATH=/vendor/lib:/system/lib pm install -r ${shellQuote(fullPath)}")
                    flush() }.close()
                os.close()
                val ret = p.waitFor()
                if (ret == 0){
                    reboot()
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            broadcastToast(context,msg)



            // 方案2：ProcessBuilder安装
            val command = arrayOf("pm", "install", "-r", fullPath)
            val builder = ProcessBuilder(*command)
            var pbProcess : Process? = null
            var errIs : InputStream? = null
            var inputIs : InputStream? = null
            try {
                val result = ByteArrayOutputStream()
                pbProcess = builder.start()
                errIs = pbProcess.errorStream
                var read = 0
                while (errIs.read().also { read = it } != -1) {
                    result.write(read)
                }
                result.write("\n".toByteArray())
                inputIs = pbProcess.inputStream
                while (inputIs.read().also { read = it } != -1) {
                    result.write(read)
                }
                msg = String(result.toByteArray())
                broadcastToast(context, msg)

                val ret = pbProcess.waitFor()
                msg = "ret=$ret"
                broadcastToast(context, msg)

                if (ret == 0){
                    reboot()
                    return
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    if (errIs != null) {
                        errIs.close()
                    }
                    if (inputIs != null) inputIs.close()
                } catch (xe: IOException) {
                    xe.printStackTrace()
                }
                pbProcess?.destroy()
            }


            // 方案3：su安装 + 读取错误流
            var dataOutputStream: DataOutputStream? = null
            var errorStream: BufferedReader? = null
            try {
                // The exit line ends the su shell so waitFor can return. Standard error is read
                // only afterwards. Success needs exit code 0 and no "Failure" anywhere in the
                // error text.
                val pro = Runtime.getRuntime().exec("su")
                dataOutputStream = DataOutputStream(pro.outputStream)
                val command = """
                pm install -r ${shellQuote(fullPath)}
                
                """.trimIndent()
                dataOutputStream.write(command.toByteArray())
                dataOutputStream.flush()
                dataOutputStream.writeBytes("exit\n")
                dataOutputStream.flush()
                val ret = pro.waitFor()
                errorStream = BufferedReader(InputStreamReader(pro.errorStream))
                var s: String? = ""
                var msg = ""
                while (errorStream.readLine().also { s = it } != null) {
                    msg += s
                }
                Log.d("TAG", "install msg is $msg")
                if (ret == 0 && !msg.contains("Failure")) {
                    //安装成功后的操作
                    reboot()
                    return
                }
            } catch (e: Exception) {
                Log.e("TAG", e.message, e)
            } finally {
                try {
                    dataOutputStream?.close()
                    errorStream?.close()
                } catch (e: IOException) {
                    Log.e("TAG", e.toString())
                }
            }


            // 方案4：Lztek安装
            val api = Lztek.create(context)
            api.installApplication(fullPath)
        }

        /**
         * True restarts the watchdog timer. False pauses the restart checks until the next true
         * beat.
         */
        override fun beat(aBoolean: Boolean) {
            if (aBoolean){
                BeatThread.instance().beat()
            }
            else{
                BeatThread.instance().suspendBeat()
            }


        }

        override fun setPower(power: List<String>?) {
            // The cast requires the binder to pass an ArrayList; any other list type throws
            // ClassCastException.
            DutyTimeManager.save(context, power as ArrayList<String>?)
            DutyTimeManager.updateClockSetting(context)
        }

        override fun updateFirmware(localFile: String?) {
        }

        /**
         * apply writes asynchronously and the method always returns true. The running BeatThread
         * does not see the new value, because it reads the preference only when it starts.
         */
        override fun observerBoot(aBoolean: Boolean): Boolean {
            val sp = context.getSharedPreferences("Boot", Context.MODE_PRIVATE)
            val ed = sp.edit()
            ed.putBoolean("boot",aBoolean)
            ed.apply()
            return true
        }

        override fun getDeviceId(): String {
            var ret = ""
            try {
                // Calls the hidden SystemProperties.get through reflection. Any failure, or a null
                // property, yields an empty string.
                val classType = Class.forName("android.os.SystemProperties")
                val getDevStatus = classType.getMethod("get", String::class.java)
                val property = "ro.serialno"
                ret = getDevStatus.invoke(null,property) as String? ?: ""
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ret
        }

        /**
         * The names line up by index with getPath: sdcard with the removable path, innersdcard
         * with /storage/emulated/0, innersdcard2 with the other path.
         */
        override fun getName(): Array<String> {
            return arrayOf("sdcard", "innersdcard", "innersdcard2")
        }

        override fun getPath(): Array<String> {
            // A storage path that ContentConsts cannot supply becomes an empty string, so the
            // array always has three entries.
            return arrayOf(
                if(TextUtils.isEmpty(ContentConsts.getStoragePath(context, true)))""
                else ContentConsts.getStoragePath(context, true),
                "/storage/emulated/0",
                if(TextUtils.isEmpty(ContentConsts.getStoragePath(context, false)))""
                else ContentConsts.getStoragePath(context, false))
        }

        /**
         * Example: 500 free of 1000 blocks gives 0.5, which is under 0.6, so the result is true. A
         * volume reporting zero blocks gives NaN, which compares false.
         */
        override fun shouldClean(path: String): Boolean {
            val fs = StatFs(path)
            val available = fs.availableBlocks.toDouble()
            val count = fs.blockCount.toDouble()
            return available/count < 0.6 // 可用磁盘空间小于60%就清理
        }

        override fun getBitmap(): Bitmap? {
            return Machine.screenshot(context)
        }

        /**
         * Always returns the same fixed identifier, whatever the device.
         */
        override fun getVersion(): String {
            return "lztek"
        }
    }
}
