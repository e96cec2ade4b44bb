/*
 * Wraps device hardware calls for the activity. reboot and shutdown delegate to the Lztek toolkit
 * and show any exception message in a toast instead of throwing. getDeviceId reads the serial
 * system property by reflection. screenshot asks the toolkit to capture the screen to a file, then
 * blocks its caller, polling that file once a second until its last four bytes equal a fixed
 * trailer or the file is gone. It then hands the file to compressImageFromFile for a half-size
 * decode.
 */
package com.obreria.receiver.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.widget.Toast
import com.lztek.toolkit.Lztek
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

object Machine {

    /**
     * 重启
     */
    fun reboot(context: Context) {
        try {
            val lztek = Lztek.create(context)
            lztek.hardReboot()
        } catch (e: Exception) {
            Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 关机
     */
    fun shutdown(context: Context) {
        try {
            val lztek = Lztek.create(context)
            lztek.hardShutdown()
        } catch (e: Exception) {
            Toast.makeText(context, e.message, Toast.LENGTH_LONG).show()
        }
    }

    // 获取当前设备ID
    fun getDeviceId(): String {
        return try {
            // Calls the hidden SystemProperties.get(String) by reflection; a null property or any
            // reflection failure yields an empty string.
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getMethod("get", String::class.java)
            val serialno = get.invoke(null, "ro.serialno") as String?
            serialno ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 截屏
     */
    fun screenshot(context: Context): Bitmap? {
        var bitmap: Bitmap? = null
        val lztek = Lztek.create(context)
        val screenPath = "${context.getExternalFilesDir("")?.path}/Screen.png"
        val file = File(screenPath)
        // Deleting the previous capture first means any file seen while polling comes from this
        // capture.
        if (file.exists()) {
            file.delete()
        }
        try {
            lztek.screenCapture(screenPath)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Stays true while the capture is still being written; the loop decodes and exits on the
        // pass after it turns false.
        var lock = true
        // 轮询截图文件，直到文件写完(以PNG结尾标记判断)或文件不存在
        while (true) {
            if (!lock) {
                try {
                    val bit = File(screenPath)
                    if (bit.exists()) {
                        bitmap = compressImageFromFile(bit.absolutePath)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                break
            }
            try {
                Thread.sleep(1000)
            } catch (e: Exception) {
            }
            val tmp: ByteArray = try {
                val pic = File("${context.getExternalFilesDir("")?.path}/Screen.png")
                if (!pic.exists()) {
                    lock = false
                }
                // A missing file has length 0, so the buffer gets size 1. Lock is already false at
                // that point, opening the file then throws an IOException that is caught below,
                // and the next pass breaks with a null result.
                ByteArray(maxOf(pic.length().toInt(), 1))
            } catch (e: Exception) {
                e.printStackTrace()
                break
            }
            val buffer = ByteArrayOutputStream()
            var input: InputStream? = null
            try {
                try {
                    Log.i("screencap", "screencap: ")
                    input = BufferedInputStream(FileInputStream(screenPath))
                    var len = 0
                    while (input.read(tmp).also { len = it } != -1) {
                        buffer.write(tmp, 0, len)
                    }
                    val imageData = buffer.toByteArray()
                    val newByte = ByteArray(4)
                    // A file shorter than four bytes makes arraycopy throw, and the outer catch
                    // ends the loop with a null result.
                    System.arraycopy(imageData, imageData.size - 4, newByte, 0, 4)
                    val sb = StringBuilder()
                    for (b in newByte) {
                        // Each byte, negative ones included, becomes two uppercase hex digits, so
                        // the four bytes form an eight-character string for the comparison below.
                        val s: String = String.format("%02X", b)
                        sb.append(s)
                    }
                    Log.i("screencap", "last data: $sb")
                    if ("AE426082" == sb.toString()) {
                        lock = false
                        println(sb.toString())
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                } finally {
                    try {
                        input?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                break
            }
        }
        Log.i("screencap", "return: ")
        return bitmap
    }
    /**
     * 按固定比例压缩图片
     */
    private fun compressImageFromFile(srcPath: String): Bitmap? {
        // The bounds-only pass fills the size fields of the options. The second pass, with
        // inSampleSize 2, keeps every other pixel in each direction, so a 1920x1080 capture
        // decodes to 960x540, a quarter of the memory.
        val newOpts = BitmapFactory.Options()
        newOpts.inJustDecodeBounds = true//只读边,不读内容
        BitmapFactory.decodeFile(srcPath, newOpts)
        newOpts.inJustDecodeBounds = false
        //缩放比
        newOpts.inSampleSize = 2
        //重新读入图片，读取压缩后的bitmap到内存中
        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888
        newOpts.inPurgeable = true
        newOpts.inInputShareable = true
        var bitmap = BitmapFactory.decodeFile(srcPath, newOpts)
        // If the sampled decode returns null, a plain full-size decode is tried, and that can also
        // return null.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(srcPath)
        }
        return bitmap
    }
}
