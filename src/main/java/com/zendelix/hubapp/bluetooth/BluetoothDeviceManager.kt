/*
 * Checks whether a bonded Bluetooth device whose name is in the bluetooth_device_names string
 * array is bonded or currently connected. Both public checks fetch the adapter and the names fresh
 * on each call and return a Result. The Result fails on a missing adapter or a SecurityException,
 * and connection status comes from a reflective call.
 */
package com.zendelix.hubapp.bluetooth

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import com.zendelix.hubapp.R

class BluetoothDeviceManager(private val context: Context) {

    class BluetoothNotSupportedException : Exception("This device does not support Bluetooth")

    private val bluetoothManager =
        context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

    fun isRequiredDeviceConnected(): Result<Boolean> {
        return try {
            val adapter = bluetoothManager.adapter
                ?: return Result.failure(BluetoothNotSupportedException())

            val requiredNames = context.resources.getStringArray(R.array.bluetooth_device_names)

            // A device counts only if its name matches exactly and it reports connected, and a
            // null bonded set gives false.
            val isConnected = adapter.bondedDevices?.any { bonded ->
                requiredNames.contains(bonded.name) && isAlreadyConnected(bonded)
            } ?: false
            Result.success(isConnected)
        } catch (e: SecurityException) {
            Result.failure(e)
        }

    }

    fun isRequiredDeviceBonded(): Result<Boolean> {
        return try {
            val adapter = bluetoothManager.adapter
                ?: return Result.failure(BluetoothNotSupportedException())

            val requiredNames = context.resources.getStringArray(R.array.bluetooth_device_names)

            val isBonded =
                adapter.bondedDevices?.any { requiredNames.contains(it.name) } ?: false
            Result.success(isBonded)
        } catch (e: SecurityException) {
            Result.failure(e)
        }
    }
    private fun isAlreadyConnected(device: BluetoothDevice): Boolean {
        return try {
            // Looks up isConnected by reflection, and any thrown error or non-Boolean result
            // yields false.
            val method = device.javaClass.getMethod("isConnected")
            (method.invoke(device) as? Boolean) ?: false

        } catch (ignore: Throwable) {
            false
        }
    }

}
