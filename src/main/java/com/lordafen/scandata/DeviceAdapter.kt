/*
 * Fills a RecyclerView with one row per AepsDeviceList entry, showing its name and handing the
 * tapped entry back to the caller. The list and the click listener come in through the
 * constructor, and each row's click calls onDeviceSelected with the entry bound to that row.
 */
package com.lordafen.scandata

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import com.lordafen.aepssdk.data.AepsDeviceList

class DeviceAdapter(private val context: Context, private val banks: List<AepsDeviceList>, private val onDeviceItemClickListener: OnDeviceItemClickListener) : RecyclerView.Adapter<DeviceAdapter.MenuViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.sf_item_device_selection, parent, false)
        return MenuViewHolder(itemView)
    }

    override fun getItemCount(): Int = banks.size

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        val device = banks[position]
        holder.deviceNameTextView.text = device.name
        // Set again on every bind because holders are reused for other positions, so the listener
        // captures the current entry.
        holder.itemView.setOnClickListener {
            onDeviceItemClickListener.onDeviceSelected(device)
        }
    }

    class MenuViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var deviceImageView: ImageView = itemView.findViewById(R.id.deviceImageView)
        var deviceNameTextView: TextView = itemView.findViewById(R.id.deviceNameTextView)
    }

    interface OnDeviceItemClickListener {
        fun onDeviceSelected(customData: AepsDeviceList)
    }
}
