/*
 * Runs a watchdog thread that restarts the player app when heartbeats stop and reboots the device
 * when it keeps restarting it. One shared instance sleeps 30 seconds per cycle and compares the
 * time of the last beat, which binder calls update through beat and suspendBeat, against that
 * interval. Watching starts only after a first beat or when the stored "boot" preference is true.
 * Each restart time is recorded, and five restarts within five minutes hand off to Machine.reboot.
 * The flags are volatile because other threads write them, and setContext must come before start
 * because run dereferences mContext.
 */
package com.android.service

import android.content.Context
import android.content.Intent
import android.util.Log
import com.obreria.receiver.utils.Machine
import com.obreria.receiver.utils.ShellUtils
import java.util.Date
import java.util.LinkedList

/**
 * The private constructor means every caller shares the one thread built by instance().
 */
class BeatThread private constructor() : Thread("BeatThread") {
    private val TAG = BeatThread::class.java.simpleName
    @Volatile
    private var stopRequested = false
    @Volatile
    private var lastBeat = Date()
    @Volatile
    private var beatSuspended = false
    @Volatile
    private var bootAction = false
    var mContext : Context? = null


    fun setContext(context: Context){
        this.mContext = context
    }


    /**
     * The interrupt wakes the 30-second sleep; the InterruptedException is caught inside the loop,
     * so the loop then re-checks stopRequested and exits.
     */
    @Synchronized fun requestStop() {
        stopRequested = true
        interrupt()
    }

    /**
     * Setting bootAction turns watching on even when the "boot" preference is false, and it stays
     * on for the life of the thread.
     */
    fun beat(){
        Log.d(TAG,"beat()")
        lastBeat = Date()
        beatSuspended = false
        bootAction = true
    }

    fun suspendBeat(){
        Log.d(TAG,"suspendBeat()")
        lastBeat = Date()
        beatSuspended = true
    }

    override fun run() {
        val timeInterval = 30*1000L
        val rebootRecord : MutableList<Date> = LinkedList()
        // The preference is read once, when the thread starts, so later changes through
        // observerBoot take effect only in a new thread.
        val boot = mContext!!.getSharedPreferences("Boot", Context.MODE_PRIVATE).getBoolean("boot",false)


        while (!stopRequested) {
            try {
                Thread.sleep(timeInterval)
                if (beatSuspended){
                    Log.d(TAG,"run() beatSuspended==true, contiue")
                    continue
                }
                if (!bootAction && !boot){
                    continue
                }

                val now = Date()

                // One entry is added per pass at most, so trimming here keeps the check below
                // working on the five most recent restarts.
                while (rebootRecord.size > 5){
                    rebootRecord.removeAt(0)
                }

                // Example: restarts recorded at 0:30, 1:00, 1:30, 2:00 and 2:30, checked at 3:00,
                // give an earliest entry 2.5 minutes old, which is under 5 minutes, so a reboot is
                // requested.
                if (rebootRecord.size == 5){
                    val earliestDate = rebootRecord[0]
                    if (now.time - earliestDate.time < 60*5*1000L){
                        Log.d(TAG,"run() reboot")
                        Machine.reboot(mContext!!)
                    }
                }



                // Example: with the last beat at 0 s and a check at 31 s, the 31 s gap is over 30
                // s, so the player is launched. Because checks run every 30 s, a silence is
                // detected 30 to 60 s after the last beat.
                if (now.time - lastBeat.time > timeInterval){
                    Log.d(TAG,"run() startup player")
                    rebootRecord.add(now)
                    val packageName = "com.obreria.player"
                    val packageManager = mContext!!.packageManager
                    val intent: Intent? = packageManager.getLaunchIntentForPackage(packageName)
                    if (intent != null)
                    {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        mContext!!.startActivity(intent)
                    }
                    else{
                        // When the package has no launch intent, this starts its WelcomeActivity
                        // with an am command through ShellUtils.
                        ShellUtils.execCommand("am start -n ${packageName}/${packageName}.activity.WelcomeActivity -a android.intent.action.MAIN -c android.intent.category.LAUNCHER",true)
                    }
                }

            } catch (e: InterruptedException) {
                e.printStackTrace()
            } catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    companion object {
        private var instance: BeatThread? = null
        @Synchronized
        fun instance(): BeatThread {
            if (instance==null)
                instance = BeatThread()
            return instance!!
        }
    }
}
