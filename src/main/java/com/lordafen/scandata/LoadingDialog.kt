/*
 * Shows a progress dialog whose text comes from the fragment arguments, stored under the "message"
 * key by newInstance.
 */
package com.lordafen.scandata

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

class LoadingDialog : DialogFragment() {

    private lateinit var root: View

    companion object {

        fun newInstance(message: String): LoadingDialog {
            val bundle = Bundle().apply {
                putString("message", message)
            }
            return LoadingDialog().apply {
                arguments = bundle
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = layoutInflater.inflate(R.layout.sf_dialog_loading, container, false)

        val msg = root.findViewById<TextView>(R.id.loadingTextView)
        // Back presses and outside taps cannot dismiss it, so the caller must dismiss it.
        setCancelable(false)

        // Throws if no arguments were set, as after a plain LoadingDialog() call.
        requireArguments().let {
            msg.text = it.getString("message")
        }

        return root
    }
}
