/*
 * Reacts to two broadcasts: after boot it starts ReceiverService and refreshes clock settings
 * through DutyTimeManager, and for the custom toast action it shows the intent's "message" extra
 * as a short toast.
 */
package com.obreria.receiver.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.android.service.ReceiverService
import com.obreria.receiver.tools.DutyTimeManager

class MyReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action falls through without effect.
        when (intent.action) {
            Intent.ACTION_BOOT_COMPLETED -> {
                val serviceIntent = Intent(context, ReceiverService::class.java)
                // The action string is set in addition to the explicit service class.
                serviceIntent.action = "com.obreria.receiver.service.ReceiverService"
                context.startService(serviceIntent)
                Log.i("FaceReceiver", "ACTION_BOOT")
                DutyTimeManager.updateClockSetting(context)
            }
            "qihang.intent.action.TOAST" -> {
                // Null when the sender omitted the extra.
                val message = intent.getStringExtra("message")
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
