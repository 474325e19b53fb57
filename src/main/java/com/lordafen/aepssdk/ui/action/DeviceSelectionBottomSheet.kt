/*
 * Shows a bottom sheet that lists devices from the application's fetched settings and passes on
 * the one the user taps. onCreateDialog expands the dialog's sheet to full height once it is
 * shown. onCreateView inflates the layout and finds its views, and onViewCreated then builds the
 * adapter, wires the close button and expands the inner sheet. The adapter calls back
 * onDeviceSelected, which dismisses the sheet and forwards the device to the listener given
 * through setDeviceListener.
 */
package com.lordafen.aepssdk.ui.action

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordafen.aepssdk.app.AepsApplication
import com.lordafen.aepssdk.data.AepsDeviceList
import com.lordafen.scandata.DeviceAdapter
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

internal class DeviceSelectionBottomSheet(): BottomSheetDialogFragment() , DeviceAdapter.OnDeviceItemClickListener {
    private lateinit var root: View
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>
    private lateinit var bankSelectionBottomSheet: LinearLayout
    private lateinit var close: ImageView
    private lateinit var bankRecyclerView: RecyclerView
    private lateinit var deviceAdapter: DeviceAdapter
    /**
     * Stays unset until setDeviceListener is called, and reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onDeviceSelectionListener: OnDeviceSelectionListener

    interface OnDeviceSelectionListener {
        fun onDeviceSelected(selectedDevice: AepsDeviceList)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The container is looked up only when the dialog is shown, because its views are in place
        // by then. If design_bottom_sheet is not found, the sheet keeps its default state and
        // height.
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            val bottomSheet = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)
            bottomSheet?.let {
                val behavior = BottomSheetBehavior.from(it)
                // Set BottomSheetBehavior to expanded state
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                // Adjust the height to match parent
                it.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
        return dialog
    }

    /**
     * Gives the height in pixels of the whole physical display, not of this fragment's window.
     */
    private fun getScreenHeight(): Int {
        return Resources.getSystem().displayMetrics.heightPixels
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment framework adds the returned view itself.
        root = layoutInflater.inflate(com.lordafen.aepssdk.R.layout.aeps_fragment_device_selection_bottom_sheet , container, false)
        bankSelectionBottomSheet = root.findViewById(com.lordafen.aepssdk.R.id.bankSelectionBottomSheet)
        close = root.findViewById(com.lordafen.aepssdk.R.id.close)
        bankRecyclerView = root.findViewById(com.lordafen.aepssdk.R.id.bankRecyclerView)

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()

        close.setOnClickListener {
            dismiss()
        }

        // from() throws IllegalArgumentException unless bankSelectionBottomSheet has a
        // BottomSheetBehavior in its layout params. With the peek height set to the full screen,
        // even the collapsed state is as tall as the display.
        bottomSheetBehavior = BottomSheetBehavior.from(bankSelectionBottomSheet)
        bottomSheetBehavior.peekHeight = getScreenHeight()
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

    }



    /**
     * Dismisses first and then forwards the device. setDeviceListener must have been called before
     * any tap.
     */
    override fun onDeviceSelected(device: AepsDeviceList) {
        dismiss()
        onDeviceSelectionListener.onDeviceSelected(device)
    }

    fun setDeviceListener(onDeviceSelectionListener: OnDeviceSelectionListener) {
        this.onDeviceSelectionListener = onDeviceSelectionListener
    }

    private fun setupRecyclerView() {
      // The list is handed to the adapter as it comes from the settings, with no filtering. The
      // context cast throws if the fragment is not attached, but this runs from onViewCreated,
      // where it is attached.
      val settingResponse =  AepsApplication.getInstance().fetchSetting()
        val layoutManager = LinearLayoutManager(context)

        deviceAdapter = DeviceAdapter(context as Context,
            settingResponse.aepsdevicelist,
            this)

        bankRecyclerView.layoutManager = layoutManager
        bankRecyclerView.adapter = deviceAdapter
    }



    companion object {
        /**
         * Takes no arguments, so the caller must set the listener on the returned sheet
         * separately.
         */
        fun newInstance(): DeviceSelectionBottomSheet {
            return DeviceSelectionBottomSheet()
        }
    }
}
