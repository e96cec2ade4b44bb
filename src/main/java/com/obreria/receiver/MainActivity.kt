/*
 * Drives a device control screen that shows the device serial and app version, with buttons to
 * install a package from external storage, shut down, reboot, set the system clock, schedule a
 * power-off and power-on pair, and show a screenshot. onCreate builds the layout, runs init to
 * attach every listener, and then starts ReceiverService. Hardware actions go through the Lztek
 * toolkit, either directly or through the Machine helper. The time formatter made in init serves
 * both the startup time display and the set-time button.
 */
package com.obreria.receiver

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.android.service.ReceiverService
import com.android.service.ScreenThread
import com.lztek.toolkit.Lztek
import com.obreria.receiver.databinding.ActivityMainBinding
import com.obreria.receiver.utils.Machine
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern

class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        actionBar?.hide()

        init()

        // Even a boot launch with action_boot set to true still reaches startService, because
        // finish only schedules the close and does not return from onCreate.
        if (intent != null) {
            val boot = intent.getBooleanExtra("action_boot", false)
            if (boot) {
                finish()
            }
        }

        val i = Intent(this, ReceiverService::class.java).apply {
            action = "com.android.service.ReceiverService"
        }
        startService(i)
    }

    private fun init() {

        // Stays empty if the package lookup fails, so the label then shows an empty version.
        var versionName = ""
        try {
            val info = applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0)
            versionName = info.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        binding.version.text = "Mac:" + Machine.getDeviceId() + " Version:" + versionName

        /** 软件升级*/
        binding.install.setOnClickListener {
            // The package must sit in the external storage root under exactly this name; otherwise
            // only a toast is shown and nothing is installed.
            val path: String = Environment.getExternalStorageDirectory().toString() + "/player.apk"
            val file = File(path)
            if (!file.exists()) {
                Toast.makeText(applicationContext, "Please put the package in the root directory and change the name to player.apk", Toast.LENGTH_SHORT).show()
            } else {
                Lztek.create(applicationContext).installApplication(path)
            }
        }

        /** 关机*/
        binding.shutDown.setOnClickListener {
            Machine.shutdown(applicationContext)
        }

        /** 重启*/
        binding.reboot.setOnClickListener {
            Machine.reboot(applicationContext)
        }

        /** 获取当前时间 */
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val now = Date()
        val nowString = sdf.format(now)
        binding.txtTime.text = nowString

        /** 解析输入的时间，设为系统时间并刷新当前时间显示*/
        binding.changeTime.setOnClickListener {
            // Input must follow the yyyy-MM-dd HH:mm:ss pattern. If parsing fails, the system time
            // is left unchanged, but the label below is still refreshed.
            try {
                val editTime: Date = sdf.parse(binding.edtDate.text.toString())
                Lztek.create(applicationContext).setSystemTime(editTime.time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            val now = Date()
            val nowString = sdf.format(now)
            binding.txtTime.text = nowString
        }

        /** 闹钟*/
        binding.alarmClock.setOnClickListener {
            val time = binding.edtClockTime.text.toString()
            val times = time.split(":".toRegex()).toTypedArray()
            val reg: String = "(\\d{2}):(\\d{2})"
            val p = Pattern.compile(reg)
            // The whole string must match, so 01:30 passes while 1:30 and 01:30:00 fail; digits
            // such as 99 still pass and simply roll over when added to the calendar.
            val value: Boolean = p.matcher(time).matches()
            if (value) {
                // Both times are offsets from now: for input 01:30 at 10:00, close becomes 10:01
                // and open becomes 11:30, and skipping the add for 00 is the same as adding zero.
                val calendar: Calendar = Calendar.getInstance()
                val close: Calendar = calendar.clone() as Calendar    //关机时间
                val open: Calendar = calendar.clone() as Calendar     //开机时间
                if ("00" != times[0]) {
                    open.add(Calendar.HOUR, Integer.valueOf(times[0]))
                }
                if ("00" != times[1]) {
                    open.add(Calendar.MINUTE, Integer.valueOf(times[1]))
                }
                close.add(Calendar.MINUTE, 1)
                // The power-off time is passed first and the power-on time second.
                ScreenThread.instance().setPowerTime(close, open)
            } else {
                Toast.makeText(applicationContext, "Input error", Toast.LENGTH_SHORT).show()
            }
        }

        /** 截屏测试*/
        binding.btnScreen.setOnClickListener {
            // Click listeners already run on the main thread, so this block runs at once; the
            // screenshot call, which sleeps a second per poll, finishes before the image is set,
            // and a null result clears the image view.
            runOnUiThread {
                val bitmap: Bitmap? = Machine.screenshot(applicationContext)
                binding.imgScreen.setImageBitmap(bitmap)
            }
        }

    }

    /**
     * 设置状态栏显示与隐藏
     */
    private fun hideTabletStatusBar(isHide: Boolean) {
        // Both branches set FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS and then OR one more flag into the
        // window attributes; neither branch clears the flag that the other adds.
        if (isHide) {
            this.window.setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            val params: WindowManager.LayoutParams = window.attributes
            params.flags = params.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            window.attributes = params
        } else {
            this.window.setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            val params: WindowManager.LayoutParams = window.attributes
            params.flags = params.flags or WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
            window.attributes = params
        }
    }
}
